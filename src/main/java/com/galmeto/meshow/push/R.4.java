package com.galmeto.meshow.push;

/*
 * Generated resource class R: the nested raw and layout resource identifier classes.
 */
public final class R
{
    public static final class layout
    {

        public static final int bang_center_progressdialog = 2131361819;

        public static final int game_test_activity = 2131361820;

        public static final int kk_1v1_actor_gift_pop = 2131361823;

        public static final int kk_1v1_camera_setting_pop = 2131361824;

        public static final int kk_1v1_receive_gift_item = 2131361829;

        public static final int kk_1v1_start_menu = 2131361830;

        public static final int kk_activity_apply_appling;

        public static final int kk_activity_apply_carmera;

        public static final int kk_activity_apply_fail;

        public static final int kk_activity_apply_family = 2131361839;

        public static final int kk_activity_apply_live;

        public static final int kk_activity_apply_pass;

        public static final int kk_activity_apply_personal = 2131361842;

        public static final int kk_activity_apply_show_pic;

        public static final int kk_activity_episode_detail = 2131361849;

        public static final int kk_activity_episode_list = 2131361850;

        public static final int kk_activity_pre_apply_live;

        public static final int kk_activity_zmcert_state = 2131361890;

        public static final int kk_alter_room_rank_list = 2131361893;

        public static final int kk_alter_room_rank_list_item = 2131361894;

        public static final int kk_anim_progressbar = 2131361895;

        public static final int kk_answer_ad_area = 2131361897;

        public static final int kk_answer_anim_merge = 2131361898;

        public static final int kk_answer_declare_dialog = 2131361899;

        public static final int kk_answer_failed_pop_layout = 2131361901;

        public static final int kk_answer_invite_share_layout = 2131361902;

        public static final int kk_answer_invite_share_pop = 2131361903;

        public static final int kk_answer_late_dialog = 2131361904;

        public static final int kk_answer_pop_layout = 2131361905;

        public static final int kk_answer_preview_pop_layout = 2131361906;

        public static final int kk_answer_rank_item_layout = 2131361907;

        public static final int kk_answer_rank_layout = 2131361908;

        public static final int kk_answer_result_pop = 2131361909;

        public static final int kk_answer_room = 2131361910;

        public static final int kk_answer_room_chat_item = 2131361911;

        public static final int kk_answer_room_chat_layout = 2131361912;

        public static final int kk_answer_share_image_layout = 2131361913;

        public static final int kk_answer_share_pop_layout = 2131361914;

        public static final int kk_answer_sunccess_pop_layout = 2131361915;

        public static final int kk_apply_choosepic_layout = 2131361916;

        public static final int kk_apply_family_list_item;

        public static final int kk_apply_family_listview;

        public static final int kk_apply_live_firm_list_litem = 2131361919;

        public static final int kk_apply_title_bar = 2131361920;

        public static final int kk_audio_layout = 2131361922;

        public static final int kk_bang_title_bar = 2131361926;

        public static final int kk_base_im_detail = 2131361927;

        public static final int kk_base_im_detail_rec_gift = 2131361928;

        public static final int kk_base_im_detail_rec_item = 2131361929;

        public static final int kk_base_im_detail_send_gift = 2131361930;

        public static final int kk_base_im_detail_send_item = 2131361931;

        public static final int kk_base_im_detail_setting = 2131361932;

        public static final int kk_base_im_detail_time_item = 2131361933;

        public static final int kk_base_im_family_mgr_item = 2131361934;

        public static final int kk_base_im_gift_grid = 2131361935;

        public static final int kk_base_im_gift_item = 2131361936;

        public static final int kk_base_im_menu = 2131361937;

        public static final int kk_base_im_order_receive = 2131361938;

        public static final int kk_base_im_order_send = 2131361939;

        public static final int kk_base_im_text_image_rec = 2131361940;

        public static final int kk_base_im_text_image_send = 2131361941;

        public static final int kk_base_im_video_end_rec = 2131361942;

        public static final int kk_base_im_video_end_send = 2131361943;

