package com.galmeto.meshow.push;

public final class R {
	public static final class anim {
		public static final int bang_center_progress_dialog=0x7f01000a;
		public static final int kk_activity_close_enter=0x7f01000b;
		public static final int kk_activity_close_exit=0x7f01000c;
		public static final int kk_activity_down_to_up=0x7f01000d;
		public static final int kk_activity_in_no_anim=0x7f01000e;
		public static final int kk_activity_open_enter=0x7f01000f;
		public static final int kk_activity_open_exit=0x7f010010;
		public static final int kk_activity_up_to_down=0x7f010011;
		public static final int kk_answer_down_in=0x7f010012;
		public static final int kk_answer_up_out=0x7f010013;

		public static final int kk_chat_room_out = 0x7f010016;
		public static final int kk_chat_room_roominfo_down = 0x7f010017;
		public static final int kk_chat_room_roominfo_up = 0x7f010018;
		public static final int kk_cloudstar_in=0x7f010019;
		public static final int kk_cloudstar_out=0x7f01001a;
		public static final int kk_cloudstar_text=0x7f01001b;
		public static final int kk_down_guide_down_out=0x7f01001d;
		public static final int kk_down_guide_up_in=0x7f01001e;

		public static final int kk_exit_in_from_left = 0x7f01001f;
		public static final int kk_exit_out_to_right = 0x7f010020;
		public static final int kk_fade_in = 0x7f010021;
		public static final int kk_fade_out = 0x7f010022;
		public static final int kk_leftdown_guide_down_out=0x7f010028;
		public static final int kk_leftdown_guide_up_in=0x7f010029;
		public static final int kk_main_in=0x7f01002a;
		public static final int kk_open_in_from_right = 0x7f01002c;
		public static final int kk_open_out_to_left = 0x7f01002d;
		public static final int kk_out_to_right = 0x7f01002e;
		public static final int kk_photoview_close_enter=0x7f01002f;
		public static final int kk_photoview_close_exit=0x7f010030;
		public static final int kk_plugin_chartlet_loading_anim=0x7f010033;
		public static final int kk_plugin_start_live_anim=0x7f010034;
		public static final int kk_pop_in_righttoleft = 0x7f010035;
		public static final int kk_pop_out_lefttoright = 0x7f010036;
		public static final int kk_rank_pop_push_top_in=0x7f010037;
		public static final int kk_rank_pop_push_top_out=0x7f010038;


		public static final int kk_right_menu_pop_hide = 0x7f01003a;
		public static final int kk_right_menu_pop_show = 0x7f01003b;
		public static final int kk_room_chat_bar_down_out = 0x7f01003d;
		public static final int kk_room_chat_bar_up_in = 0x7f01003e;
		public static final int kk_room_pop_color_anim_in=0x7f010042;
		public static final int kk_room_pop_color_anim_out=0x7f010043;
		public static final int kk_room_pop_hori_anim_in = 0x7f010044;
		public static final int kk_room_pop_login_anim_in = 0x7f010045;
		public static final int kk_room_pop_login_anim_out = 0x7f010046;
		public static final int kk_room_pop_share_anim_in = 0x7f010047;
		public static final int kk_room_pop_share_anim_out = 0x7f010048;
		public static final int kk_room_pop_share_hori_anim_out = 0x7f010049;
		public static final int kk_room_share_fade_in=0x7f01004a;
		public static final int kk_room_share_grid_fade = 0x7f01004b;
		public static final int kk_scale_back = 0x7f010051;
		public static final int kk_scale_font = 0x7f010052;
		public static final int kk_start_video_menu_in=0x7f010053;
		public static final int kk_start_video_menu_out=0x7f010054;
		public static final int kk_stay_here = 0x7f010055;
		public static final int kk_top_guide_down_in=0x7f010056;
		public static final int kk_top_guide_up_out=0x7f010057;
		public static final int rotate_down=0x7f010085;
		public static final int rotate_up=0x7f010086;
	}
	public static final class array {
		public static final int alipay_pay_money_list = 0x7f020000;

		public static final int alipay_pay_money_list_int = 0x7f020001;

