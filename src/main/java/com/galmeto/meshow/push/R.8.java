package com.galmeto.meshow.push;

public final class R {

	public final static class drawable {
		public static final int kk_rank10 = 2131167471;
		public static final int kk_rank11 = 2131167472;
		public static final int kk_rank12 = 2131167473;
		public static final int kk_rank13 = 2131167474;
		public static final int kk_rank14 = 2131167475;
		public static final int kk_rank15 = 2131167476;
		public static final int kk_rank16 = 2131167477;
		public static final int kk_rank17 = 2131167478;
		public static final int kk_rank18 = 2131167479;
		public static final int kk_rank19 = 2131167480;
		public static final int kk_rank2 = 2131167481;
		public static final int kk_rank20 = 2131167482;
		public static final int kk_rank3 = 2131167483;
		public static final int kk_rank4 = 2131167484;
		public static final int kk_rank5 = 2131167485;
		public static final int kk_rank6 = 2131167486;
		public static final int kk_rank7 = 2131167487;
		public static final int kk_rank8 = 2131167488;
		public static final int kk_rank9 = 2131167489;

		/**Rank list arrow icon*/
		public static final int kk_rank_arrow_icon = 2131167490;

		/**First big circle*/
		public static final int kk_rank_big_circle_one_img = 2131167491;

		/**Third big circle*/
		public static final int kk_rank_big_circle_three_img = 2131167492;

		/**Second big circle*/
		public static final int kk_rank_big_circle_two_img = 2131167493;

		/**Rank list item devider*/
		public static final int kk_rank_list_devider = 2131167494;

		/**Gray background*/
		public static final int kk_rank_list_item_bg_gray = 2131167495;
		public static final int kk_rank_list_item_bg_gray_pressed = 2131167496;

		/**White background*/
		public static final int kk_rank_list_item_bg_white = 2131167497;

		/**Rank list number background*/
		public static final int kk_rank_number_bg = 2131167498;

		/**Rank list number yellow background*/
		public static final int kk_rank_number_yellow_bg = 2131167499;

		/**Yellow double background*/
		public static final int kk_rank_number_yellow_double_bg = 2131167500;

		/**First big picture*/
		public static final int kk_rank_one_big_img = 2131167501;

		/**First img*/
		public static final int kk_rank_one_img = 2131167502;

		/**Rank list play picture*/
		public static final int kk_rank_play_img = 2131167503;

		/**Rank playing animation*/
		public static final int kk_rank_play_img_1 = 2131167504;
		public static final int kk_rank_play_img_10 = 2131167505;
		public static final int kk_rank_play_img_11 = 2131167506;
		public static final int kk_rank_play_img_12 = 2131167507;
		public static final int kk_rank_play_img_2 = 2131167508;
		public static final int kk_rank_play_img_3 = 2131167509;
		public static final int kk_rank_play_img_4 = 2131167510;
		public static final int kk_rank_play_img_5 = 2131167511;
		public static final int kk_rank_play_img_6 = 2131167512;
		public static final int kk_rank_play_img_7 = 2131167513;
		public static final int kk_rank_play_img_8 = 2131167514;
		public static final int kk_rank_play_img_9 = 2131167515;

		/**Third big picture*/
		public static final int kk_rank_three_big_img = 2131167516;

		/**Third img*/
		public static final int kk_rank_three_img = 2131167517;

		/**Second big picture*/
		public static final int kk_rank_two_big_img = 2131167518;