        public static final int kk_base_title_bar_im = 2131361944;

        public static final int kk_bonus_share_image_layout = 2131361953;

        public static final int kk_bonus_share_pop_layout = 2131361955;

        public static final int kk_box_pop = 2131361958;

        public static final int kk_business_services_layout = 2131361959;

        public static final int kk_cardmemore_pop = 2131361962;

        public static final int kk_chat_guide = 2131361977;

        public static final int kk_chat_guide1 = 2131361978;

        public static final int kk_chat_need_bind_phone = 2131361979;

        public static final int kk_combo_btn_layout = 2131361980;

        public static final int kk_combo_number_layout = 2131361981;

        public static final int kk_common_custom_dialog = 2131361982;

        public static final int kk_common_room_pop_share_layout = 2131361984;

        public static final int kk_confirm_addr_activity = 2131361985;

        public static final int kk_contextmenu = 2131361986;

        public static final int kk_continue_gift_layout = 2131361987;

        public static final int kk_convert_layout = 2131361988;

        public static final int kk_converted_item = 2131361989;

        public static final int kk_converted_send_item = 2131361990;

        public static final int kk_dance_music_list = 2131361994;

        public static final int kk_dance_music_select_item = 2131361995;

        public static final int kk_dance_pratice_activity = 2131361996;

        public static final int kk_data_list_no_more = 2131361997;

        public static final int kk_data_loadmore = 2131361998;

        public static final int kk_date_bid_pop = 2131361999;

        public static final int kk_date_bid_success = 2131362000;

        public static final int kk_date_emoji_item = 2131362001;

        public static final int kk_date_emoji_page = 2131362002;

        public static final int kk_date_frame_pop = 2131362003;

        public static final int kk_date_grid_item = 2131362004;

        public static final int kk_date_guide = 2131362005;

        public static final int kk_date_hat_pop = 2131362006;

        public static final int kk_date_hat_pop_item = 2131362007;

        public static final int kk_date_horiz_second_line = 2131362008;

        public static final int kk_date_moji_pop = 2131362009;

        public static final int kk_date_notice_pop = 2131362010;

        public static final int kk_date_room_rank_list = 2131362011;

        public static final int kk_date_room_rank_list_item = 2131362012;

        public static final int kk_date_select_move_the_object_item = 2131362013;

        public static final int kk_date_select_move_the_object_pop = 2131362014;

        public static final int kk_date_small_window = 2131362015;

        public static final int kk_date_success_layout = 2131362016;

        public static final int kk_date_tyrant_seat = 2131362017;

        public static final int kk_date_vert_bottom_line = 2131362018;

        public static final int kk_date_vert_fragment = 2131362019;

        public static final int kk_date_vert_top_line = 2131362020;

        public static final int kk_doll_control_layout = 2131362023;

        public static final int kk_doll_detail_item = 2131362024;

        public static final int kk_doll_input_layout = 2131362026;

        public static final int kk_doll_live_fragment = 2131362027;

        public static final int kk_doll_people_num_view = 2131362028;

        public static final int kk_doll_record_area = 2131362029;

        public static final int kk_doll_result_dialog = 2131362030;

        public static final int kk_doll_vert_more_dialog_view = 2131362031;

        public static final int kk_doll_video_layout = 2131362032;

        public static final int kk_dynamic_disable_comment = 2131362046;

        public static final int kk_dynamic_flow_add = 2131362047;

        public static final int kk_dynamic_limit_pop = 2131362053;

        public static final int kk_dynamic_need_bind_phone = 2131362055;

        public static final int kk_dynamic_photo_view_item = 2131362059;

        public static final int kk_edit_input_layout = 2131362075;

        public static final int kk_episode_num_item = 2131362077;

        public static final int kk_first_recharge_dialog = 2131362100;

        public static final int kk_flutter_layout = 2131362101;

        public static final int kk_follow_guide = 2131362102;

        public static final int kk_game_room_gift_belong_dialog = 2131362113;

