/*
 * Tags an image source as URL, BITMAP or IMAGEPATH, each with an int code.
 */
package com.jalvitix.carcar.model;

public enum ScanImageType {
    URL(1), BITMAP(2), IMAGEPATH(3);

    private int intValue;

    private ScanImageType(int type) {
        this.intValue = type;
    }

    /**
     * Reverse lookup by int code; an unmatched code such as 0 returns null.
     */
    public static ScanImageType getEnumByInt(int type) {
        for (ScanImageType e : values()) {
            if (type == e.intValue)
                return e;
        }
        return null;
    }

    public int getIntType() {
        return intValue;
    }

    public void setIntType(int intValue) {
        this.intValue = intValue;
    }

}
