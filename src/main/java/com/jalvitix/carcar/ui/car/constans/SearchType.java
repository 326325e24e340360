/*
 * Two search modes with lowercase tags "incity" and "toairport" and codes 1 and 2; both lookups
 * return the matching constant or null.
 */
package com.jalvitix.carcar.ui.car.constans;

public enum SearchType {
    INCITY_CARPOOLING("incity",1),
    SENDTO_AIRPORT("toairport",2);

    private String strValue;
    private int intValue;
    private SearchType(String strValue, int intValue){
        this.strValue = strValue;
        this.intValue = intValue;
    }

    public String getStrValue(){
        return strValue;
    }

    public int getIntVaule(){
        return intValue;
    }

    /**
     * Codes start at 1, so 0 returns null.
     */
    public static SearchType getEnumByInt(int value){
        for(SearchType searchType : SearchType.values()){
            if(value == searchType.intValue){
                return searchType;
            }

        }
        return null;
    }


    public static SearchType getEnumByStr(String strValue){
        for(SearchType searchType : SearchType.values()){
            // Case-sensitive: "InCity" returns null, and a null argument throws
            // NullPointerException.
            if(strValue.equals(searchType.strValue)){
                return searchType;
            }
        }
        return null;
    }
}
