/*
 * Holds static screen measurements and small window, keyboard and error-display helpers. init
 * fills the screen fields once, from the first non-null context. dp2px, designedDP2px and
 * setPadding read SCREEN_DENSITY and SCREEN_WIDTH_DP, so init must run before any conversion. The
 * status-bar height is cached the first time it is read. Error messages go out as long toasts,
 * chosen from a server code when the JSON response carries one.
 */
package com.alvalio.hookup.dating.trans.Manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.ErrorCode;

import org.json.JSONObject;

public class UiViewHelper
{
    /**
     * Set by the first init with a non-null context. Later calls return at once, so the values
     * measured then are kept even if the display changes, for example on rotation.
     */
    private static boolean sInitialed = false;
    public static int SCREEN_WIDTH_DP;
    public static int SCREEN_HEIGHT_DP;
    public static int SCREEN_WIDTH_PIXELS;
    public static int SCREEN_HEIGHT_PIXELS;
    public static float SCREEN_DENSITY;
    public static int NO_HEADER_HEIGHT;
    /**
     * 0 means not yet read; getStatusBarHeight fills it.
     */
    private static int STATUS_BAR_HEIGHT = 0;

    public static void init(Context context)
    {
        if (sInitialed || context == null)
        {
            return;
        }
        sInitialed = true;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        SCREEN_WIDTH_PIXELS = metrics.widthPixels;
        SCREEN_HEIGHT_PIXELS = metrics.heightPixels;
        SCREEN_DENSITY = metrics.density;
        // Pixel size divided by density, truncated: 1080 px at density 2.75 gives 392 dp.
        SCREEN_WIDTH_DP = (int) (SCREEN_WIDTH_PIXELS / metrics.density);
        SCREEN_HEIGHT_DP = (int) (SCREEN_HEIGHT_PIXELS / metrics.density);

        int header_height = context.getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        // Screen height minus the action bar and status bar: 1920 px with a 168 px bar and a 72 px
        // status bar gives 1680.
        NO_HEADER_HEIGHT = SCREEN_HEIGHT_PIXELS - (header_height + getStatusBarHeight(context));
    }

    /**
     * The fragment that manager restored under tag when its screen was recreated, or created when
     * it holds none.
     */
    public static Fragment findOrCreate(FragmentManager manager, String tag, Fragment created)
    {
        Fragment existing = manager.findFragmentByTag(tag);
        return existing != null ? existing : created;
    }

    public static void setNavigationBarColor(Activity activity, int color)
    {
        Window  window = activity.getWindow();
    }

    public static void showFullScreenWithTransparentStatusBar(Activity activity)
    {
        Window window = activity.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Lets content draw under the status bar while keeping layout insets stable;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar's colour.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Centres a dialog's window at 90% of the screen width, at most 480dp, as the app's dialogs are.
     */
    public static void centreDialogWindow(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        float density = dialog.getContext().getResources().getDisplayMetrics().density;
        // For example, 1080 px at density 3: 90% is 972 and 480dp is 1440, so the width is 972.
        lp.width = Math.min((int) (getScreenWidth(dialog.getContext()) * 0.9), (int) (480 * density + 0.5f));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static RectF getViewRect(View view)
    {
        int[]   location = new int[2];

        // Screen coordinates of the view's top-left corner. Before layout, width and height are 0,
        // which gives an empty rect.
        view.getLocationOnScreen(location);

        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Looked up by name in the platform's resources and cached; getDimensionPixelSize converts it
     * to pixels for the current density.
     */
    public static int getStatusBarHeight(Context mContext){
        if (STATUS_BAR_HEIGHT == 0) {
            Resources system = Resources.getSystem();
            int resourceId = system.getIdentifier("status_bar_height", "dimen", "android");
            STATUS_BAR_HEIGHT = system.getDimensionPixelSize(resourceId);
        }
        return STATUS_BAR_HEIGHT;
    }

    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // Compares only heights: true when the full display is taller than the area given to the
        // app.
        boolean result = realSize.y != size.y;
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform dimension by name whether or not the bar is showing, so pair it with
        // isNavigationBarShow.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Replaces the value init computed.
     */
    public static void setNoHeaderHeight(int noHeaderHeight){
        NO_HEADER_HEIGHT = noHeaderHeight;
    }
    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5, giving 28 px. Before
     * init, SCREEN_DENSITY is 0, so every result is 0.
     */
    public static int dp2px(float dp) {
        final float density = SCREEN_DENSITY;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Scales a size laid out for a 320 dp wide screen to the real width. On a 360 dp screen at
     * density 3, 10 becomes 11.25 dp and then 34 px.
     */
    public static int designedDP2px(float designedDP) {
        if (SCREEN_WIDTH_DP != 320) {
            return dp2px(SCREEN_WIDTH_DP * designedDP / 320.0f);
        }
        return dp2px(designedDP);
    }
    /**
     * Left and right scale with screen width through designedDP2px; top and bottom use plain dp.
     */
    public static void setPadding(final View view, final float left, final float top, final float right, final float bottom) {
        view.setPadding(designedDP2px(left), dp2px(top), designedDP2px(right), dp2px(bottom));
    }

    public static void renderFollowButton(Context context, boolean bFollow, View view)
    {
        TextView textView = view instanceof TextView ? (TextView) view : new TextView(context);

        // bFollow true shows the unfollow label in gray; false shows the follow label in white.
        textView.setText(bFollow ? R.string.unfollow : R.string.add_follow);

        textView.setTextColor(context.getResources().getColor(bFollow ? R.color.gray_787878 : R.color.white));
        // The background of view reflects bFollow.
        view.setBackgroundResource(bFollow ? R.drawable.layout_border_gray_nc : R.drawable.layout_border_main_color_nc);
    }

    public static void hideSoftKeyboard(Activity activity)
    {
        InputMethodManager  imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The window token comes from the focused view, so with no focus nothing is hidden.
        if (imm != null && activity.getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public static void showKeyboardAtView(Activity activity, View view)
    {
        InputMethodManager  imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void forceShowKeyboard(Activity activity)
    {
        InputMethodManager  imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * The response is logged whenever it is present. If it has a code, the toast shows the message
     * ErrorCode maps that code to, and msg is ignored; otherwise msg is shown. A null context
     * skips the toast but not the logging.
     */
    public static void showErrorMessage(Context context, String tag, String msg, JSONObject res)
    {
        if (res != null)
        {
            Log.e(tag, res.toString());
        }
        if (res != null && res.has("code"))
        {
            int code = res.optInt("code");
            int errorResource = ErrorCode.getErrorMessageResource(code);
            if (context != null)
            {
                showAlert(context, context.getResources().getString(errorResource));
            }
            Log.d("ERROR_CODE", code + "");
        }
        else {
            if (context != null) {
                showAlert(context,  msg);
            }
        }
    }
    /**
     * context must be non-null here, because the string is resolved before the null check in the
     * other overload.
     */
    public static void showErrorMessage(Context context, String tag, int msgResource, JSONObject res)
    {
        showErrorMessage(context, tag, context.getResources().getString(msgResource), res);
    }

    private static void showAlert(Context context, String message)
    {
        ToastUtil.showLong(context, message);
    }

}
