/*
 * Shows a non-cancelable upgrade prompt built on DialogPlus. showDialog fills a private builder
 * with the tip text, version and download URL. The builder's create() builds the dialog and calls
 * init() to bind the layout's views. showDialog then sets the force flag and shows the dialog. The
 * yes button opens the URL with an ACTION_VIEW intent. The no button dismisses the dialog and,
 * when the prompt is forced, calls MyApp's finishOnCrash.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.plus.DialogPlus;
import com.alvalio.hookup.dating.trans.plus.ViewHolder;

public class AppUpgradeDialog extends DialogPlus implements View.OnClickListener {
    /**
     * Set only through setForce, after the dialog is created. When true, declining the upgrade
     * also calls finishOnCrash.
     */
    private boolean isForce = false;

    private String content;
    private String version;
    private String downloadUrl;
    private Context context;

    private TextView tipView;
    private TextView versiontv;
    private TextView yesButton;
    private TextView noButton;

    /**
     * The cast only holds for an AppUpgradeDialogBuilder; any other Builder throws
     * ClassCastException. The builder's context is kept for resource lookups and for starting the
     * intent.
     */
    public AppUpgradeDialog(final Builder builder) {
        super(builder);
        final AppUpgradeDialogBuilder adBuilder = (AppUpgradeDialogBuilder) builder;
        this.content = adBuilder.upgradeTip;
        this.downloadUrl = adBuilder.url;
        this.version = adBuilder.version;
        context = builder.getContext();
    }

    /**
     * Must run after the super constructor has set up the content holder, or findViewById will not
     * find these ids; create() calls it. The version label is the ver_v string, a space, then the
     * version, e.g. ver_v + " 2.1".
     */
    public void init() {
        tipView = (TextView) findViewById(R.id.dialog_app_upgrade_tip);
        versiontv = (TextView) findViewById(R.id.dialog_app_upgrade_version);
        yesButton = (TextView) findViewById(R.id.dialog_app_upgrade_yes);
        noButton = (TextView) findViewById(R.id.dialog_app_upgrade_no);

        tipView.setText(content);

        versiontv.setText(context.getResources().getString(R.string.ver_v) + " " + version);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    private void setForce(boolean isforce) {
        this.isForce = isforce;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_app_upgrade_yes:
                goToPlayStore();
                break;

            case R.id.dialog_app_upgrade_no:
                dismiss();
                // The dialog is dismissed before the forced finish is triggered.
                if (isForce) {
                    MyApp.getInstance().finishOnCrash();
                }
                break;
        }
    }

    /**
     * If starting the activity throws, for example because no app handles the URI, a short toast
     * shows the cnfa string instead. The dialog stays open either way.
     */
    private void goToPlayStore() {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(context,context.getResources().getString(R.string.cnfa));
        }
    }

    /**
     * The margins are 30dp converted to pixels, applied on the left and right only.
     * setCancelable(false) means the two buttons are the way out. The returned dialog is already
     * showing.
     */
    public static AppUpgradeDialog showDialog(Context context, String version, String url,String content, final boolean isforce) {
        int sideMargin = Common.dip2px(30f);
        final AppUpgradeDialog dialog = (AppUpgradeDialog) new AppUpgradeDialogBuilder(context)
                .setUpgradeTip(content)
                .setVersion(version)
                .setURL(url)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_app_upgrade))
                .setMargins(sideMargin, 0, sideMargin, 0)
                .setGravity(Gravity.CENTER)
                .setInAnimation(R.anim.scale_in)
                .setOutAnimation(R.anim.fade_out)
                .create();
        // isForce is still false while init runs; only onClick reads it.
        dialog.setForce(isforce);
        dialog.show();
        return dialog;
    }

    /**
     * The fields are public so the dialog constructor can read them directly.
     */
    private static class AppUpgradeDialogBuilder extends Builder {
        public String upgradeTip;
        public String version;
        public String url;

        public AppUpgradeDialogBuilder(Context context) {
            super(context);
        }

        public AppUpgradeDialogBuilder setUpgradeTip(final String content) {
            this.upgradeTip = content;
            return this;
        }

        public AppUpgradeDialogBuilder setURL(final String url) {
            this.url = url;
            return this;
        }

        public AppUpgradeDialogBuilder setVersion(final String version) {
            this.version = version;
            return this;
        }


        /**
         * Overridden so the builder produces an AppUpgradeDialog rather than a plain DialogPlus,
         * which is what makes the constructor's cast hold.
         */
        @Override
        public DialogPlus create() {
            final AppUpgradeDialog dialog = new AppUpgradeDialog(this);
            dialog.init();
            return dialog;
        }
    }
}