		public static final int card_money_list=0x7f020005;
		public static final int chinaunicom_pay_money_list=0x7f020006;
		public static final int chinaunicom_pay_money_list_int=0x7f020007;
		public static final int emoNew=0x7f02000a;
		public static final int emoOriginal=0x7f02000b;
		public static final int kk_familyrank_list_string = 0x7f02001c;
		public static final int kk_im_sensitive_word=0x7f02001d;
		public static final int kk_meshow_send_gift_count_arr=0x7f02001e;
		public static final int kk_nativegame_clawdoll_name = 0x7f02001f;
		public static final int kk_rank_list_string=0x7f020020;
		public static final int kk_room_filter_category=0x7f020021;
		public static final int pay_money_mobile_list = 0x7f020030;
		public static final int pay_money_telecom_list = 0x7f020031;
		public static final int pay_money_type = 0x7f020032;
		public static final int pay_money_unicon = 0x7f020033;
		public static final int pay_money_unicon_list = 0x7f020034;
		public static final int pay_money_unionpay_list = 0x7f020035;
		public static final int pref_entries_pixel_format=0x7f02003d;
		public static final int pref_entries_player=0x7f02003e;
		public static final int pref_entry_summaries_pixel_format=0x7f02003f;
		public static final int pref_entry_summaries_player=0x7f020040;
		public static final int pref_entry_values_pixel_format=0x7f020041;
		public static final int pref_entry_values_player=0x7f020042;
	}
	public static final class attr {
		public static final int above_wave_color = 0x7f030001;
		public static final int background_color = 0x7f03005a;
		public static final int bg_alpha = 0x7f03005c;
		public static final int bg_img_suffix = 0x7f03005d;
		public static final int blow_wave_color = 0x7f03005e;
		public static final int border_color = 0x7f03005f;
		public static final int border_init_color = 0x7f030060;
		public static final int border_last_color = 0x7f030061;
		public static final int border_wide = 0x7f030062;
		public static final int border_width = 0x7f030063;
		public static final int clip_background = 0x7f030072;
		public static final int count = 0x7f030089;
		public static final int draw_bg = 0x7f030093;
		public static final int height = 0x7f03009f;
		public static final int hint = 0x7f0300a1;
		public static final int innnerColor = 0x7f0300ab;
		public static final int layoutManager = 0x7f0300b0;
		public static final int layout_height = 0x7f0300b1;
		public static final int loadMoreEnabled = 0x7f0300bd;
		public static final int loadMoreFooterLayout = 0x7f0300be;
		public static final int margin = 0x7f0300ca;
		public static final int max = 0x7f0300cb;
		public static final int maxLength = 0x7f0300cd;
		public static final int normal_icon = 0x7f0300d3;
		public static final int outerColor = 0x7f0300d5;
		public static final int percent = 0x7f0300de;
		public static final int progress = 0x7f0300e3;
		public static final int pstIndicatorPaddingLeftRight = 0x7f0300e6;
		public static final int pstsDividerColor = 0x7f0300e7;
		public static final int pstsDividerPadding = 0x7f0300e8;

		public static final int pstsIndicatorColor = 0x7f0300e9;
		public static final int pstsIndicatorHeight = 0x7f0300ea;
		public static final int pstsIndicatorWidth = 0x7f0300eb;
		public static final int pstsScrollOffset = 0x7f0300ec;
		public static final int pstsShouldExpand = 0x7f0300ed;
		public static final int pstsTabBackground = 0x7f0300ee;
		public static final int pstsTabPaddingLeftRight = 0x7f0300ef;
		public static final int pstsTabTextColor = 0x7f0300f0;
		public static final int pstsTabTextSize = 0x7f0300f1;
		public static final int pstsTextAllCaps = 0x7f0300f2;
		public static final int pstsUnderlineColor = 0x7f0300f3;
		public static final int pstsUnderlineHeight = 0x7f0300f4;
		public static final int radius = 0x7f0300f8;
		public static final int refreshEnabled = 0x7f0300fd;
		public static final int refreshFinalMoveOffset = 0x7f0300fe;
		public static final int refreshHeaderLayout = 0x7f0300ff;
		public static final int reverseLayout = 0x7f030100;