        public static final int kk_game_room_mem_table = 2131362114;

        public static final int kk_gift_guide_1 = 2131362115;

        public static final int kk_gift_guide_layout = 2131362116;

        public static final int kk_gift_win_x_layout = 2131362119;

        public static final int kk_gold_match_list = 2131362120;

        public static final int kk_gold_task_count_layout = 2131362121;

        public static final int kk_gold_task_sign_rule_layout = 2131362122;

        public static final int kk_grab_doll_record = 2131362123;

        public static final int kk_guest_vert_fragment = 2131362126;

        public static final int kk_guide_room_leftright = 2131362127;

        public static final int kk_guide_room_updown = 2131362128;

        public static final int kk_hall_info_empty_item = 2131362132;

        public static final int kk_horiz_edit_pop = 2131362152;

        public static final int kk_horiz_input_layout = 2131362153;

        public static final int kk_horiz_room_sunshine = 2131362154;

        public static final int kk_input_invite_code_layout = 2131362166;

        public static final int kk_invite_code_stub = 2131362167;

        public static final int kk_keyboard_pop_layout = 2131362170;

        public static final int kk_live_buy_auction_result_layout = 2131362173;

        public static final int kk_live_buy_count_down_layout = 2131362174;

        public static final int kk_live_buy_push_room_pop_more_layout;

        public static final int kk_live_buy_sell_record_layout = 2131362176;

        public static final int kk_meshow_answer_rank_activity_layout = 2131362184;

        public static final int kk_meshow_audio_grid_item = 2131362185;

        public static final int kk_meshow_common_hori_fragment = 2131362188;

        public static final int kk_meshow_dance_download_pop_layout = 2131362189;

        public static final int kk_meshow_dance_punish_info_layout = 2131362190;

        public static final int kk_meshow_dance_result_layout = 2131362191;

        public static final int kk_meshow_dance_share_result_single;

        public static final int kk_meshow_dance_share_result_vs;

        public static final int kk_meshow_gold_task_activity = 2131362195;

        public static final int kk_meshow_gold_task_pop = 2131362196;

        public static final int kk_meshow_hori_proggram_actor_change_loading_layer = 2131362199;

        public static final int kk_meshow_hori_program_ownerinfo = 2131362200;

        public static final int kk_meshow_hori_program_top_line = 2131362201;

        public static final int kk_meshow_hori_push_fragment;

        public static final int kk_meshow_hori_push_gift_combo_layout = 2131362203;

        public static final int kk_meshow_hori_room_mem_item = 2131362204;

        public static final int kk_meshow_horiz_gift_combo_layout = 2131362205;

        public static final int kk_meshow_horiz_program__second_line = 2131362206;

        public static final int kk_meshow_horiz_second_line = 2131362207;

        public static final int kk_meshow_horizontal_bottom_bar = 2131362208;

        public static final int kk_meshow_horizontal_top_line = 2131362209;

        public static final int kk_meshow_im = 2131362210;

        public static final int kk_meshow_im_conversatiion_list = 2131362211;

        public static final int kk_meshow_im_conversatiion_list_item = 2131362212;

        public static final int kk_meshow_im_detail = 2131362213;

        public static final int kk_meshow_im_detail_setting = 2131362214;

        public static final int kk_meshow_im_menu = 2131362215;

        public static final int kk_meshow_live_buy_auction_build_order_tip_layout;

        public static final int kk_meshow_live_buy_push_vert_bottom_line = 2131362217;

        public static final int kk_meshow_live_buy_vert_push_fragment;

        public static final int kk_meshow_live_finish_and_open_box_layout = 2131362219;

        public static final int kk_meshow_live_finish_content_layout = 2131362220;

        public static final int kk_meshow_live_finish_share_layout = 2131362221;

        public static final int kk_meshow_mic_room_beauty_pop_layout = 2131362222;

        public static final int kk_meshow_money_edit_text_layout;

        public static final int kk_meshow_my_fans_item = 2131362225;

        public static final int kk_meshow_my_order_activity = 2131362228;

