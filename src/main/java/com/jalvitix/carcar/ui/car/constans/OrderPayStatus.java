/*
 * Two payment states coded 0 and 1 with a label each; lookups by code or label scan values() in
 * declaration order and return null when nothing matches.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum OrderPayStatus {

    ORDER_PAY_DEFAULT("默认",0),
    ORDER_PAYED("已支付",1);

    private String strValue;
    private int intValue;
    private OrderPayStatus(String strValue, int intValue){
        this.strValue = strValue;
        this.intValue = intValue;
    }

    /**
     * Any code other than 0 or 1 returns null.
     */
    public static OrderPayStatus getEnumByInt(int intValue){
        for(OrderPayStatus e : OrderPayStatus.values()){
            if(intValue == e.intValue){
                return e;
            }
        }
        return null;
    }

    public static OrderPayStatus getEnumByStr(String strValue){
        for(OrderPayStatus e : OrderPayStatus.values()){
            // A null label throws NullPointerException since equals is called on it.
            if(strValue.equals(e.strValue)){
                return e;
            }
        }
        return null;
    }

    public String getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
