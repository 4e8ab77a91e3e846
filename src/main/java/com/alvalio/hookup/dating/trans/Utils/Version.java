/*
 * Compares dotted numeric version strings part by part from the left, returning true only when the
 * first is strictly greater. compareVersion requires exactly three parts on each side.
 * isNewerVersion accepts any equal number of parts and catches parse errors. Empty input, unequal
 * part counts and equal versions all give false.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.util.Log;

public class Version {

    private Version() {
    }

    /**
     * 比较三段式版本号,前者大则返回true,否则返回false
     */
    public static boolean compareVersion(String version1, String version2) {
        if(!Common.empty(version1) && !Common.empty(version2)){
            String[] versionArr1 = version1.split("\\.");
            String[] versionArr2 = version2.split("\\.");
            if(versionArr1.length == 3 && versionArr2.length == 3) {
                for (int i = 0; i < 3; i++) {
                    // Parts are compared as integers, not as text, so "1.10.0" against "1.9.5"
                    // returns true because 10 > 9. A non-numeric part throws NumberFormatException
                    // out of this method.
                    int num1 = Integer.valueOf(versionArr1[i]);
                    int num2 = Integer.valueOf(versionArr2[i]);
                    if (num1 > num2) {
                        return true;
                    } else if (num1 < num2) {
                        return false;
                    }
                }
            }
        }
        return false;
    }



    /**
     *  比较版本号大小,前者大则返回true,否则返回false
     */
    public static boolean isNewerVersion(String versionC,String versionS){
        if(!Common.empty(versionC) && !Common.empty(versionS)){
            try{
                //将 1.1.1 转为 [1,1,1]
                String[] c = versionC.split("\\.");
                String[] s = versionS.split("\\.");
                //逐一比较数组中的数字
                if(c.length==s.length){    //防止出现 1.0 1.0.1这种号码的情况
                    for (int i = 0; i < c.length; i++) {
                        int num1=Integer.valueOf(c[i]);
                        int num2=Integer.valueOf(s[i]);
                        if(num1>num2)    //前者版本更高
                        {
                            return true;
                        }
                        else if(num1<num2)    //前者版本更低
                        {
                            return false;
                        }
                    }
                }
            } catch(Exception e) {
                Log.e("Version", "Check version error", e);
            }
        }
        return false;
    }

    /**
     * Always returns true, whatever the device's API level.
     */
    public static boolean hasVersionO() {
        return true;
    }
}
