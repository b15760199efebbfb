package com.galmeto.kkcommon;

// Resource-id holder for the kkcommon package. The nested string class holds string
// resource ids.
public final class R {

	public static final class string {

		public static final int kk_customer_service_title = 0x7f0c0367;

		public static final int kk_customer_service_wechat = 0x7f0c0368;

		public static final int kk_data_none = 0x7f0c038a;

		public static final int kk_date_send_to_who = 0x7f0c039f;

		public static final int kk_day = 0x7f0c03a9;

		public static final int kk_day_ago;

		public static final int kk_day_hour;

		public static final int kk_day_task = 0x7f0c03ac;

		public static final int kk_deal_cancel = 0x7f0c03ae;

		public static final int kk_deal_success = 0x7f0c03af;

		public static final int kk_default_air_signature = 0x7f0c03b0;

		public static final int kk_delete = 0x7f0c03b1;

		public static final int kk_delete_poster_failed;

		public static final int kk_delivery_information = 0x7f0c03bb;

		public static final int kk_diamond = 0x7f0c03c8;

		public static final int kk_diamond_not_enough = 0x7f0c03c9;

		public static final int kk_diamonds_shop = 0x7f0c03ca;

		public static final int kk_discovery_uploading = 0x7f0c03d2;

		public static final int kk_double_click_top = 0x7f0c03e5;

		public static final int kk_download_failed;

		public static final int kk_duplicate_account;

		public static final int kk_dynamic = 0x7f0c03ef;

		public static final int kk_dynamic_attention = 0x7f0c03f4;

		public static final int kk_dynamic_comment_exist = 0x7f0c03fb;

		public static final int kk_dynamic_comment_re_enter = 0x7f0c03fc;

		public static final int kk_dynamic_comment_up_ta = 0x7f0c03fd;

		public static final int kk_dynamic_defute_dw = 0x7f0c0400;

		public static final int kk_dynamic_defute_ql = 0x7f0c0401;

		public static final int kk_dynamic_news_dialog_false;

		public static final int kk_dynamic_tucao = 0x7f0c0420;

		public static final int kk_edit = 0x7f0c042a;

		public static final int kk_edit_des = 0x7f0c042b;

		public static final int kk_edit_name = 0x7f0c042d;

		public static final int kk_edit_name_hint = 0x7f0c042e;

		public static final int kk_enter_the_express_order_number = 0x7f0c0431;

		public static final int kk_err_no_photo = 0x7f0c0437;

		public static final int kk_error_actor_add_order_flow_shooting;

		public static final int kk_error_actor_add_order_have;

		public static final int kk_error_actor_add_order_info_error;

		public static final int kk_error_actor_add_order_no_info;

		public static final int kk_error_actor_add_order_not_end;

		public static final int kk_error_apply_applying = 0x7f0c043d;

		public static final int kk_error_apply_refund_no_money;

		public static final int kk_error_check_order_state;

		public static final int kk_error_code;

		public static final int kk_error_delivery_order_no_company;

		public static final int kk_error_delivery_order_no_info;

		public static final int kk_error_delivery_order_no_waybill_num;

		public static final int kk_error_delivery_order_status_error;

		public static final int kk_error_family_actor_error = 0x7f0c0445;

		public static final int kk_error_file_not_found;

		public static final int kk_error_file_not_gif = 0x7f0c0447;

		public static final int kk_error_file_not_mp4 = 0x7f0c0448;

		public static final int kk_error_file_too_big = 0x7f0c0449;

		public static final int kk_error_get_order_info_no_order;

		public static final int kk_error_get_reward_no_finish_task;

		public static final int kk_error_http_invalid_token;

		public static final int kk_error_invalid_name;

		public static final int kk_error_invalid_param;

		public static final int kk_error_io;

		public static final int kk_error_no_data;

		public static final int kk_error_no_network;

		public static final int kk_error_nosvip_setcar;

		public static final int kk_error_not_code;

		public static final int kk_error_not_phone;

		public static final int kk_error_not_user;

		public static final int kk_error_oom = 0x7f0c0456;

		public static final int kk_error_payment_timeout = 0x7f0c0457;

		public static final int kk_error_reduplicate_nickname;

		public static final int kk_error_server_rc;

