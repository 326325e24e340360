/*
 * Vehicle classes coded 0 to 4 with a label each; the constructor takes the label first and the
 * code second, and the lookups return the first match in declaration order or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarType {
    COMMON("普通车",0),
    BUSINESS("商务车",1),
    LUXURY("豪华车",2),
    TAXI("出租车或合法应急租赁车辆",3),
    ETAXI("电调车",4);


    private String strValue;
    private int intValue;
    private CarType(String strValue, int value){
        this.strValue = strValue;
        this.intValue = value;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){
        return intValue;
    }

    /**
     * Codes equal ordinals here, so 2 resolves to LUXURY and any value outside 0 to 4 to null.
     */
    public static CarType getEnumByInt(int value){
        for(CarType carType : CarType.values()){
            if(value == carType.intValue){
                return carType;
            }

        }
        return null;
    }


    public static CarType getEnumByStr(String strValue){
        for(CarType carType : CarType.values()){
            // A null label throws NullPointerException.
            if(strValue.equals(carType.strValue)){
                return carType;
            }
        }
        return null;
    }
}
