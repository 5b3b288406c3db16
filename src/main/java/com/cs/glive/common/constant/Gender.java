/*
 * Maps a gender between enum constants, short string codes and integer codes, so every conversion
 * has a defined result.
 */
package com.cs.glive.common.constant;

public enum Gender {

    SECRET("SECRET"),
    MALE("M"),
    FEMALE("F");

    private String type;

    Gender(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Parses a string code exactly and case-sensitively; null or any unknown value, such as "m",
     * falls back to SECRET, so it never returns null.
     */
    public static Gender getGender(String type) {
        if (type == null) {
            return SECRET;
        }
        if ("SECRET".equals(type)) {
            return SECRET;
        }
        if ("M".equals(type)) {
            return MALE;
        }
        if ("F".equals(type)) {
            return FEMALE;
        }
        return SECRET;
    }

    /**
     * Integer codes map 0, 1 and 2 to "SECRET", "M" and "F"; any other number, e.g. 7 or -1, also
     * gives "SECRET".
     */
    public static String getGender(int gender) {
        switch (gender) {
            case 0:
                return "SECRET";
            case 1:
                return "M";
            case 2:
                return "F";
        }
        return "SECRET";
    }
}