		public static final int kk_error_socket;

		public static final int kk_error_timeout;

		public static final int kk_error_unknow;

		public static final int kk_error_weibo_server;

		public static final int kk_even_send = 0x7f0c045e;

		public static final int kk_exit = 0x7f0c045f;

		public static final int kk_failed_save_image = 0x7f0c0462;

		public static final int kk_family_idx_tag;

		public static final int kk_family_mgr_confirmed;

		public static final int kk_family_mgr_refused = 0x7f0c048b;

		public static final int kk_fans = 0x7f0c0496;

		public static final int kk_fill_money_chinaunicom_quota = 0x7f0c049b;

		public static final int kk_fill_money_network_falied = 0x7f0c049c;

		public static final int kk_fill_money_refresh = 0x7f0c049d;

		public static final int kk_fill_money_retry = 0x7f0c049e;

		public static final int kk_fill_money_success = 0x7f0c049f;

		public static final int kk_fill_money_wrong_pwd;

		public static final int kk_finish = 0x7f0c04bf;

		public static final int kk_flow_warning;

		public static final int kk_forbidden_user;

		public static final int kk_friend_logout_already = 0x7f0c04da;

		public static final int kk_fromat_num = 0x7f0c04dd;

		public static final int kk_fromat_value_wan;

		public static final int kk_fromat_value_yi;

		public static final int kk_game_login_success = 0x7f0c04e9;

		public static final int kk_gemini;

		public static final int kk_get = 0x7f0c04ee;

		public static final int kk_get_append = 0x7f0c04ef;

		public static final int kk_get_meshow_money_failed = 0x7f0c04f8;

		public static final int kk_get_meshow_money_refresh = 0x7f0c04f9;

		public static final int kk_get_upload_url_failed;

		public static final int kk_get_value = 0x7f0c04ff;

		public static final int kk_getting_room_info_failed = 0x7f0c0503;

		public static final int kk_gift_category_individuality = 0x7f0c0504;

		public static final int kk_gift_category_stock;

		public static final int kk_gift_give = 0x7f0c0508;

		public static final int kk_gift_not_exists = 0x7f0c050a;

		public static final int kk_gift_send_out = 0x7f0c050e;

		public static final int kk_give_money = 0x7f0c0516;

		public static final int kk_go_see = 0x7f0c051e;

		public static final int kk_gold_coin;

		public static final int kk_goto_together = 0x7f0c0530;

		public static final int kk_group = 0x7f0c0536;

		public static final int kk_group_admin_is_full = 0x7f0c0537;

		public static final int kk_group_become_admin = 0x7f0c053f;

		public static final int kk_group_destroyed = 0x7f0c055f;

		public static final int kk_group_me_become_admin = 0x7f0c0564;

		public static final int kk_group_me_remove_admin = 0x7f0c0566;

		public static final int kk_group_mem_in = 0x7f0c0567;

		public static final int kk_group_mem_in_me = 0x7f0c0568;

		public static final int kk_group_mem_out_kick = 0x7f0c056a;

		public static final int kk_group_mem_out_kicked = 0x7f0c056c;

		public static final int kk_group_mem_quit = 0x7f0c056e;

		public static final int kk_group_msg_audio = 0x7f0c0574;

		public static final int kk_group_msg_pic = 0x7f0c0575;

		public static final int kk_groups = 0x7f0c058c;

		public static final int kk_groups_create = 0x7f0c058d;

		public static final int kk_guest = 0x7f0c0590;

		public static final int kk_has_agreed;

		public static final int kk_has_attentioned = 0x7f0c05b0;

		public static final int kk_have_send = 0x7f0c05b5;

		public static final int kk_have_sensitive_words;

		public static final int kk_have_store = 0x7f0c05b7;

		public static final int kk_home_error_no_network;

		public static final int kk_hour;

		public static final int kk_hour_minute;

		public static final int kk_hour_short;

		public static final int kk_http_can_not_receive_reward_task;

		public static final int kk_http_none_task;

		public static final int kk_http_none_verify_phone;

		public static final int kk_http_receive_reward_task;

		public static final int kk_http_undone_task;

		public static final int kk_id_pwd_wrong;

		public static final int kk_im_chat_txt_update_tip = 0x7f0c05ef;

