/*
 * Actions coded 1 to 3 with the English words Agree, Reject and Delete as labels; unlike most
 * sibling enums the code getter is named getIntValue, and both lookups return null on no match.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum  FreeActionType {
    FreeCarAgree("Agree",1),
    FreeCarReject("Reject",2),
    FreeCarDelete("Delete",3);


    private String strValue;
    private int intValue;
    private FreeActionType(String strValue, int intValue){
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public static FreeActionType getEnumByInt(int intValue){
        for(FreeActionType e : FreeActionType.values()){
            if(intValue == e.intValue){
                return e;
            }
        }
        return null;
    }

    public static FreeActionType getEnumByStr(String strValue){
        for(FreeActionType e : FreeActionType.values()){
            // Case-sensitive: "agree" finds nothing and returns null, while a null argument throws
            // NullPointerException.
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
