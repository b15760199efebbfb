package com.galmeto.bangim;

public final class R {

    public static final class attr {
        public static final int bg_alpha = 0x7f030034;
        public static final int bg_img_suffix = 0x7f030035;
        public static final int border_color = 0x7f030037;
        public static final int border_wide = 0x7f03003a;
        public static final int clip_background = 0x7f03004a;
        public static final int count = 0x7f030061;
        public static final int draw_bg = 0x7f03006b;
        public static final int height = 0x7f030077;
        public static final int innnerColor = 0x7f030083;
        public static final int layoutManager = 0x7f030088;
        public static final int loadMoreEnabled = 0x7f030095;
        public static final int loadMoreFooterLayout = 0x7f030096;
        public static final int margin = 0x7f0300a2;
        public static final int max = 0x7f0300a3;
        public static final int normal_icon = 0x7f0300ab;
        public static final int outerColor = 0x7f0300ad;
        public static final int pstIndicatorPaddingLeftRight = 0x7f0300be;
        public static final int pstsDividerColor = 0x7f0300bf;
        public static final int pstsDividerPadding = 0x7f0300c0;
        public static final int pstsIndicatorColor = 0x7f0300c1;
        public static final int pstsIndicatorHeight = 0x7f0300c2;
        public static final int pstsIndicatorWidth = 0x7f0300c3;
        public static final int pstsScrollOffset = 0x7f0300c4;
        public static final int pstsShouldExpand = 0x7f0300c5;
        public static final int pstsTabBackground = 0x7f0300c6;
        public static final int pstsTabPaddingLeftRight = 0x7f0300c7;
        public static final int pstsTabTextColor = 0x7f0300c8;
        public static final int pstsTabTextSize = 0x7f0300c9;
        public static final int pstsTextAllCaps = 0x7f0300ca;
        public static final int pstsUnderlineColor = 0x7f0300cb;
        public static final int pstsUnderlineHeight = 0x7f0300cc;
        public static final int refreshEnabled = 0x7f0300d5;
        public static final int refreshFinalMoveOffset = 0x7f0300d6;
        public static final int refreshHeaderLayout = 0x7f0300d7;
        public static final int reverseLayout = 0x7f0300d8;
        public static final int riv_border_color = 0x7f0300d9;
        public static final int riv_border_width = 0x7f0300da;
        public static final int riv_corner_radius = 0x7f0300db;
        public static final int riv_corner_radius_bottom_left = 0x7f0300dc;
        public static final int riv_corner_radius_bottom_right = 0x7f0300dd;
        public static final int riv_corner_radius_top_left = 0x7f0300de;
        public static final int riv_corner_radius_top_right = 0x7f0300df;
        public static final int riv_mutate_background = 0x7f0300e0;
        public static final int riv_oval = 0x7f0300e1;
        public static final int riv_tile_mode = 0x7f0300e2;
        public static final int riv_tile_mode_x = 0x7f0300e3;
        public static final int riv_tile_mode_y = 0x7f0300e4;
        public static final int roundBackgroundColor = 0x7f0300e5;
        public static final int roundColor = 0x7f0300e6;
        public static final int roundHeight = 0x7f0300e7;
        public static final int roundLeftBottom = 0x7f0300e8;
        public static final int roundLeftTop = 0x7f0300e9;
        public static final int roundProgressColor = 0x7f0300ea;
        public static final int roundProgressWidth = 0x7f0300eb;
        public static final int roundRightBottom = 0x7f0300ec;
        public static final int roundRightTop = 0x7f0300ed;
        public static final int roundWidth = 0x7f0300ee;
        public static final int round_as_circle = 0x7f0300ef;
        public static final int round_corner = 0x7f0300f0;
        public static final int round_corner_bottom_left = 0x7f0300f1;
        public static final int round_corner_bottom_right = 0x7f0300f2;
        public static final int round_corner_top_left = 0x7f0300f3;
        public static final int round_corner_top_right = 0x7f0300f4;
        public static final int selected_icon = 0x7f0300fc;
        public static final int shadowRadius = 0x7f0300fd;
        public static final int spanCount = 0x7f030104;
        public static final int stackFromEnd = 0x7f03010c;
        public static final int state_playing = 0x7f03010e;
        public static final int state_stoped = 0x7f03010f;
        public static final int state_volume = 0x7f030110;
        public static final int strokeWidth = 0x7f030111;
        public static final int stroke_color = 0x7f030112;
        public static final int stroke_width = 0x7f030113;
        public static final int style = 0x7f030114;

