/*
 * Wraps Android SharedPreferences in two ways. The string helpers read, write and remove keys in
 * the "carcar" file through the Context the caller passes in. The type helpers keep a per-user
 * boolean map for each type, stored as one JSON string under "verify" in a file named after the
 * type and reached through the application object. Each save reads the whole map, changes one
 * entry and writes it all back.
 */
package com.jalvitix.carcar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvitix.carcar.CarApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SharedPreferencesUtil {

    public static final String USER_ID = "user_id";
    
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "password";

    /**
     * A missing key reads as an empty string, so callers cannot tell it apart from a stored empty
     * value.
     */
    public static String readPreferenceByKey(String key, Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "carcar", Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, "");
    }

    public static void writePreferenceStringByKey(String object, String key,
            Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "carcar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, object);
        // commit writes to disk before it returns, so this blocks the calling thread.
        editor.commit();
    }

    public static void removePreferenceValueByKey(String key, Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "carcar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        // Removing a key that is absent leaves the file unchanged.
        editor.commit();
    }
    
    /**
     * type:1 需要验证 2:接收陌生人
     */
    public static void savePrefrenceByType(String userName,boolean needVerify,int type){
        String sharedKey = "temp";
        if(type == 1){
            sharedKey = "need_verify";
        }else if(type == 2){
            sharedKey = "receive_strange";
        }
        Map<String, Boolean> map = getVerifyAdd(sharedKey);
        map.put(userName, needVerify);
        saveVerifyAdd(map,sharedKey);
    }
    
    /**
     * The defaults differ when no entry exists: type 1 gives false and type 2 gives true. Any
     * other type returns true without reading anything, even though a save with that type goes to
     * "temp".
     */
    public static boolean getPrefrenceByType(String userName,int type){
        boolean result = true;
        if(type == 1){
            Map<String, Boolean> map = getVerifyAdd("need_verify");
            Boolean needVerify = map.get(userName);
            result = needVerify == null ? false : needVerify.booleanValue();
        }else if(type == 2){
            Map<String, Boolean> map = getVerifyAdd("receive_strange");
            Boolean value = map.get(userName);
            result = value==null ? true : value.booleanValue();
        }
        return result;
    }
    
    /**
     * Serialises the whole map to a JSON object string, for example {"tom":true}, and stores it
     * under "verify".
     */
    private static void saveVerifyAdd(Map<String, Boolean> inputMap,String shraredKey){
        SharedPreferences pSharedPref = CarApplication.getApplication().getSharedPreferences(shraredKey,Context.MODE_PRIVATE);
        if (pSharedPref != null){
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            // The removal is committed on its own first, then the same editor puts the new string
            // and commits a second time.
            editor.remove("verify").commit();
            editor.putString("verify", jsonString);
            editor.commit();
        }
    }
    
    /**
     * A missing entry falls back to "{}", which gives an empty map. A parse error, or a value that
     * is not a JSON boolean, is caught, and the map is returned holding only the entries read
     * before it.
     */
    private static Map<String, Boolean> getVerifyAdd(String shraredKey){
        Map<String, Boolean> outputMap = new HashMap<String, Boolean>();
        SharedPreferences pSharedPref = CarApplication.getApplication().getSharedPreferences(shraredKey,Context.MODE_PRIVATE);
        try{
            if (pSharedPref != null){
                String jsonString = pSharedPref.getString("verify", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    Boolean value = (Boolean)jsonObject.get(key);
                    outputMap.put(key, value);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return outputMap;
    }

}