		public static final int riv_border_color = 0x7f030101;
		public static final int riv_border_width = 0x7f030102;
		public static final int riv_corner_radius = 0x7f030103;
		public static final int riv_corner_radius_bottom_left = 0x7f030104;
		public static final int riv_corner_radius_bottom_right = 0x7f030105;
		public static final int riv_corner_radius_top_left = 0x7f030106;
		public static final int riv_corner_radius_top_right = 0x7f030107;
		public static final int riv_mutate_background = 0x7f030108;
		public static final int riv_oval = 0x7f030109;
		public static final int riv_tile_mode = 0x7f03010a;
		public static final int riv_tile_mode_x = 0x7f03010b;
		public static final int riv_tile_mode_y = 0x7f03010c;
		public static final int roundBackgroundColor = 0x7f03010d;
		public static final int roundColor = 0x7f03010e;
		public static final int roundHeight = 0x7f03010f;
		public static final int roundLeftBottom = 0x7f030110;
		public static final int roundLeftTop = 0x7f030111;
		public static final int roundProgressColor = 0x7f030112;
		public static final int roundProgressWidth = 0x7f030113;
		public static final int roundRightBottom = 0x7f030114;
		public static final int roundRightTop = 0x7f030115;
		public static final int roundWidth = 0x7f030116;
		
		public static final int round_as_circle = 0x7f030117;
		public static final int round_corner = 0x7f030118;
		public static final int round_corner_bottom_left = 0x7f030119;
		public static final int round_corner_bottom_right = 0x7f03011a;

		public static final int round_corner_top_left = 0x7f03011b;
		public static final int round_corner_top_right = 0x7f03011c;
		public static final int selected_icon = 0x7f030124;
		public static final int shadowRadius = 0x7f030125;
		public static final int showAni = 0x7f030126;
		public static final int spanCount = 0x7f03012c;
		public static final int stackFromEnd = 0x7f030134;

		public static final int state_playing = 0x7f030136;
		public static final int state_stoped = 0x7f030137;
		public static final int state_volume = 0x7f030138;
		public static final int strokeWidth = 0x7f030139;
		public static final int stroke_color = 0x7f03013a;
		public static final int stroke_width = 0x7f03013b;
		public static final int style = 0x7f03013c;
		public static final int text = 0x7f030148;



		public static final int textColor = 0x7f030151;
		public static final int textIsDisplayable = 0x7f030154;
		public static final int textSize = 0x7f030155;
		public static final int text_color = 0x7f030156;
		public static final int text_hint_color = 0x7f030157;
		public static final int text_size = 0x7f030158;

		public static final int tipText = 0x7f030161;
		public static final int tipTextColor = 0x7f030162;
		public static final int tipTextSize = 0x7f030163;
		public static final int waveViewStyle = 0x7f030177;
		public static final int wave_height = 0x7f030178;
		public static final int wave_hz = 0x7f030179;
		public static final int wave_length = 0x7f03017a;
		public static final int width = 0x7f03017b;

		public static final int zxing_framing_rect_height=0x7f030187;
		public static final int zxing_framing_rect_width=0x7f030188;
		public static final int zxing_possible_result_points=0x7f030189;
		public static final int zxing_preview_scaling_strategy=0x7f03018a;
		public static final int zxing_result_view=0x7f03018b;
		public static final int zxing_scanner_layout=0x7f03018c;
		public static final int zxing_use_texture_view=0x7f03018d;
		public static final int zxing_viewfinder_laser=0x7f03018e;
		public static final int zxing_viewfinder_mask=0x7f03018f;

	}
	public static final class color {
		public static final int kk_333333;
		public static final int kk_999999;

		public static final int kk_black_100;
		public static final int kk_black_70;
		public static final int kk_black_75;
		public static final int kk_black_85;



		public static final int kk_ffffff;
		public static final int kk_room_text_gray;
		public static final int kk_style_color;
		public static final int kk_text_white;
		public static final int transparent;
		public static final int kk_background_white;
		public static final int kk_f8f8f8;
		public static final int kk_fafafa = 0x7f050192;
		public static final int kk_family_deputy = 0x7f050193;
		public static final int kk_family_honor_title = 0x7f050194;
		public static final int kk_family_honor_titlebg = 0x7f050195;

		public static final int kk_family_honor_titlebgbg = 0x7f050196;
		public static final int kk_family_orange = 0x7f050197;
		public static final int kk_family_rank_honor_grey = 0x7f050198;
		public static final int kk_family_room_enter_no_pass = 0x7f050199;

		public static final int kk_family_room_password_bg = 0x7f05019a;
		public static final int kk_family_room_password_line = 0x7f05019b;
		public static final int kk_fans_rak_pink = 0x7f05019c;
		public static final int kk_fans_red = 0x7f05019d;
		public static final int kk_fbd642 = 0x7f05019e;
		public static final int kk_fc1616 = 0x7f05019f;
		public static final int kk_fc2b2b = 0x7f0501a0;
		public static final int kk_fcdcdc = 0x7f0501a1;
		public static final int kk_fcf6e0 = 0x7f0501a2;
		public static final int kk_fd5b43 = 0x7f0501a4;
		public static final int kk_fdbe16 = 0x7f0501a5;

