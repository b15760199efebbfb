package com.galmeto.meshow.push;

public final class R {
	public static final class id {

		public static final int accept = 2131230727;
		public static final int zxing_viewfinder_view = 2131235250;
 
		public static final int auction_layout = 2131230867;
		public static final int auction_order_layout = 2131230868;
		public static final int audio_mode = 2131230886;
		public static final int avatar = 2131230895;
		public static final int battle_situation_tv = 2131230935;
		public static final int beauty_btn = 2131230936;
		public static final int beauty_face_layout = 2131230937;
		public static final int beauty_filter_nav_text = 2131230938;
		public static final int beauty_nav_text = 2131230940;
		public static final int beauty_pk_layout = 2131230942;
		public static final int bottom_layout = 2131230991;

		public static final int btn_apply = 2131231018;

		public static final int btn_auction_order = 2131231020;

		public static final int btn_audience = 2131231021;
		public static final int btn_beautify_face = 2131231024;
		public static final int btn_camera_switch = 2131231026;
		public static final int btn_cancel = 2131231027;
		public static final int btn_exit = 2131231044;
		public static final int btn_exit_in_clear = 2131231045;
		public static final int btn_flash_switch = 2131231047;
		public static final int btn_flip_switch = 2131231048;
        public static final int btn_game_pop = 2131231051;
		public static final int btn_mic = 2131231057;
		public static final int btn_mic_layout = 2131231058;

		public static final int btn_mic_switch = 2131231059;
		public static final int btn_more = 2131231060;
		public static final int btn_pk = 2131231069;
        public static final int btn_private_chat = 2131231070;
        public static final int btn_public_chat = 2131231071;
        public static final int btn_red_pkg = 2131231072;
        public static final int btn_screen_record = 2131231075;

		public static final int btn_start_auction = 2131231083;
		public static final int build_order_btn = 2131231091;
		public static final int build_order_campture = 2131231092;
		public static final int build_order_recampture_btn = 2131231093;


		public static final int camera_switch_btn = 2131231112;
		public static final int camera_switch_layout = 2131231113;
		public static final int can_clear = 2131231114;

