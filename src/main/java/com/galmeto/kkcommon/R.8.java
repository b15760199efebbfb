package com.galmeto.kkcommon;

public final class R {

	public static final class anim {
		public static final int bang_center_progress_dialog = 2130771978;
		public static final int kk_activity_close_enter = 2130771979;
		public static final int kk_activity_close_exit = 2130771980;
		public static final int kk_activity_open_enter = 2130771983;
		public static final int kk_activity_open_exit = 2130771984;
		public static final int kk_chat_room_roominfo_down = 2130771991;
		public static final int kk_chat_room_roominfo_up = 2130771992;
		public static final int kk_fade_in = 2130772001;
		public static final int kk_out_to_right = 2130772014;
		public static final int kk_plugin_start_live_anim = 2130772020;
		public static final int kk_pop_in_righttoleft = 2130772021;
		public static final int kk_pop_out_lefttoright = 2130772022;
		public static final int kk_rank_pop_push_top_in = 2130772023;
		public static final int kk_rank_pop_push_top_out = 2130772024;
		public static final int kk_room_pop_color_anim_in = 2130772034;
		public static final int kk_room_pop_color_anim_out = 2130772035;
		public static final int kk_room_pop_hori_anim_in = 2130772036;
		public static final int kk_room_pop_login_anim_in = 2130772037;
		public static final int kk_room_pop_login_anim_out = 2130772038;
		public static final int kk_room_pop_share_anim_in = 2130772039;
		public static final int kk_room_pop_share_anim_out = 2130772040;
		public static final int kk_room_pop_share_hori_anim_out = 2130772041;
		public static final int kk_room_share_fade_in = 2130772042;
		public static final int kk_room_share_grid_fade = 2130772043;
		public static final int kk_start_video_menu_in = 2130772051;
		public static final int kk_start_video_menu_out = 2130772052;
		public static final int kk_stay_here = 2130772053;

		public static final int kk_chat_room_out;
		public static final int kk_fade_out;
		public static final int kk_main_in;
		public static final int kk_photoview_close_enter;
		public static final int kk_photoview_close_exit;
		public static final int kk_scale_back;
		public static final int kk_scale_font;
		public static final int rotate_down;
		public static final int rotate_up;

		static {
			kk_chat_room_out = 2130771990;
			kk_fade_out = 2130772002;
			kk_main_in = 2130772010;
			kk_photoview_close_enter = 2130772015;
			kk_photoview_close_exit = 2130772016;
			kk_scale_back = 2130772049;
			kk_scale_font = 2130772050;
			rotate_down = 2130772101;
			rotate_up = 2130772102;
		}
	}

	public static final class array {
		public static final int alipay_pay_money_list = 2130837504;
		public static final int alipay_pay_money_list_int = 2130837505;
		public static final int card_money_list = 2130837509;
		public static final int chinaunicom_pay_money_list = 2130837510;
		public static final int chinaunicom_pay_money_list_int = 2130837511;
		public static final int pay_money_mobile_list = 2130837552;
		public static final int pay_money_telecom_list = 2130837553;
		public static final int pay_money_type = 2130837554;
		public static final int pay_money_unicon = 2130837555;
		public static final int pay_money_unicon_list = 2130837556;
		public static final int pay_money_unionpay_list = 2130837557;
		public static final int pref_entries_pixel_format = 2130837565;
		public static final int pref_entries_player = 2130837566;
		public static final int pref_entry_summaries_pixel_format = 2130837567;
		public static final int pref_entry_summaries_player = 2130837568;
		public static final int pref_entry_values_pixel_format = 2130837569;
		public static final int pref_entry_values_player = 2130837570;

		public static final int emoNew;
		public static final int emoOriginal;
		public static final int kk_familyrank_list_string;
		public static final int kk_rank_list_string;

		static {
			emoNew = 2130837514;
			emoOriginal = 2130837515;
			kk_familyrank_list_string = 2130837532;
			kk_rank_list_string = 2130837536;
		}
	}

