/*
 * Vehicle grade enum pairing a label with code 1, 3 or 4; lookups by code or by label scan in
 * declaration order and return null when nothing matches.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarNewType {
    Economical("经济型",1),
    BUSINESS("商务型",3),
    LUXURY("豪华型",4);;


    private String strValue;
    private int intValue;
    CarNewType(String strValue, int value){
        this.strValue = strValue;
        this.intValue = value;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){
        return intValue;
    }

    public static CarNewType getEnumByInt(int value){
        for(CarNewType carType : CarNewType.values()){
            if(value == carType.intValue){
                return carType;
            }

        }
        // Code 2 is not assigned, so getEnumByInt(2) returns null just like 0 or 5.
        return null;
    }


    public static CarNewType getEnumByStr(String strValue){
        for(CarNewType carType : CarNewType.values()){
            // A null label throws NullPointerException here, since equals is called on the
            // argument.
            if(strValue.equals(carType.strValue)){
                return carType;
            }
        }
        return null;
    }
}
