package com.galmeto.kkpush;

/**
 * Generated resource-identifier class. This part holds string resource
 * constants, from the kk_* entries through the zxing_* entries.
 */
public final class R {

    public static final class string {

        public static final int kk_leave = 2131494482;

        public static final int kk_live_end_timetimer = 2131494492;

        public static final int kk_permission_camera = 2131495295;

        public static final int kk_push_confirm_finish_video = 2131495557;

        public static final int kk_push_finish_video = 2131495564;

        public static final int kk_push_force_exit_pushurl_error = 2131495565;

        public static final int kk_push_think_again = 2131495575;

        public static final int kk_room_force_exit_1 = 2131495788;

        public static final int kk_room_force_exit_net_error = 2131495817;

        public static final int kk_room_leave_push = 2131495953;

        public static final int kk_room_live_end_title = 2131495954;

        public static final int kk_room_retry_push = 2131496061;

        public static final int kk_virgo = 2131496660;

        public static final int kk_vr_kicked_out_confirm = 2131496690;

        public static final int kk_vr_kicked_out_leave = 2131496691;

        public static final int kk_vr_kicked_out_tip = 2131496692;

        public static final int kk_vr_private_chosen = 2131496702;

        public static final int kk_vr_private_gift_tip = 2131496703;

        public static final int kk_vr_private_not_chosen = 2131496704;

        public static final int kk_vr_private_on_live = 2131496705;

        public static final int kk_vr_private_user_chosen = 2131496706;

        public static final int kk_wait_form_timeout = 2131496716;

        public static final int kk_web_err_str = 2131496718;

        public static final int kk_week = 2131496722;

        public static final int kk_whos_redpacket = 2131496727;

        public static final int kk_window_toast = 2131496729;

        public static final int kk_wish_pay_check_refresh = 2131496751;

        public static final int kk_year = 2131496781;

        public static final int kk_yesterday = 2131496782;

        public static final int kk_you = 2131496783;

        public static final int last_update = 2131496832;

        public static final int load_err_no_url = 2131496834;

        public static final int main_apply_failed = 2131497091;

        public static final int main_apply_live_actagree = 2131497092;

        public static final int main_apply_live_actandfamilyagree = 2131497093;

        public static final int main_apply_live_agreewithfamily = 2131497094;

        public static final int main_apply_live_agreewithfamily_agreement = 2131497095;

        public static final int main_apply_live_agreewithfamily_exclusive = 2131497096;

        public static final int main_apply_live_agreewithfamily_join = 2131497097;

        public static final int main_apply_live_agreewithfamily_use = 2131497098;

        public static final int main_apply_live_agreewithoutfamily = 2131497099;

        public static final int main_apply_live_apply_black_list = 2131497100;

        public static final int main_apply_live_apply_failed = 2131497101;

        public static final int main_apply_live_apply_failed_card = 2131497102;

        public static final int main_apply_live_apply_failed_phone = 2131497103;

        public static final int main_apply_live_apply_go = 2131497104;

        public static final int main_apply_live_apply_kk = 2131497105;

        public static final int main_apply_live_apply_none = 2131497106;

        public static final int main_apply_live_apply_note = 2131497107;

        public static final int main_apply_live_apply_other = 2131497108;

        public static final int main_apply_live_apply_positive = 2131497109;

        public static final int main_apply_live_applying = 2131497110;

        public static final int main_apply_live_applying_negative = 2131497111;

        public static final int main_apply_live_applying_note = 2131497112;

        public static final int main_apply_live_choosepic_tip = 2131497113;

        public static final int main_apply_live_choosepic_tip1 = 2131497114;

        public static final int main_apply_live_choosepic_tip2 = 2131497115;

        public static final int main_apply_live_choosepic_tip3 = 2131497116;

        public static final int main_apply_live_choosepic_tip4 = 2131497117;

        public static final int main_apply_live_choosepic_tip5 = 2131497118;

        public static final int main_apply_live_fail = 2131497121;

