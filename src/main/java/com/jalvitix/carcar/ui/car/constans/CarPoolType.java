/*
 * Order categories coded 0 to 10 with a label each; getEnumByInt and getEnumByStr scan values() in
 * declaration order and return the first constant whose field equals the argument, or null when
 * none does.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarPoolType {
    ORDER_CUSTOMER_SPECIAL(0,"自定义订单"),
    ORDER_SHARE(1,"拼车"),
    ORDER_SPECIAL(2,"专车"),
    ORDER_RENTAL(3,"租车"),
    ORDER_CHARITY(4,"慈善用车"),
    ORDER_WISH(5,"许愿"),
    ORDER_SPECIAL_PLANE_TO(6,"专车送机"),
    ORDER_SHARE_PLANE_TO(7,"拼车送机"),
    ORDER_SPECIAL_PLANE_ALL(8,"专车接送机"),
    ORDER_SPECIAL_PLANE_BACK(9,"专车接机"),
    ORDER_SHARE_PLANE_TO_GROUP(10,"送机拼车团购预约");

    int intValue;
    String strValue;

    CarPoolType(int intValue, String strValue){
        this.intValue = intValue;
        this.strValue = strValue;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){return intValue;}

    /**
     * Codes run without gaps from 0 to 10 in declaration order, so each code n in that range
     * resolves to the constant with ordinal n; anything outside gives null.
     */
    public static CarPoolType getEnumByInt(int value){
        for(CarPoolType carPoolType : CarPoolType.values()){
            if(value == carPoolType.intValue){
                return carPoolType;
            }
        }
        return null;
    }


    public static CarPoolType getEnumByStr(String strValue){
        for(CarPoolType carPoolType : CarPoolType.values()){
            // Exact string match; a null argument throws NullPointerException.
            if(strValue.equals(carPoolType.strValue)){
                return carPoolType;
            }
        }
        return null;
    }
}
