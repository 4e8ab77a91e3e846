/*
 * Holds the numeric result codes the app recognises, from server replies plus -1 for requests that
 * fail locally, and maps each to a string resource id for display. NetworkService reads the "code"
 * field of a reply and compares it with several of these constants to trigger logout, a suspension
 * screen or an update dialog. Separately, getErrorMessageResource turns any code into a
 * user-facing message id, so screens can show a message for whatever code reached their onFail
 * callback.
 */
package com.alvalio.hookup.dating.trans.network;

import com.alvalio.hookup.dating.trans.R;

public class ErrorCode {
    /**
     * NetworkService puts -1 into the error JSON it builds when a call fails without a usable
     * reply, such as a connection failure or a body that is not valid JSON.
     */
    public static final int ErrorCode_n1 = -1;

    public static final int ErrorCode_1000 = 1000;
    public static final int ErrorCode_1001 = 1001;
    public static final int ErrorCode_1002 = 1002;
    public static final int ErrorCode_1003 = 1003;
    public static final int ErrorCode_1004 = 1004;
    public static final int ErrorCode_1005 = 1005;
    public static final int ErrorCode_1006 = 1006;

    public static final int ErrorCode_1007 = 1007;
    public static final int ErrorCode_1008 = 1008;
    public static final int ErrorCode_1009 = 1009;
    public static final int ErrorCode_1055 = 1055;
    public static final int ErrorCode_1056 = 1056;
    public static final int ErrorCode_1057 = 1057;
    public static final int ErrorCode_1058 = 1058;
    public static final int ErrorCode_1059 = 1059;

    public static final int ErrorCode_199 = 199;
    public static final int ErrorCode_404 = 404;
    public static final int ErrorCode_405 = 405;
    public static final int ErrorCode_500 = 500;

    public static final int ErrorCode_999 = 999;//新版本
    public static final int ErrorCode_1010 = 1010;//网络异常
    public static final int ErrorCode_1011 = 1011;//错误的票据
    public static final int ErrorCode_1012 = 1012;//票据验证失败
    public static final int ErrorCode_1013 = 1013;//删除头像失败
    public static final int ErrorCode_1017 = 1017;
    public static final int ErrorCode_1018 = 1018;
    public static final int ErrorCode_1020 = 1020;//用户删除
    public static final int ErrorCode_1030 = 1030;
    public static final int ErrorCode_1098 = 1098;
    public static final int ErrorCode_1100 = 1100;//金币不足

    /**
     * Pure lookup with no side effects; every int returns some resource id. Codes declared above
     * but not listed here fall to the default: for example getErrorMessageResource(999) returns
     * R.string.unknown_error, because the reaction to 999 happens in NetworkService instead.
     */
    public static int getErrorMessageResource(int code) {
        switch (code) {
            case ErrorCode.ErrorCode_n1: {
                return R.string.internal_error;
            }
            case ErrorCode.ErrorCode_1020: {
                return R.string.user_del;
            }
            // 1009 and 1100 both map to coins_not_enough, so callers cannot tell them apart from
            // the message alone.
            case ErrorCode.ErrorCode_1009: {
                return R.string.coins_not_enough;
            }
            case ErrorCode.ErrorCode_1030: {
                return R.string.correct_error;
            }
            case ErrorCode.ErrorCode_1000: {
                return R.string.connection_error;
            }
            case ErrorCode.ErrorCode_1001: {
                return R.string.token_error;
            }
            case ErrorCode.ErrorCode_1017: {
                return R.string.user_banned;
            }
            case ErrorCode.ErrorCode_1018: {
                return R.string.server_not;
            }
            case ErrorCode.ErrorCode_1057: {
                return R.string.reset_code_expried;
            }
            case ErrorCode.ErrorCode_1002: {
                return R.string.user_ban;
            }
            case ErrorCode.ErrorCode_1003: {
                return R.string.user_not_exist;
            }
            case ErrorCode.ErrorCode_1004: {
                return R.string.de_id_not_exist;
            }
            case ErrorCode.ErrorCode_1005: {
                return R.string.email_exists;
            }
            case ErrorCode.ErrorCode_1006: {
                return R.string.account_not_match;
            }
            case ErrorCode.ErrorCode_1007: {
                return R.string.block_by_user;
            }
            case ErrorCode.ErrorCode_1008: {
                return R.string.need_vip;
            }
            case ErrorCode.ErrorCode_1010: {
                return R.string.network_error;
            }
            case ErrorCode.ErrorCode_1011: {
                return R.string.receipt_error;
            }
            case ErrorCode.ErrorCode_1012: {
                return R.string.verify_receipt_error;
            }
            // 199, 404, 405 and 500 share this switch with the server codes, so an HTTP-style
            // status stored in "code" resolves through the same table.
            case ErrorCode.ErrorCode_199: {
                return R.string.pic_error;
            }
            case ErrorCode.ErrorCode_404: {
                return R.string.not_found;
            }
            case ErrorCode.ErrorCode_405: {
                return R.string.http_method_error;
            }
            case ErrorCode.ErrorCode_1059: {
                return R.string.reset_code_error;
            }
            case ErrorCode.ErrorCode_1013: {
                return R.string.del_avatar_error;
            }
            case ErrorCode.ErrorCode_500: {
                return R.string.server_error;
            }
            // Same resource as 1009.
            case ErrorCode.ErrorCode_1100: {
                return R.string.coins_not_enough;
            }
            case ErrorCode.ErrorCode_1098: {
                return R.string.register_more;
            }
            case ErrorCode.ErrorCode_1058: {
                return R.string.reset_password_more;
            }
            case ErrorCode.ErrorCode_1055: {
                return R.string.email_num_error;
            }
            case ErrorCode.ErrorCode_1056: {
                return R.string.email_not_register;
            }
            // Any other value, such as 401 or 1014, gets the generic message.
            default:
                return R.string.unknown_error;
        }
    }
}