        public static final int main_apply_live_failed_note = 2131497122;

        public static final int main_apply_live_failed_positive = 2131497123;

        public static final int main_apply_live_fillinfo_title = 2131497124;

        public static final int main_apply_live_for_other = 2131497125;

        public static final int main_apply_live_fourpartagree = 2131497126;

        public static final int main_apply_live_input_card = 2131497127;

        public static final int main_apply_live_input_card_new = 2131497128;

        public static final int main_apply_live_input_familyid = 2131497129;

        public static final int main_apply_live_input_name = 2131497130;

        public static final int main_apply_live_input_name_new = 2131497131;

        public static final int main_apply_live_input_operateid = 2131497132;

        public static final int main_apply_live_input_phone = 2131497133;

        public static final int main_apply_live_new_already_appplyed = 2131497134;

        public static final int main_apply_live_new_apply_passed = 2131497135;

        public static final int main_apply_live_new_is_actor_other = 2131497136;

        public static final int main_apply_live_none = 2131497137;

        public static final int main_apply_live_request_go = 2131497138;

        public static final int main_apply_live_reset_avatar = 2131497139;

        public static final int main_apply_live_threepartagree = 2131497140;

        public static final int main_apply_live_tip = 2131497141;

        public static final int main_apply_live_title = 2131497142;

        public static final int main_apply_new_apply_failed = 2131497143;

        public static final int main_apply_new_card_check_identity = 2131497144;

        public static final int main_apply_new_card_check_photo = 2131497145;

        public static final int main_apply_new_card_go_next = 2131497146;

        public static final int main_apply_new_card_note = 2131497147;

        public static final int main_apply_new_card_title = 2131497148;

        public static final int main_apply_new_identity_sure_note = 2131497149;

        public static final int main_apply_new_photo_note = 2131497150;

        public static final int main_apply_new_photo_scan_note = 2131497151;

        public static final int main_apply_new_photo_take_failed = 2131497152;

        public static final int main_apply_pass = 2131497153;

        public static final int main_apply_success = 2131497154;

        public static final int media_information = 2131497165;

        public static final int menu_my_money_text = 2131497166;

        public static final int menu_setting_text = 2131497167;

        public static final int mi__selected_audio_track = 2131497192;

        public static final int mi__selected_video_track = 2131497193;

        public static final int mi_bit_rate = 2131497194;

        public static final int mi_channels = 2131497195;

        public static final int mi_codec = 2131497196;

        public static final int mi_frame_rate = 2131497197;

        public static final int mi_language = 2131497198;

        public static final int mi_length = 2131497199;

        public static final int mi_media = 2131497200;

        public static final int mi_pixel_format = 2131497201;

        public static final int mi_player = 2131497202;

        public static final int mi_profile_level = 2131497203;

        public static final int mi_resolution = 2131497204;

        public static final int mi_sample_rate = 2131497205;

        public static final int mi_stream_fmt1 = 2131497206;

        public static final int mi_type = 2131497207;

        public static final int more_count_bind = 2131497209;

        public static final int more_count_bind_account_none = 2131497210;

        public static final int more_count_bind_account_useless = 2131497211;

        public static final int more_count_bind_auth = 2131497212;

        public static final int more_count_bind_phone = 2131497213;

        public static final int more_count_bind_phone_account = 2131497214;

        public static final int more_count_bind_qq_account = 2131497215;

        public static final int more_count_bind_success_phone = 2131497216;

        public static final int more_count_bind_success_qq = 2131497217;

        public static final int more_count_bind_success_weibo = 2131497218;

        public static final int more_count_bind_success_weixin = 2131497219;

        public static final int more_count_bind_weibo_account = 2131497220;

        public static final int more_count_bind_wx_account = 2131497221;

        public static final int more_count_identify_success_phone = 2131497222;

        public static final int more_count_phone_bind_error = 2131497223;

        public static final int more_count_phone_identify_none = 2131497224;

        public static final int more_count_phone_un_bind = 2131497225;