		/**Second img*/
		public static final int kk_rank_two_img = 2131167519;
		public static final int kk_record_bg = 2131167526;
		public static final int kk_rect = 2131167527;
		public static final int kk_rectangle_c5c5c5 = 2131167528;
		public static final int kk_red_point = 2131167530;
		public static final int kk_red_point_shape_f6001e = 2131167532;
		public static final int kk_red_rectangle = 2131167533;
		public static final int kk_redpacket_ay_icon = 2131167534;
		public static final int kk_redpacket_detail_title_bg_01 = 2131167535;
		public static final int kk_redpacket_detail_title_bg_02 = 2131167536;
		public static final int kk_redpacket_detail_title_hori_bg_01 = 2131167537;
		public static final int kk_redpacket_detail_title_hori_bg_02 = 2131167538;
		public static final int kk_redpacket_right_img = 2131167539;
		public static final int kk_refresh0 = 2131167540;
		public static final int kk_refresh1 = 2131167541;
		public static final int kk_refresh2 = 2131167542;
		public static final int kk_refresh3 = 2131167543;
		public static final int kk_refresh4 = 2131167544;
		public static final int kk_refresh5 = 2131167545;
		public static final int kk_refresh6 = 2131167546;
		public static final int kk_refresh7 = 2131167547;
		public static final int kk_refresh8 = 2131167548;
		public static final int kk_refresh9 = 2131167549;
		public static final int kk_refresh_right0 = 2131167550;
		public static final int kk_refresh_right1 = 2131167551;
		public static final int kk_refresh_right10 = 2131167552;
		public static final int kk_refresh_right11 = 2131167553;
		public static final int kk_refresh_right12 = 2131167554;
		public static final int kk_refresh_right2 = 2131167555;
		public static final int kk_refresh_right3 = 2131167556;
		public static final int kk_refresh_right4 = 2131167557;
		public static final int kk_refresh_right5 = 2131167558;
		public static final int kk_refresh_right6 = 2131167559;
		public static final int kk_refresh_right7 = 2131167560;
		public static final int kk_refresh_right8 = 2131167561;
		public static final int kk_refresh_right9 = 2131167562;

		/**represent*/
		public static final int kk_represent = 2131167571;

		/**represent 1*/
		public static final int kk_represent_1 = 2131167572;
		public static final int kk_represent_1_bg = 2131167573;

		/**represent 2*/
		public static final int kk_represent_2 = 2131167574;
		public static final int kk_represent_2_bg = 2131167575;

		/**represent 3*/
		public static final int kk_represent_3 = 2131167576;

		/**represent back background*/
		public static final int kk_represent_back_bg = 2131167577;

		/**represent back black*/
		public static final int kk_represent_back_black = 2131167578;

		/**represent back white*/
		public static final int kk_represent_back_white = 2131167579;

		/**represent help bg*/
		public static final int kk_represent_help_bg = 2131167580;

		/**represent help selected*/
		public static final int kk_represent_help_selected = 2131167581;

		/**represent help unselected*/
		public static final int kk_represent_help_unselected = 2131167582;
		public static final int kk_request_mic_icon_selector = 2131167583;
		public static final int kk_resurge_c_bg = 2131167584;
		public static final int kk_resurge_icon = 2131167585;
		public static final int kk_resurge_n = 2131167586;
		public static final int kk_resurge_p = 2131167587;
		public static final int kk_resurge_selector = 2131167588;
		public static final int kk_reward_close = 2131167589;
		public static final int kk_reward_title_bg = 2131167591;
		public static final int kk_right_arrow_c5c5c5 = 2131167592;

		/**Right arrow small icon frame background*/
		public static final int kk_right_arrow_frame_bg = 2131167593;

		/**Right arrow small icon*/
		public static final int kk_right_arrow_icon = 2131167594;

		/**Right orange icon*/
		public static final int kk_right_orange_icon = 2131167596;
		public static final int kk_right_white_arrow_icon = 2131167597;
		public static final int kk_room_admin1_icon = 2131167602;
		public static final int kk_room_admin2_icon = 2131167603;
		public static final int kk_room_admin3_icon = 2131167604;
		public static final int kk_room_agency_icon = 2131167605;

		/**progress*/
		public static final int kk_room_beauty_progressbar_color = 2131167606;

