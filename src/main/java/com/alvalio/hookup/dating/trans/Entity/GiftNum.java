package com.alvalio.hookup.dating.trans.Entity;

/**
 * How many of one gift a user has received. num is the value as Gson parsed it from the
 * gift_received map (a Double for numbers).
 */
public class GiftNum {

    private int icon;
    private String key;
    private Object num;

    public GiftNum(int icon, String key, Object num) {
        this.icon = icon;
        this.key = key;
        this.num = num;
    }

    public int getIcon() {
        return icon;
    }

    public Object getNum() {
        return num;
    }
}
