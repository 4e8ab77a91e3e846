/*
 * Shared fixed values for the app: server addresses, time spans, list limits, request codes for
 * activity and permission results, preference keys, relative endpoint paths, and the key names
 * used in request parameters and response fields. Every field is public static final and is never
 * reassigned. Literal values are compile-time constants that javac copies into each class that
 * reads them, so changing one means those classes must be rebuilt. API_BASE_URL, IMAGE_SERVER_URL,
 * XMPP_HOST and XMPP_PORT are not copied that way; they are read from system properties once, when
 * the class is first initialized.
 */
package com.alvalio.hookup.dating.trans.Utils;

public class Constants {

    /**
     * A fixed literal that no system property can change, unlike API_BASE_URL below.
     */
    public static final String API_BASE_URL_TEST = "http://dev.appservice.example/x1/";
    /**
     * Endpoint paths below are relative and have no leading slash. Resolved as relative URIs
     * against a base ending in "/", they land under the x1/ segment. A leading "/" would resolve
     * from the host root instead.
     * The API base, the image server and the chat server's address are the one setting that
     * points the app at its servers: the Java system properties app.api.base, app.image.base,
     * app.xmpp.host and app.xmpp.port, each defaulting to the address the app uses.
     */
    public static final String API_BASE_URL = System.getProperty("app.api.base", "https://api.dating.example/x1/");
    /**
     * Test image host; unlike IMAGE_SERVER_URL, it cannot be overridden by a system property.
     */
    public static final String IMAGE_SERVER_URL_TEST = "https://c.appservice.example/Tupload/";
    /**
     * Set app.image.base before anything touches Constants, because this field is assigned only
     * once and a later System.setProperty is not seen.
     */
    public static final String IMAGE_SERVER_URL = System.getProperty("app.image.base", "https://cdn.example/upload/");
    public static final String XMPP_HOST = System.getProperty("app.xmpp.host", "msg.chat-service.example");
    /**
     * Integer.getInteger falls back to 5222, the standard XMPP client port, both when the property
     * is absent and when its text is not a valid integer, so a mistyped port is replaced without
     * any error.
     */
    public static final int XMPP_PORT = Integer.getInteger("app.xmpp.port", 5222);

    /**
     * This is in milliseconds (3,600,000 is one hour), unlike SECONDS_IN_HOUR and SECONDS_IN_DAY
     * below, which count seconds. Compare it only with millisecond clocks such as
     * System.currentTimeMillis().
     */
    public static final long RATING_SHOW_INTERVAL = 3600000;
    public static final long SECONDS_IN_HOUR = 3600;
    /**
     * 86,400 seconds; multiply by 1000 before comparing it with millisecond timestamps.
     */
    public static final long SECONDS_IN_DAY = SECONDS_IN_HOUR * 24;
    /**
     * 60,000 ms, one minute.
     */
    public static final long PERIOD_LOAD_SUPER_LIKE = 60 * 1000; //milliseconds

    public static final int MATCH_PLAY_LIMIT = 100;
    public static final int QUICK_PLAY_LIMIT = 99;

    /**
     * A request code comes back unchanged in the matching result callback, which tells results
     * apart only by this number, so every code in this block must stay distinct.
     */
    public static final int REQ_PHOTO_PICKER = 2001;
    public static final int REQ_DETAILS = 4001;
    public static final int REQ_PHOTO_BROWSE = 4002;
    public static final int REQ_HOT_FILTER = 5001;
    public static final int REQ_SEARCH_FILTER = 5002;
    public static final int REQ_PERMISSION = 6000;
    /**
     * Permission codes are derived by offset, giving 6001 to 6004. A new one must not reach 7001,
     * which REQ_RECORD already uses.
     */
    public static final int REQ_PERM_CAMERA_STORAGE = REQ_PERMISSION + 1;
    public static final int REQ_PERM_LOCATION = REQ_PERMISSION + 2;
    public static final int REQ_PERM_FILE_ACCESS = REQ_PERMISSION + 3;
    public static final int REQ_PERM_CAMERA = REQ_PERMISSION + 4;
    public static final int REQ_RECORD = 7001;

    /**
     * Because this is a compile-time true, javac removes a branch guarded by !RELEASE_MODE from
     * the class that tests it.
     */
    public static final boolean RELEASE_MODE = true;

    public static final int USER_ALBUM_LIMIT = 6;

    public static final String NO_GRADE = "10038";
    public static final String NO_GRADE_ID = "181459";
    public static final String PHOTO_TRANSITION_NAME_PREFIX = "photo#";