        public static final int cancel_pk_match_btn = 2131231123;
        public static final int card_layout = 2131231137;
        public static final int cdn_change_pop_cancel_btn = 2131231149;
        public static final int cdn_change_pop_choice_list = 2131231150;
        public static final int cdn_name_tv = 2131231155;
		public static final int change_live_mode_btn = 2131231168;
		public static final int chat_num = 2131231199;
		public static final int choice_family = 2131231211;
		public static final int choice_free = 2131231212;
		public static final int content = 2131231295;
		public static final int content_pic = 2131231305;
		public static final int count_down_layout = 2131231341;
		public static final int dance_match_bg = 2131231376;
		public static final int dance_pk_btn = 2131231377;
		public static final int dance_pk_container = 2131231378;
		public static final int dance_pk_nick_name = 2131231379;
		public static final int dance_pk_punish_info = 2131231380;
		public static final int dance_pk_surface_layout = 2131231381;
		public static final int dance_practice_btn = 2131231382;
		public static final int dance_video_layout = 2131231422;
		public static final int et_money = 2131231568;
		public static final int et_product_name = 2131231569;
		public static final int family_btn = 2131231593;
		public static final int fans_count = 2131231633;
		public static final int flash_switch_layout = 2131231661;
		public static final int flip_and_flash_switch_layout = 2131231662;
		public static final int flip_switch_layout = 2131231663;
		public static final int free_btn = 2131231693;
		public static final int game_bar = 2131231704;
		public static final int game_dan_img = 2131231707;
		public static final int game_dan_tv = 2131231709;
		public static final int game_icon = 2131231713;
		public static final int game_layout = 2131231714;
		public static final int game_name = 2131231715;
		public static final int game_select = 2131231719;
		public static final int gift_layout = 2131231808;
		public static final int gift_list = 2131231809;
		public static final int gift_name = 2131231811;
		public static final int gift_xiubi_value = 2131231844;
		public static final int hand_card_layout = 2131231916;
		public static final int happy_pk_btn = 2131231917;
		public static final int happy_pk_matching_btn = 2131231920;
		public static final int head = 2131231933;
		public static final int head_img = 2131231943;
		public static final int info = 2131232043;
		public static final int integral_tv = 2131232055;
		public static final int item_line = 2131232093;
		public static final int keyboard_layout = 2131232147;
		public static final int kk_apply_camera_backbackgound = 2131232159;
		public static final int kk_apply_camera_exit_iamge = 2131232161;
		public static final int kk_apply_camera_flash_iamge = 2131232162;
		public static final int kk_apply_camera_front_backgound = 2131232163;
		public static final int kk_apply_camera_surfaceview = 2131232166;
		public static final int kk_apply_camera_switch_iamge = 2131232167;
		public static final int kk_apply_camera_take_iamge = 2131232168;
		public static final int kk_apply_camera_tips = 2131232169;
		public static final int kk_apply_choosepic_image = 2131232170;
		public static final int kk_apply_choosepic_linear = 2131232172;
		public static final int kk_apply_choosepic_reset_btn = 2131232173;
		public static final int kk_apply_choosepic_tv = 2131232174;
		public static final int kk_apply_family_list_item_tv = 2131232180;
		public static final int kk_apply_family_lv = 2131232181;
		public static final int kk_apply_family_tv = 2131232186;
		public static final int kk_apply_live_img_sample = 2131232187;
		public static final int kk_apply_live_layout = 2131232188;
		public static final int kk_apply_live_sc = 2131232189;
		public static final int kk_apply_pic_show_back = 2131232198;
		public static final int kk_apply_pic_show_front = 2131232199;
		public static final int kk_apply_pic_show_iamge = 2131232200;
		public static final int kk_apply_pic_show_reset_tv = 2131232201;
		public static final int kk_apply_pic_show_use_tv = 2131232202;
		public static final int kk_pre_apply_famliy_btn = 2131232402;
		public static final int kk_pre_apply_personal_btn = 2131232403;
		public static final int kk_title_text = 2131232512;
		public static final int left_bt = 2131232649;
		public static final int left_win = 2131232682;
		public static final int license_check = 2131232695;
		public static final int license_text = 2131232696;
		public static final int live_buy_divider = 2131232753;
		public static final int live_buy_mode = 2131232754;
		public static final int live_mode_group = 2131232758;
		public static final int loading_info = 2131232818;
		public static final int loading_to_program = 2131232829;
		public static final int main_tip_1 = 2131233031;
		public static final int main_tip_2 = 2131233032;
		public static final int main_tip_3 = 2131233033;
		public static final int match_bg = 2131233041;

		public static final int match_title = 2131233044;
		public static final int matching_anim = 2131233045;
		public static final int matching_tip = 2131233046;
		public static final int meshow_change_h_v_btn = 2131233120;
		public static final int meshow_preview_audio_mode_bg = 2131233121;
		public static final int meshow_preview_change_cdn_btn = 2131233122;
		public static final int meshow_preview_close_btn = 2131233123;
		public static final int meshow_preview_share_view = 2131233125;
		public static final int met_postage = 2131233134;

