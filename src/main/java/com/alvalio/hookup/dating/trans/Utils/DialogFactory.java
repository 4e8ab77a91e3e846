package com.alvalio.hookup.dating.trans.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.alvalio.hookup.dating.trans.R;

public class DialogFactory {

    public interface OnDialogDoneCallBack {
        void onCallback(int which, Object data);
    }

    /**
     * A common style native alert dialog. The negative button is shown only if a negative callback is given.
     */
    public static void showAlertDialog(Context context, String message, int positeveBtnTxt, DialogInterface.OnClickListener positiveCallback,
                                       int negativeBtnTxt, DialogInterface.OnClickListener negativeCallback) {
        // The theme wrapper applies the NAlertDialog style. The context must be able to host a
        // window, such as an Activity; an application context cannot show a dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NAlertDialog));

        builder.setMessage(message);
        builder.setPositiveButton(positeveBtnTxt, positiveCallback);

        // With a null negative callback, no negative button is added and negativeBtnTxt is
        // ignored.
        if(negativeCallback != null) {
            builder.setNegativeButton(negativeBtnTxt, negativeCallback);
        }

        AlertDialog alert = builder.create();
        alert.show();
    }


    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener positiveCallback,
                                       DialogInterface.OnClickListener negativeCallback) {
        showAlertDialog(context, message, R.string.ok, positiveCallback, R.string.cancel, negativeCallback);
    }

    public static void showAlertDialogLocation(Context context, String message, DialogInterface.OnClickListener positiveCallback,
                                       DialogInterface.OnClickListener negativeCallback) {
        // Labels the buttons R.string.setting and R.string.can instead of OK and Cancel.
        showAlertDialog(context, message, R.string.setting, positiveCallback, R.string.can, negativeCallback);
    }


    /**
     * Show a native alert dialog with an ok button only.
     * @param context context of entity
     * @param msgRes  alert message resource
     */
    public static void showAlertDialog(Context context, int msgRes) {
        // A null context shows nothing.
        if (context != null) {
            showAlertDialog(context, context.getResources().getString(msgRes));
        }
    }

    /**
     * Show a native alert dialog with an ok button only.
     * @param context context of entity
     * @param msgRes  alert message
     */
    public static void showAlertDialog(Context context, String msgRes) {
        if (context != null) {
            showAlertDialog(context, msgRes, null);
        }
    }

    /** To show a native alert dialog with click callback on the ok button.
     * @param context context of entity
     * @param msgRes  alert message
     * @param callBack ok button callback
     */
    public static void showAlertDialog(Context context, String msgRes, DialogInterface.OnClickListener callBack){
        // Passing a null negative callback leaves only the OK button. A null callBack simply
        // dismisses the dialog on OK.
        showAlertDialog(context, msgRes, callBack, null);
    }

    /** To show a native alert dialog that cannot be cancelled, with click callback on the ok button.
     * @param context context of entity
     * @param msgRes  alert message
     * @param callBack ok button callback
     */
    public static void showNoCancelAlertDialog(Context context, String msgRes, DialogInterface.OnClickListener callBack){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.NAlertDialog));
        // Back and taps outside do not dismiss it, so OK is the only way out. Unlike the other
        // helpers, this one does not check context for null.
        builder.setCancelable(false);
        builder.setMessage(msgRes);
        builder.setPositiveButton(R.string.ok, callBack);

        AlertDialog alert = builder.create();
        alert.show();
    }

}