        public static final int kk_meshow_open_box_content_layout = 2131362241;

        public static final int kk_meshow_open_box_gift_layout = 2131362242;

        public static final int kk_meshow_open_box_share_layout = 2131362243;

        public static final int kk_meshow_openplatform_bind = 2131362244;

        public static final int kk_meshow_order_cancel_activity = 2131362245;

        public static final int kk_meshow_order_detail_activity = 2131362246;

        public static final int kk_meshow_order_refund_activity = 2131362247;

        public static final int kk_meshow_product_detail_activity = 2131362251;

        public static final int kk_meshow_product_detail_count_pop_layout = 2131362252;

        public static final int kk_meshow_product_detail_item = 2131362253;

        public static final int kk_meshow_product_detail_page_item = 2131362254;

        public static final int kk_meshow_prog_hori_room_act_item = 2131362255;

        public static final int kk_meshow_prog_room_act_item = 2131362256;

        public static final int kk_meshow_program_hori_fragment = 2131362257;

        public static final int kk_meshow_program_push_fragment;

        public static final int kk_meshow_props_list_continues_xiubi_dialog = 2131362259;

        public static final int kk_meshow_push_auction_build_order_pop;

        public static final int kk_meshow_push_auction_setting_pop;

        public static final int kk_meshow_push_beauty_paster_pop;

        public static final int kk_meshow_push_cdn_change_pop_layout;

        public static final int kk_meshow_push_gift_record_item;

        public static final int kk_meshow_push_gift_record_pop;

        public static final int kk_meshow_push_hori_bottom_line = 2131362266;

        public static final int kk_meshow_push_live_mode_choice_pop_layout;

        public static final int kk_meshow_push_mic_list_item;

        public static final int kk_meshow_push_mic_pop;

        public static final int kk_meshow_push_preview_fragment;

        public static final int kk_meshow_push_vert_bottom_line = 2131362271;

        public static final int kk_meshow_recorder_popwindow = 2131362273;

        public static final int kk_meshow_room_beauty_change_layout = 2131362274;

        public static final int kk_meshow_room_beauty_filter_layout = 2131362275;

        public static final int kk_meshow_room_dynamic_emotion_layout = 2131362276;

        public static final int kk_meshow_room_guard_info_item = 2131362277;

        public static final int kk_meshow_room_h5_web_view = 2131362278;

        public static final int kk_meshow_room_honor_item = 2131362279;

        public static final int kk_meshow_room_mem_item = 2131362280;

        public static final int kk_meshow_room_mem_item_user = 2131362281;

        public static final int kk_meshow_room_mem_table = 2131362282;

        public static final int kk_meshow_room_pop_share_layout = 2131362283;

        public static final int kk_meshow_room_pop_title_bar = 2131362284;

        public static final int kk_meshow_room_rank_list = 2131362285;

        public static final int kk_meshow_room_tietu_pop_layout = 2131362286;

        public static final int kk_meshow_room_webviewer = 2131362287;

        public static final int kk_meshow_share_layout = 2131362292;

        public static final int kk_meshow_title_bar = 2131362298;

        public static final int kk_meshow_vert_audio_area_layout = 2131362300;

        public static final int kk_meshow_vert_bottom_line = 2131362301;

        public static final int kk_meshow_vert_chat_layout = 2131362302;

        public static final int kk_meshow_vert_dance_video_layout = 2131362303;

        public static final int kk_meshow_vert_emo_layout = 2131362304;

        public static final int kk_meshow_vert_for_audio = 2131362305;

        public static final int kk_meshow_vert_for_live_buy = 2131362306;

        public static final int kk_meshow_vert_for_mic = 2131362307;

        public static final int kk_meshow_vert_for_vr = 2131362308;

        public static final int kk_meshow_vert_fragment = 2131362309;

        public static final int kk_meshow_vert_game_help_layout = 2131362310;

        public static final int kk_meshow_vert_gift_combo_layout = 2131362311;

        public static final int kk_meshow_vert_gift_num_layout = 2131362312;

