/*
 * Maps the API's numeric gender codes to constants. fromValue boxes each code and compares with
 * equals, so a null argument matches nothing instead of failing on unboxing.
 */
package app.model;

/**
 * The API's gender values: 1 for male, 2 for female.
 */
public enum Gender {
    MALE(1), FEMALE(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    /**
     * Returns null for a value that is no gender, null included.
     */
    public static Gender fromValue(Integer value) {
        for (Gender gender : values()) {
            if (Integer.valueOf(gender.value).equals(value)) {
                return gender;
            }
        }
        return null;
    }
}
