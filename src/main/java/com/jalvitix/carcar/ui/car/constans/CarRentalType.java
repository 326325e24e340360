/*
 * Rental modes coded 1 to 6, each with a label; the int and string lookups scan values() in
 * declaration order and return the matching constant or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarRentalType {
    RENTAL_SELF_USE(1,"自驾"),
    RENTAL_WITH_DRIVER(2,"代驾车"),
    RENTAL_PLANE(3,"飞行物"),
    RENTAL_BISNIS(4,"会议"),
    RENTAL_BUS(5,"巴士"),
    RENTAL_MATRIMONY(6,"婚礼");

    int intValue;
    String strValue;

    CarRentalType(int intValue, String strValue){
        this.intValue = intValue;
        this.strValue = strValue;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){return intValue;}

    /**
     * Codes are one more than the ordinal, so 1 gives RENTAL_SELF_USE and 0 or 7 gives null.
     */
    public static CarRentalType getEnumByInt(int value){
        for(CarRentalType carRentalType : CarRentalType.values()){
            if(value == carRentalType.intValue){
                return carRentalType;
            }
        }
        return null;
    }


    public static CarRentalType getEnumByStr(String strValue){
        for(CarRentalType carRentalType : CarRentalType.values()){
            // Exact match only; a null label throws NullPointerException.
            if(strValue.equals(carRentalType.strValue)){
                return carRentalType;
            }
        }
        return null;
    }
}