		public static final int kk_image_dynamic_detail = 0x7f0c061e;

		public static final int kk_immediately_aut;

		public static final int kk_in = 0x7f0c0621;

		public static final int kk_init_failed;

		public static final int kk_interface_limited;

		public static final int kk_interface_stop_use;

		public static final int kk_is_over = 0x7f0c0634;

		public static final int kk_join_family_tip = 0x7f0c0637;

		public static final int kk_join_family_tips1 = 0x7f0c0638;

		public static final int kk_join_family_tips2 = 0x7f0c0639;

		public static final int kk_just_now;

		public static final int kk_kicked_out_one_hour = 0x7f0c0642;

		public static final int kk_kickout_shop = 0x7f0c0644;

		public static final int kk_kktv_game_title = 0x7f0c0649;

		public static final int kk_kktv_shop_title = 0x7f0c064d;

		public static final int kk_know;

		public static final int kk_leave;

		public static final int kk_leo;

		public static final int kk_libra;

		public static final int kk_list_empty = 0x7f0c0657;

		public static final int kk_list_loading = 0x7f0c0658;

		public static final int kk_live_room_net_state_mobile;

		public static final int kk_live_room_net_state_mobile_push = 0x7f0c0660;

		public static final int kk_live_room_net_state_shake;

		public static final int kk_load_failed;

		public static final int kk_load_more = 0x7f0c0665;

		public static final int kk_loading;

		public static final int kk_login_not_yet = 0x7f0c066d;

		public static final int kk_login_payment_zero = 0x7f0c066e;

		public static final int kk_login_phonenum_black;

		public static final int kk_login_qq_openid_failed = 0x7f0c0672;

		public static final int kk_login_qq_server_error = 0x7f0c0673;

		public static final int kk_login_register = 0x7f0c0674;

		public static final int kk_logined_else = 0x7f0c067a;

		public static final int kk_logining;

		public static final int kk_main_apply_sending = 0x7f0c0689;

		public static final int kk_me = 0x7f0c0696;

		public static final int kk_meshow_sharechest_title;

		public static final int kk_minute;

		public static final int kk_minute_short;

		public static final int kk_modifying_nickname = 0x7f0c0792;

		public static final int kk_money;

		public static final int kk_money_not_enough;

		public static final int kk_money_not_enough_and_closed;

		public static final int kk_money_not_enough_to_charge = 0x7f0c079e;

		public static final int kk_month = 0x7f0c07a1;

		public static final int kk_more_count_bind = 0x7f0c07a5;

		public static final int kk_more_count_bind_failed;

		public static final int kk_more_count_check = 0x7f0c07a7;

		public static final int kk_more_setting_feedback_commit_failed;

		public static final int kk_my_money = 0x7f0c07c7;

		public static final int kk_mystery_cant_date;

		public static final int kk_name_cant_null = 0x7f0c07da;

		public static final int kk_name_card_add_dynamic = 0x7f0c07dd;

		public static final int kk_name_card_cancel_set_default_luck_id = 0x7f0c07df;

		public static final int kk_name_card_no_add_dynamic = 0x7f0c07e2;

		public static final int kk_name_card_no_dynamic = 0x7f0c07e3;

		public static final int kk_name_card_set_default_car = 0x7f0c07e8;

		public static final int kk_name_card_set_default_luck_id = 0x7f0c07e9;

		public static final int kk_name_series_number = 0x7f0c07eb;

		public static final int kk_namecard_private_chat = 0x7f0c0810;

		public static final int kk_navigation_action = 0x7f0c0828;

		public static final int kk_navigation_video = 0x7f0c082e;

		public static final int kk_need_re_aut;

		public static final int kk_need_remind;

		public static final int kk_need_update_msg;

		public static final int kk_net_error_exit_retry = 0x7f0c0834;

		public static final int kk_network_tips = 0x7f0c0835;

		public static final int kk_network_tips_cancel = 0x7f0c0836;

		public static final int kk_network_tips_ok = 0x7f0c0837;

		public static final int kk_news_comment_not_exist;

		public static final int kk_news_idx_tag;

		public static final int kk_news_not_exist;

		public static final int kk_newsid_not_exist;

		public static final int kk_next_time;

		public static final int kk_nick_name = 0x7f0c0861;