        public static final int more_count_phone_un_bind_fail = 2131497226;

        public static final int more_count_phone_un_bind_hint = 2131497227;

        public static final int more_count_qq_un_bind = 2131497228;

        public static final int more_count_qq_un_bind_hint = 2131497229;

        public static final int more_count_un_bind_failed = 2131497230;

        public static final int more_count_un_bind_failed_un = 2131497231;

        public static final int more_count_un_bind_phone_success = 2131497232;

        public static final int more_count_un_bind_success = 2131497233;

        public static final int more_count_unbinding = 2131497234;

        public static final int more_count_weibo_un_bind = 2131497235;

        public static final int more_count_weibo_un_bind_hint = 2131497236;

        public static final int more_count_weixin_un_bind = 2131497237;

        public static final int more_count_weixin_un_bind_hint = 2131497238;

        public static final int more_follow_actor = 2131497239;

        public static final int more_im_setting_tip = 2131497240;

        public static final int more_newsalert_actor = 2131497241;

        public static final int more_newsalert_all = 2131497242;

        public static final int more_newsalert_mode = 2131497243;

        public static final int more_newsalert_timesetting = 2131497244;

        public static final int more_newsalert_whisper = 2131497245;

        public static final int more_recommend = 2131497246;

        public static final int more_rest_password_tip = 2131497247;

        public static final int more_room_anim = 2131497248;

        public static final int more_room_anim_emo = 2131497249;

        public static final int more_room_anim_flow = 2131497250;

        public static final int more_room_anim_gift = 2131497251;

        public static final int more_room_anim_screen_fly = 2131497252;

        public static final int more_room_anim_tips = 2131497253;

        public static final int more_setting_about = 2131497254;

        public static final int more_setting_about_worker = 2131497255;

        public static final int more_setting_assess_us = 2131497256;

        public static final int more_setting_channel_id = 2131497257;

        public static final int more_setting_clear_cach = 2131497258;

        public static final int more_setting_clear_caching = 2131497259;

        public static final int more_setting_contact_us = 2131497260;

        public static final int more_setting_cur_version = 2131497261;

        public static final int more_setting_feedback = 2131497265;

        public static final int more_setting_feedback_commit = 2131497268;

        public static final int more_setting_feedback_commit_success = 2131497269;

        public static final int more_setting_feedback_committing = 2131497270;

        public static final int more_setting_feedback_tips = 2131497278;

        public static final int more_setting_im = 2131497279;

        public static final int more_setting_im_actor_level_text = 2131497280;

        public static final int more_setting_im_all = 2131497281;

        public static final int more_setting_im_attention = 2131497282;

        public static final int more_setting_im_limit = 2131497283;

        public static final int more_setting_im_rich_text = 2131497284;

        public static final int more_setting_logout = 2131497285;

        public static final int more_setting_logout_ing = 2131497286;

        public static final int more_setting_new_version = 2131497287;

        public static final int more_setting_notify = 2131497288;

        public static final int more_setting_notify_hint = 2131497289;

        public static final int more_setting_notify_tag = 2131497290;

        public static final int more_setting_notify_time = 2131497291;

        public static final int more_setting_notify_time_end = 2131497293;

        public static final int more_setting_notify_time_never = 2131497294;

        public static final int more_setting_notify_time_set = 2131497295;

        public static final int more_setting_notify_time_set_hint = 2131497296;

        public static final int more_setting_notify_time_start = 2131497297;

        public static final int more_setting_notify_vibrate = 2131497298;

        public static final int more_setting_notify_voice = 2131497299;

        public static final int more_setting_reset_pwd = 2131497300;

        public static final int more_setting_service_agreement = 2131497301;

        public static final int more_setting_soft_check = 2131497302;

        public static final int more_setting_uni3gnet = 2131497303;

        public static final int more_setting_wechat = 2131497304;

        public static final int more_str_setting_fail = 2131497305;

        public static final int more_user_verify = 2131497306;

        public static final int my_liveroom_request = 2131497311;