		public static final int kk_fe3824;
		public static final int kk_fe8a00 = 0x7f0501a7;
		public static final int kk_feab14 = 0x7f0501a8;
		public static final int kk_fed741 = 0x7f0501a9;

		public static final int kk_fefefe = 0x7f0501aa;
		public static final int kk_ff0000 = 0x7f0501ab;
		public static final int kk_ff0084 = 0x7f0501ac;
		public static final int kk_ff0303 = 0x7f0501ad;

		public static final int kk_ff1a85 = 0x7f0501ae;
		public static final int kk_ff2424 = 0x7f0501af;
		public static final int kk_ff2f2f = 0x7f0501b0;
		public static final int kk_ff3232 = 0x7f0501b1;

		public static final int kk_ff416e = 0x7f0501b3;
		public static final int kk_ff4612 = 0x7f0501b4;
		public static final int kk_ff4a30 = 0x7f0501b5;
		public static final int kk_ff4b57 = 0x7f0501b6;

		public static final int kk_ff4e4e = 0x7f0501b7;
		public static final int kk_ff4f81 = 0x7f0501b8;
		public static final int kk_ff5317 = 0x7f0501b9;
		public static final int kk_ff578d = 0x7f0501ba;

		public static final int kk_ff5f85 = 0x7f0501bb;
		public static final int kk_ff6000 = 0x7f0501bc;
		public static final int kk_ff6262 = 0x7f0501bd;
		public static final int kk_ff6738_text_select = 0x7f0501be;

		public static final int kk_ff6c37 = 0x7f0501bf;
		public static final int kk_ff7900 = 0x7f0501c0;
		public static final int kk_ff817c = 0x7f0501c1;
		public static final int kk_ff8400 = 0x7f0501c2;

		public static final int kk_ff8400_25 = 0x7f0501c3;
		public static final int kk_ff861a = 0x7f0501c4;
		public static final int kk_ff9600 = 0x7f0501c5;
		public static final int kk_ff9a00 = 0x7f0501c6;

		public static final int kk_ff9b19 = 0x7f0501c7;
		public static final int kk_ff9b19_15 = 0x7f0501c8;
		public static final int kk_ff9b19_90 = 0x7f0501c9;
		public static final int kk_ffab50 = 0x7f0501ca;

		public static final int kk_ffabd05 = 0x7f0501cb;
		public static final int kk_ffb24e = 0x7f0501cd;
		public static final int kk_ffb300 = 0x7f0501ce;
		public static final int kk_ffb40d = 0x7f0501cf;

		public static final int kk_ffb50a = 0x7f0501d0;
		public static final int kk_ffb50d = 0x7f0501d1;
		public static final int kk_ffb900 = 0x7f0501d2;
		public static final int kk_ffba00 = 0x7f0501d3;

		public static final int kk_ffc026 = 0x7f0501d4;
		public static final int kk_ffcb58 = 0x7f0501d5;
		public static final int kk_ffd010 = 0x7f0501d6;
		public static final int kk_ffd630 = 0x7f0501d7;

		public static final int kk_ffd630_0 = 0x7f0501d8;
		public static final int kk_ffd630_100 = 0x7f0501d9;
		public static final int kk_ffda44 = 0x7f0501db;
		public static final int kk_ffdd00 = 0x7f0501dc;

		public static final int kk_ffdf06 = 0x7f0501dd;
		public static final int kk_ffe2b1 = 0x7f0501de;
		public static final int kk_ffe6cc = 0x7f0501df;
		public static final int kk_ffebb5 = 0x7f0501e0;

		public static final int kk_fff047 = 0x7f0501e1;
		public static final int kk_fff1d6 = 0x7f0501e2;
		public static final int kk_fff400 = 0x7f0501e3;
		public static final int kk_fff692 = 0x7f0501e4;

		public static final int kk_fff871 = 0x7f0501e5;
		public static final int kk_fffdb9 = 0x7f0501e7;
		public static final int kk_fffeec = 0x7f0501e8;
		public static final int kk_ffffff_text_select = 0x7f0501ea;

		public static final int kk_game_orange = 0x7f0501eb;
		public static final int kk_game_orange_alpha_normal = 0x7f0501ec;
		public static final int kk_game_orange_alpha_pressed = 0x7f0501ed;
		public static final int kk_game_vertical_bg = 0x7f0501ee;

