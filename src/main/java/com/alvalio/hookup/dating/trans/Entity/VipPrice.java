package com.alvalio.hookup.dating.trans.Entity;

/**
 * One subscription plan cell: its length, saving, price and price per month, all display text.
 */
public class VipPrice {

    private String num;
    private String off;
    private String price;
    private String avgprice;

    public VipPrice(String num, String off, String price, String avgprice) {
        this.num = num;
        this.off = off;
        this.price = price;
        this.avgprice = avgprice;
    }

    public String getNum() {
        return num;
    }

    public String getOff() {
        return off;
    }

    public String getPrice() {
        return price;
    }

    public String getAvgprice() {
        return avgprice;
    }
}
