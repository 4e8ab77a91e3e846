/*
 * Static helpers shared across the app, covering null-safe value checks, unit and distance
 * formatting, version and badge requests to the server, opening screens and dialogs, and sending
 * gift and match chat messages. The chat paths tie several pieces together: the database service
 * says whether a user is already a friend, add_friend requests register one, AppChatManager
 * creates the chat and sends the message, and an EventBus ContactUpdateEvent tells listeners the
 * contacts changed. Local state lives in PreferenceUtil keys such as user_id, version_url, badge
 * counters and rating markers, plus static fields on MyApp.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.alvalio.hookup.dating.trans.Activity.FilterActivity;
import com.alvalio.hookup.dating.trans.Activity.FilterSparkActivity;
import com.alvalio.hookup.dating.trans.Activity.PhotoPagerActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Activity.VipUpgradeActivity;
import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.CustomView.ImagePicker;
import com.alvalio.hookup.dating.trans.Dialog.DialogLike;
import com.alvalio.hookup.dating.trans.Dialog.DialogNewMes;
import com.alvalio.hookup.dating.trans.Dialog.DialogPermission;
import com.alvalio.hookup.dating.trans.Dialog.DialogRateStar;
import com.alvalio.hookup.dating.trans.Dialog.DialogTimeError;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Entity.SearchItem;
import com.alvalio.hookup.dating.trans.Event.BadgeUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.IM.MyChat;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Common {

    /**
     * One-decimal pattern ("#0.0") used by formatDistance; 3.14 prints as "3.1" and 0.04 as "0.0".
     */
    public static DecimalFormat df = new DecimalFormat("#0.0");

    public static String getStringSafe(String text) {
        return text == null ? "" : text;
    }


    public static int getNumberSafe(Integer value) {
        return value == null ? 0 : value;
    }


    public static long getLongSafe(Long value) {
        return value == null ? 0 : value;
    }


    /**
     * Null-aware equality: two nulls are equal, and null against non-null is unequal. Otherwise
     * the result is o1.equals(o2), so o1's equals decides.
     */
    public static boolean isObjectEquals(Object o1, Object o2) {

        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 != null && o1.equals(o2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats as empty: null, "" and the literal string "null", any Number whose double value is 0
     * (so 0, 0L and 0.0f), Boolean false, and empty collections, maps, object arrays and
     * JSONArrays. Any other object is not empty, so a Context or JSONObject only counts as empty
     * when it is null.
     */
    public static boolean empty(Object value) {
        if (value == null) {
            return true;
        } else if (value instanceof String && (value.equals("") || value.equals("null")))
            return true;
        else if (value instanceof Number && ((Number) value).doubleValue() == 0)
            return true;
        else if (value instanceof Integer && (Integer) value == 0)
            return true;
        else if (value instanceof Long && (Long) value == 0)
            return true;
        else if (value instanceof Float && (Float) value == 0)
            return true;
        else if (value instanceof Boolean && !((Boolean) value))
            return true;
        else if (value instanceof Collection && ((Collection<?>) value).isEmpty())
            return true;
        else if (value instanceof Map && ((Map<?, ?>) value).isEmpty())
            return true;
        else return value instanceof Object[] && ((Object[]) value).length == 0
                || value instanceof JSONArray && ((JSONArray) value).length() == 0;

    }

    /**
     * Either activity or fragment must be non-null, and activity wins when both are given. Any
     * exception while starting the crop screen shows an inaccessible-image toast instead of being
     * thrown.
     */
    public static void CropImage(Activity activity, Fragment fragment, Uri uri, ImagePicker.Callback callback) {
        CropImage.ActivityBuilder builder = CropImage.activity(uri);
        // The callback gets the builder before start so it can change crop options; a null
        // callback keeps the defaults.
        if (!Common.empty(callback)) {
            callback.cropConfig(builder);
        }
        try {
            if (activity != null) {
                builder.start(activity);
            } else {
                builder.start(fragment.getActivity(), fragment);
            }
        } catch (Exception e) {
            if (activity != null) {
                ToastUtil.showLong(activity, R.string.upload_image_inaccessible);
            } else {
                ToastUtil.showLong(fragment.getActivity(), R.string.upload_image_inaccessible);
            }
        }
    }

    public static void DialogShowLike(String like_uid, String name, String avatar) {
        // The dialog is attached to whichever activity AppManager reports as current, not to a
        // caller-supplied one.
        Activity ac = AppManager.getAppManager().currentActivity();
        final DialogLike dialog = new DialogLike(ac, like_uid, name, avatar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    public static void DialogShowToMes(String message, String uid, String nickname, String birth, String Avatar, int type) {
        // As in DialogShowLike, the host is the current activity from AppManager; type is passed
        // through to DialogNewMes unchanged.
        Activity ac = AppManager.getAppManager().currentActivity();
        final DialogNewMes dialog = new DialogNewMes(ac, message, uid, nickname, birth, Avatar, type);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }


    /**
     * Produces "<name>/<versionName> (<device> ; Android ver <release>)". A null context makes
     * getAppVersionName return null, which is appended as the text "null".
     */
    public static String getUserAgent(Context context) {
        return "TransFun/" + getAppVersionName(context) +
                " (" + DeviceInfo.getDeviceName() + " ; Android ver " + Build.VERSION.RELEASE + ")";
    }

    /**
     * The dialog is made non-cancelable, so neither back nor an outside tap closes it; only the
     * dialog's own controls can.
     */
    public static void ShowRateStar(Activity ac, LikeInfo item, int type) {
        DialogRateStar dialog = new DialogRateStar(ac, item, type);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Copies values of public fields only (getFields includes inherited public ones), matched by
     * name from source to target. A field missing on the source, or one of a different type,
     * throws inside the loop and is skipped, so the copy is partial rather than failing.
     */
    public static void copyFieldValues(Object sourceObj, Object targetObj) {
        if (sourceObj == null || targetObj == null) {
            return;
        }
        Class targetClass = targetObj.getClass();
        Field[] fields = targetClass.getFields();
        for (Field field : fields) {
            try {
                String name = field.getName();
                Field sourceClassField = sourceObj.getClass().getField(name);
                field.set(targetObj, sourceClassField.get(sourceObj));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Age is counted in whole years by ProfileHelper.getAge, so it is one less while this year's
     * birthday is still to come. The user id must parse as a long or a NumberFormatException
     * escapes.
     */
    public static void openUserDetails(BaseActivity mActivity, View view, People like) {
        int age = 0;
        if (!Common.empty(like.getBirthday())) {
            age = ProfileHelper.getAge(like.getBirthday());
        }
        // A null view means no shared-element animation, and the plain start path is used instead.
        boolean hasTransition = view != null;
        Intent intent = new Intent(mActivity, UserDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("address", "");
        // The same bundle carries the computed age under the key "birth", not the raw birthday
        // string.
        bundle.putLong("uid", Long.parseLong(like.getId()));
        bundle.putString("name", like.getNickname());
        bundle.putInt("birth", age);
        intent.putExtras(bundle);

        if (hasTransition) {
            Resources resources = mActivity.getResources();
            // The avatar view is the shared element, and its transition name comes from
            // R.string.avatar, so the target screen must use the same name.
            mActivity.startActivityForResult(
                    intent,
                    Constants.REQ_DETAILS,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, view, resources.getString(R.string.avatar)).toBundle());
        } else {
            mActivity.startNextActivityForResult(intent, Constants.REQ_DETAILS, 1);
        }
    }

    /**
     * imageViews must be non-null. Each view i gets the transition name "photo#" + i, so
     * PhotoPagerActivity has to name its pages the same way for the animation to match.
     * start_index selects the first photo shown.
     */
    public static void openPhotoBrowser(BaseActivity mActivity, String uid, int position, ArrayList<? extends View> imageViews,
                                        ArrayList<String> photos, int type, boolean manageMode) {
        // 打开大图预览
        Intent intent = new Intent(mActivity, PhotoPagerActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("images", photos);
        intent.putExtra("start_index", position);
        intent.putExtra("type", type);
        intent.putExtra("manageMode", manageMode);

        List<Pair<View, String>> pairs = new ArrayList<>();
        for (int i = 0; i < imageViews.size(); i++) {
            pairs.add(Pair.create(imageViews.get(i), "photo#" + i));
        }
        mActivity.startActivityForResult(intent, Constants.REQ_PHOTO_BROWSE,
                ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                        pairs.toArray(new Pair[]{})).toBundle());
    }

    public static boolean isEmail(String email) {
        if (strlen(email) > 6) {
            if (email.matches("^[\\w\\-\\.]+@[\\w\\-\\.]+(\\.\\w+)+$"))
                return true;
        }
        return false;
    }


    /*If this app is first used, return true*/
    public static boolean isFirstUsage() {
        // Stays true until markUsed writes 1 under the same "value" key; any other stored int also
        // counts as first use.
        return PreferenceUtil.getIntPreference("value") != 1;
    }

    /*Mark that the app has been used*/
    public static void markUsed() {
        PreferenceUtil.putIntPreference("value", 1);
    }

    /**
     * Measures the length in encoded bytes, not chars, so "é" counts as 2.
     */
    public static int strlen(String value) {
        return strlen(value, "utf-8");
    }

    /**
     * Null and "" both give 0. An unknown charset name is logged and also gives 0.
     */
    public static int strlen(String value, String utf) {
        int valueLength = 0;
        if (value == null) return valueLength;
        if (value.length() == 0) return valueLength;
        try {
            return value.getBytes(utf).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return valueLength;
    }

    /**
     * Values that empty() rejects are dropped before joining, so ("a", 0, null, "b") becomes "a,
     * b". False and the string "null" are dropped the same way.
     */
    public static String joinStringArray(Object... obj) {
        List<String> stringList = new ArrayList<>();
        for (Object ob : obj) {
            if (!Common.empty(ob)) {
                stringList.add(ob.toString());
            }
        }
        return StringUtils.toStringBuilder(stringList, ", ").toString();
    }

    /**
     * Launches through StartUtil, unlike the Context overload further down, which calls
     * startActivity directly and also passes user_uid and avatar.
     */
    public static void showVipDialog(Activity activity, int dialogPosition) {
        Intent intent = new Intent(activity, VipUpgradeActivity.class);
        intent.putExtra("position", dialogPosition);
        StartUtil.startActivity(activity, intent);
    }

    /**
     * pkg is used as a full URL, not as a package id. An empty value falls back to this app's own
     * store listing.
     */
    public static void goToPlayStore(Context context, String pkg) {

        String url = pkg;
        if (Common.empty(pkg)) {
            url = "https://play.google.com/store/apps/details?id=com.alvalio.hookup.dating.trans";
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(context, context.getResources().getString(R.string.cnfa));
        }
    }

    public static void showVipDialog(Context activity, int dialogPosition, String user_uid, String head_avatar) {
        Intent intent = new Intent(activity, VipUpgradeActivity.class);
        intent.putExtra("position", dialogPosition);
        intent.putExtra("user_uid", user_uid);
        intent.putExtra("avatar", head_avatar);
        activity.startActivity(intent);
    }

    /**
     * True only when all of these hold: more than RATING_SHOW_INTERVAL ms have passed since
     * rate_star_time, "dp" is 1, "rate_star" is 0, and the stored user id is not one of the two
     * listed ids. A never-set time reads as 0, so the interval check passes.
     */
    public static boolean isNoInDayShowRate() {

        int dp = PreferenceUtil.getIntPreference("dp");
        String mUserU = PreferenceUtil.getSharedPreference("user_id");
        int rate = PreferenceUtil.getIntPreference("rate_star");
        long last_time = PreferenceUtil.getLongPreference("rate_star_time");
        Long nowtime = System.currentTimeMillis();
        if (nowtime - last_time > Constants.RATING_SHOW_INTERVAL) {
            if ((dp == 1) && (rate == 0) && !mUserU.equals("10038") && !mUserU.equals("181459")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void showFilterDialog(Activity activity) {

        // MyApp.search picks the filter screen: 0 opens FilterActivity, and any other value opens
        // FilterSparkActivity.
        if (MyApp.search == 0) {
            StartUtil.startActivity(activity, new Intent(activity, FilterActivity.class));
        } else {

            StartUtil.startActivity(activity, new Intent(activity, FilterSparkActivity.class));
        }

    }

    /**
     * The dialog gets no Context here and is made non-cancelable, so the user must answer it
     * through its own buttons.
     */
    public static void showPermission(List<String> permissons, String typePer) {
        DialogPermission dialog = new DialogPermission(permissons, typePer);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Returns 20 labels in a fixed order. Inserting or reordering entries changes which label each
     * list index maps to.
     */
    public static List<String> getFantasy(Context context) {

        List<String> stringList = new ArrayList<>();

        stringList.add(context.getResources().getString(R.string.rpy));
        stringList.add(context.getResources().getString(R.string.dre));
        stringList.add(context.getResources().getString(R.string.mask));
        stringList.add(context.getResources().getString(R.string.gpy));
        stringList.add(context.getResources().getString(R.string.whio));
        stringList.add(context.getResources().getString(R.string.game));
        stringList.add(context.getResources().getString(R.string.cage));
        stringList.add(context.getResources().getString(R.string.makeup));
        stringList.add(context.getResources().getString(R.string.heel));
        stringList.add(context.getResources().getString(R.string.feet));
        stringList.add(context.getResources().getString(R.string.suits));
        stringList.add(context.getResources().getString(R.string.maid));
        stringList.add(context.getResources().getString(R.string.lace));
        stringList.add(context.getResources().getString(R.string.mst));
        stringList.add(context.getResources().getString(R.string.cps));
        stringList.add(context.getResources().getString(R.string.uniform));
        stringList.add(context.getResources().getString(R.string.bss));
        stringList.add(context.getResources().getString(R.string.bikini));
        stringList.add(context.getResources().getString(R.string.fishnet));
        stringList.add(context.getResources().getString(R.string.np));

        return stringList;
    }

    /**
     * Returns 30 labels in a fixed order. As with getFantasy, the list index of each label depends
     * on this order.
     */
    public static List<String> getSexual(Context context) {

        List<String> stringList = new ArrayList<>();

        stringList.add(context.getResources().getString(R.string.mast));
        stringList.add(context.getResources().getString(R.string.mistress));
        stringList.add(context.getResources().getString(R.string.swi));
        stringList.add(context.getResources().getString(R.string.submissive));
        stringList.add(context.getResources().getString(R.string.slave));
        stringList.add(context.getResources().getString(R.string.pet));
        stringList.add(context.getResources().getString(R.string.bot));
        stringList.add(context.getResources().getString(R.string.sadist));
        stringList.add(context.getResources().getString(R.string.masochist));
        stringList.add(context.getResources().getString(R.string.sst));
        stringList.add(context.getResources().getString(R.string.ageplayer));
        stringList.add(context.getResources().getString(R.string.daddy));
        stringList.add(context.getResources().getString(R.string.mommy));
        stringList.add(context.getResources().getString(R.string.babygirl));
        stringList.add(context.getResources().getString(R.string.babyboy));
        stringList.add(context.getResources().getString(R.string.brat));
        stringList.add(context.getResources().getString(R.string.primal));
        stringList.add(context.getResources().getString(R.string.fetishist));
        stringList.add(context.getResources().getString(R.string.kinkster));
        stringList.add(context.getResources().getString(R.string.hedonist));
        stringList.add(context.getResources().getString(R.string.cds));
        stringList.add(context.getResources().getString(R.string.cuckold));
        stringList.add(context.getResources().getString(R.string.vanilla));
        stringList.add(context.getResources().getString(R.string.unsure));
        stringList.add(context.getResources().getString(R.string.dominant));
        stringList.add(context.getResources().getString(R.string.domme));
        stringList.add(context.getResources().getString(R.string.top));
        stringList.add(context.getResources().getString(R.string.little));
        stringList.add(context.getResources().getString(R.string.middle));
        stringList.add(context.getResources().getString(R.string.biggie));

        return stringList;
    }

    /**
     * Sends an empty-parameter block request for uid. Only a response with status 1 finishes the
     * calling activity; failures leave it open. calltype is not read.
     */
    public static void block(Activity context, String uid, int calltype) {
        HashMap<String, String> params = new HashMap<>();
        NetworkService.getInstance().submitRequest(context, "block/" + uid,
                params, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        if (obj.optInt("status") == 1) {
                            context.finish();
                        }
                    }

                    @Override
                    public void onFail(JSONObject obj) {

                    }
                }, true, false);
    }


    /**
     * Reports a badge type and value to the server.
     */
    public static void SetBadgeData(final Context context, String type, int value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("value", value + "");
        NetworkService.getInstance().submitRequest(context, "user_badge", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                int status = obj.optInt("status");
                // On status 1 the local counter for that type is reset to 0 whatever value was
                // sent; for example "like" with value 3 still stores like=0.
                if (status == 1) {
                    // Only moment, view, match, like and ntf have local counters. Any other type
                    // skips the reset but still posts BadgeUpdateEvent.
                    switch (type) {
                        case "moment":
                            PreferenceUtil.putIntPreference("moment", 0);
                            break;
                        case "view":
                            PreferenceUtil.putIntPreference("view", 0);
                            break;
                        case "match":
                            PreferenceUtil.putIntPreference("match", 0);
                            break;
                        case "like":
                            PreferenceUtil.putIntPreference("like", 0);
                            break;
                        case "ntf":
                            PreferenceUtil.putIntPreference("ntf", 0);
                            break;
                    }
                    EventBus.getDefault().post(new BadgeUpdateEvent());
                }
            }

            @Override
            public void onFail(JSONObject obj) {
            }
        }, false, true);
    }


    /**
     * A null context returns before any request is made. A response that is not status 1, or has
     * no "version" object, changes nothing except that status 1 still marks the check as done.
     */
    public static void checkIfNewVersionAvailable(final Context context) {
        if (empty(context)) return;
        HashMap<String, String> arrayParams = new HashMap<>();

        NetworkService.getInstance().submitRequest(context, "version",
                arrayParams,
                new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        int status = obj.optInt("status");

                        if (status == 1) {
                            MyApp.setNewVersionChecked(true);

                            JSONObject version = obj.optJSONObject("version");
                            if (!empty(version)) {
                                String title = version.optString("title");
                                String minVersion = version.optString("min_version");
                                String url = version.optString("url");
                                String serverVersion = version.optString("version");
                                String currentVersion = getAppVersionName(context);

                                PreferenceUtil.putSharedPreference("version_url", url);

                                // The dialog appears only when isNewerVersion(server, current)
                                // holds. The min_version comparison is passed as the dialog's last
                                // argument. The update URL is saved whether or not a dialog is
                                // shown.
                                if (Version.isNewerVersion(serverVersion, currentVersion)) {
                                    AppUpgradeDialog.showDialog(context,
                                            serverVersion, url, title,
                                            Version.isNewerVersion(minVersion, currentVersion));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject obj) {
                    }
                }, false, false);
    }


    /**
     * Makes the same version request as checkIfNewVersionAvailable. On success it only marks the
     * check as done and stores the update URL, and never shows a dialog.
     */
    public static void NewVersion(final Context context) {
        if (empty(context)) return;
        HashMap<String, String> arrayParams = new HashMap<>();

        NetworkService.getInstance().submitRequest(context, "version",
                arrayParams,
                new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        int status = obj.optInt("status");

                        if (status == 1) {
                            MyApp.setNewVersionChecked(true);

                            JSONObject version = obj.optJSONObject("version");
                            if (!empty(version)) {
                                String title = version.optString("title");
                                String minVersion = version.optString("min_version");
                                String url = version.optString("url");
                                String serverVersion = version.optString("version");
                                String currentVersion = getAppVersionName(context);

                                PreferenceUtil.putSharedPreference("version_url", url);

                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject obj) {
                    }
                }, false, false);
    }

    /**
     * Returns null for a null context. Returns "" when the lookup throws or the version name is
     * empty, so callers see null only in the no-context case.
     */
    public static String getAppVersionName(Context context) {
        if (empty(context)) return null;
        String versionName = "";
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * The operator name is URL-encoded, so "My Net" becomes "My+Net". A missing TelephonyManager
     * gives "".
     */
    public static String getCarrier() {
        TelephonyManager manager = (TelephonyManager) MyApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = "";
        try {
            if (manager != null) {
                carrierName = URLEncoder.encode(manager.getNetworkOperatorName(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        return carrierName;
    }

    /**
     * Either test is enough: the user id "1", or the name "support" in any letter case.
     */
    public static boolean isSupportUser(String userId, String userName) {
        return "1".equals(userId) || "support".equalsIgnoreCase(userName);
    }

    /**
     * False when no user_id is stored; otherwise an exact string match against the stored id.
     */
    public static boolean isOwner(String otherUserId) {
        return PreferenceUtil.getSharedPreference("user_id") != null &&
                PreferenceUtil.getSharedPreference("user_id").equals(otherUserId);
    }

    /**
     * MD5 via MD5Util.getMD5_32 of MDrm.getDrmId() with a fixed suffix appended. The result is the
     * same for a given id on every call.
     */
    public static String getXCode() {
        return MD5Util.getMD5_32(MDrm.getDrmId() + "XCODE_SALT_PLACEHOLDER");
    }

    /**
     * Not-yet-friends go through addFriend, which sends the gift only after the server accepts the
     * friend request. Existing friends get the gift message right away.
     */
    public static void GiftMessage(int type, SearchItem chatUser, Activity context, String mes) {
        if (!MyApp.getDatabaseService().isFriend(chatUser.getUser_id())) {
            // These static fields hold the peer's avatar and nickname for code elsewhere to read
            // while the friend is being added.
            MyApp.friendavater = chatUser.getAvatar();
            MyApp.friendnick = chatUser.getNickname();
            addFriend(type, chatUser, context, mes);
        } else {
            sendGiftMessage(type, chatUser, context, mes);
        }
    }

    /**
     * Builds a message with id 0, sender taken from the stored user_id and a timestamp of now.
     * Sends it, marks the peer in history_mark, appends it to the conversation and unlocks the
     * conversation, then notifies listeners.
     */
    public static void sendGiftMessage(int type, SearchItem chatUser, Context context, String mes) {
        Conversation conversation = AppChatManager.getInstance().getConversation(chatUser.getUser_id());
        MyChat chat = AppChatManager.getInstance().createChat(chatUser.getUser_id());

        if (chat != null) {
            ChatMessage msg = new ChatMessage(0L, PreferenceUtil.getSharedPreference("user_id"),
                    chatUser.getUser_id(), mes,
                    DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
            msg.setType(type);

            Map<String, String> params = new HashMap<>();
            // Every gift message is sent with unlock=1.
            params.put("unlock", "1");
            if (params.containsKey("voice_length")) {
                msg.setVoiceLength(Integer.parseInt(params.get("voice_length")));
            }
            AppChatManager.getInstance().sendMessage(chat, msg, params, null);
            MyApp.getSharedPreferenceUtils().updatePreference("history_mark", chatUser.getUser_id(), "true");
            conversation.addMessage(msg);
            conversation.unlock();
            EventBus.getDefault().post(new ContactUpdateEvent());
        } else {
            ToastUtil.showShort(context, context.getResources().getString(R.string.gmfp));
            MyApp.getMessageService().start();
        }
    }

    /**
     * Sends first, then adds the peer locally as a friend if needed, then posts ContactUpdateEvent
     * and closes the calling screen. On the failure path the screen stays open.
     */
    public static void sendMatchMessage(int type, People chatUser, Activity context, String mes) {

        Conversation conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
        MyChat chat = AppChatManager.getInstance().createChat(chatUser.getId());

        if (chat != null) {
            ChatMessage msg = new ChatMessage(0L, PreferenceUtil.getSharedPreference("user_id"),
                    chatUser.getId(), mes, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
            msg.setType(type);

            AppChatManager.getInstance().sendMessage(chat, msg, null, null);
            MyApp.getSharedPreferenceUtils().updatePreference("history_mark", chatUser.getId(), "true");
            conversation.addMessage(msg);

            if (!MyApp.getDatabaseService().isFriend(chatUser.getId())) {
                MyApp.friendavater = chatUser.getHeadImage();
                MyApp.friendnick = chatUser.getNickname();
                addFriend(chatUser, context);
            }

            EventBus.getDefault().post(new ContactUpdateEvent());
            StartUtil.Finish(context);
        } else {
            ToastUtil.showShort(context, context.getResources().getString(R.string.tmfp));
            MyApp.getMessageService().start();
        }
    }

    /**
     * Server-first path: the friend is stored locally, conversations are refreshed and the gift is
     * sent only when add_friend returns status 1. On failure nothing is stored or sent.
     */
    public static void addFriend(int type, SearchItem user, Activity context, String mes) {
        Friend chatUser = new Friend(user.getUser_id(), user.getNickname(), user.getAvatar(), user.getGender(),
                user.getBirthday(), user.getVip_status(), user.getVerify());
        // A newly built Friend gets the current time as its match time when none is set.
        if (Common.empty(chatUser.getMatchTime())) {
            chatUser.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        }

        HashMap<String, String> params = new HashMap<>();
        NetworkService.getInstance().submitRequest(context, "add_friend/" + chatUser.getId(),
                params, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        if (obj.optInt("status") == 1) {
                            MyApp.getDatabaseService().storeFriend(chatUser);
                            List<Friend> friends = AppChatManager.getInstance().getAllFriends();
                            AppChatManager.getInstance().refreshConversationV(friends);
                            sendGiftMessage(type, user, context, mes);
                        }
                    }

                    @Override
                    public void onFail(JSONObject obj) {

                    }
                }, false, false);
    }

    /**
     * Shows the time-error dialog as non-cancelable, like the other blocking dialogs here.
     */
    private static void showTimeError(Activity ac) {

        DialogTimeError dialog = new DialogTimeError(ac);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Local-first path: the friend is stored and conversations are refreshed before the request.
     * The server's answer is ignored, so a failed request still leaves the local friend.
     */
    public static void addFriend(People user, Context context) {
        Friend chatUser = new Friend(user.getId(), user.getNickname(), user.getHeadImage(), user.getGender(),
                user.getBirthday(), user.getVipStatus(), user.getVerifyStatus());
        if (Common.empty(chatUser.getMatchTime())) {
            chatUser.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        }

        MyApp.getDatabaseService().storeFriend(chatUser);
        List<Friend> friends = AppChatManager.getInstance().getAllFriends();
        AppChatManager.getInstance().refreshConversationV(friends);

        HashMap<String, String> params = new HashMap<>();
        NetworkService.getInstance().submitRequest(context, "add_friend/" + chatUser.getId(),
                params, new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                    }

                    @Override
                    public void onFail(JSONObject obj) {
                    }
                }, false, false);
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; 10 dp at density 2.75 gives 27.5 +
     * 0.5, which becomes 28.
     */
    public static int dip2px(float dpValue) {
        final float scale = MyApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Rounds the same way in reverse; 28 px at density 2.75 is 10.18 plus 0.5, which becomes 10.
     */
    public static int px2dip(float pxValue) {
        final float scale = MyApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * This is the inch part left over after whole feet, from the rounded total. For example,
     * 170 cm is 66.93 in, which rounds to 67, and 67 % 12 = 7.
     */
    public static int cm2inch(int height) {
        return (int) (Math.round(height / 2.54) % 12);
    }

    //根据 厘米 转换成 英式 尺英寸
    public static String cm2InchFeet(int height) {
        // Non-positive heights give "". For example, 170 gives "5' 7''".
        if (height <= 0) return "";
        StringBuffer sb = new StringBuffer();
        sb.append(cm2foot(height)).append("' ").append(cm2inch(height)).append("''");
        return sb.toString();
    }

    /**
     * Results below 0.1 are raised to 0.1, so 100 m (0.062 mi) prints "0.1" and 5000 m (3.107 mi)
     * prints "3.1".
     */
    public static String meter2mile(double meter) {

        final double meter2mile = 1609.344;

        double result = meter / meter2mile;

        if (result < 0.1)
            result = 0.1;

        // A local formatter with the same one-decimal pattern as the shared df field.
        DecimalFormat df = new DecimalFormat("#0.0");


        return df.format(result);
    }

    /**
     * Only distances in (0, 200] are formatted, so 12.34 gives "12.3 km away". Zero, negative or
     * larger values give "".
     */
    public static String formatDistance(double distance) {
        StringBuffer sb = new StringBuffer();
        if (distance > 0 && distance <= 200) {
            sb.append(df.format(distance));
            sb.append(" km away");
        }
        return sb.toString();
    }

    public static int random() {
        // Yields an int from 0 to 9999.
        return (int) (Math.random() * 10000);
    }

    public static long randomLong() {
        // Scales a random double in [0, 1) up to the long range, so the result is never negative.
        return (long) (Math.random() * Long.MAX_VALUE);
    }

    //根据 厘米 转换成 英式 尺
    public static int cm2foot(int height) {
        return (int) (Math.round(height / 2.54) / 12);
    }

    public static int footInch2cm(int ft, int inch) {
        // Truncates rather than rounds; 5 ft 7 in is 67 × 2.54 = 170.18, which becomes 170, so a
        // round trip through cm2foot and cm2inch can land a centimetre away.
        return (int) ((ft * 12 + inch) * 2.54);
    }


}