		// Ids declared in the other parts of this class
		static {
			meshow_preview_start_live_btn = 2131233126;
			meshow_push_room_beauty_layout = 2131233130;
			meshow_push_room_filter_layout = 2131233131;
			met_price_markup = 2131233135;
			met_start_price = 2131233136;
			mic_list = 2131233152;
			mic_mute_icon = 2131233154;
			mic_num = 2131233155;
			mic_num_bg = 2131233156;
			mic_num_ly = 2131233157;
			mic_switch_layout = 2131233162;
			mic_swtich_btn = 2131233163;
			mic_up_down_btn = 2131233165;
			mic_video_layout = 2131233166;
			name = 2131233262;
			name_text = 2131233282;
			no_game = 2131233371;
			no_gift_layout = 2131233374;
			no_mic_list_rl = 2131233378;
			no_mic_list_text = 2131233379;
			no_select = 2131233383;
			not_enough_money = 2131233415;
			one_line = 2131233502;
			online_img = 2131233507;
			online_info = 2131233508;
			over_money = 2131233569;
			paster_new = 2131233590;
			pk_rank_ll = 2131233755;
			pk_video_layout = 2131233775;
			public_chat_layout = 2131233938;
			public_wish_layout = 2131233940;
			push_beauty_layout = 2131233949;
			push_paster_layout = 2131233964;
			radio_group = 2131233994;
			real_name = 2131234043;
			real_name_del = 2131234044;
			red_pkg_layout = 2131234076;
			refuse = 2131234103;
			right_bt = 2131234208;
			right_bt_text = 2131234209;
			right_win = 2131234251;
			room_root = 2131234328;
			score = 2131234389;
			season_explain = 2131234441;
			season_name = 2131234442;
			send_from = 2131234470;
			send_num = 2131234476;
			share_layout = 2131234524;
			share_qq_friend_icon = 2131234526;
			share_qq_friend_layout = 2131234527;
			share_qq_zone_icon = 2131234528;
			share_qq_zone_layout = 2131234529;
			share_wechat_circle_icon = 2131234535;
			share_wechat_circle_layout = 2131234536;
			share_wechat_friend_icon = 2131234537;
			share_wechat_friend_layout = 2131234538;
			share_weibo_icon = 2131234540;
			share_weibo_layout = 2131234541;
			start_live_anim_view = 2131234627;
			status_img = 2131234643;
			time_label = 2131234769;
			tip1 = 2131234778;
			tip2 = 2131234779;
			tip3 = 2131234780;
			tip_family = 2131234781;
			tips = 2131234782;
			title_bar = 2131234793;
			toast_will_jump_to_other = 2131234826;
			toast_will_jump_to_other_layout = 2131234827;
			top_layout = 2131234843;
			tv_flash_switch = 2131234921;
			tv_flip_switch = 2131234922;
			tv_mic_switch = 2131234934;
			tv_unit = 2131234976;
			two_line = 2131234988;
			txt_card = 2131234993;
			txt_card_del = 2131234994;
			txt_familyid = 2131234996;
			txt_operateid = 2131235001;
			user_info_layout = 2131235050;
			video_mode = 2131235112;
			vip_img = 2131235140;
			vip_money = 2131235141;
			vip_time = 2131235142;
			vs_me = 2131235154;
			vs_who = 2131235156;
			weekstar_layout = 2131235175;
		}
	}

	public static final class drawable {


		public static final int bg_main_anchor_toast = 2131165268;
		public static final int btn_quickchat_1_selector = 2131165269;
		public static final int btn_quickchat_2_selector = 2131165270;

		public static final int btndelete_selector = 2131165271;
		public static final int btnradio_selector = 2131165272;
		public static final int cdn_choices_layout_bg = 2131165273;
		public static final int chartlet_loading_anim_bg = 2131165274;
		public static final int chartlet_loading_layout_bg = 2131165275;
		public static final int circle_progress_bg = 2131165276;

		public static final int default_apply_identification = 2131165277;
		public static final int drawable_333333 = 2131165278;
		public static final int drawable_999999 = 2131165279;
		public static final int drawable_ffffff = 2131165280;
		public static final int gold_task_sign_rule_bg = 2131165281;
		public static final int hzdl_cancel_n = 2131165282;
		public static final int hzdl_cancel_p = 2131165283;

		public static final int kk_1v1_bg = 2131165299;
		public static final int kk_1v1_black_start_n = 2131165300;
		public static final int kk_1v1_black_start_p = 2131165301;
		public static final int kk_1v1_camera_setting_pop_bg = 2131165302;

		public static final int kk_1v1_online_shape = 2131165327;
		public static final int kk_1v1_take_ticket_bg = 2131165328;

