/*
 * fromValue compares the whole argument with each type, so only the part before the dash, such as
 * "daily", matches. Passing "daily-0", or null, throws IllegalArgumentException.
 */
package app.model;

/**
 * The names a notification is about. The type setting's values are "<type>-<delay>", e.g.
 * "daily-0".
 */
public enum NameListType {
    DAILY("daily"), BOOKMARK("bookmark");

    private final String type;

    NameListType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static NameListType fromValue(String value) {
        for (NameListType listType : values()) {
            if (listType.type.equals(value)) {
                return listType;
            }
        }
        throw new IllegalArgumentException("Unknown name list type: " + value);
    }
}
