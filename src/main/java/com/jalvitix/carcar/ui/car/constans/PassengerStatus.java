/*
 * Passenger states coded 0 to 3 with a label each, where only code 0 has the plain English label
 * "default"; lookups return the first match in declaration order or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum PassengerStatus {
    PassengerStatusDefault(0,"default"),
    PassengerStatusPayed(1,"已支付"),
    PassengerStatusFree(2,"化缘加入"),
    PassengerStatusClosed(3,"关闭");

    private int intValue;
    private String strValue;
     PassengerStatus(int value, String strValue){
        this.intValue = value;
        this.strValue = strValue;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){
        return intValue;
    }

    /**
     * Codes equal ordinals, so 0 to 3 map directly and anything else gives null.
     */
    public static PassengerStatus getEnumByInt(int value){
        for(PassengerStatus status : PassengerStatus.values()){
            if(value == status.intValue){
                return status;
            }

        }
        return null;
    }


    public static PassengerStatus getEnumByStr(String strValue){
        for(PassengerStatus status : PassengerStatus.values()){
            // Case-sensitive: "Default" does not match code 0's label and returns null; a null
            // argument throws.
            if(strValue.equals(status.strValue)){
                return status;
            }
        }
        return null;
    }
}