        public static final int kk_meshow_vert_h5_action_game_layer = 2131362313;

        public static final int kk_meshow_vert_h5game_layer = 2131362314;

        public static final int kk_meshow_vert_happy_pk_layout = 2131362315;

        public static final int kk_meshow_vert_input_layout = 2131362316;

        public static final int kk_meshow_vert_mic_close = 2131362317;

        public static final int kk_meshow_vert_mic_enlarge = 2131362318;

        public static final int kk_meshow_vert_mic_info = 2131362319;

        public static final int kk_meshow_vert_mic_info_2 = 2131362320;

        public static final int kk_meshow_vert_mic_info_layout = 2131362321;

        public static final int kk_meshow_vert_mic_video_layout = 2131362322;

        public static final int kk_meshow_vert_nativegame_clawdoll_bottom_line = 2131362323;

        public static final int kk_meshow_vert_nativegame_clawdoll_cheats = 2131362324;

        public static final int kk_meshow_vert_nativegame_clawdoll_success = 2131362325;

        public static final int kk_meshow_vert_nativegame_layer = 2131362326;

        public static final int kk_meshow_vert_no_video_data = 2131362327;

        public static final int kk_meshow_vert_pk_cover_container_layout = 2131362328;

        public static final int kk_meshow_vert_pk_cover_layout = 2131362329;

        public static final int kk_meshow_vert_pk_prop_detail_arrow_pop = 2131362330;

        public static final int kk_meshow_vert_pk_prop_detail_guide_pop = 2131362331;

        public static final int kk_meshow_vert_pk_prop_detail_pop = 2131362332;

        public static final int kk_meshow_vert_pk_props_buff_item = 2131362333;

        public static final int kk_meshow_vert_pk_props_item = 2131362334;

        public static final int kk_meshow_vert_pk_props_layout = 2131362335;

        public static final int kk_meshow_vert_pk_video_layout = 2131362336;

        public static final int kk_meshow_vert_pop_more_item = 2131362337;

        public static final int kk_meshow_vert_proggram_actor_change_loading_layer = 2131362338;

        public static final int kk_meshow_vert_program_fragment = 2131362339;

        public static final int kk_meshow_vert_program_ownerinfo = 2131362340;

        public static final int kk_meshow_vert_program_top_line = 2131362341;

        public static final int kk_meshow_vert_push_fragment;

        public static final int kk_meshow_vert_push_gift_combo_layout = 2131362343;

        public static final int kk_meshow_vert_push_happy_pk_layout = 2131362344;

        public static final int kk_meshow_vert_push_second_line = 2131362345;

        public static final int kk_meshow_vert_push_top_line = 2131362346;

        public static final int kk_meshow_vert_quick_chat = 2131362347;

        public static final int kk_meshow_vert_req_mic_btn_layout = 2131362348;

        public static final int kk_meshow_vert_req_mic_btn_layout_1 = 2131362349;

        public static final int kk_meshow_vert_right_menu = 2131362350;

        public static final int kk_meshow_vert_right_menu_item = 2131362351;

        public static final int kk_meshow_vert_second_line = 2131362352;

        public static final int kk_meshow_vert_top_line = 2131362353;

        public static final int kk_meshow_vert_video_cover_layer = 2131362354;

        public static final int kk_meshow_vert_video_cover_layer_clean_able = 2131362355;

        public static final int kk_meshow_vert_video_loading = 2131362356;

        public static final int kk_muc_emo_gif_item = 2131362369;

        public static final int kk_muc_emo_tab_item = 2131362370;

        public static final int kk_muc_emo_todownload_layout = 2131362371;

        public static final int kk_muilt_confirm_dialog = 2131362372;

        public static final int kk_my_ladder_match_empty_item = 2131362382;

        public static final int kk_my_ladder_match_head = 2131362383;

        public static final int kk_my_ladder_match_item = 2131362384;

        public static final int kk_my_ladder_match_layout = 2131362385;

        public static final int kk_my_props = 2131362386;

        public static final int kk_my_props_item = 2131362387;

