/*
 * Turns a numeric error code into the string resource ID of a message for the user. A single
 * if/else chain compares the code against fixed values. Many codes share one message, most often
 * kk_error_invalid_param. A code that no branch lists is logged under the "ErrorCode" tag and gets
 * kk_error_unknow. The class holds no state.
 */
package com.galmeto.meshow.room.util;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

/**
 * 错误代码翻译
 */

public final class ErrorCodeUtil {
    /**
     * Always returns an R.string ID and never throws for an unlisted code; for example, 12345L
     * matches no branch, so it logs "unknow error=>12345" and returns kk_error_unknow. Each
     * comparison is an exact match on the long value. No code value appears in more than one
     * branch, so reordering the branches does not change any result.
     */
    public static int getErrorMessageRes(long error) {
        // A default is set up front and the final else sets it again, so every path returns a
        // valid resource ID.
        int errorStrID = R.string.kk_error_unknow;
        // 8210014 is the only code that maps to kk_room_guard_seat_full.
        if (error == 8210014L) {
            errorStrID = R.string.kk_room_guard_seat_full;
        } else if (error == 1L) {
            errorStrID = R.string.kk_error_no_network;
        } else if (error == 2L) {
            errorStrID = R.string.kk_no_sdcard;
        } else if (error == 3L) {
            errorStrID = R.string.kk_error_file_not_found;
        } else if (error == 93L) {
            errorStrID = R.string.kk_upload_url_invalid;
        } else if (error == 103L) {
            errorStrID = R.string.kk_error_server_rc;
        } else if (error == 90L) {
            errorStrID = R.string.kk_error_socket;
        } else if (error == 92L) {
            errorStrID = R.string.kk_error_io;
        } else if (error == 91L) {
            errorStrID = R.string.kk_error_timeout;
        } else if (error == 30001005L) {
            errorStrID = R.string.kk_error_http_invalid_token;
        } else if (error == 1020103L
                || error == 1020110L
                || error == 1060103L) {
            // These three codes share the duplicate-account message, and 1410103 further down maps
            // to it as well.
            errorStrID = R.string.kk_duplicate_account;
        } else if (error == 1020001L
                || error == 1020002L
                || error == 1020003L
                || error == 1020004L
                || error == 1020005L
                || error == 1020006L
                || error == 1020007L
                || error == 1060001L
                || error == 1060002L
                || error == 1060003L
                || error == 1060004L
                || error == 1060005L
                || error == 1060006L
                || error == 1060007L
                || error == 1060008L) {
            // Fifteen codes map here: seven from 1020001 to 1020007 and eight from 1060001 to
            // 1060008.
            errorStrID = R.string.kk_error_invalid_param;
        } else if (error == 1030102L) {
            errorStrID = R.string.kk_id_pwd_wrong;
        } else if (error == 1070103L) {
            errorStrID = R.string.kk_not_registered;
        } else if (error == 1030001L
                || error == 1030002L
                || error == 1030003L
                || error == 1070001L
                || error == 1070002L
                || error == 1070003L
                || error == 1070004L
                || error == 1070102L) {
            // kk_error_invalid_param is reached from several separate branches, so a new code
            // added to any of them gets the same message.
            errorStrID = R.string.kk_error_invalid_param;
        } else if (error == 3030001L
                || error == 3030002L
                || error == 3030003L
                || error == 3030004L
                || error == 3040001L
                || error == 3040002L
                || error == 3040003L
                || error == 3040004L) {
            errorStrID = R.string.kk_error_invalid_param;
        } else if (error == 5010102L) {
            errorStrID = R.string.kk_no_this_user;
        } else if (error == 5010002L || error == 5010001L) {
            errorStrID = R.string.kk_error_invalid_param;
        } else if (error == 4010001L
                || error == 4010002L
                || error == 4010003L
                || error == 4010004L
                || error == 4010005L
                || error == 4010006L
                || error == 4010007L) {
            errorStrID = R.string.kk_error_invalid_param;
        } else if (error == 4010008L) {
            // 4010008 differs from its neighbours 4010001 to 4010007, which give the
            // invalid-parameter message.
            errorStrID = R.string.kk_get_upload_url_failed;
        } else if (error == 80L) {
            errorStrID = R.string.kk_upload_cancel;
        } else if (error == 7010003L || error == 7010002L || error == 7010001L) {
            errorStrID = R.string.kk_more_setting_feedback_commit_failed;
        } else if (error == 7020006L
                || error == 7020005L
                || error == 7020004L
                || error == 7020003L
                || error == 7020002L
                || error == 7020001L) {
            errorStrID = R.string.kk_error_invalid_param;
        } else if (error == 5100001L
                || error == 5100002L
                || error == 5100003L
                || error == 5100004L
                || error == 5100005L
                || error == 5100006L) {
            // The six codes 5100001 to 5100006 share the load-failed message.
            errorStrID = R.string.kk_load_failed;
        } else if (error == 5100104L) {
            errorStrID = R.string.kk_buy_failed_not_exists;
        } else if (error == 5100106L) {
            errorStrID = R.string.kk_not_enough_money;
        } else if (error == 5100105L) {
            errorStrID = R.string.kk_buy_failed_need_not;
        } else if (error == 5120101L) {
            // 5120101 shares the not-enough-money message with 5100106.
            errorStrID = R.string.kk_not_enough_money;
        } else if (error == 5120102L) {
            errorStrID = R.string.kk_buy_limited;
        } else if (error == 5120103L) {
            errorStrID = R.string.kk_buy_not_exists;
        } else if (error == 5170001L
                || error == 5170002L
                || error == 5170003L
                || error == 5170004L
                || error == 5170005L
                || error == 5170006L
                || error == 5170007L
                || error == 5170008L
                || error == 5170009L
                || error == 5170010L
                || error == 5170011L
                || error == 5170012L
                || error == 5170105L
                || error == 5170107L
                || error == 5170108L) {
            // Fifteen codes map to pay-failed: 5170001 to 5170012 and 5170105, 5170107 and
            // 5170108. The nearby codes 5170101 to 5170104 and 5170106 each have a message of
            // their own.
            errorStrID = R.string.kk_pay_failed;
        } else if (error == 5170101L) {
            errorStrID = R.string.kk_add_form_failed;
        } else if (error == 5170102L || error == 5170103L) {
            errorStrID = R.string.kk_search_form_failed;
        } else if (error == 5170104L) {
            errorStrID = R.string.kk_wait_form_timeout;
        } else if (error == 5170106L) {
            errorStrID = R.string.kk_fill_money_wrong_pwd;
        } else if (error == 1020108L
                || error == 1020109L
                || error == 1020104L
                || error == 1310104L
                || error == 1060106L) {
            // Five codes from different ranges share the blank-user message.
            errorStrID = R.string.kk_blank_user;
        } else if (error == 1020105L) {
            errorStrID = R.string.kk_register_limit_hint;
        } else if (error == 1020106L
                || error == 1020107L
                || error == 1060107L
                || error == 1060108L
                || error == 1310106L
                || error == 1310105L) {
            // Six codes from the 1020, 1060 and 1310 ranges share the IP-limit message.
            errorStrID = R.string.kk_user_ip_limit;
        } else if (error == 1140102L || error == 1150102L) {
            errorStrID = R.string.kk_more_count_bind_failed;
        } else if (error == 1060012L
                || error == 1140005L
                || error == 1150005L
                || error == 5020004L
                || error == 5020008L) {
            // The invalid-name message is shared by codes from four ranges, including 5020004 and
            // 5020008.
            errorStrID = R.string.kk_error_invalid_name;
        } else if (error == 1290009L || error == 1180009L) {
            // 1290009 and 1180009 both give the not-code message.
            errorStrID = R.string.kk_error_not_code;
        } else if (error == 1290102L) {
            errorStrID = R.string.kk_error_not_phone;
        } else if (error == 1290103L) {
            errorStrID = R.string.kk_error_not_user;
        } else if (error == 1180103L) {
            errorStrID = R.string.send_message_error_phone_bind;
        } else if (error == 1220009L) {
            errorStrID = R.string.send_message_error_phone_bind_limit;
        } else if (error == 1310012L) {
            errorStrID = R.string.kk_register_failed_verify_error;
        } else if (error == 1310103L) {
            errorStrID = R.string.kk_register_failed_used;
        } else if (error == 1220011L) {
            errorStrID = R.string.send_message_error_notreg;
        } else if (error == 1220012L) {
            errorStrID = R.string.send_message_error_registered;
        } else if (error == 1050102L) {
            errorStrID = R.string.old_password_error;
        } else if (error == 5020102L) {
            errorStrID = R.string.kk_error_reduplicate_nickname;
        } else if (error == 1410102L) {
            errorStrID = R.string.reset_already_change_login_name;
        } else if (error == 1410103L) {
            errorStrID = R.string.kk_duplicate_account;
        } else if (error == 1410104L) {
            errorStrID = R.string.reset_login_name_fail;
        } else if (error == 3020102L) {
            errorStrID = R.string.kk_un_follow_cancel_follow;
        } else if (error == 6190005L) {
            errorStrID = R.string.kk_has_agreed;
        }
        else {
            // Any code with no branch is logged with its value before the fallback, so a new
            // server code can be found in the log.
            DebugLog.error("ErrorCode", "unknow error=>" + error);
            errorStrID = R.string.kk_error_unknow;
        }
        return errorStrID;
    }
}