		/**dot*/
		public static final int kk_room_beauty_thumb = 2131167607;

		/**Chat room bottom layout background*/
		public static final int kk_room_bottom_info = 2131167608;
		public static final int kk_room_box = 2131167610;
		public static final int kk_room_btn_textcolor = 2131167611;
		public static final int kk_room_chat_voice3 = 2131167619;
		public static final int kk_room_downlive_icon_down = 2131167620;
		public static final int kk_room_downlive_icon_up = 2131167621;
		public static final int kk_room_edittext_bg = 2131167622;

		/**emo item*/
		public static final int kk_room_emo_item_selected = 2131167623;

		/**emo selector*/
		public static final int kk_room_emo_selector = 2131167624;
		public static final int kk_room_flame_count_left = 2131167625;
		public static final int kk_room_flyway_click_img = 2131167626;
		public static final int kk_room_gift_belong_mask = 2131167627;

		/**gift bottom background*/
		public static final int kk_room_gift_bottom_bg = 2131167628;

		/**gift's background horizontal*/
		public static final int kk_room_gift_hscroll_bg = 2131167629;

		/**gift number background*/
		public static final int kk_room_gift_num_bg = 2131167630;
		public static final int kk_room_gift_pop_down_icon = 2131167634;
		public static final int kk_room_gift_pop_right_icon = 2131167635;
		public static final int kk_room_gift_pop_up_icon = 2131167636;
		public static final int kk_room_gift_scroll_bg = 2131167637;

		/**gift's background star*/
		public static final int kk_room_gift_star_bg = 2131167638;
		public static final int kk_room_gift_tip_bg = 2131167639;
		public static final int kk_room_grab_free_normal = 2131167642;
		public static final int kk_room_grab_free_pressed = 2131167643;
		public static final int kk_room_guard_car = 2131167644;

		/**Guardian icon selector*/
		public static final int kk_room_guard_gold_icon_selector = 2131167645;

		/**Guardian n*/
		public static final int kk_room_guard_gold_n = 2131167646;
		public static final int kk_room_guard_gold_text_selector = 2131167647;

		/**Guardian y*/
		public static final int kk_room_guard_gold_y = 2131167648;
		public static final int kk_room_guard_icon = 2131167649;

		/**guard level bg*/
		public static final int kk_room_guard_level_bg_n = 2131167650;
		public static final int kk_room_guard_level_bg_p = 2131167651;
		public static final int kk_room_guard_magic = 2131167652;

		/**room guard medal*/
		public static final int kk_room_guard_medal = 2131167653;

		/**Open guard button*/
		public static final int kk_room_guard_open_btn = 2131167654;
		public static final int kk_room_guard_seat = 2131167655;
		public static final int kk_room_guard_warn_fillmoney = 2131167656;
		public static final int kk_room_guide_follow = 2131167657;
		public static final int kk_room_gurad_point = 2131167658;
		public static final int kk_room_gurad_point_cur = 2131167659;

		/**the time of message background */
		public static final int kk_room_histort_msg_time_bg = 2131167661;

		/**history button*/
		public static final int kk_room_history_bg_normal = 2131167662;

		/**room's history btn background*/
		public static final int kk_room_history_bg_pressed = 2131167663;
		public static final int kk_room_history_btn_bg = 2131167664;
		public static final int kk_room_horn_gray = 2131167665;
		public static final int kk_room_horn_white = 2131167666;
		public static final int kk_room_horn_yellow = 2131167667;
		public static final int kk_room_hot_remind_bg = 2131167668;
		public static final int kk_room_hot_remind_icon = 2131167669;
		public static final int kk_room_info_gold_match = 2131167670;
		public static final int kk_room_info_gold_match_img = 2131167671;
		public static final int kk_room_info_gold_match_nomal = 2131167672;
		public static final int kk_room_info_gold_match_press = 2131167673;
		public static final int kk_room_info_new_item_year = 2131167674;
		public static final int kk_room_inspector_icon = 2131167675;