        public static final int kk_my_wish_activity = 2131362389;

        public static final int kk_my_wish_item = 2131362390;

        public static final int kk_mydoll_activity_layout = 2131362391;

        public static final int kk_no_car_and_buy = 2131362410;

        public static final int kk_nobility_ani_layout = 2131362411;

        public static final int kk_not_convert_item = 2131362412;

        public static final int kk_one2one_actor_more_pop_layout = 2131362415;

        public static final int kk_one2one_room_float_tip_layout = 2131362416;

        public static final int kk_one2one_vert_text = 2131362417;

        public static final int kk_one_2_one_preview_edge_layout = 2131362418;

        public static final int kk_one_to_one_activity = 2131362419;

        public static final int kk_one_to_one_actor = 2131362420;

        public static final int kk_one_to_one_bottom = 2131362421;

        public static final int kk_one_to_one_guest = 2131362422;

        public static final int kk_onmic_large_guide_layout = 2131362423;

        public static final int kk_order_address_layout = 2131362427;

        public static final int kk_order_all_page = 2131362428;

        public static final int kk_order_bar_indicator = 2131362429;

        public static final int kk_order_products_view = 2131362430;

        public static final int kk_order_recycler_item = 2131362431;

        public static final int kk_order_refund_adapter_item = 2131362432;

        public static final int kk_order_refund_sales_page = 2131362433;

        public static final int kk_order_ship_dialog = 2131362434;

        public static final int kk_order_wait_deliver_page = 2131362435;

        public static final int kk_order_wait_paid_page = 2131362436;

        public static final int kk_order_wait_receive_page = 2131362437;

        public static final int kk_payee_dialog = 2131362441;

        public static final int kk_photo_view_item = 2131362450;

        public static final int kk_pk_left_star_text_view = 2131362452;

        public static final int kk_pk_pay_dialog = 2131362453;

        public static final int kk_pk_rank_battle_situation_bar_indicator = 2131362454;

        public static final int kk_pk_rank_battle_situation_pop = 2131362455;

        public static final int kk_pk_rank_item = 2131362456;

        public static final int kk_pk_rank_layout = 2131362457;

        public static final int kk_pk_rank_record_item = 2131362458;

        public static final int kk_pk_rank_record_layout = 2131362459;

        public static final int kk_pk_rank_record_recycler_head = 2131362460;

        public static final int kk_pk_rank_record_recycler_item = 2131362461;

        public static final int kk_pk_rank_reward_item = 2131362462;

        public static final int kk_pk_rank_reward_layout = 2131362463;

        public static final int kk_pk_rank_rule_layout = 2131362464;

        public static final int kk_pk_right_star_text_view = 2131362465;

        public static final int kk_plugin_cdn_change_item_layout;

        public static final int kk_plugin_cdn_change_layout = 2131362471;

        public static final int kk_plugin_room_beauty_pop_layout;

        public static final int kk_plugin_room_beauty_pop_list_item = 2131362473;

        public static final int kk_plugin_share_view;

        public static final int kk_plugin_tietu_choice_item = 2131362475;

        public static final int kk_plugin_tietu_expression_item = 2131362476;

        public static final int kk_portrait_three_view = 2131362479;

        public static final int kk_props_pop = 2131362485;

        public static final int kk_push_hori_fragment = 2131362490;

        public static final int kk_push_jump_to_other_tip_layout = 2131362491;

        public static final int kk_push_preview_fragment = 2131362492;

        public static final int kk_push_room_activity = 2131362493;

        public static final int kk_push_room_game_item;

        public static final int kk_push_room_game_pop_layout;

        public static final int kk_push_room_happy_pk_accept_pop_layout;

        public static final int kk_push_room_happy_pk_pop_layout;

        public static final int kk_push_room_live_buy_auction_control_layout = 2131362498;
    }

    public static final class raw
    {

        public static final int countdown = 2131427328;

        public static final int kk_1v1_ring = 2131427331;

        public static final int zxing_beep = 2131427341;
    }
}