		public static final int kk_1v1_userinfo_bg = 2131165332;
		public static final int kk_29c577_circle_bg = 2131165336;
		public static final int kk_2edb85_circle_bg = 2131165337;
		public static final int kk_7f000000_4_bg = 2131165338;
		public static final int kk_99801C = 2131165339;
		public static final int kk_999999_button_seletor = 2131165340;
		public static final int kk_action_btn = 2131165348;
		public static final int kk_action_btn_n = 2131165349;
		public static final int kk_action_btn_p = 2131165350;
		public static final int kk_activity_gold_icon_disable = 2131165353;
		public static final int kk_add_btn = 2131165356;
		public static final int kk_add_btn_normal = 2131165357;
		public static final int kk_add_btn_pressed = 2131165358;
		public static final int kk_ali_icon = 2131165361;
		public static final int kk_answer_banner_spot = 2131165368;
		public static final int kk_answer_banner_spot_cur = 2131165369;

		public static final int kk_answer_blue_selector = 2131165370;
		public static final int kk_answer_cancel_btn = 2131165371;
		public static final int kk_answer_copy_btn = 2131165372;
		public static final int kk_answer_correct = 2131165373;
		public static final int kk_answer_end = 2131165374;
		public static final int kk_answer_error = 2131165376;
		public static final int kk_answer_failed = 2131165377;
		public static final int kk_answer_into = 2131165378;
		public static final int kk_answer_invite_selector = 2131165379;
		public static final int kk_answer_invite_share_bg = 2131165380;
		public static final int kk_answer_late = 2131165381;
		public static final int kk_answer_line = 2131165382;
		public static final int kk_answer_no_resurgence = 2131165383;
		public static final int kk_answer_preview_bg = 2131165384;
		public static final int kk_answer_rank_1 = 2131165385;
		public static final int kk_answer_rank_2 = 2131165386;
		public static final int kk_answer_rank_3 = 2131165387;
		public static final int kk_answer_rank_divider = 2131165388;
		public static final int kk_answer_red_select = 2131165389;
		public static final int kk_answer_resurgence = 2131165390;
		public static final int kk_answer_resurgence_bg = 2131165391;
		public static final int kk_answer_resurgence_count = 2131165392;
		public static final int kk_answer_selector = 2131165393;
		public static final int kk_answer_share_bg = 2131165394;
		public static final int kk_answer_success = 2131165395;
		public static final int kk_answer_tab_cursor_bg = 2131165396;
		public static final int kk_answer_title_resurgence = 2131165397;
		public static final int kk_answer_white_selector = 2131165398;
		public static final int kk_applive_addpic = 2131165399;
		public static final int kk_apply_appling = 2131165400;
		public static final int kk_apply_camera_dashed_shape = 2131165401;
		public static final int kk_apply_camera_flash_n;
		public static final int kk_apply_camera_flash_p;
		public static final int kk_apply_camera_flash_selector = 2131165404;
		public static final int kk_apply_camera_switch_n = 2131165405;
		public static final int kk_apply_camera_switch_p = 2131165406;
		public static final int kk_apply_camera_switch_selector = 2131165407;
		public static final int kk_apply_camera_take_n = 2131165408;
		public static final int kk_apply_camera_take_p = 2131165409;
		public static final int kk_apply_camera_take_selector = 2131165410;
		public static final int kk_apply_carmea_back = 2131165411;
		public static final int kk_apply_carmea_back_backg = 2131165412;
		public static final int kk_apply_carmea_back_guohui = 2131165413;
		public static final int kk_apply_carmea_backg = 2131165414;
		public static final int kk_apply_carmea_backgound_front = 2131165415;
		public static final int kk_apply_carmea_front_ren = 2131165416;
		public static final int kk_apply_carmea_line_shape = 2131165417;
		public static final int kk_apply_family_actor;
		public static final int kk_apply_live_family_listview_divider = 2131165419;
		public static final int kk_apply_live_pic_back;
		public static final int kk_apply_live_pic_front;
		public static final int kk_apply_live_reset = 2131165422;
		public static final int kk_apply_pass_icon;
		public static final int kk_apply_pass_or = 2131165426;
		public static final int kk_apply_pic_frame = 2131165427;