		public static final int kk_game_vertical_splite = 0x7f0501ef;
		public static final int kk_gemini = 0x7f0501f0;
		public static final int kk_group_bnt_bg = 0x7f0501f1;
		public static final int kk_group_grey = 0x7f0501f2;

		public static final int kk_im_group_color_btn = 0x7f0501f4;
		public static final int kk_im_send_btn = 0x7f0501f5;
		public static final int kk_indicator_color = 0x7f0501f6;
		public static final int kk_indicator_color_shallow = 0x7f0501f7;

		public static final int kk_leo = 0x7f0501f9;
		public static final int kk_libra = 0x7f0501fa;
		public static final int kk_login_alipay_shape_n = 0x7f0501fb;
		public static final int kk_login_alipay_shape_p = 0x7f0501fc;

		public static final int kk_login_phone_shape_n = 0x7f0501fd;
		public static final int kk_login_phone_shape_p = 0x7f0501fe;
		public static final int kk_login_qq_shape_ni = 0x7f0501ff;
		public static final int kk_login_qq_shape_p = 0x7f050200;

		public static final int kk_login_wechat_shape_n = 0x7f050202;
		public static final int kk_login_wechat_shape_p = 0x7f050203;
		public static final int kk_login_weibo_shape_n = 0x7f050204;
		public static final int kk_login_weibo_shape_p = 0x7f050205;

		public static final int kk_luckid_darkgraw = 0x7f050206;
		public static final int kk_luckid_orange = 0x7f050207;
		public static final int kk_luckid_shallowgraw = 0x7f050208;
		public static final int kk_match_offtitle = 0x7f05020a;

		public static final int kk_match_uncometitle = 0x7f05020b;
		public static final int kk_me_new_background = 0x7f05020c;
		public static final int kk_me_table_bg = 0x7f05020d;
		public static final int kk_medal = 0x7f05020e;

		public static final int kk_medal_grey = 0x7f05020f;
		public static final int kk_menu_money_color_red = 0x7f050210;
		public static final int kk_meshow_continues_xiubi_item_text_color = 0x7f050211;
		public static final int kk_meshow_live_buy_auction_btn_color = 0x7f050212;

		public static final int kk_meshow_live_buy_auction_btn_price_color = 0x7f050213;
		public static final int kk_meshow_live_mode_choice_text_color = 0x7f050214;
		public static final int kk_message_normal_name = 0x7f050215;
		public static final int kk_message_normal_user_name = 0x7f050216;

		public static final int kk_message_sys_setting = 0x7f050217;
		public static final int kk_message_system = 0x7f050218;
		public static final int kk_money_select_color = 0x7f050219;
		public static final int kk_music_select_right_text_seletor = 0x7f05021b;

		public static final int kk_new_room_sendbtn_txt_color = 0x7f05021c;
		public static final int kk_number_color3 = 0x7f05021d;
		public static final int kk_on_living_text = 0x7f05021e;
		public static final int kk_one2one_end_onlive_btn_text_color = 0x7f05021f;

		public static final int kk_onlive_family_tip_bg_0 = 0x7f050220;
		public static final int kk_onlive_family_tip_bg_1 = 0x7f050221;
		public static final int kk_onlive_family_tip_bg_2 = 0x7f050222;
		public static final int kk_onlive_tip_bg_0 = 0x7f050223;

		public static final int kk_onlive_tip_bg_1 = 0x7f050224;
		public static final int kk_pick_grey = 0x7f050225;
		public static final int kk_pisces = 0x7f050226;
		public static final int kk_props_text_graw = 0x7f050227;

		public static final int kk_props_text_gray = 0x7f050228;
		public static final int kk_red = 0x7f05022a;
		public static final int kk_redpacket_awards_red = 0x7f05022b;
		public static final int kk_redpacket_red = 0x7f05022c;

		public static final int kk_redpacket_title_red = 0x7f05022d;
		public static final int kk_regiest_color_selector = 0x7f05022f;
		public static final int kk_right_text_enable = 0x7f050230;
		public static final int kk_room_chat_bg = 0x7f050231;

		public static final int kk_room_guard_gray = 0x7f050233;
		public static final int kk_room_guard_level_select = 0x7f050234;
		public static final int kk_room_horn_chat_bg = 0x7f050235;
		public static final int kk_room_horn_gray_bg = 0x7f050236;

