/*
 * Kinds of money movement coded 0 to 4, each with a label; the two lookups scan values() in
 * declaration order and return the matching constant or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarPaySubject {
    PAY(0,"支付"),
    REFUND(1,"退款"),
    RECHARGE(2,"充值"),
    WITHDRAWALS(3,"提现"),
    LIQIDATED_DAMAGES(4,"违约金支付");
    private CarPaySubject(int value, String strValue){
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

    public static CarPaySubject getEnumByInt(int value){
        for(CarPaySubject subject : CarPaySubject.values()){
            if(value == subject.intValue){
                return subject;
            }

        }
        // Reached for any code outside 0 to 4, for example 5 or -1.
        return null;
    }


    public static CarPaySubject getEnumByStr(String strValue){
        for(CarPaySubject subject : CarPaySubject.values()){
            // A null label throws NullPointerException because equals runs on the argument.
            if(strValue.equals(subject.strValue)){
                return subject;
            }
        }
        return null;
    }
}
