package com.alvalio.hookup.dating.trans.Entity;

/**
 * A gift offered in the gift dialog: its icon, name and price in coins.
 */
public class GiftPrice {

    private int icon;
    private String giftName;
    private String price;

    public GiftPrice(int icon, String giftName, String price) {
        this.icon = icon;
        this.giftName = giftName;
        this.price = price;
    }

    public int getIcon() {
        return icon;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getPrice() {
        return price;
    }
}