    /**
     * SharePreference constants
     */
    public static final String SP_PREFIX = "sp_prefix_";
    /**
     * These keys name values already saved on the device. Changing a string value leaves data
     * stored under the old key unreadable by the new code.
     */
    public static final String SP_SESSION = "session";
    public static final String SP_PROFILE = "profile";
    public static final String SP_CONTACT = "friend";
    public static final String SP_MATCH_USER = "match_users";
    public static final String SP_BLOCKED_USER = "blocked";
    public static final String SP_AUTH_TOKEN = "auth_token";
    public static final String SP_RISK = "sp_risk";
    public static final String SP_HISTORY_MARK = "history_mark";
    public static final String SP_FIRST_USAGE = "first_usage";
    public static final String SP_PERMISSION_CHECK_FLAG = "permission_check_flag";
    public static final String SP_SUBSCRIPTION_VERIFY = "subscription_verify";
    public static final String SP_UNVERFIY_PURCHASE = "unverified_purchase";
    public static final String SP_PROFILE_COMPL = "profile_completion";

    public static final String SP_MATCH_PLAY_LIMIT = "match_play_limit";

    /**
     * Setting option
     */
    public static final String SP_NOTIFICATION_SETTING = "notification_setting";
    public static final String SP_NEARBY_PREFERENCE = "nearby_preference";
    public static final String SP_SPARK_PREFERENCE = "spark_preference";
    public static final String SP_NEWBIE_PREFERENCE = "newbie_preference";
    public static final String SP_SEARCH_PREFERENCE = "search_preference";
    public static final String SP_LAST_LOGIN_PREFERENCE = "last_login_preference";


    /**
     * API B constants, social network interaction
     */

    public static final String MO_NEW_LIST = "moment/list";
    public static final String MOMENT_USER = "moment/user";
    public static final String MOMENT_POST = "moment/post";
    public static final String MOMENT_DETAIL = "moment/detail";
    public static final String MOMENT_FOLLOW = "moment/follow";
    public static final String MOMENT_UNFOLLOW = "moment/unfollow";
    public static final String MOMENT_LIKE = "moment/like";
    public static final String MOMENT_UNLIKE = "moment/unlike";
    public static final String MOMENT_LIKE_LIST = "moment/like_list";
    public static final String MOMENT_DELETE = "moment/delete";
    public static final String MOMENT_MSG = "moment/msg";
    public static final String INF_INIT_TYPE = "init_type";
    public static final String INIT_PAGE = "init_page";
    public static final String INF_SERVICE = "service";
    public static final String INF_TOPIC = "topic";

    /**
     * Error Code
     */

    public static final String ERROR_CODE = "code";
    public static final String ERROR_MSG = "error_message";


    /**
     * API C constants, account management, user profile...
     */
    public static final String API_LOGIN = "sign_in";
    /**
     * Relative paths like the other endpoints; they sit directly under x1/ rather than in a group
     * such as moment/.
     */
    public static final String API_SIGN_UP = "sign_up";


    /**
     * Forgot password
     */
    public static final String FORGOT_PWD = "forgot_pwd";
    public static final String REST_FORGOT_PWD = "set_password";

    /**
     * Info key
     */
    public static final String INF_INDEX = "index";
    /**
     * Four distinct id keys exist: "_id" here, plus "user_id", "uid" and "id". Each names a
     * different field, so swapping them reads or sends the wrong one.
     */
    public static final String INF__ID = "_id";
    public static final String INF_USER_ID = "user_id";
    public static final String INF_LIST = "list";
    public static final String INF_USER = "user";
    public static final String INF_NUM = "num";
    public static final String INF_PAGE = "page";
    public static final String INF_PER_PAGE = "per_page";
    public static final String INF_START_INDEX = "start_index";
    public static final String INF_TIME_INDEX = "time_index";
    public static final String INF_RESULT = "result";
    public static final String INF_TOKEN = "x_tn";

    //ON TOP
    public static final String ON_TOP = "rank/add";
    public static final String ON_TOP_LIST = "rank/list";
    public static final String PROFILE_UPDATE = "update_info";

    public static final String PROFILE_REFRESH = "refresh";

    public static final String INF_UID = "uid";
    public static final String INF_LX = "lx";
    public static final String INF_LY = "ly";
    public static final String INF_IMAGES = "images";
    public static final String INF_ICON = "icon";
    public static final String INF_HEADIMG = "headimg";
    public static final String INF_DISTANCE = "distance";
    /**
     * The constant name and the string differ. The string "is_winked" is what appears in the data,
     * so search for it when tracing the field.
     */
    public static final String INF_CAN_FLIRT = "is_winked";
    public static final String INF_MATCH = "match";

    public static final String INF_CAN_SUPER_LIKE = "is_super_liked";
    public static final String INF_BADGE = "badge";

    /**
     * Notification interface
     */
    public static final String NOTIFICATION = "notification";
    public static final String STATUS = "status";
    public static final String ADD_FRIEND = "add_friend";
    public static final String DELETE_FRIEND = "delete_friend";
    public static final String SWIPE = "swipe";
    public static final String SEARCH = "search";
    public static final String SEARCH_FILTER = "search_filter";

