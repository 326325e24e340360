/*
 * Turns a string into one index letter, as used for alphabetic grouping. Each Chinese ideograph is
 * replaced by its tone-less uppercase pinyin and other characters are kept. Only the first
 * character of the result decides the answer: an ASCII letter comes back uppercased, and anything
 * else, or an empty input, comes back as "#".
 */
package com.jalvitix.carcar.util;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/* 获取汉字的首字母 */
public class PinYinUtil {
    /**
     * One shared format object is reset to the same settings on every call.
     */
    static final HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
    
    /**
     * Example: "张三" becomes "ZHANGSAN", so "Z" is returned; "3abc" gives "#"; "" gives "#".
     */
    public static String getFirstLetter(String str){
        char[] chars = str.toCharArray();
        String[] strings = new String[chars.length];
        //设置汉字拼音形式
        pinyinFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
         
        String result = "";
        try{
            for (char c : chars) {
                // Matches one character in the CJK range U+4E00 to U+9FA5; for a character with
                // several readings only the first reading is used.
                if(Character.toString( c ).matches( "[\\u4E00-\\u9FA5]+" )) {
                    strings  = PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat);
                    result += strings[0];
                }else
                    result += Character.toString( c );
            }
          }catch(BadHanyuPinyinOutputFormatCombination e){
            e.printStackTrace();
        }
        
        if (result.length() > 0)
            result = result.substring(0,1);
        else
            result = "#";
        
        char initial = result.charAt(0);   
        // Only ASCII letters pass; digits, punctuation and accented letters all map to "#".
        if((initial <= 'Z' && initial >= 'A') || (initial <= 'z' && initial >= 'a')) {   
            System.out.println(result+result.toUpperCase(Locale.getDefault()));
            result = result.toUpperCase(Locale.getDefault());      
        } else { 
            System.out.println(result+"#");
            result = "#";
        }    
          
        return result;
    }
}