		public static final int kk_nick_name_length_min_tip = 0x7f0c0862;

		public static final int kk_nickname_vending;

		public static final int kk_no_artist_to_send = 0x7f0c086d;

		public static final int kk_no_circle = 0x7f0c0870;

		public static final int kk_no_group_tip = 0x7f0c0878;

		public static final int kk_no_limit_get_skill_detail_erro;

		public static final int kk_no_more = 0x7f0c087c;

		public static final int kk_no_sdcard;

		public static final int kk_no_this_user;

		public static final int kk_nobility_FAQ = 0x7f0c0888;

		public static final int kk_nobility_points;

		public static final int kk_noble_title = 0x7f0c088b;

		public static final int kk_none = 0x7f0c088d;

		public static final int kk_not_authentication;

		public static final int kk_not_enough_money;

		public static final int kk_not_enter_room_yet = 0x7f0c0893;

		public static final int kk_not_login_room_yet = 0x7f0c0895;

		public static final int kk_not_registered = 0x7f0c0896;

		public static final int kk_not_remind;

		public static final int kk_offline = 0x7f0c089c;

		public static final int kk_ok = 0x7f0c089d;

		public static final int kk_one = 0x7f0c089f;

		public static final int kk_one_day;

		public static final int kk_onlive_num = 0x7f0c08bc;

		public static final int kk_opposite_no_video_service;

		public static final int kk_order_count = 0x7f0c08d2;

		public static final int kk_order_express_company = 0x7f0c08d6;

		public static final int kk_order_tracking_number = 0x7f0c08ea;

		public static final int kk_password_check_EN = 0x7f0c08f9;

		public static final int kk_password_check_a111111;

		public static final int kk_password_check_allow;

		public static final int kk_password_check_number;

		public static final int kk_pay_failed;

		public static final int kk_pay_immediately = 0x7f0c0900;

		public static final int kk_pay_refresh_fail = 0x7f0c0907;

		public static final int kk_pay_sign_in = 0x7f0c0909;

		public static final int kk_pay_wish_fail = 0x7f0c090f;

		public static final int kk_paying = 0x7f0c097b;

		public static final int kk_paymoney_wait = 0x7f0c097e;

		public static final int kk_permission_camera = 0x7f0c097f;

		public static final int kk_permission_microphone;

		public static final int kk_permission_open_tip;

		public static final int kk_permission_tips = 0x7f0c0983;

		public static final int kk_person = 0x7f0c0984;

		public static final int kk_person_hundred_million = 0x7f0c0985;

		public static final int kk_person_ten_thousand = 0x7f0c0986;

		public static final int kk_phone_num = 0x7f0c098e;

		public static final int kk_phone_num_bottom_tip = 0x7f0c098f;

		public static final int kk_phone_num_change = 0x7f0c0990;

		public static final int kk_phone_num_find_pwd = 0x7f0c0991;

		public static final int kk_phone_num_is = 0x7f0c0992;

		public static final int kk_phone_num_is_tip = 0x7f0c0993;

		public static final int kk_phone_num_login_allow = 0x7f0c0994;

		public static final int kk_phone_num_login_tip = 0x7f0c0996;

		public static final int kk_phone_num_title = 0x7f0c0997;

		public static final int kk_phone_number = 0x7f0c0998;

		public static final int kk_phone_pwd_wrong = 0x7f0c0999;

		public static final int kk_phone_verify_frequently;

		public static final int kk_phone_verify_max_error = 0x7f0c099d;

		public static final int kk_phone_verify_minute_error;

		public static final int kk_pisces;

		public static final int kk_pk_rank;

		public static final int kk_pk_rank_bonus_pool = 0x7f0c09c8;

		public static final int kk_pk_rank_goto_play = 0x7f0c09c9;

		public static final int kk_pk_rank_integral_rule = 0x7f0c09cb;

		public static final int kk_pk_rank_over = 0x7f0c09d1;

		public static final int kk_pk_rank_record = 0x7f0c09d2;

		public static final int kk_pk_rank_reward = 0x7f0c09d4;

		public static final int kk_pk_rank_rule = 0x7f0c09d7;

		public static final int kk_pk_rank_time = 0x7f0c09d8;

