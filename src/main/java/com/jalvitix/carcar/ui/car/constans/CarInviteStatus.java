/*
 * Maps invite states to integer codes 0 to 3, with an int lookup and a string lookup that walk
 * values() in declaration order and return the first match, or null when none matches.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum CarInviteStatus {
    FreeCarDefault(0,""),
    FreeCarAgreed(1,""),
    FreeCarReject(2,""),
    FreeCarInvalid(3,"");



    private int intValue;
    private String strValue;
    private CarInviteStatus(int value, String strValue){
        this.intValue = value;
        this.strValue = strValue;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){
        return intValue;
    }

    public static CarInviteStatus getEnumByInt(int value){
        for(CarInviteStatus statusType : CarInviteStatus.values()){
            if(value == statusType.intValue){
                return statusType;
            }

        }
        // Any code outside 0 to 3, such as -1 or 4, ends here.
        return null;
    }


    public static CarInviteStatus getEnumByStr(String str){
        for(CarInviteStatus status : CarInviteStatus.values()){
            // Calling equals on the argument means a null string throws NullPointerException
            // instead of returning null.
            if(str.equals(status.strValue)){
                return status;
            }
        }
        return null;
    }
}