		/**room loading picture*/
		public static final int kk_room_loading_pic = 2131167690;

		/**The chat room shows the logo*/
		public static final int kk_room_logo = 2131167691;
		public static final int kk_room_lucky_box_close_img = 2131167692;
		public static final int kk_room_lucky_box_icon = 2131167693;
		public static final int kk_room_lucky_box_img_0 = 2131167694;
		public static final int kk_room_lucky_box_img_1 = 2131167695;
		public static final int kk_room_lucky_box_img_10 = 2131167696;
		public static final int kk_room_lucky_box_img_11 = 2131167697;
		public static final int kk_room_lucky_box_img_12 = 2131167698;
		public static final int kk_room_lucky_box_img_13 = 2131167699;
		public static final int kk_room_lucky_box_img_14 = 2131167700;
		public static final int kk_room_lucky_box_img_15 = 2131167701;
		public static final int kk_room_lucky_box_img_16 = 2131167702;
		public static final int kk_room_lucky_box_img_17 = 2131167703;
		public static final int kk_room_lucky_box_img_18 = 2131167704;
		public static final int kk_room_lucky_box_img_19 = 2131167705;
		public static final int kk_room_lucky_box_img_2 = 2131167706;
		public static final int kk_room_lucky_box_img_3 = 2131167707;
		public static final int kk_room_lucky_box_img_4 = 2131167708;
		public static final int kk_room_lucky_box_img_5 = 2131167709;
		public static final int kk_room_lucky_box_img_6 = 2131167710;
		public static final int kk_room_lucky_box_img_7 = 2131167711;
		public static final int kk_room_lucky_box_img_8 = 2131167712;
		public static final int kk_room_lucky_box_img_9 = 2131167713;
		public static final int kk_room_lucky_box_no_img = 2131167714;
		public static final int kk_room_lucky_box_open_img = 2131167715;
		public static final int kk_room_marquee_bg = 2131167716;
		public static final int kk_room_mem_action_bg = 2131167717;
		public static final int kk_room_mem_arrow_normal = 2131167718;
		public static final int kk_room_mem_arrow_pressed = 2131167719;

		/** room's chat button*/
		public static final int kk_room_mem_chat_3_selector = 2131167720;

		/**room's chat button*/
		public static final int kk_room_mem_chat_ic = 2131167721;
		public static final int kk_room_mem_chat_icon2 = 2131167722;
		public static final int kk_room_mem_chat_icon2_pressed = 2131167723;

		/**room's count bg*/
		public static final int kk_room_mem_count_bg4 = 2131167724;

		/**remaining number of players*/
		public static final int kk_room_mem_count_left = 2131167725;

		/**room's gift button*/
		public static final int kk_room_mem_gift_ic = 2131167726;

		/**The chat room menu bar list items background*/
		public static final int kk_room_mem_memu_item_bg = 2131167727;

		/**The chat room menu bar list items background*/
		public static final int kk_room_mem_memu_item_history_bg = 2131167728;

		/**New pop-up background*/
		public static final int kk_room_mem_pop_bg_new = 2131167729;

		/**New pop-up background title*/
		public static final int kk_room_mem_pop_bg_top_new = 2131167730;

		/**player pop-up close the button n*/
		public static final int kk_room_mem_pop_close_n = 2131167731;
		public static final int kk_room_mem_pop_close_selector = 2131167732;

		/**the player pop-up more button background*/
		public static final int kk_room_mem_pop_more_bg = 2131167733;

		/**players pop-up more button background selection*/
		public static final int kk_room_mem_pop_more_bg_selector = 2131167734;
		public static final int kk_room_mem_pop_more_forbid_minutes = 2131167735;

		/**players pop-up more of the icon n*/
		public static final int kk_room_mem_pop_more_icon_n = 2131167736;