        public static final int my_liveroom_request_table = 2131497312;

        public static final int not_bind_phone = 2131497326;

        public static final int not_bind_phone_cancel = 2131497327;

        public static final int not_bind_phone_failed = 2131497328;

        public static final int not_bind_phone_failed_limit_count = 2131497329;

        public static final int not_bind_phone_info = 2131497330;

        public static final int not_bind_phone_msg = 2131497331;

        public static final int not_bind_phone_title = 2131497332;

        public static final int not_bind_phone_title2 = 2131497333;

        public static final int not_bind_qq_info = 2131497334;

        public static final int not_bind_qq_title = 2131497335;

        public static final int not_bind_weibo_info = 2131497336;

        public static final int not_bind_weibo_title = 2131497337;

        public static final int not_bind_weixin_info = 2131497338;

        public static final int not_bind_weixin_title = 2131497339;

        public static final int not_unbind_phone_warn_password = 2131497340;

        public static final int old_password_error = 2131497341;

        public static final int onlive_liveing_tip = 2131497362;

        public static final int payment_unknown_error = 2131497418;

        public static final int phone_identify_tips = 2131497420;

        public static final int pref_key_enable_background_play = 2131497426;

        public static final int pref_key_enable_detached_surface_texture = 2131497427;

        public static final int pref_key_enable_no_view = 2131497428;

        public static final int pref_key_enable_surface_view = 2131497429;

        public static final int pref_key_enable_texture_view = 2131497430;

        public static final int pref_key_last_directory = 2131497431;

        public static final int pref_key_pixel_format = 2131497432;

        public static final int pref_key_player = 2131497433;

        public static final int pref_key_using_android_player = 2131497434;

        public static final int pref_key_using_media_codec = 2131497435;

        public static final int pref_key_using_media_codec_auto_rotate = 2131497436;

        public static final int pref_key_using_opensl_es = 2131497437;

        public static final int pref_summary_enable_background_play = 2131497438;

        public static final int pref_summary_enable_detached_surface_texture = 2131497439;

        public static final int pref_summary_enable_no_view = 2131497440;

        public static final int pref_summary_enable_surface_view = 2131497441;

        public static final int pref_summary_enable_texture_view = 2131497442;

        public static final int pref_summary_using_android_player = 2131497443;

        public static final int pref_summary_using_media_codec = 2131497444;

        public static final int pref_summary_using_media_codec_auto_rotate = 2131497445;

        public static final int pref_summary_using_opensl_es = 2131497446;

        public static final int pref_title_enable_background_play = 2131497447;

        public static final int pref_title_enable_detached_surface_texture = 2131497448;

        public static final int pref_title_enable_no_view = 2131497449;

        public static final int pref_title_enable_surface_view = 2131497450;

        public static final int pref_title_enable_texture_view = 2131497451;

        public static final int pref_title_general = 2131497452;

        public static final int pref_title_ijkplayer_audio = 2131497453;

        public static final int pref_title_ijkplayer_video = 2131497454;

        public static final int pref_title_pixel_format = 2131497455;

        public static final int pref_title_player = 2131497456;

        public static final int pref_title_render_view = 2131497457;

        public static final int pref_title_using_android_player = 2131497458;

        public static final int pref_title_using_media_codec = 2131497459;

        public static final int pref_title_using_media_codec_auto_rotate = 2131497460;

        public static final int pref_title_using_opensl_es = 2131497461;

        public static final int pull_to_refresh = 2131497463;

        public static final int register_failure = 2131497491;

        public static final int release_to_refresh = 2131497498;

        public static final int reset_already_change_login_name = 2131497501;

        public static final int reset_login_name_fail = 2131497502;

        public static final int room_gift_long_click_tip = 2131497514;

        public static final int send_message_error_notreg = 2131497530;

        public static final int send_message_error_notreg_service = 2131497531;

        public static final int send_message_error_phone_bind = 2131497532;

        public static final int send_message_error_phone_bind_limit = 2131497533;

