/*
 * Shows custom centered toasts built from the R.layout.toast layout, with the message placed in
 * its tv TextView. Each variant skips messages that Common.empty reports as empty, builds a fresh
 * Toast and stores it in the static mToast field. It then hands the toast to a helper that shows
 * it on a Timer and cancels it, along with both timers, after a fixed delay. The Activity variant
 * also finishes the activity when that delay ends, unless it is a MainActivity.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {

    private static Toast mToast;

    public static void showShort(Context context, int res_id) {
        show(context, context.getString(res_id), Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int res_id) {
        show(context, context.getString(res_id), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The duration goes to makeText, but the helper cancels the toast after 1700 ms. Both
     * LENGTH_SHORT and LENGTH_LONG therefore stay visible for at most that time.
     */
    public static void show(Context context, String msg, int duration) {
        if (Common.empty(msg))
            return;
        View mm = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView tv =  mm.findViewById(R.id.tv);
        tv.setPadding(25,0,25,0);
        tv.setText(msg);

        mToast = Toast.makeText(context, msg, duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // setView swaps in the inflated layout, so the message shown is the one set on tv.
        mToast.setView(mm);

        showMyToast(mToast, 1700);
    }

    public static void showShortExt(String msg, final Activity activity) {
        show(msg, activity);
    }

    public static void show(String msg, final Activity activity) {
        if (Common.empty(msg))
            return;
        View mm = LayoutInflater.from(activity).inflate(R.layout.toast, null);
        TextView tv =  mm.findViewById(R.id.tv);
        tv.setPadding(25,0,25,0);
        tv.setText(msg);

        mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(mm);

        // This variant cancels after 1500 ms and then may finish the activity.
        showMyToast(mToast, 1500, activity);
    }

    // 每3秒重新显示Toast，cnt毫秒后取消
    private static void showMyToast(final Toast toast, final int cnt) {
        // The first task runs at once and then every 3000 ms. The cancel fires at cnt, 1500 or
        // 1700 ms, before the first repeat, so the toast is shown once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on each timer's own background thread. Cancelling both timers
                // stops further runs and lets those threads end.
                toast.cancel();
                timer.cancel();
                timer1.cancel();
            }
        }, cnt);
    }

    private static void showMyToast(final Toast toast, final int cnt, final Activity activity) {
        final Timer timera = new Timer();
        timera.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer timerb = new Timer();
        timerb.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timera.cancel();
                timerb.cancel();
                // A MainActivity is kept open, while any other activity is closed once the toast
                // is dismissed.
                if(!(activity instanceof MainActivity)){
                    activity.finish();
                }
            }
        }, cnt);
    }
}