		/**players pop-up more of the icon p*/
		public static final int kk_room_mem_pop_more_icon_p = 2131167737;
		public static final int kk_room_mem_pop_more_kick_hour = 2131167738;
		public static final int kk_room_mem_pop_more_kick_minute = 2131167739;
		public static final int kk_room_mem_pop_more_report = 2131167740;

		/**player pop-up more button selection*/
		public static final int kk_room_mem_pop_more_selector = 2131167741;

		/**the player pop-up more - set admin*/
		public static final int kk_room_mem_pop_more_set_admin = 2131167742;
		public static final int kk_room_mem_pop_more_unset_admin = 2131167743;
		public static final int kk_room_menu_change_account = 2131167744;
		public static final int kk_room_menu_game = 2131167745;
		public static final int kk_room_menu_gold_task = 2131167746;
		public static final int kk_room_menu_hider = 2131167747;
		public static final int kk_room_menu_honor = 2131167748;
		public static final int kk_room_menu_min = 2131167749;
		public static final int kk_room_menu_out_hider = 2131167750;

		/**redpacket entrance*/
		public static final int kk_room_menu_redpackage = 2131167751;

		/**The chat room menu bar report*/
		public static final int kk_room_menu_report = 2131167752;
		public static final int kk_room_menu_screen_h = 2131167753;
		public static final int kk_room_menu_screen_record = 2131167754;
		public static final int kk_room_menu_weekstar = 2131167755;
		public static final int kk_room_menu_wish = 2131167756;
		public static final int kk_room_meshow_tab_bar_pressed = 2131167757;

		/**new login pop menu icon*/
		public static final int kk_room_new_login_pop_phone_icon_n = 2131167767;
		public static final int kk_room_new_login_pop_phone_icon_p = 2131167768;

		/**new login pop menu background selection*/
		public static final int kk_room_new_login_pop_phone_select = 2131167769;
		public static final int kk_room_new_login_pop_qq_icon_n = 2131167770;
		public static final int kk_room_new_login_pop_qq_icon_p = 2131167771;

		/**new login pop menu background selection*/
		public static final int kk_room_new_login_pop_qq_select = 2131167772;
		public static final int kk_room_new_login_pop_wechat_icon_n = 2131167773;
		public static final int kk_room_new_login_pop_wechat_icon_p = 2131167774;

		/**new login pop menu background selection*/
		public static final int kk_room_new_login_pop_wechat_select = 2131167775;
		public static final int kk_room_not_play_bg = 2131167778;
		public static final int kk_room_not_play_icon = 2131167780;
		public static final int kk_room_offical_icon = 2131167781;
		public static final int kk_room_onlive_big_bg = 2131167782;
		public static final int kk_room_onlive_big_camera = 2131167783;
		public static final int kk_room_onlive_big_downlive = 2131167784;
		public static final int kk_room_onlive_big_lamp_close = 2131167785;
		public static final int kk_room_onlive_big_lamp_open = 2131167786;
		public static final int kk_room_onlive_big_video_close = 2131167787;
		public static final int kk_room_onlive_big_video_open = 2131167788;

		/**Room guidance*/
		public static final int kk_room_onlive_guide = 2131167790;
		public static final int kk_room_onlive_icon_down = 2131167791;
		public static final int kk_room_onlive_icon_up = 2131167792;
		public static final int kk_room_onlive_small_bg = 2131167793;
		public static final int kk_room_onlive_small_camera = 2131167794;
		public static final int kk_room_onlive_small_downlive = 2131167795;
		public static final int kk_room_onlive_small_lamp_close = 2131167796;
		public static final int kk_room_onlive_small_lamp_open = 2131167797;
		public static final int kk_room_onlive_small_video_close = 2131167798;
		public static final int kk_room_onlive_small_video_open = 2131167799;
		public static final int kk_room_operating_icon = 2131167800;
		public static final int kk_room_owner_icon = 2131167801;