		public static final int kk_pk_rank_winning_rate = 0x7f0c09d9;

		public static final int kk_pk_rnak_fen;

		public static final int kk_please_retry;

		public static final int kk_plugin_start_live_no_network = 0x7f0c0a00;

		public static final int kk_poster_max = 0x7f0c0a13;

		public static final int kk_prepare_start_live = 0x7f0c0a2a;

		public static final int kk_price_day;

		public static final int kk_price_hour;

		public static final int kk_price_minute;

		public static final int kk_price_second;

		public static final int kk_prop_continue = 0x7f0c0a39;

		public static final int kk_prop_luck_pay_nomal = 0x7f0c0a4d;

		public static final int kk_prop_luck_pay_selected = 0x7f0c0a4e;

		public static final int kk_prop_over_luck = 0x7f0c0a57;

		public static final int kk_prop_over_xiubi = 0x7f0c0a58;

		public static final int kk_prop_un_continue = 0x7f0c0a5c;

		public static final int kk_prop_xiubi_pay_nomal = 0x7f0c0a60;

		public static final int kk_prop_xiubi_pay_selected = 0x7f0c0a61;

		public static final int kk_quit_room_again = 0x7f0c0aa0;

		public static final int kk_rank_idx_tag;

		public static final int kk_re_aut;

		public static final int kk_recommed_more = 0x7f0c0aaf;

		public static final int kk_record_video_upload_fail = 0x7f0c0ab2;

		public static final int kk_record_video_uploading = 0x7f0c0ab3;

		public static final int kk_redpacket = 0x7f0c0ab5;

		public static final int kk_redpacket_allready_grab;

		public static final int kk_redpacket_box = 0x7f0c0ab7;

		public static final int kk_redpacket_box_hint = 0x7f0c0ab8;

		public static final int kk_redpacket_box_short = 0x7f0c0ab9;

		public static final int kk_redpacket_delay_horn = 0x7f0c0aba;

		public static final int kk_redpacket_delay_message_str1 = 0x7f0c0abb;

		public static final int kk_redpacket_delay_message_str2 = 0x7f0c0abc;

		public static final int kk_redpacket_detail_total_money;

		public static final int kk_redpacket_details;

		public static final int kk_redpacket_error_grab_min_level = 0x7f0c0abf;

		public static final int kk_redpacket_error_less_money = 0x7f0c0ac0;

		public static final int kk_redpacket_error_max_money = 0x7f0c0ac1;

		public static final int kk_redpacket_error_un_money = 0x7f0c0ac2;

		public static final int kk_redpacket_error_un_treasury_money = 0x7f0c0ac3;

		public static final int kk_redpacket_error_use_treasury = 0x7f0c0ac4;

		public static final int kk_redpacket_get_money;

		public static final int kk_redpacket_get_none;

		public static final int kk_redpacket_getting;

		public static final int kk_redpacket_goto_shop;

		public static final int kk_redpacket_grab_min_level;

		public static final int kk_redpacket_grab_min_level_unbind_phone;

		public static final int kk_redpacket_grab_non_svip;

		public static final int kk_redpacket_grab_non_vip;

		public static final int kk_redpacket_grab_stealth_hint;

		public static final int kk_redpacket_history = 0x7f0c0ace;

		public static final int kk_redpacket_history_item_info = 0x7f0c0acf;

		public static final int kk_redpacket_horn = 0x7f0c0ad0;

		public static final int kk_redpacket_horn_title = 0x7f0c0ad1;

		public static final int kk_redpacket_max_amount = 0x7f0c0ad2;

		public static final int kk_redpacket_max_money = 0x7f0c0ad3;

		public static final int kk_redpacket_max_treasury = 0x7f0c0ad4;

		public static final int kk_redpacket_message1 = 0x7f0c0ad5;

		public static final int kk_redpacket_message2 = 0x7f0c0ad6;

		public static final int kk_redpacket_message3 = 0x7f0c0ad7;

		public static final int kk_redpacket_message4 = 0x7f0c0ad8;

		public static final int kk_redpacket_message_str1 = 0x7f0c0ad9;

		public static final int kk_redpacket_message_str2 = 0x7f0c0ada;

		public static final int kk_redpacket_min_amount = 0x7f0c0adb;