        public static final int textColor = 0x7f030129;
        public static final int textIsDisplayable = 0x7f03012c;
        public static final int textSize = 0x7f03012d;

        public static final int width = 0x7f030153;
        public static final int zxing_framing_rect_height = 0x7f03015f;

        public static final int zxing_framing_rect_width = 0x7f030160;
        public static final int zxing_possible_result_points = 0x7f030161;
        public static final int zxing_preview_scaling_strategy = 0x7f030162;
        public static final int zxing_result_view = 0x7f030163;

        public static final int zxing_scanner_layout = 0x7f030164;
        public static final int zxing_use_texture_view = 0x7f030165;
        public static final int zxing_viewfinder_laser = 0x7f030166;
        public static final int zxing_viewfinder_mask = 0x7f030167;
    }

    public static final class anim {
        public static final int bang_center_progress_dialog = 0x7f01000a;
        public static final int kk_activity_close_enter = 0x7f01000b;
        public static final int kk_activity_close_exit = 0x7f01000c;
        public static final int kk_activity_open_enter = 0x7f01000f;
        public static final int kk_activity_open_exit = 0x7f010010;

        public static final int kk_chat_room_out = 0x7f010016;
        public static final int kk_chat_room_roominfo_down = 0x7f010017;
        public static final int kk_chat_room_roominfo_up = 0x7f010018;
        public static final int kk_fade_in = 0x7f010021;
        public static final int kk_fade_out = 0x7f010022;
        public static final int kk_main_in = 0x7f01002a;

        public static final int kk_out_to_right = 0x7f01002e;
        public static final int kk_photoview_close_enter = 0x7f01002f;
        public static final int kk_photoview_close_exit = 0x7f010030;
        public static final int kk_plugin_start_live_anim = 0x7f010034;
        public static final int kk_pop_in_righttoleft = 0x7f010035;
        public static final int kk_pop_out_lefttoright = 0x7f010036;
        public static final int kk_rank_pop_push_top_in = 0x7f010037;
        public static final int kk_rank_pop_push_top_out = 0x7f010038;
        public static final int kk_room_pop_color_anim_in = 0x7f010042;
        public static final int kk_room_pop_color_anim_out = 0x7f010043;
        public static final int kk_room_pop_hori_anim_in = 0x7f010044;
        public static final int kk_room_pop_login_anim_in = 0x7f010045;
        public static final int kk_room_pop_login_anim_out = 0x7f010046;
        public static final int kk_room_pop_share_anim_in = 0x7f010047;
        public static final int kk_room_pop_share_anim_out = 0x7f010048;
        public static final int kk_room_pop_share_hori_anim_out = 0x7f010049;
        public static final int kk_room_share_fade_in = 0x7f01004a;
        public static final int kk_room_share_grid_fade = 0x7f01004b;
        public static final int kk_scale_back = 0x7f010051;
        public static final int kk_scale_font = 0x7f010052;
        public static final int kk_start_video_menu_in = 0x7f010053;
        public static final int kk_start_video_menu_out = 0x7f010054;
        public static final int kk_stay_here = 0x7f010055;
        public static final int rotate_down = 0x7f010085;
        public static final int rotate_up = 0x7f010086;
    }

    public static final class array {
        public static final int alipay_pay_money_list = 0x7f020000;
        public static final int alipay_pay_money_list_int = 0x7f020001;
        public static final int card_money_list = 0x7f020005;

        public static final int chinaunicom_pay_money_list = 0x7f020006;
        public static final int chinaunicom_pay_money_list_int = 0x7f020007;
            public static final int emoNew = 0x7f02000a;
            public static final int emoOriginal = 0x7f02000b;
        public static final int kk_familyrank_list_string = 0x7f02001c;
        public static final int kk_im_sensitive_word;
        public static final int kk_rank_list_string = 0x7f020020;
        public static final int pay_money_mobile_list = 0x7f020030;
        public static final int pay_money_telecom_list = 0x7f020031;
        public static final int pay_money_type = 0x7f020032;
        public static final int pay_money_unicon = 0x7f020033;
        public static final int pay_money_unicon_list = 0x7f020034;
        public static final int pay_money_unionpay_list = 0x7f020035;

        public static final int pref_entries_pixel_format = 0x7f02003d;
        public static final int pref_entries_player = 0x7f02003e;
        public static final int pref_entry_summaries_pixel_format = 0x7f02003f;
        public static final int pref_entry_summaries_player = 0x7f020040;
        public static final int pref_entry_values_pixel_format = 0x7f020041;
        public static final int pref_entry_values_player = 0x7f020042;

        static {
            kk_im_sensitive_word = 0x7f02001d;
        }
    }
}