		/**PK center icon bg*/
		public static final int kk_room_pk_center_icon_bg = 2131167802;

		/**PK left line png*/
		public static final int kk_room_pk_left_line_bg = 2131167803;
		public static final int kk_room_pk_punishment_item_n = 2131167804;
		public static final int kk_room_pk_punishment_item_p = 2131167805;
		public static final int kk_room_pk_punishment_item_selector = 2131167806;
		public static final int kk_room_pk_punishment_item_txt_selector = 2131167807;

		/**PK left bg*/
		public static final int kk_room_pk_punishment_left_bg = 2131167808;

		/**PK right bg*/
		public static final int kk_room_pk_punishment_right_bg = 2131167809;
		public static final int kk_room_pk_punishment_select_pg = 2131167810;

		/**PK right line png*/
		public static final int kk_room_pk_right_line_bg = 2131167811;

		/**gift pop close*/
		public static final int kk_room_pop_gift_close = 2131167814;

		/**Chat room gift to choose the background*/
		public static final int kk_room_pop_gift_select_bg = 2131167815;
		public static final int kk_room_pop_gift_selector = 2131167816;
		public static final int kk_room_pop_more_bg_selector = 2131167817;
		public static final int kk_room_pop_more_txt_selector = 2131167818;

		/**Cancel button*/
		public static final int kk_room_pop_screen_cancel_selector = 2131167819;
		public static final int kk_room_pop_screen_capture_cancel_n = 2131167820;
		public static final int kk_room_pop_screen_capture_cancel_p = 2131167821;
		public static final int kk_room_pop_screen_capture_n = 2131167822;
		public static final int kk_room_pop_screen_capture_p = 2131167823;
		public static final int kk_room_pop_screen_capture_selector = 2131167824;
		public static final int kk_room_pop_screen_capture_share_idx_n = 2131167825;
		public static final int kk_room_pop_screen_capture_share_idx_p = 2131167826;
		public static final int kk_room_pop_screen_capture_share_pg = 2131167827;
		public static final int kk_room_pop_screen_record_point = 2131167828;
		public static final int kk_room_pop_screen_record_progress_bg = 2131167829;
		public static final int kk_room_pop_screen_record_start_n = 2131167830;
		public static final int kk_room_pop_screen_record_start_p = 2131167831;
		public static final int kk_room_pop_screen_record_start_selector = 2131167832;
		public static final int kk_room_pop_screen_record_stop_n = 2131167833;
		public static final int kk_room_pop_screen_record_stop_p = 2131167834;
		public static final int kk_room_pop_screen_record_stop_selector = 2131167835;
		public static final int kk_room_pop_screen_record_tip = 2131167836;

		/**Chat room chat button*/
		public static final int kk_room_public_chat = 2131167837;

		/**Chat room chat button*/
		public static final int kk_room_public_chat_bg = 2131167838;
		public static final int kk_room_rank_level_blue_bg = 2131167839;
		public static final int kk_room_rank_level_red_bg = 2131167840;
		public static final int kk_room_rank_list_top = 2131167841;

		/**Rank star icon*/
		public static final int kk_room_rank_star_icon = 2131167842;
		public static final int kk_room_record_1 = 2131167844;
		public static final int kk_room_record_2 = 2131167845;
		public static final int kk_room_record_3 = 2131167846;
		public static final int kk_room_record_4 = 2131167847;
		public static final int kk_room_record_5 = 2131167848;
		public static final int kk_room_record_6 = 2131167849;
		public static final int kk_room_record_7 = 2131167850;
		public static final int kk_room_record_8 = 2131167851;
		public static final int kk_room_record_ing = 2131167852;
		public static final int kk_room_record_prepare_load = 2131167853;
		public static final int kk_room_record_remove = 2131167854;
		public static final int kk_room_record_short = 2131167855;
		public static final int kk_room_red_text_normal = 2131167856;
		public static final int kk_room_red_text_pressed = 2131167857;
		public static final int kk_room_redpacket_bg = 2131167858;

