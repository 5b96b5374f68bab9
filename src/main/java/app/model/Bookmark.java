/*
 * Mutable model of one calendar entry. Accessor names differ from field names: getName and setName
 * use label, getLabel and setNormalizedName use normalizedLabel, and the alias flag is read back
 * inverted through isAlmanach.
 */
package app.model;

import java.util.Date;

/**
 * A name on its day of the calendar. The queries read the fields "id", "label", "normalizedLabel",
 * "date" and "isCustom" by name.
 */
public class Bookmark {
    /**
     * Has no setter in this class, so the value starts at 0.
     */
    private long id;
    private String label;
    private String normalizedLabel;
    private Date date;
    /**
     * Defaults to false, so a new Bookmark counts as a main name until setAlias(true) is called.
     */
    private boolean alias;
    private boolean isCustom;

    public long getId() {
        return id;
    }

    public String getName() {
        return label;
    }

    public void setName(String name) {
        label = name;
    }

    /**
     * The accent-free lower-case label, which the label queries compare.
     */
    public String getLabel() {
        return normalizedLabel;
    }

    public void setNormalizedName(String name) {
        normalizedLabel = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }

    /**
     * True for a main name of its day, false for an alias.
     */
    public boolean isAlmanach() {
        return !alias;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }
}
