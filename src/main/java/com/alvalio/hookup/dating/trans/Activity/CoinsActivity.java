/*
 * Shows the stored coin balance and four coin packs, and starts a purchase when a pack is tapped.
 * onCreate reads the balance from preferences before initView binds the views, so the balance text
 * is set once per creation and is not updated here after a purchase. initView then calls
 * loadInventory, which matches the product details held by the app's coin payment helper to the
 * four price labels. Tapping a pack passes its product id to doSubscribe, which hands the purchase
 * to the same helper.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.ProductDetails;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

import java.util.List;

public class CoinsActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private LinearLayout back;
    private TextView coin_num;
    private RelativeLayout price1, price2, price3, price4;
    private TextView pr1, pr2, pr3, pr4;
    private int coins;

    @Override
    protected void onCreate(Bundle bundle) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_coins);
        // Pads the root by the system bar insets, so that with edge-to-edge enabled the content is
        // not drawn under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_coins), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        coins = PreferenceUtil.getIntPreference("coins");
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        coin_num = findViewById(R.id.coin_num);
        price1 = findViewById(R.id.price1);
        price2 = findViewById(R.id.price2);
        price3 = findViewById(R.id.price3);
        price4 = findViewById(R.id.price4);
        pr1 = findViewById(R.id.pr1);
        pr2 = findViewById(R.id.pr2);
        pr3 = findViewById(R.id.pr3);
        pr4 = findViewById(R.id.pr4);
        title.setText(getResources().getString(R.string.cbces));
        back.setOnClickListener(this);
        price1.setOnClickListener(this);
        price2.setOnClickListener(this);
        price3.setOnClickListener(this);
        price4.setOnClickListener(this);
        // Appending "" turns the int into text; passing the int alone to setText would treat it as
        // a string resource id.
        coin_num.setText(coins+"");
        loadInventory();
    }

    private void loadInventory() {
        List<ProductDetails> skuList = MyApp.getPaymentCoins().getSkuDetails();

        // Each price starts empty, so a pack whose product is missing from the list keeps "" and
        // takes the fixed fallback price below.
        String skuPrice1 = "", skuPrice2 = "", skuPrice3 = "", skuPrice4 = "";

        // A null or empty list skips the loop, and all four labels then show their fallback
        // prices.
        if (!Common.empty(skuList)) {
            for (ProductDetails skuDetails : skuList) {
                String sku = skuDetails.getProductId();
                switch (sku) {
                    case "transfun_coins_50":
                        skuPrice1 = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        break;
                    case "transfun_coins_100":
                        skuPrice2 = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        break;
                    case "transfun_coins_300":
                        skuPrice3 = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        break;
                    case "transfun_coins_1000":
                        skuPrice4 = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        break;
                    // Product ids outside the four packs are ignored.
                    default:
                }
            }
        }

        // Each label prefers the store's formatted price. For example, if only the 100-coin
        // product comes back, pr2 shows the store price while pr1, pr3 and pr4 show their fixed
        // strings.
        if (!Common.empty(skuPrice1)) {
            pr1.setText(skuPrice1);
        } else {
            pr1.setText("$ 2.99");
        }

        if (!Common.empty(skuPrice2)) {
            pr2.setText(skuPrice2);
        } else {
            pr2.setText("$ 4.99");
        }

        if (!Common.empty(skuPrice3)) {
            pr3.setText(skuPrice3);
        } else {
            pr3.setText("$ 12.99");
        }

        if (!Common.empty(skuPrice4)) {
            pr4.setText(skuPrice4);
        } else {
            pr4.setText("$ 32.99");
        }

    }

    /**
     * Only delegates to the payment helper; the activity itself does not change the balance.
     */
    private void doSubscribe(String sku) {
        MyApp.getPaymentCoins().subscribe(this, sku);
    }

    @Override
    public void onClick(View view) {
        // Each pack view maps to one product id, and these ids must match the cases in
        // loadInventory for the shown price to match the product bought.
        switch (view.getId()) {
            case R.id.back:
                StartUtil.Finish(CoinsActivity.this);
                break;
            case R.id.price1:
                doSubscribe("transfun_coins_50");
                break;
            case R.id.price2:
                doSubscribe("transfun_coins_100");
                break;
            case R.id.price3:
                doSubscribe("transfun_coins_300");
                break;
            case R.id.price4:
                doSubscribe("transfun_coins_1000");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so StartUtil.Finish is applied on top of the default
        // back handling.
        StartUtil.Finish(CoinsActivity.this);
    }
}
