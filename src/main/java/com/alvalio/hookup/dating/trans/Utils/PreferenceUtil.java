/*
 * Reads and writes values in one SharedPreferences file named after the application package,
 * reached through MyApp.getContext(). Each put method opens an editor, writes one key and commits
 * synchronously. Each getter returns a fixed default when the key is absent: an empty string, 0,
 * 0L or false. Lists are stored as JSON strings produced by Gson. The list getters parse them back
 * with GridViewInfo, Friend, Integer or String elements, and return an empty list when nothing is
 * stored.
 */
package com.alvalio.hookup.dating.trans.Utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.GridViewInfo;
import com.alvalio.hookup.dating.trans.MyApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PreferenceUtil {

    /**
     * 存储字符串
     */
    public static void putSharedPreference(String name, Object object) {
        SharedPreferences sharedPreferences = MyApp.getContext()
                .getSharedPreferences(MyApp.getContext().getPackageName(),
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The Object is cast to String, so passing any other type throws ClassCastException.
        editor.putString(name, (String) object);
        // commit blocks until the write completes, and its boolean result is ignored.
        editor.commit();
    }


    /**
     * 存储整数
     */
    public static void putIntPreference(String name, Object object) {
        SharedPreferences sharedPreferences = MyApp.getContext()
                .getSharedPreferences(MyApp.getContext().getPackageName(),
                        MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The cast unboxes an Integer, so a null argument throws NullPointerException.
        editor.putInt(name, (Integer) object);
        editor.commit();
    }


    /**
     * 存储长整数
     */
    public static void putLongPreference(String name, Object object) {
        SharedPreferences sharedPreferences = MyApp.getContext()
                .getSharedPreferences(MyApp.getContext().getPackageName(),
                        MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The argument must be a Long. An int literal such as 5 is boxed to Integer and fails this
        // cast, while 5L works.
        editor.putLong(name, (Long) object);
        editor.commit();
    }


    /**
     * 存储布尔值
     */
    public static void putPreference(String name, boolean object) {
        SharedPreferences sharedPreferences = MyApp.getContext()
                .getSharedPreferences(MyApp.getContext().getPackageName(),
                        MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, object);
        editor.commit();
    }

    /**
     * 获取字符串值
     */
    public static String getSharedPreference(String name) {
        String object = MyApp.getContext().getSharedPreferences(
                MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getString(name, "");
        return object;
    }

    /**
     * 获取整数值
     */
    public static int getIntPreference(String name) {
        int object = MyApp.getContext().getSharedPreferences(
                MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getInt(name, 0);
        return object;
    }


    /**
     * 获取长整数
     */
    public static long getLongPreference(String name) {
        long object = MyApp.getContext().getSharedPreferences(
                MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getLong(name, 0);
        return object;
    }

    /**
     * 获取布尔值
     */
    public static boolean getPreference(String name) {
        boolean object = MyApp.getContext().getSharedPreferences(
                MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getBoolean(name, false);
        return object;
    }


    /**
     * 存储列表
     */
    public static void putListSharedPreference(String name, Object object) {
        SharedPreferences sharedPreferences = MyApp.getContext()
                .getSharedPreferences(MyApp.getContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Gson serialises any object, such as a list of GridViewInfo, into a JSON string. The
        // reader must then use the getter whose element type matches what was stored.
        String s = gson.toJson(object);
        editor.putString(name, s);
        editor.commit();
    }

    /**
     * 获取列表值
     */
    public static List<GridViewInfo> getListSharedPreference(String name) {
        String object = MyApp.getContext().getSharedPreferences(MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getString(name, "");
        List<GridViewInfo> list =new ArrayList<>();
        // With no stored value the default "" skips parsing, and a new empty ArrayList is
        // returned.
        if (!object.equals("")) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // GridViewInfo objects rather than generic maps.
            list = gson.fromJson(object, new TypeToken<List<GridViewInfo>>(){}.getType());
        }
        return list;
    }

    /**
     * 获取列表值
     */
    public static List<Friend> getListTop(String name) {
        String object = MyApp.getContext().getSharedPreferences(MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getString(name, "");
        List<Friend> list =new ArrayList<>();
        if (!object.equals("")) {
            Gson gson = new Gson();
            // Same parsing as the GridViewInfo getter, with Friend as the element type.
            list = gson.fromJson(object, new TypeToken<List<Friend>>(){}.getType());
        }
        return list;
    }



    /**
     * 获取列表值
     */
    public static List<Integer> getListIntPreference(String name) {
        String object = MyApp.getContext().getSharedPreferences(MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getString(name, "");
        List<Integer> list =new ArrayList<>();
        if (!object.equals("")) {
            Gson gson = new Gson();
            list = gson.fromJson(object, new TypeToken<List<Integer>>(){}.getType());
        }
        return list;
    }


    /**
     * The LinkedList type token makes Gson produce a LinkedList, which matches the declared return
     * type.
     */
    public static LinkedList<String> getPhotoList(String key) {
        String object = MyApp.getContext().getSharedPreferences(MyApp.getContext().getPackageName(), MODE_PRIVATE)
                .getString(key, "");
        LinkedList<String> list = new LinkedList<String>();
        if (!object.equals("")) {
            Gson gson = new Gson();
            list = gson.fromJson(object, new TypeToken<LinkedList<String>>(){}.getType());
        }
        return list;
    }
}
