/*
 * Order lifecycle states coded 0, 1, 2, 4, 5, 7, 8 and 9 with a label each; lookups scan values()
 * in declaration order and return the first match or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum OrderStatus {
    ORDER_DEFAULT("未付款",0),
    ORDER_OTHER_JOIN("有人加入",1),
    ORDER_PERSON_FULL("人满",2),
    ORDER_PREPARE_COMMITED("等待发车",4),
    ORDER_HAS_GO("已发车",5),
    ORDER_EXPIRE("已过期",7),
    ORDER_HAS_CANCEL("已取消",8),
    ORDER_OVER("关闭",9);
    private String strValue;
    private int intValue;
    private OrderStatus(String strValue, int value){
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
     * Codes 3 and 6 are not assigned, so getEnumByInt(6), like any code above 9, returns null.
     */
    public static OrderStatus getEnumByInt(int value){
        for(OrderStatus status : OrderStatus.values()){
            if(value == status.intValue){
                return status;
            }

        }
        return null;
    }


    public static OrderStatus getEnumByStr(String strValue){
        for(OrderStatus status : OrderStatus.values()){
            // A null label throws NullPointerException instead of returning null.
            if(strValue.equals(status.strValue)){
                return status;
            }
        }
        return null;
    }
}