		/**redpacket grab btn*/
		public static final int kk_room_redpacket_btn_n = 2131167859;
		public static final int kk_room_redpacket_btn_p = 2131167860;
		public static final int kk_room_redpacket_btn_selector = 2131167861;
		public static final int kk_room_redpacket_btn_selector_normal = 2131167862;

		/**redpacket close btn*/
		public static final int kk_room_redpacket_close_btn = 2131167863;
		public static final int kk_room_redpacket_close_n = 2131167864;

		/**redpacket close p*/
		public static final int kk_room_redpacket_close_p = 2131167865;
		public static final int kk_room_redpacket_num_bg = 2131167866;
		public static final int kk_room_redpacket_open_10 = 2131167867;
		public static final int kk_room_redpacket_open_2 = 2131167868;
		public static final int kk_room_redpacket_open_3 = 2131167869;
		public static final int kk_room_redpacket_open_4 = 2131167870;
		public static final int kk_room_redpacket_open_5 = 2131167871;
		public static final int kk_room_redpacket_open_6 = 2131167872;
		public static final int kk_room_redpacket_open_7 = 2131167873;
		public static final int kk_room_redpacket_open_8 = 2131167874;
		public static final int kk_room_redpacket_open_9 = 2131167875;

		/**redpacket open*/
		public static final int kk_room_redpacket_opening = 2131167876;

		/**result window bg*/
		public static final int kk_room_redpacket_result_bg = 2131167877;
		public static final int kk_room_redpacket_result_close_btn_n = 2131167878;
		public static final int kk_room_redpacket_result_close_btn_p = 2131167879;
		public static final int kk_room_redpacket_result_close_btn_selector = 2131167880;
		public static final int kk_room_redpacket_result_more = 2131167881;

		/**room select color*/
		public static final int kk_room_selector_color = 2131167886;

		/**send redpacket window bg*/
		public static final int kk_room_send_redpacket_bg = 2131167888;

		/**send redpakcet button bg*/
		public static final int kk_room_send_redpacket_btn_bg = 2131167889;

		/**redpacket coins*/
		public static final int kk_room_send_redpacket_coins = 2131167890;

		/**redpacket coins text color*/
		public static final int kk_room_send_redpacket_coins_text = 2131167891;

		/**room redpacket select sendto list exit*/
		public static final int kk_room_send_redpacket_exit_selector = 2131167892;

		/**send redpacket title*/
		public static final int kk_room_send_redpacket_title = 2131167893;

		/**room select sendto list bg color*/
		public static final int kk_room_send_to_list_selector = 2131167894;
		public static final int kk_room_stealth_head = 2131167898;

		/**user stealth status*/
		public static final int kk_room_stealth_icon = 2131167899;
		public static final int kk_room_stealth_v_icon = 2131167900;

		/**anchor shine num bg*/
		public static final int kk_room_sunshine_num_bg = 2131167903;

		/**shine progress*/
		public static final int kk_room_sunshine_progress_shape = 2131167904;
		public static final int kk_room_tab_bar_bg = 2131167905;
		public static final int kk_room_tab_bg = 2131167906;

		/**live room start live bg*/
		public static final int kk_room_tab_start_bg = 2131167910;
		public static final int kk_room_topline_noble_btn_selector = 2131167912;
		public static final int kk_room_training_icon = 2131167913;

		/**refresh list loading animation*/
		public static final int kk_room_update_anim = 2131167915;

		/**down arrows refresh list*/
		public static final int kk_room_update_arrow_down = 2131167916;
		public static final int kk_room_update_right_anim = 2131167918;
		public static final int kk_rounded_16_ffffff_bg = 2131167920;
		public static final int kk_rounded_ff6738 = 2131167921;
	}

}