        public static final int send_message_error_registered = 2131497534;

        public static final int service_agreement = 2131497537;

        public static final int share_label_text = 2131497544;

        public static final int shot_screen = 2131497545;

        public static final int start_live_poster_content = 2131497562;

        public static final int start_live_poster_y = 2131497563;

        public static final int task_already_get_money = 2131497604;

        public static final int task_already_must_get = 2131497605;

        public static final int task_auto_todo = 2131497606;

        public static final int task_complete = 2131497607;

        public static final int task_complete_hint = 2131497608;

        public static final int task_content = 2131497609;

        public static final int task_follow_none = 2131497610;

        public static final int task_go_todo = 2131497611;

        public static final int task_gold = 2131497612;

        public static final int task_loading = 2131497613;

        public static final int task_must_get = 2131497614;

        public static final int task_name_diferent = 2131497615;

        public static final int task_shop_none = 2131497616;

        public static final int task_title = 2131497617;

        public static final int task_todo = 2131497618;

        public static final int task_tofinish = 2131497619;

        public static final int task_verify_complete = 2131497620;

        public static final int task_vevify_input = 2131497621;

        public static final int task_view_detail = 2131497622;

        public static final int task_wait = 2131497623;

        public static final int uni3gnet_buy_failure = 2131497636;

        public static final int uni3gnet_buy_next = 2131497637;

        public static final int uni3gnet_buy_no = 2131497638;

        public static final int uni3gnet_buy_no_bnt = 2131497639;

        public static final int uni3gnet_buy_off = 2131497640;

        public static final int uni3gnet_buy_ok = 2131497641;

        public static final int uni3gnet_buy_on = 2131497642;

        public static final int uni3gnet_change_login = 2131497643;

        public static final int uni3gnet_change_number = 2131497644;

        public static final int uni3gnet_check_failure = 2131497645;

        public static final int uni3gnet_check_success = 2131497646;

        public static final int uni3gnet_effective = 2131497647;

        public static final int uni3gnet_exceed_tip = 2131497648;

        public static final int uni3gnet_exceed_tip_no = 2131497649;

        public static final int uni3gnet_exceed_tip_yes = 2131497650;

        public static final int uni3gnet_get_buy_state = 2131497651;

        public static final int uni3gnet_get_buy_state_failure = 2131497652;

        public static final int uni3gnet_get_url = 2131497653;

        public static final int uni3gnet_go_setting = 2131497654;

        public static final int uni3gnet_indexpage_tip = 2131497655;

        public static final int uni3gnet_network_buy_tip = 2131497656;

        public static final int uni3gnet_network_tip = 2131497657;

        public static final int uni3gnet_number = 2131497658;

        public static final int uni3gnet_ordered = 2131497659;

        public static final int uni3gnet_query_tip = 2131497660;

        public static final int uni3gnet_query_tips = 2131497661;

        public static final int uni3gnet_quit_guide_context = 2131497662;

        public static final int uni3gnet_quit_guide_title = 2131497663;

        public static final int uni3gnet_rule_tip = 2131497664;

        public static final int uni3gnet_sub_failure = 2131497665;

        public static final int uni3gnet_sub_success = 2131497666;

        public static final int uni3gnet_tile = 2131497667;

        public static final int uni3gnet_unsubscribe = 2131497668;

        public static final int uni3gnet_user_tip = 2131497669;

        public static final int unii3gnet_buy_success_bnt_tip = 2131497675;

        public static final int unii3gnet_buy_success_msg = 2131497676;

        public static final int v_cache = 2131497704;

        public static final int vdec = 2131497705;

        public static final int wechat_copy = 2131497710;

        public static final int wechat_public = 2131497715;

        public static final int wechat_public_title = 2131497716;

        public static final int zxing_app_name = 2131497723;

        public static final int zxing_button_ok = 2131497724;

        public static final int zxing_msg_camera_framework_bug = 2131497725;

        public static final int zxing_msg_default_status = 2131497726;

    }
}