		public static final int kk_room_info_pop_line_deepgray = 0x7f050237;
		public static final int kk_room_info_pop_line_lightgray = 0x7f050238;
		public static final int kk_room_info_pop_sun_yellow = 0x7f050239;
		public static final int kk_room_info_tag_guard_info = 0x7f05023a;

		public static final int kk_room_info_text = 0x7f05023b;
		public static final int kk_room_online = 0x7f05023c;
		public static final int kk_room_rank_hot_bg = 0x7f05023d;
		public static final int kk_room_rank_yellow = 0x7f05023e;

		public static final int kk_room_redpackage_red = 0x7f05023f;
		public static final int kk_room_send = 0x7f050240;
		public static final int kk_room_sendbtn_txt_color = 0x7f050241;
		public static final int kk_room_sendto_list_click = 0x7f050242;

		public static final int kk_room_text = 0x7f050243;
		public static final int kk_sagittarius = 0x7f050245;
		public static final int kk_scorpio = 0x7f050246;
		public static final int kk_send = 0x7f050247;

		public static final int kk_send_hint = 0x7f050248;
		public static final int kk_sound_femal = 0x7f050249;
		public static final int kk_sound_male = 0x7f05024a;
		public static final int kk_standard_pink = 0x7f05024b;

		public static final int kk_style_color_shallow = 0x7f05024d;
		public static final int kk_style_press_color = 0x7f05024e;
		public static final int kk_sun_gift_title_text = 0x7f05024f;
		public static final int kk_taurus = 0x7f050250;

		public static final int kk_text_combo = 0x7f050251;
		public static final int kk_text_disable_gray = 0x7f050252;
		public static final int kk_text_gray = 0x7f050253;
		public static final int kk_text_yelow = 0x7f050256;

		public static final int kk_transparent_20 = 0x7f050258;
		public static final int kk_transparent_30 = 0x7f050259;
		public static final int kk_transparent_70 = 0x7f05025a;
		public static final int kk_transparent_85 = 0x7f05025b;

		public static final int kk_transparent_half = 0x7f05025c;
		public static final int kk_transparent_half_pink = 0x7f05025d;
		public static final int kk_transparent_red_85 = 0x7f05025e;
		public static final int kk_virgo = 0x7f050262;

		public static final int kk_wechat_background = 0x7f050264;
		public static final int kk_white_0 = 0x7f050266;
		public static final int kk_white_10 = 0x7f050267;
		public static final int kk_white_20 = 0x7f050268;
		public static final int kk_white_30 = 0x7f050269;
		public static final int kk_white_40 = 0x7f05026a;
		public static final int kk_white_5 = 0x7f05026b;
		public static final int kk_white_50 = 0x7f05026c;
		public static final int kk_white_60 = 0x7f05026d;
		public static final int kk_white_70 = 0x7f05026e;
		public static final int kk_white_75 = 0x7f05026f;
		public static final int kk_white_8 = 0x7f050270;
		public static final int kk_white_80 = 0x7f050271;
		public static final int kk_white_90 = 0x7f050272;
		public static final int kk_white_93 = 0x7f050273;
		public static final int meshow_preview_vh_text_color = 0x7f0502b3;
		public static final int zxing_custom_possible_result_points=0x7f0502da;
		public static final int zxing_custom_result_view=0x7f0502db;
		public static final int zxing_custom_viewfinder_laser=0x7f0502dc;
		public static final int zxing_custom_viewfinder_mask=0x7f0502dd;
		public static final int zxing_possible_result_points=0x7f0502de;
		public static final int zxing_result_view=0x7f0502df;
		public static final int zxing_status_text=0x7f0502e0;
		public static final int zxing_transparent=0x7f0502e1;
		public static final int zxing_viewfinder_laser=0x7f0502e2;
		public static final int zxing_viewfinder_mask=0x7f0502e3;

		static {
			kk_333333 = 0x7f050055;
			kk_999999 = 0x7f0500bd;
			kk_background_white = 0x7f05010c;
			kk_black_100 = 0x7f050113;
			kk_black_70 = 0x7f05011e;
			kk_black_75 = 0x7f05011f;
			kk_black_85 = 0x7f050121;
			kk_f8f8f8 = 0x7f05018e;
			kk_fe3824 = 0x7f0501a6;
			kk_ffffff = 0x7f0501e9;
			kk_room_text_gray = 0x7f050244;
			kk_style_color = 0x7f05024c;
			kk_text_white = 0x7f050255;
			transparent = 0x7f0502d4;
		}
	}
}