		public static final int kk_redpacket_min_money = 0x7f0c0adc;

		public static final int kk_redpacket_money = 0x7f0c0add;

		public static final int kk_redpacket_money_less = 0x7f0c0ade;

		public static final int kk_redpacket_months = 0x7f0c0adf;

		public static final int kk_redpacket_much_money;

		public static final int kk_redpacket_need_money = 0x7f0c0ae1;

		public static final int kk_redpacket_none = 0x7f0c0ae2;

		public static final int kk_redpacket_num = 0x7f0c0ae3;

		public static final int kk_redpacket_num_toast = 0x7f0c0ae4;

		public static final int kk_redpacket_only_anchor = 0x7f0c0ae5;

		public static final int kk_redpacket_result_fail;

		public static final int kk_redpacket_result_ok = 0x7f0c0ae7;

		public static final int kk_redpacket_result_timeout;

		public static final int kk_redpacket_send = 0x7f0c0ae9;

		public static final int kk_redpacket_send_delay = 0x7f0c0aea;

		public static final int kk_redpacket_send_delay_xs = 0x7f0c0aeb;

		public static final int kk_redpacket_send_error = 0x7f0c0aec;

		public static final int kk_redpacket_send_stealth_hint = 0x7f0c0aed;

		public static final int kk_redpacket_time_none;

		public static final int kk_redpacket_total_amount = 0x7f0c0aef;

		public static final int kk_redpacket_treasury = 0x7f0c0af0;

		public static final int kk_redpacket_un_lv;

		public static final int kk_redpacket_un_play;

		public static final int kk_redpacket_user_name = 0x7f0c0af3;

		public static final int kk_redpacket_validity = 0x7f0c0af4;

		public static final int kk_redpacket_viewmore = 0x7f0c0af5;

		public static final int kk_refresh = 0x7f0c0af6;

		public static final int kk_refreshing;

		public static final int kk_register_failed_used;

		public static final int kk_register_failed_verify_error;

		public static final int kk_register_limit_hint;

		public static final int kk_register_sex = 0x7f0c0b05;

		public static final int kk_relogin;

		public static final int kk_request_join_family = 0x7f0c0b17;

		public static final int kk_request_join_family_1 = 0x7f0c0b18;

		public static final int kk_request_join_family_2 = 0x7f0c0b19;

		public static final int kk_request_join_family_3 = 0x7f0c0b1a;

		public static final int kk_rerfesh_fail = 0x7f0c0b1b;

		public static final int kk_reset_pwd_again = 0x7f0c0b1c;

		public static final int kk_reset_pwd_new = 0x7f0c0b1d;

		public static final int kk_reset_pwd_old = 0x7f0c0b1e;

		public static final int kk_reset_pwd_res = 0x7f0c0b1f;

		public static final int kk_retry;

		public static final int kk_reward_send_gift_actor = 0x7f0c0b33;

		public static final int kk_reward_send_to_actor = 0x7f0c0b34;

		public static final int kk_reward_title = 0x7f0c0b35;

		public static final int kk_room_audio_play_failed = 0x7f0c0b41;

		public static final int kk_room_current = 0x7f0c0b5a;

		public static final int kk_room_enter_disable = 0x7f0c0b64;

		public static final int kk_room_force_exit_1;

		public static final int kk_room_force_exit_10 = 0x7f0c0b6d;

		public static final int kk_room_force_exit_11 = 0x7f0c0b6e;

		public static final int kk_room_force_exit_12 = 0x7f0c0b6f;

		public static final int kk_room_force_exit_14 = 0x7f0c0b70;

		public static final int kk_room_force_exit_15 = 0x7f0c0b71;

		public static final int kk_room_force_exit_16 = 0x7f0c0b72;

		public static final int kk_room_force_exit_17 = 0x7f0c0b73;

		public static final int kk_room_force_exit_2 = 0x7f0c0b74;

		public static final int kk_room_force_exit_20 = 0x7f0c0b75;

		public static final int kk_room_force_exit_21 = 0x7f0c0b76;

		public static final int kk_room_force_exit_22 = 0x7f0c0b77;

		public static final int kk_room_force_exit_23 = 0x7f0c0b78;

		public static final int kk_room_force_exit_25 = 0x7f0c0b79;

	}
}
