/*
 * Turns numeric result codes from network calls into user-facing text taken from Android string
 * resources. getErrorMessage runs one long if-else chain on the code, picks a resource id, and
 * resolves it to text through ResUtil. Codes it does not recognise are logged and yield a generic
 * prefix text followed by the raw number. isErrorCode later recognises that fallback form by
 * checking for the same prefix, so both methods depend on the kk_error_code resource as their
 * shared contract. Both methods are static and keep no state between calls.
 */
package com.galmeto.kkcommon.net;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

/**
 * Has only static members and no fields, so each result depends only on the argument and on the
 * app's string resources at call time.
 */
public final class ErrorMessages {

    /**
     * Takes rc as a long because some codes, such as 5106010203, exceed the int maximum of
     * 2147483647. Each branch compares rc with literal values by exact equality, and the first
     * branch that matches sets the resource id. Most branches use compile-time R.string ids.
     * Others look the id up by resource name through ResUtil.getStringIdByName, and the compiler
     * does not check that those names exist.
     */
    public static String getErrorMessage(long rc) {
        // Starts at the unknown-error text. Only the explicit -1 branch further down keeps this
        // value all the way to the final lookup; every other matched branch overwrites it.
        int errorIdentifier = R.string.kk_error_unknow;
        // Many codes share one message; for example, 6060103 and 6060104 both map to
        // kk_news_comment_not_exist. To add a code, extend an existing branch's comparison or add
        // a new branch before the final else. If the same value were placed in two branches, only
        // the earlier one would ever apply.
        if (rc == 6030103)
            errorIdentifier = R.string.kk_news_not_exist;
        else if (rc == 6050007)
            errorIdentifier = R.string.kk_comment_has_exist;
        else if (rc == 6050008)
            errorIdentifier = R.string.kk_comment_wait_check;
        else if (rc == 6050009)
            errorIdentifier = R.string.kk_sensitive_word;
        else if (rc == 6060103)
            errorIdentifier = R.string.kk_news_comment_not_exist;
        else if (rc == 6060104)
            errorIdentifier = R.string.kk_news_comment_not_exist;
        else if (rc == 6250001)
            errorIdentifier = R.string.kk_newsid_not_exist;
        else if (rc == 6250002)
            errorIdentifier = R.string.kk_checknews_not_exist;
        else if (rc == 6190004)
            errorIdentifier = R.string.kk_has_agreed;

        else if (rc == 1)
            errorIdentifier = R.string.kk_error_no_network;
        else if (rc == 2)
            errorIdentifier = R.string.kk_no_sdcard;
        else if (rc == 3)
            errorIdentifier = R.string.kk_error_file_not_found;
        else if (rc == 93)
            errorIdentifier = R.string.kk_upload_url_invalid;
        else if (rc == 103)
            errorIdentifier = R.string.kk_error_server_rc;
        else if (rc == 90)
            errorIdentifier = R.string.kk_error_socket;
        else if (rc == 92)
            errorIdentifier = R.string.kk_error_io;
        else if (rc == 91)
            errorIdentifier = R.string.kk_error_timeout;
        else if (rc == 10000000)
            errorIdentifier = R.string.kk_error_no_data;

        //common
        else if (rc == 30001005 || rc == 30001007)
            errorIdentifier = R.string.kk_error_http_invalid_token;     //token失效
        //login
        else if (rc == 1020103 || rc == 1020110 || rc == 1060103)
            errorIdentifier = R.string.kk_duplicate_account;
        else if (rc == 1130014)
            errorIdentifier = R.string.kk_user_login_all_number;
        else if (rc == 1020001 || rc == 1020002 || rc == 1020003
                || rc == 1020004 || rc == 1020005 || rc == 1020006
                || rc == 1020007
                || rc == 1060001 || rc == 1060002 || rc == 1060003
                || rc == 1060004 || rc == 1060005 || rc == 1060006
                || rc == 1060007 || rc == 1060008)
            errorIdentifier = R.string.kk_error_invalid_param;  //帐号参数错误
        else if (rc == 1070103 || rc == 1030102)
            errorIdentifier = R.string.kk_id_pwd_wrong;   //用户名、密码、验证码不正确
        else if (rc == 1130105 || rc == 1130106 || rc == 1060106
                || rc == 1060109)
            errorIdentifier = R.string.kk_blank_user; //空用户或空密码
        else if (rc == 1130104 || rc == 1130108)
            errorIdentifier = R.string.kk_forbidden_user; //被禁用户
        else if (rc == 1030001 || rc == 1030002 || rc == 1030003
                || rc == 1070001 || rc == 1070002 || rc == 1070003 || rc == 1070004)
            errorIdentifier = R.string.kk_error_invalid_param;
        else if (rc == 1070102)
            errorIdentifier = R.string.kk_error_invalid_param;
        else if (rc == 30001014 || rc == 1090109 || rc == 10000002 || rc == 1090108)
            errorIdentifier = R.string.kk_error_invalid_param;
        else if (rc == 1130110 || rc == 1290104 || rc == 1130111)
            errorIdentifier = R.string.kk_login_phonenum_black;
        else if (rc == 1310108 || rc == 1180104 || rc == 1440005)
            errorIdentifier = R.string.kk_use_phonenum_black;   //手机号码黑名单验证
        else if (rc == 3030001 || rc == 3030002 || rc == 3030003 || rc == 3030004 || rc == 3040001 || rc == 3040002
                || rc == 3040003 || rc == 3040004)
            errorIdentifier = R.string.kk_error_invalid_param;
        else if (rc == 5010102 || rc == 30002001)
            errorIdentifier = R.string.kk_no_this_user;
        else if (rc == 5010002)
            errorIdentifier = R.string.kk_error_invalid_param;
        else if (rc == 5010001)
            errorIdentifier = R.string.kk_error_invalid_param;
        //upload file
        else if (rc == 4010001 || rc == 4010002 || rc == 4010003
                || rc == 4010004 || rc == 4010005 || rc == 4010006
                || rc == 4010007)
            errorIdentifier = R.string.kk_error_invalid_param;
        else if (rc == 4010008)
            errorIdentifier = R.string.kk_get_upload_url_failed;
        else if (rc == 80)
            errorIdentifier = R.string.kk_upload_cancel;
        else if (rc == 7010003 || rc == 7010002 || rc == 7010001)
            errorIdentifier = R.string.kk_more_setting_feedback_commit_failed;
        else if (rc == 7020006 || rc == 7020005 || rc == 7020004
                || rc == 7020003 || rc == 7020002 || rc == 7020001)
            errorIdentifier = R.string.kk_error_invalid_param;
        //pay , buy
        else if (rc == 5100001 || rc == 5100002 || rc == 5100003
                || rc == 5100004 || rc == 5100005 || rc == 5100006)
            errorIdentifier = R.string.kk_load_failed;
        else if (rc == 5100104)
            errorIdentifier = R.string.kk_buy_failed_not_exists;
        else if (rc == 5100106)
            errorIdentifier = R.string.kk_buy_failed_not_enough_money;
        else if (rc == 5100105)
            errorIdentifier = R.string.kk_buy_failed_need_not;
        else if (rc == 5120101)
            errorIdentifier = R.string.kk_not_enough_money;
        else if (rc == 5120102)
            errorIdentifier = R.string.kk_buy_limited;
        else if (rc == 5120103)
            errorIdentifier = R.string.kk_buy_not_exists;
            //fill money to wallet
        else if (rc == 5170001 || rc == 5170002 || rc == 5170003
                || rc == 5170004 || rc == 5170005 || rc == 5170006
                || rc == 5170007 || rc == 5170008 || rc == 5170009
                || rc == 5170010 || rc == 5170011 || rc == 5170012
                || rc == 5170105 || rc == 5170107 || rc == 5170108)
            errorIdentifier = R.string.kk_pay_failed;
        else if (rc == 5170101)
            errorIdentifier = R.string.kk_add_form_failed;
        else if (rc == 5170102 || rc == 5170103)
            errorIdentifier = R.string.kk_search_form_failed;
        else if (rc == 5170104)
            errorIdentifier = R.string.kk_wait_form_timeout;
        else if (rc == 5170106)
            errorIdentifier = R.string.kk_fill_money_wrong_pwd;
        else if (rc == 1020108
                || rc == 1020109
                || rc == 1020104
                || rc == 1310104)
            errorIdentifier = R.string.kk_blank_user;
        else if (rc == 1020105)
            errorIdentifier = R.string.kk_register_limit_hint;
        else if ( rc == 1220014)
            errorIdentifier = R.string.kk_phone_verify_minute_error;
        else if (rc == 1020106
                || rc == 1020107
                || rc == 1060107
                || rc == 1060108
                || rc == 1310106
                || rc == 1310105)
            errorIdentifier = R.string.kk_user_ip_limit;
        else if (rc == 1140102
                || rc == 1150102
                || rc == 1090102)
            errorIdentifier = R.string.kk_more_count_bind_failed;
        else if (rc == 1060012
                || rc == 1140005
                || rc == 1150005
                || rc == 5020004
                || rc == 5020008)
            errorIdentifier = R.string.kk_error_invalid_name;
        else if (rc == 1290009
                || rc == 1180009)
            errorIdentifier = R.string.kk_error_not_code;
        else if (rc == 1290102) //better phonenum
            errorIdentifier = R.string.kk_error_not_phone; //手机号码格式不对
        else if (rc == 1290103) //is same phonenum
            errorIdentifier = R.string.kk_error_not_user; //login error
        else if (rc == 1180103)
            errorIdentifier = R.string.send_message_error_phone_bind; //手机号码已绑定
        else if (rc == 20001008)
            errorIdentifier = R.string.kk_phone_verify_frequently;
        else if ( rc == 1220009)
            errorIdentifier = R.string.send_message_error_phone_bind_limit;
        else if (rc == 1310012 || rc == 1440003)
            errorIdentifier = R.string.kk_register_failed_verify_error;
        else if (rc == 402201)
            errorIdentifier = R.string.kk_safelogin_failed_verify_error;
        else if (rc == 1310103)
            errorIdentifier = R.string.kk_register_failed_used;
        else if (rc == 1220011)
            errorIdentifier = R.string.send_message_error_notreg;//该手机尚未绑定
        else if (rc == 1220012)
            errorIdentifier = R.string.send_message_error_registered;//该手机号已经注册
        else if (rc == 1050102) //旧密码错误
            errorIdentifier = R.string.old_password_error;
        else if (rc == 5020102) //昵称重复
            errorIdentifier = R.string.kk_error_reduplicate_nickname;
        else if(rc  == 1410102)
            errorIdentifier = R.string.reset_already_change_login_name;
        else if(rc == 1410103)
            errorIdentifier = R.string.kk_duplicate_account;
        else if(rc == 1410104)
            errorIdentifier = R.string.reset_login_name_fail;
        else if(rc == 1060104)
            errorIdentifier = R.string.register_failure;
        else if(rc == 1200002)
            errorIdentifier = ResUtil.getStringIdByName("kk_apply_live_phone_ident");
        else if(rc == 2050606)
            errorIdentifier = ResUtil.getStringIdByName("apply_in_identify_black_list");
        else if(rc == 30001033)
            errorIdentifier = ResUtil.getStringIdByName("apply_in_black_list");
        else if(rc == 2050103)
            errorIdentifier = ResUtil.getStringIdByName("apply_past_30");
        else if(rc == 30001034)
            errorIdentifier = ResUtil.getStringIdByName("apply_info_used");
        else if(rc == 2050209)
            errorIdentifier = ResUtil.getStringIdByName("apply_id_number_used");
        else if(rc == 2050210)
            errorIdentifier = ResUtil.getStringIdByName("apply_mobile_used");
        else if(rc == 30002029)
            errorIdentifier = ResUtil.getStringIdByName("bang_ticket_not_enough");
        else if (rc == 5650002) //勋章每日发送上限
            errorIdentifier = ResUtil.getStringIdByName("kk_prop_medal_max");
        else if (rc == 5650004) //非vip不能发送
            errorIdentifier = ResUtil.getStringIdByName("kk_prop_medal_invalid");
        else if (rc == 31060008)//红包未激活
            errorIdentifier = R.string.kk_redpacket_un_play;
        else if (rc == 31060004)//红包未满足等级
            errorIdentifier = R.string.kk_redpacket_un_lv;
        else if (rc == 2050101)
            errorIdentifier = ResUtil.getStringIdByName("main_apply_live_new_is_actor_other");
        else if (rc == 2050303)
            errorIdentifier = ResUtil.getStringIdByName("main_apply_live_new_apply_passed");
        else if (rc == 8210018) { // 非svip用户无法设置
            // Plain int literals such as 8210018 are widened to long for the comparison, so codes
            // up to 2147483647 need no L suffix.
            errorIdentifier = R.string.kk_error_nosvip_setcar;
        } else if (rc == -1) {
            // -1 keeps the default kk_error_unknow text
        } else if (rc == 2050604) {
            // The id comes from a name lookup rather than R.string, so a missing or renamed
            // kk_error_family_actor_error resource would not be caught when compiling.
            errorIdentifier = ResUtil.getStringIdByName("kk_error_family_actor_error");
        } else if (rc == 2050302) {
            errorIdentifier = ResUtil.getStringIdByName("kk_error_apply_applying");
        } else if (rc == 6190005) { // 收藏新闻
            // 6190005 reaches the same kk_has_agreed text as 6190004 near the top, but through the
            // name lookup instead of the R.string constant.
            errorIdentifier = ResUtil.getStringIdByName("kk_has_agreed");
        } else if (rc == 6070005) { // 评论次数耗尽
            errorIdentifier = ResUtil.getStringIdByName("kk_out_comment_limit");
        }
        else if (rc == 20001007) { // 接口停止使用
            errorIdentifier = R.string.kk_interface_stop_use;
        }
        else if (rc == 20001011) { // 接口调用过于频繁
            errorIdentifier = R.string.kk_interface_limited;
        }else if(rc == 2050202){
            // 2050202 and 2050203 take their ids directly from R.string, whereas nearby apply
            // codes such as 2050101 and 2050303 resolve theirs by name.
            errorIdentifier = R.string.bang_apply_name_long;
        }else if(rc == 2050203){
            errorIdentifier = R.string.bang_apply_identy_long;
        }

        else if(rc == 30002083){
            errorIdentifier = R.string.bang_im_gift_not_exists;
        }else if(rc == 30002079){
            errorIdentifier = R.string.bang_im_gift_receiver_not_exists;
        }else if(rc == 30002082){
            errorIdentifier = R.string.bang_im_gift_receiver_is_visitor;
        }
        else if(rc == 30002401)
            errorIdentifier = R.string.bang_no_attent;
        else if (rc == 5020001) {
            // 5020001 and 5020002 are tested here, after 5020004, 5020008 and 5020102 were already
            // handled earlier. Since every test is an exact equality on distinct values, the
            // position of these branches does not change their result.
            errorIdentifier = R.string.kk_task_no_sign_in_day;
        } else if (rc == 5020002) {
            errorIdentifier = R.string.kk_task_sign_in_money_faily;
        } else if (rc == 5220012) {
            errorIdentifier = R.string.kk_http_none_verify_phone;
        } else if (rc == 5220102) {
            errorIdentifier = R.string.kk_http_none_task;
        } else if (rc == 5220103) {
            errorIdentifier = R.string.kk_http_undone_task;
        } else if (rc == 5220104) {
            errorIdentifier = R.string.kk_http_receive_reward_task;
        } else if (rc == 5220107) {
            errorIdentifier = R.string.kk_http_can_not_receive_reward_task;
        } else if (rc == 4170004 ){   //设置海报失败
            errorIdentifier = R.string.kk_set_poster_failed;
        } else if (rc == 4160004 ){   //删除海报失败
            errorIdentifier = R.string.kk_delete_poster_failed;
        }else if (rc == 5106010203L) {
            // The L suffix is required here. 5106010203 is above Integer.MAX_VALUE (2147483647),
            // so the literal would not compile as an int.
            errorIdentifier = R.string.kk_no_limit_get_skill_detail_erro;
        }else if (rc == 5109020101L ||  rc == 5106010107L) {
            // Two long codes share kk_have_sensitive_words; both need the L suffix for the same
            // range reason.
            errorIdentifier = R.string.kk_have_sensitive_words;
        }else if(rc ==30001047)
            errorIdentifier = R.string.kk_nickname_vending;
        else if(rc == 1042402)
            errorIdentifier = ResUtil.getStringIdByName("kk_verify_code_error");
        else if(rc == 1440004)
            errorIdentifier = ResUtil.getStringIdByName("kk_forget_pwd_word_phone_same_none");
        else if(rc == 2050601)
            errorIdentifier = ResUtil.getStringIdByName("kk_apply_live_family_id");
        else if (rc == 1200005){
            errorIdentifier = ResUtil.getStringIdByName("kk_apply_live_oreratorid_tip");
        }else if (rc == 5104010204L ||  rc == 5104010206L) {
            // Both long codes resolve by name to the same kk_family_mgr_refused text.
            errorIdentifier = ResUtil.getStringIdByName("kk_family_mgr_refused");
        }else if (rc == 5202010101L) {
            errorIdentifier = ResUtil.getStringIdByName("kk_nonage");
        }else if (rc == 5104010207L) {
            errorIdentifier = R.string.kk_family_mgr_confirmed;
        }else if(rc==10010602){
            // 10010602 fits in an int, so the comparison works without an L suffix even though the
            // branches around it use long literals.
            errorIdentifier = R.string.kk_search_key_sensitive;
        }
        else if (rc == 5202010102L){
            errorIdentifier = ResUtil.getStringIdByName("kk_find_pwd_apply_error");
        }
        else if (rc == 53010602){//发送语音验证码锁定 验证码无效
            errorIdentifier = R.string.kk_vcode_invalid;
        }
        else if (rc == 30001038){
            errorIdentifier = ResUtil.getStringIdByName("kk_payee_verify_id_upload_fail_phone");
        }
        else if (rc == 5106050204L){//该房间暂无连接产品信息
            // Several distinct codes in this group share texts. 5106050505, 5106050604, 5106050704
            // and 5106050903 all give kk_error_delivery_order_no_info. 5106050506, 5106050605,
            // 5106050705 and 5106050904 all give kk_error_delivery_order_status_error.
            errorIdentifier = R.string.kk_error_actor_add_order_no_info;
        }else if (rc == 5106050205L){//goods_not_end  该时间节点的直播还未结束，添加商品哟啊商务联系
            errorIdentifier = R.string.kk_error_actor_add_order_not_end;
        }else if (rc == 5106050206L){//goods_reviewed  已经关联过该信息
            errorIdentifier = R.string.kk_error_actor_add_order_have;
        }else if (rc == 5106050207L){//goods_error  添加商品信息过于和谐
            errorIdentifier = R.string.kk_error_actor_add_order_info_error;
        }else if (rc == 5106050208L){//goods_shooting  直播商品信息还未生成暂时无法直播推广
            errorIdentifier = R.string.kk_error_actor_add_order_flow_shooting;
        }/*5106050303*/else if (rc == 5106050303L){//订单不存在
            errorIdentifier = R.string.kk_error_get_order_info_no_order;
        }/*5106050503*/else if (rc == 5106050503L){//运单号已存在
            errorIdentifier = R.string.kk_error_delivery_order_no_waybill_num;
        }/*5106050504*/else if (rc == 5106050504L){//快递公司code不存在
            errorIdentifier = R.string.kk_error_delivery_order_no_company;
        }/*5106050505*/else if (rc == 5106050505L){//无法使用有赞接口获取到对应的快递公司快递单号，flow is illegal
            errorIdentifier = R.string.kk_error_delivery_order_no_info;
        }/*5106050506*/else if (rc == 5106050506L){//订单不在发货中，只支持发货中的订单进行发货
            errorIdentifier = R.string.kk_error_delivery_order_status_error;
        }/*5106050604*/else if (rc == 5106050604L){//flow is illegal
            errorIdentifier = R.string.kk_error_delivery_order_no_info;
        }/*5106050605*/else if (rc == 5106050605L){//整单退款：订单非待发货订单，订单状态不能为待发货，退款申请状态不能为待卖家处理
            errorIdentifier = R.string.kk_error_delivery_order_status_error;
        }/*5106050703*/else if (rc == 5106050703L){//user does not has enough money to refund
            errorIdentifier = R.string.kk_error_apply_refund_no_money;
        }/*5106050704*/else if (rc == 5106050704L){//flow is illegal
            errorIdentifier = R.string.kk_error_delivery_order_no_info;
        }/*5106050705*/else if (rc == 5106050705L){//规则择返回操作:同意退款:协商金额未超过商品价格，订单非待发货订单，订单不能为待发货状态 拒绝退款：只能在售后中的拒绝按钮处理，售后申请处理状态不能为为待卖家处理
            errorIdentifier = R.string.kk_error_delivery_order_status_error;
        }/*5106050903*/else if (rc == 5106050903L){//flow is illegal
            errorIdentifier = R.string.kk_error_delivery_order_no_info;
        }/*5106050904*/else if (rc == 5106050904L){//物流信息：订单已发件，状态不是已发货，用户未签收
            errorIdentifier = R.string.kk_error_delivery_order_status_error;
        }/*5106051002*/else if (rc == 5106051002L){//团购：订单状态不是待核销状态，或还没有过了开课时间,团购订单只有在订单待核销状态并且过了开课时间才可以核销 ，普通订单：订单不在待收货状态
            // 5106051002 is the only code here that maps to kk_error_check_order_state.
            errorIdentifier = R.string.kk_error_check_order_state;
        }
        else if (rc == 5101030303L) {
            // This is the last recognised code. Any value not matched by this point, including 0
            // and negative values other than -1, goes to the fallback below.
            errorIdentifier = R.string.kk_error_get_reward_no_finish_task;
        }
        else { // unknow code
            // Logs each unmatched code under the ErrorCode tag before building the fallback text,
            // so unknown codes show up in the debug log as well as in the message.
            DebugLog.error("ErrorCode", "unknow error=>" + rc);
            // Returns early, so the final lookup is skipped. The text is the kk_error_code string
            // with the number appended by string concatenation; for example, rc 123 gives that
            // prefix followed by "123". isErrorCode depends on this exact prefix.
            return ResUtil.getStringById(R.string.kk_error_code) + rc;
        }
        // Reached for every matched code and for -1. For -1 the result is the plain
        // kk_error_unknow text with no number appended.
        return ResUtil.getStringById(errorIdentifier);
    }

    /**
     * Reports whether a message looks like the unmatched-code fallback from getErrorMessage by
     * testing for the kk_error_code prefix. It does not check that the digits after the prefix
     * equal rc.
     */
    public static boolean isErrorCode(long rc, String str) {
        // An rc of -1 short-circuits to false before str is read. For any other rc, str must be
        // non-null, because calling startsWith on null throws NullPointerException. For example,
        // rc 123 with the text getErrorMessage(123) returned gives true.
        return rc != -1 && str.startsWith(ResUtil.getStringById(R.string.kk_error_code));
    }
}
