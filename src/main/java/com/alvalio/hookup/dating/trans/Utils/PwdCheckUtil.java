/*
 * Checks strings against character-class rules. The rules are: letters or digits only; a mix of
 * letters and digits; a mix of digits, lowercase and uppercase; or containing any of a fixed set
 * of punctuation, symbol, newline and digit characters. The three boolean checks scan the
 * characters to record which classes appear, then require the whole string to match the ASCII
 * pattern ^[a-zA-Z0-9]+$. whatIsInput reads an EditText instead and shows a short Toast for each
 * of three patterns its full text matches.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import cn.hutool.core.util.StrUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PwdCheckUtil {

    // 是否字符或数字
    public static boolean isLetterOrDigit(String string) {
        boolean isLetter = false;

        //先判断是否字符串中的每个字符是字母还是数字
        for (int i = 0; i < string.length(); i++) {
            if (Character.isLetterOrDigit(string.charAt(i)) ) {
                isLetter = true;
            }
        }
        //判定字符串里是否全是字母或数字
        if(isLetter && string.matches("^[a-zA-Z0-9]+$")){
            return true;
        }
        else{
            return false;
        }
    }

    // 是否字符和数字
    public static boolean isLetterDigit(String string) {
        boolean isDigit = false;
        boolean isLetter = false;

        // 先判断是否字符串中的每个字符是字母还是数字
        for (int i = 0; i < string.length(); i++) {
            // Digits are tested first, so each character counts as a digit or a letter, never
            // both.
            if (Character.isDigit(string.charAt(i))) {
                isDigit = true;
            } else {
                if (Character.isLetter(string.charAt(i))) {
                    isLetter = true;
                }
            }
        }

        // 判定字符串里是否全是字母和数字
        if (isDigit && isLetter && string.matches("^[a-zA-Z0-9]+$")) {
            return true;
        } else {
            return false;
        }
    }

    // 是否包含所有
    public static boolean isContainAll(String string){
        boolean isDigit = false;
        boolean isLowerCase = false;
        boolean isUpperCase = false;
        //先判断是否字符串中的每个字符是字母还是数字
        for (int i = 0; i < string.length(); i++) {
            if (Character.isDigit(string.charAt(i))) {
                isDigit = true;
            } else {
                // Lowercase is tested before uppercase, and neither is tested for digits, so each
                // character sets at most one flag.
                if (Character.isLowerCase(string.charAt(i))) {
                    isLowerCase = true;
                } else {
                    if (Character.isUpperCase(string.charAt(i))) {
                        isUpperCase = true;
                    }
                }
            }
        }
        //判定字符串里是否全是字母或数字
        if(isDigit && isLowerCase && isUpperCase && string.matches("^[a-zA-Z0-9]+$")){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Each pattern is tried with matches(), which must cover the whole text. Mixed text such as
     * "a1" shows no Toast, and empty text matches none because every pattern needs at least one
     * character.
     */
    public static void whatIsInput(Context contex, EditText inputEditText){
        String inputString = inputEditText.getText().toString(); //获取输入框内容
        String regString = ""; //正则表达式
        Pattern pattern ;
        Matcher matcher ;
        //数字
        regString = "[0-9]+";
        pattern = Pattern.compile(regString);
        matcher = pattern.matcher(inputString);
        if (matcher.matches()){
            Toast.makeText(contex, "Input number", Toast.LENGTH_SHORT).show();
        }
//字母
        regString = "[a-zA-Z]+";
        pattern = Pattern.compile(regString);
        matcher = pattern.matcher(inputString);
        if (matcher.matches()){
            Toast.makeText(contex, "Input abc", Toast.LENGTH_SHORT).show();
        }
//中文
        regString = "[\\u4e00-\\u9fa5]+";
        pattern = Pattern.compile(regString);
        matcher = pattern.matcher(inputString);
        if (matcher.matches()){
            Toast.makeText(contex, "Input CN", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isContain(String string){
        char a[] = {'"', ',', ';', '.', '。', '，', '；', '：', ':',
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '\n',
                '*', '#', '@', '!', '~', '`', '$', '%', '^', '(',')',
                '+','=','{','}','[',']','/','?','？','>','<','|'
        };
        // Returns true when at least one listed character appears. The list mixes ASCII and
        // full-width punctuation, all ten digits and the newline.
        return StrUtil.containsAny(string, a);
    }
}
