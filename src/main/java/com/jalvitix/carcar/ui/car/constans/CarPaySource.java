/*
 * Payment sources with codes 1 to 4 and a label each; getEnumByInt and getEnumByStr walk values()
 * and return the first constant whose field equals the argument, or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarPaySource {
    RECHARGE(1,"余额"),
    VIRTUAL_CURRENCY(2,"虚拟货币"),
    ALI_PAY(3,"支付宝"),
    WE_CHAT(4,"微信");
    /**
     * The fields are declared after the constructor, but as instance fields they are still set
     * during construction.
     */
    private CarPaySource(int value, String strValue){
        this.intValue = value;
        this.strValue = strValue;
    }
    private int intValue;
    private String strValue;
    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){
        return intValue;
    }

    public static CarPaySource getEnumByInt(int value){
        for(CarPaySource source : CarPaySource.values()){
            if(value == source.intValue){
                return source;
            }

        }
        // Codes start at 1, so 0 or 5 resolves to null.
        return null;
    }


    public static CarPaySource getEnumByStr(String strValue){
        for(CarPaySource source : CarPaySource.values()){
            // Exact, case-sensitive match; a null label throws NullPointerException.
            if(strValue.equals(source.strValue)){
                return source;
            }
        }
        return null;
    }
}