    public static final String FOLLOW_LIST = "follow_list";
    public static final String FOLLOW_ME_LIST = "followed_me_list";
    public static final String VISITORS_LIST = "visitors_list";
    public static final String LIKE_LIST = "like_list";

    /**
     * full UI query and PROFILE interface
     */
    public static final String USER_DETAILS = "user_details";
    public static final String INF_SESSION_ID = "session_id";
    public static final String INF_VALUE = "value";
    public static final String INF_CONTENT = "content";
    public static final String INF_TYPE = "type";
    public static final String INF_ACTION = "action";
    public static final String INF_KEY = "key";
    public static final String INF_ID = "id";
    public static final String INF_PHOTO = "photo";
    /**
     * The name says favoured, but the key itself is just "fav".
     */
    public static final String INF_IS_FAVD = "fav";
    public static final String INF_DATE = "date";
    public static final String INF_ADD_TIME = "add_time";
    public static final String INF_LIKE = "like";
    public static final String INF_ITEMS = "items";
    public static final String INF_NEED_MEMBERSHIP = "need_membership";
    public static final String INF_ITEM_ID = "item_id";

    public static final String INF_ALBUM_IS_ALLOWED = "album_is_allowed";
    public static final String INF_ALBUM_IS_REQUESTED = "album_is_requested";

    /**
     * Upload constants
     */
    public static final String UPLOAD_FILE = "upload_file";
    public static final String INF_FILE = "file";
    /**
     * Named for public photos, but the key sent is "common_album".
     */
    public static final String INF_PUBLIC_PHOTOS = "common_album";

    /**
     * Delete account
     */
    public static final String DELETE_ACCOUNT = "delete_account";

    /**
     * Logout
     */
    public static final String LOGOUT = "logout";


    /**
     * Grouped feedback paths containing a slash sit next to single-word ones such as feed_back and
     * contact. Each is a separate string; none is built from another.
     */
    public static final String FEEDBACK_NEW = "feedback/new";
    public static final String FEEDBACK_LIST = "feedback/list";
    public static final String FEEDBACK_DETAIL = "feedback/detail";
    public static final String FEEDBACK_REPLY = "feedback/reply";
    public static final String FEED_BACK = "feed_back";
    /**
     * The constant name ends in CS, but the value is "contact".
     */
    public static final String FEED_BACK_CS = "contact";
    public static final String REPORT = "report";
    public static final String INF_REASON = "reason";

    /**
     * Block interface
     */

    public static final String BLOCK = "block";
    public static final String UNBLOCK = "unblock";
    public static final String BLOCK_LIST = "block_list";
    public static final String BLOCK_CHECK = "block_check";


    /**
     * Change password interface
     */
    public static final String UPDATE_PASSWORD = "update_password";
    public static final String INF_OLD_PWD = "old_pwd";
    public static final String INF_NEW_PWD = "new_pwd";

    public static final String EMAIL_CHECK = "email_check";

    public static final String INF_TO = "to";


    public static final String USER_BADGE = "user_badge";

    /**
     * Device value
     */
    public static final String AGENT = "agent";
    public static final String DEVICE = "device";
    public static final String SQUARE = "square";

    /**
     * GIFT
     */

    public static final String GIFT_LIST = "gift_list";
    public static final String GIFT = "gift";


    public static final String INF_ALBUM_COUNT = "album_count";
    /**
     * Keep this string exactly as written, since it must match the field name the server reads
     * character for character, whatever the constant is called.
     */
    public static final String INF_API_VERSION = "api_verision";
    public static final String INF_OPTION = "option";

    public static final String INF_ORDER_ID = "order_id";

    /**
     * Lower-case name, unlike its neighbours; the value "android_purchase" is what code using it
     * passes on.
     */
    public static final String purchase = "android_purchase";

    /**
     * for match mode
     */
    public static final String INF_LANG_KEY = "lang_key";
    public static final String INF_PHOTO_ID = "photo_id";


    /**
     * Version constant
     */
    public static final String VERSION = "version";

    /**
     * legal protection
     */

    public static final String TERMS = "https://www.appservice.example/terms.html";
    /**
     * Full https links, so these two do not move with app.api.base and are not resolved against
     * any base URL.
     */
    public static final String POLICY = "https://www.appservice.example/policy.html";

    /* --------------------- Constant Key For Shared Preference ---------------------*/
    public static final String MATCH_FILTER = "match_Filter";
    /**
     * Preference keys again, named in mixed case. Each value equals its constant's name except
     * MATCH_FILTER, whose value is "match_Filter".
     */
    public static final String FilterDate = "FilterDate";
    public static final String FantasyDate = "FantasyDate";
    public static final String ProfileDate = "ProfileDate";
    public static final String FansFilterDate = "FansFilterDate";

    public static final String RATE_STAR = "rate_star";
    public static final String RATE_STAR_UID = "rate_star_uid";
    public static final String RATE_STAR_TIME = "rate_star_time";
}