	public static final class attr {
		public static final int bg_alpha = 2130903092;
		public static final int bg_img_suffix = 2130903093;
		public static final int border_color = 2130903095;
		public static final int border_wide = 2130903098;
		public static final int clip_background = 2130903114;
		public static final int count = 2130903137;
		public static final int draw_bg = 2130903147;
		public static final int height = 2130903159;
		public static final int innnerColor = 2130903171;
		public static final int layoutManager = 2130903176;
		public static final int loadMoreEnabled = 2130903189;
		public static final int loadMoreFooterLayout = 2130903190;
		public static final int margin = 2130903202;
		public static final int max = 2130903203;
		public static final int normal_icon = 2130903211;
		public static final int outerColor = 2130903213;
		public static final int pstIndicatorPaddingLeftRight = 2130903230;
		public static final int pstsDividerColor = 2130903231;
		public static final int pstsDividerPadding = 2130903232;
		public static final int pstsIndicatorColor = 2130903233;
		public static final int pstsIndicatorHeight = 2130903234;
		public static final int pstsIndicatorWidth = 2130903235;
		public static final int pstsScrollOffset = 2130903236;
		public static final int pstsShouldExpand = 2130903237;
		public static final int pstsTabBackground = 2130903238;
		public static final int pstsTabPaddingLeftRight = 2130903239;
		public static final int pstsTabTextColor = 2130903240;
		public static final int pstsTabTextSize = 2130903241;
		public static final int pstsTextAllCaps = 2130903242;
		public static final int pstsUnderlineColor = 2130903243;
		public static final int pstsUnderlineHeight = 2130903244;
		public static final int refreshEnabled = 2130903253;
		public static final int refreshFinalMoveOffset = 2130903254;
		public static final int refreshHeaderLayout = 2130903255;
		public static final int reverseLayout = 2130903256;
		public static final int riv_border_color = 2130903257;
		public static final int riv_border_width = 2130903258;
		public static final int riv_corner_radius = 2130903259;
		public static final int riv_corner_radius_bottom_left = 2130903260;
		public static final int riv_corner_radius_bottom_right = 2130903261;
		public static final int riv_corner_radius_top_left = 2130903262;
		public static final int riv_corner_radius_top_right = 2130903263;
		public static final int riv_mutate_background = 2130903264;
		public static final int riv_oval = 2130903265;
		public static final int riv_tile_mode = 2130903266;
		public static final int riv_tile_mode_x = 2130903267;
		public static final int riv_tile_mode_y = 2130903268;
		public static final int roundBackgroundColor = 2130903269;
		public static final int roundColor = 2130903270;
		public static final int roundHeight = 2130903271;
		public static final int roundLeftBottom = 2130903272;
		public static final int roundLeftTop = 2130903273;
		public static final int roundProgressColor = 2130903274;
		public static final int roundProgressWidth = 2130903275;
		public static final int roundRightBottom = 2130903276;
		public static final int roundRightTop = 2130903277;
		public static final int roundWidth = 2130903278;
		public static final int round_as_circle = 2130903279;
		public static final int round_corner = 2130903280;
		public static final int round_corner_bottom_left = 2130903281;
		public static final int round_corner_bottom_right = 2130903282;
		public static final int round_corner_top_left = 2130903283;
		public static final int round_corner_top_right = 2130903284;
		public static final int selected_icon = 2130903292;
		public static final int shadowRadius = 2130903293;
		public static final int spanCount = 2130903300;
		public static final int stackFromEnd = 2130903308;
		public static final int state_playing = 2130903310;
		public static final int state_stoped = 2130903311;
		public static final int state_volume = 2130903312;
		public static final int strokeWidth = 2130903313;
		public static final int stroke_color = 2130903314;
		public static final int stroke_width = 2130903315;
		public static final int style = 2130903316;
		public static final int textColor = 2130903337;
		public static final int textIsDisplayable = 2130903340;
		public static final int textSize = 2130903341;
		public static final int width = 2130903379;
		public static final int zxing_framing_rect_height = 2130903391;
		public static final int zxing_framing_rect_width = 2130903392;
		public static final int zxing_possible_result_points = 2130903393;
		public static final int zxing_preview_scaling_strategy = 2130903394;
		public static final int zxing_result_view = 2130903395;
		public static final int zxing_scanner_layout = 2130903396;
		public static final int zxing_use_texture_view = 2130903397;
		public static final int zxing_viewfinder_laser = 2130903398;
		public static final int zxing_viewfinder_mask = 2130903399;
	}
}
