/*
 * Wraps access to named SharedPreferences files, with the file name passed on each call and mode
 * 0, which is MODE_PRIVATE. The constructor stores its Context in a static field that both
 * instance and static methods read. An instance must therefore be constructed before the static
 * updatePreference overloads are called, and every method uses the Context from the most recent
 * construction. Each write commits synchronously.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferenceUtils {

    /**
     * Static, so it is shared by every instance and replaced by each constructor call.
     */
    private static Context mContext;

    public SharedPreferenceUtils(Context ctx){
        mContext = ctx;
    }

    public Map<String, ?> getData(String prefName){
        SharedPreferences prefs = mContext.getSharedPreferences(prefName,0);
        return prefs.getAll();
    }

    public String getStringData(String profName, String attrName){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);
        // The default here is null, unlike the empty-string default in PreferenceUtil.
        return prefs.getString(attrName, null);
    }

    public int getIntData(String profName, String attrName){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);
        return prefs.getInt(attrName, 0);
    }

    public int getLongData(String profName, String attrName){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);
        // The raw object is read so that a key written as a long can be handled. A Long is
        // narrowed with intValue, keeping only its low 32 bits, so 4294967297L becomes 1. Any
        // other value falls back to getInt with default 0.
        Object value = prefs.getAll().get(attrName);
        return value instanceof Long ? ((Long) value).intValue() : prefs.getInt(attrName, 0);
    }

    public static void updatePreference(String profName, String attrName,int value){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(attrName,value);
        editor.commit();
    }

    public void updatePreference(String profName, String attrName,long value){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(attrName,value);
        editor.commit();
    }

    public static void updatePreference(String profName, String attrName,String value){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(attrName,value);
        editor.commit();
    }

    public void savePreference(String profName, Map<String, ?> data){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);

        SharedPreferences.Editor editor = prefs.edit();

        // Only Integer, String, Boolean and Set values are written, and values of other types such
        // as Long or Float are skipped. A Set is cast to Set<String> without checking its
        // elements. All accepted values are applied in one commit.
        for(String attrName : data.keySet()){
            Object value = data.get(attrName);
            if(value instanceof Integer)
                editor.putInt(attrName, (Integer) value);
            else if(value instanceof String){
                editor.putString(attrName, (String) value);
            }else if(value instanceof Boolean){
                editor.putBoolean(attrName, (Boolean) value);
            }else if(value instanceof Set){
                editor.putStringSet(attrName,(Set<String>) value);
            }
        }
        editor.commit();
    }

    public void clearPreferences(String profName){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);

        SharedPreferences.Editor editor = prefs.edit();

        // clear removes every key in the named file, not only keys written through this class.
        editor.clear();
        editor.commit();
    }

    public void removePreference(String profName, String attrName){
        SharedPreferences prefs = mContext.getSharedPreferences(profName,0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(attrName);
        editor.commit();
    }
}
