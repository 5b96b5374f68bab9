/*
 * String helpers for display names: capitalizing, stripping accents for comparison, and dropping a
 * trailing hyphen; each returns "" for null.
 */
package app.names2;

import java.text.Normalizer;

public abstract class StringUtils {
    /**
     * Cuts to 20 characters before trimming, turns every character outside a-z, the hyphen and the
     * listed accented letters into a hyphen, then capitalizes each hyphen part: " jean paul"
     * becomes "Jean-Paul", and "a--b" keeps its empty part as "A--B".
     */
    public static String formatName(String name) {
        if(name == null) {
            return "";
        }
        else {
            if (name.length() > 20)
                name = name.substring(0, 20);

            name = name.trim();
            name = name.toLowerCase();

            String pattern = "[^-a-zâàäçéêèëîìïñòôöûùü]";
            name = name.replaceAll(pattern, "-");

            name = name.replaceFirst("^-", "");
            String[] parts = name.split("-");

            StringBuilder sb = new StringBuilder();

            for(String part : parts) {
                if (part.length() > 1) {
                    sb.append(part.substring(0, 1).toUpperCase());
                    sb.append(part.substring(1));
                }
                else if (part.length() == 1) {
                    sb.append(part.toUpperCase());
                }

               sb.append("-");
            }

            name = sb.toString().replaceFirst("-$", "");
            return name;
        }
    }

    public static String capitalizeFirst(String text) {
        if(text == null) {
            return "";
        }
        else {
            if (text.length() < 2)
                text = text.toUpperCase();
            else
                text = text.substring(0, 1).toUpperCase () + text.substring(1);

            return text;
        }
    }

    public static String normalizeAccents(String text) {
        if(text == null) {
            return "";
        }
        else {
            // Lowercases, decomposes accented letters and deletes the combining marks: "Élodie "
            // gives "elodie".
            return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").trim();
        }
    }

    public static String removeSuffix(String text) {
        if(text == null) {
            return "";
        }
        else {
            // Only one trailing hyphen goes: "ab--" becomes "ab-".
            return text.trim().replaceAll("(-)$", "");
        }
    }
}