		public static final int kk_applylive_checkbox_selector = 2131165429;
		public static final int kk_applylive_radiobox_selector = 2131165430;
		public static final int kk_arrow_down_center = 2131165433;
		public static final int kk_arrow_left_center = 2131165434;
		public static final int kk_arrow_left_n = 2131165435;
		public static final int kk_arrow_left_p = 2131165436;
		public static final int kk_ask_apply = 2131165439;
		/**
		 * attention none prompt
		 */
		public static final int kk_attention_none_prompt = 2131165443;
		/**
		 * attention none prompt for lucky
		 */
		public static final int kk_attention_none_prompt_lucky = 2131165444;
		/**
		 * attention plus
		 */
		public static final int kk_attention_plus = 2131165445;

		public static final int kk_base_im_button_normal = 2131165453;
		public static final int kk_base_im_button_pressed = 2131165454;
		public static final int kk_base_im_camera = 2131165455;
		public static final int kk_base_im_camera_normal = 2131165456;
		public static final int kk_base_im_camera_selected = 2131165457;
		public static final int kk_base_im_default_image = 2131165458;
		public static final int kk_base_im_detail_time_bg = 2131165459;
		public static final int kk_base_im_gift = 2131165460;
		public static final int kk_base_im_gift_bg = 2131165461;
		public static final int kk_base_im_gift_dot = 2131165462;
		public static final int kk_base_im_gift_item_bg = 2131165463;
		public static final int kk_base_im_gift_normal = 2131165464;
		public static final int kk_base_im_gift_sel_bg = 2131165465;
		public static final int kk_base_im_gift_selected = 2131165466;
		public static final int kk_base_im_menu_bg = 2131165467;
		public static final int kk_base_im_msg_sending = 2131165468;
		public static final int kk_base_im_msg_unread_bg = 2131165469;
		public static final int kk_base_im_pic = 2131165470;
		public static final int kk_base_im_pic_normal = 2131165471;
		public static final int kk_base_im_pic_selected = 2131165472;
		public static final int kk_base_im_receive_bg = 2131165473;
		public static final int kk_base_im_receive_bg1 = 2131165474;
		public static final int kk_base_im_receive_mask = 2131165475;
		public static final int kk_base_im_send = 2131165476;
		public static final int kk_base_im_send_bg = 2131165477;
		public static final int kk_base_im_send_bg1 = 2131165478;
		public static final int kk_base_im_send_bg2 = 2131165479;
		public static final int kk_base_im_send_disable = 2131165480;
		public static final int kk_base_im_send_fail = 2131165481;

		public static final int kk_base_im_send_mask = 2131165482;
		public static final int kk_base_im_send_normal = 2131165483;
		public static final int kk_base_im_sending_progress = 2131165484;

		public static final int kk_base_im_table_line = 2131165485;
		public static final int kk_become_nobility = 2131165488;
		public static final int kk_beinvited_vip_dialog_bg = 2131165489;

		public static final int kk_beinvited_vip_dialog_gray_bg = 2131165490;
		public static final int kk_bg_000674_80_to_0e41b1_0 = 2131165492;
		public static final int kk_bg_8a38b1_70_to_8c3886_0 = 2131165493;
		public static final int kk_bg_activity_top_half_circle_frame_nomal = 2131165494;
		public static final int kk_bg_activity_top_half_circle_solid_disable = 2131165495;
		public static final int kk_bg_alpha_0_50_0 = 2131165496;
		public static final int kk_bg_answer_correct_shape = 2131165497;
		public static final int kk_bg_answer_end_shape = 2131165498;
		public static final int kk_bg_answer_error_shape = 2131165499;
		public static final int kk_bg_answer_preview_shape = 2131165500;
		public static final int kk_bg_answer_result_shape = 2131165501;
		public static final int kk_bg_answer_resurgence_shape = 2131165502;
		public static final int kk_bg_answer_title_shape = 2131165503;
		public static final int kk_bg_answer_visitor_shape = 2131165504;
		public static final int kk_bg_bottom_half_circle_solid_disable = 2131165505;
		public static final int kk_bg_bottom_half_circle_solid_nomal = 2131165506;
		public static final int kk_bg_circle_6c86fe = 2131165507;
		public static final int kk_bg_circle_bg = 2131165508;

	}

}
