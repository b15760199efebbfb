package com.galmeto.meshow.push;

public final class R {
    public static final class styleable {
        public static final int CountDownView_background_color = 0;
        public static final int CountDownView_border_color = 1;
        public static final int CountDownView_border_init_color = 2;
        public static final int CountDownView_border_last_color = 3;
        public static final int CountDownView_border_width = 4;
        public static final int CountDownView_radius = 5;
        public static final int CountDownView_text = 6;
        public static final int CountDownView_text_color = 7;
        public static final int CountDownView_text_size = 8;
        public static final int CustomIndicator_count = 0;
        public static final int CustomIndicator_height = 1;
        public static final int CustomIndicator_margin = 2;
        public static final int CustomIndicator_normal_icon = 3;
        public static final int CustomIndicator_selected_icon = 4;
        public static final int CustomIndicator_width = 5;
        public static final int GiftComboLayout_isRight = 0;
        public static final int GiftComboLayout_showAni = 1;
        public static final int IRecyclerView_loadMoreEnabled = 0;
        public static final int IRecyclerView_loadMoreFooterLayout = 1;
        public static final int IRecyclerView_refreshEnabled = 2;
        public static final int IRecyclerView_refreshFinalMoveOffset = 3;
        public static final int IRecyclerView_refreshHeaderLayout = 4;
        public static final int MarqueeView_bg_alpha = 0;
        public static final int MoneyEditText_hint = 0;
        public static final int MoneyEditText_maxLength = 1;
        public static final int MoneyEditText_text = 2;
        public static final int MoneyEditText_text_color = 3;
        public static final int MoneyEditText_text_hint_color = 4;
        public static final int MoneyEditText_text_size = 5;
        public static final int MyRelativeLayout_layout_height = 0;
        public static final int PagerSlidingTabStrip_pstIndicatorPaddingLeftRight = 0;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 1;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 3;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        public static final int PagerSlidingTabStrip_pstsIndicatorWidth = 5;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 6;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 7;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 9;
        public static final int PagerSlidingTabStrip_pstsTabTextColor = 10;
        public static final int PagerSlidingTabStrip_pstsTabTextSize = 11;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 12;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 13;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 14;
        public static final int PercentLayout_percent = 0;
        public static final int PreviewBorderView_tipText = 0;
        public static final int PreviewBorderView_tipTextColor = 1;
        public static final int PreviewBorderView_tipTextSize = 2;
        public static final int RCAttrs_clip_background = 0;
        public static final int RCAttrs_round_as_circle = 1;
        public static final int RCAttrs_round_corner = 2;
        public static final int RCAttrs_round_corner_bottom_left = 3;
        public static final int RCAttrs_round_corner_bottom_right = 4;
        public static final int RCAttrs_round_corner_top_left = 5;
        public static final int RCAttrs_round_corner_top_right = 6;
        public static final int RCAttrs_stroke_color = 7;
        public static final int RCAttrs_stroke_width = 8;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RoundAngleImageView_roundHeight = 0;
        public static final int RoundAngleImageView_roundLeftBottom = 1;
        public static final int RoundAngleImageView_roundLeftTop = 2;
        public static final int RoundAngleImageView_roundRightBottom = 3;
        public static final int RoundAngleImageView_roundRightTop = 4;
        public static final int RoundAngleImageView_roundWidth = 5;
        public static final int RoundProgressBar_max = 0;
        public static final int RoundProgressBar_roundBackgroundColor = 1;
        public static final int RoundProgressBar_roundColor = 2;
        public static final int RoundProgressBar_roundProgressColor = 3;
        public static final int RoundProgressBar_roundProgressWidth = 4;
        public static final int RoundProgressBar_style = 5;
        public static final int RoundProgressBar_textColor = 6;
        public static final int RoundProgressBar_textIsDisplayable = 7;
        public static final int RoundProgressBar_textSize = 8;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 1;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 6;
        public static final int RoundedImageView_riv_corner_radius_top_right = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int StrokeTextView_innnerColor = 0;
        public static final int StrokeTextView_outerColor = 1;
        public static final int StrokeTextView_shadowRadius = 2;
        public static final int StrokeTextView_strokeWidth = 3;
        public static final int SwitchButton_bg_img_suffix = 0;
        public static final int Themes_waveViewStyle = 0;
        public static final int WaveView_above_wave_color = 0;
        public static final int WaveView_blow_wave_color = 1;
        public static final int WaveView_progress = 2;
        public static final int WaveView_wave_height = 3;
        public static final int WaveView_wave_hz = 4;
        public static final int WaveView_wave_length = 5;
        public static final int circle_image_border_color = 0;
        public static final int circle_image_border_wide = 1;
        public static final int circle_image_draw_bg = 2;
        public static final int media_state_state_playing = 0;
        public static final int media_state_state_stoped = 1;
        public static final int media_state_state_volume = 2;
        public static final int zxing_camera_preview_zxing_framing_rect_height = 0;
        public static final int zxing_camera_preview_zxing_framing_rect_width = 1;
        public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 2;
        public static final int zxing_camera_preview_zxing_use_texture_view = 3;
        public static final int zxing_finder_zxing_possible_result_points = 0;
        public static final int zxing_finder_zxing_result_view = 1;
        public static final int zxing_finder_zxing_viewfinder_laser = 2;
        public static final int zxing_finder_zxing_viewfinder_mask = 3;
        public static final int zxing_view_zxing_scanner_layout = 0;
        public static final int[] CountDownView = {
            2130903090, 2130903095, 2130903096, 2130903097, 2130903099, 2130903248, 2130903328,
            2130903342, 2130903344
        };
        public static final int[] CustomIndicator = {
            2130903137, 2130903159, 2130903202, 2130903211, 2130903292, 2130903379
        };
        public static final int[] GiftComboLayout = {
            2130903173, 2130903294
        };
        public static final int[] IRecyclerView = {
            2130903189, 2130903190, 2130903253, 2130903254, 2130903255
        };
        public static final int[] MarqueeView = {
            2130903092
        };
        public static final int[] MoneyEditText = {
            2130903161, 2130903205, 2130903328, 2130903342, 2130903343, 2130903344
        };
        public static final int[] MyRelativeLayout = {
            2130903177
        };
        public static final int[] PagerSlidingTabStrip = {
            2130903230, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236,
            2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242,
            2130903243, 2130903244
        };
        public static final int[] PercentLayout = {
            2130903222
        };
        public static final int[] PreviewBorderView = {
            2130903353, 2130903354, 2130903355
        };
        public static final int[] RCAttrs = {
            2130903114, 2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903284,
            2130903314, 2130903315
        };
        public static final int[] RecyclerView = {
            16842948, 16842993, 2130903176, 2130903256, 2130903300, 2130903308
        };
        public static final int[] RoundAngleImageView = {
            2130903271, 2130903272, 2130903273, 2130903276, 2130903277, 2130903278
        };
        public static final int[] RoundProgressBar = {
            2130903203, 2130903269, 2130903270, 2130903274, 2130903275, 2130903316,
            2130903337, 2130903340, 2130903341
        };
        public static final int[] RoundedImageView = {
            16843037, 2130903257, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262,
            2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903268
        };
        public static final int[] StrokeTextView = {
            2130903171, 2130903213, 2130903293, 2130903313
        };
        public static final int[] SwitchButton = {
            2130903093
        };
        public static final int[] Themes = {
            2130903375
        };
        public static final int[] WaveView = {
            2130903041, 2130903094, 2130903227, 2130903376, 2130903377, 2130903378
        };
        public static final int[] circle_image = {
            2130903095, 2130903098, 2130903147
        };
        public static final int[] media_state = {
            2130903310, 2130903311, 2130903312
        };
        public static final int[] zxing_camera_preview = {
            2130903391, 2130903392, 2130903394, 2130903397
        };
        public static final int[] zxing_finder = {
            2130903393, 2130903395, 2130903398, 2130903399
        };
        public static final int[] zxing_view = {
            2130903396
        };
    }

    public static final class style {
        public static final int ActivityAnim = 2131558400;
        public static final int ActivityNoDisplay = 2131558401;
        public static final int AnimationNoExitFade = 2131558406;
        public static final int AnimationRightFade = 2131558407;
        public static final int AppBaseTheme = 2131558408;
        public static final int AppTheme = 2131558409;
        public static final int AuctionBidStyle = 2131558410;
        public static final int AuctionMarkupStyle = 2131558411;
        public static final int DynamicSeekBarStyle = 2131558564;
        public static final int GiftDialogGuide = 2131558565;
        public static final int IMPopDialog = 2131558566;
        public static final int KKAnswerAnimation = 2131558567;
        public static final int KKRankListPopupAnimation = 2131558570;
        public static final int KKRoomPopupColorAnimation = 2131558571;
        public static final int KKRoomPopupLoginAnimation = 2131558572;
        public static final int KKRoomPopupShareAnimation = 2131558574;
        public static final int KKRoomPopupShareHoriAnimation = 2131558575;
        public static final int KKShowPopAnimation = 2131558576;
        public static final int OneToOneMenu = 2131558581;
        public static final int PayCheckBox = 2131558583;
        public static final int ProgressBar_DanceDownload = 2131558599;
        public static final int RoomBeautyStyle = 2131558603;
        public static final int Theme_ContextMenuDialog = 2131558707;
        public static final int Theme_KKDialog = 2131558708;
        public static final int Theme_KKEditDialog = 2131558709;
        public static final int Theme_KKFullScreenDialog = 2131558710;
        public static final int Theme_KKGiftStarDialog = 2131558711;
        public static final int Theme_KKScreenRecordDialog = 2131558712;
        public static final int Theme_PickDialog = 2131558715;
        public static final int Theme_PublishDialog = 2131558717;
        public static final int Theme_VideoDialog = 2131558719;
        public static final int activityTheme4SingleInstanse = 2131558804;
        public static final int chatroom_show_roominfo_popur = 2131558807;
        public static final int combo_style_lv_0 = 2131558808;
        public static final int combo_style_lv_1 = 2131558809;
        public static final int customer_progress_dialog = 2131558810;
        public static final int doll_progress_dialog = 2131558812;
        public static final int kk_game_input_style = 2131558813;
        public static final int kk_room_redpacket_coins = 2131558814;
        public static final int kk_vr_btn_style = 2131558815;
        public static final int kk_vr_floating_item_tv = 2131558819;
        public static final int liveVideoProgress = 2131558822;
        public static final int newsVideo_SeekBar_lan = 2131558836;
        public static final int right_menu_popwin_anim_style = 2131558843;
        public static final int sun_to_anchor_guide_dialog = 2131558844;
        public static final int sunshine_guide_dialog = 2131558845;
        public static final int theme_customer_progress_dialog = 2131558848;
        public static final int zxing_CaptureTheme = 2131558851;
    }

    public static final class string {
        public static final int N_A = 2131492864;
        public static final int TrackType_audio = 2131492865;
        public static final int TrackType_metadata = 2131492866;
        public static final int TrackType_subtitle = 2131492867;
        public static final int TrackType_timedtext = 2131492868;
        public static final int TrackType_unknown = 2131492869;
        public static final int TrackType_video = 2131492870;
        public static final int VideoView_ar_16_9_fit_parent = 2131492871;
        public static final int VideoView_ar_4_3_fit_parent = 2131492872;
        public static final int VideoView_ar_aspect_fill_parent = 2131492873;
        public static final int VideoView_ar_aspect_fit_parent = 2131492874;
        public static final int VideoView_ar_aspect_wrap_content = 2131492875;
        public static final int VideoView_ar_match_parent = 2131492876;
        public static final int VideoView_error_button = 2131492877;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131492878;
        public static final int VideoView_error_text_unknown = 2131492879;
        public static final int VideoView_player_AndroidMediaPlayer = 2131492880;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131492881;
        public static final int VideoView_player_IjkMediaPlayer = 2131492882;
        public static final int VideoView_player_none = 2131492883;
        public static final int VideoView_render_none = 2131492884;
        public static final int VideoView_render_surface_view = 2131492885;
        public static final int VideoView_render_texture_view = 2131492886;
        public static final int a_cache = 2131492887;
        public static final int about_str = 2131492919;
        public static final int account_length_min_tip = 2131492923;
        public static final int account_phone_hint = 2131492924;
        public static final int account_username_hint = 2131492927;
        public static final int activity_notify = 2131492929;
        public static final int actor_service_agreement;
        public static final int actor_threepart_service_agreement;
        public static final int actor_to_family_threepart_service_agreement;
        public static final int addfriend = 2131492933;
        public static final int app_name;
        public static final int apply_id_number_used = 2131492949;
        public static final int apply_in_black_list = 2131492950;
        public static final int apply_in_identify_black_list = 2131492951;
        public static final int apply_info_used = 2131492952;
        public static final int apply_mobile_used = 2131492953;
        public static final int apply_past_30 = 2131492954;
        public static final int areaadd = 2131492955;
        public static final int areacount = 2131492956;
        public static final int areaelectnone = 2131492957;
        public static final int areaselectfail = 2131492958;
        public static final int areaselecttitle = 2131492959;
        public static final int bang_apply_identy_long = 2131492960;
        public static final int bang_apply_name_long = 2131492961;
        public static final int bang_bind_phone_black_list_error = 2131492962;
        public static final int bang_im_gift_not_exists = 2131492976;
        public static final int bang_im_gift_receiver_is_visitor = 2131492977;
        public static final int bang_im_gift_receiver_not_exists = 2131492978;
        public static final int bang_no_attent = 2131492980;
        public static final int beauty_filter_nav_text = 2131492987;
        public static final int bill_contains_postage = 2131492988;
        public static final int bill_link_indate_48h = 2131492989;
        public static final int bind_phone_help = 2131492992;
        public static final int bind_phone_tips_act = 2131492993;
        public static final int bind_tips = 2131492994;
        public static final int cdn_change_pop_title_str = 2131493000;
        public static final int chartlet_loading_tip_text = 2131493001;
        public static final int chatroom = 2131493002;
        public static final int clear_cache_dlg_text = 2131493005;
        public static final int clear_cache_success = 2131493006;
        public static final int close = 2131493008;
        public static final int company_name = 2131493014;
        public static final int contact_add_group = 2131493016;
        public static final int continues_time_item_one_month_text = 2131493017;
        public static final int continues_time_item_six_month_text = 2131493018;
        public static final int continues_time_item_three_month_text = 2131493019;
        public static final int continues_time_item_twelve_month_text = 2131493020;
        public static final int continues_xiubi_not_enough_tips = 2131493021;
        public static final int continues_xiubi_price_label_text = 2131493022;
        public static final int continues_xiubi_time_tips = 2131493023;
        public static final int coutinues_my_luck_id_title = 2131493024;
        public static final int coutinues_time_label_text = 2131493025;
        public static final int coutinues_xiubi_success_tips = 2131493026;
        public static final int default_group_name = 2131493027;
        public static final int delete_account_chat_msg = 2131493029;
        public static final int delete_account_info = 2131493030;
        public static final int delete_dynamic_info = 2131493031;
        public static final int discuss_group = 2131493032;
        public static final int fps = 2131493061;
        public static final int get_userinfo_failed = 2131493062;
        public static final int getting_rooms = 2131493067;
        public static final int goto_charge_tv_text = 2131493068;
        public static final int home_contact_tab = 2131493093;
        public static final int im_merchant_phone = 2131493096;
        public static final int im_real_pay = 2131493097;
        public static final int include_year_date = 2131493099;
        public static final int input_pwd_hint = 2131493101;
        public static final int kk_1v1_actor_dontbusy = 2131493107;
        public static final int kk_1v1_actor_get_gift = 2131493108;
        public static final int kk_1v1_actor_nogift = 2131493109;
        public static final int kk_1v1_admin_limited = 2131493110;
        public static final int kk_1v1_black_limited = 2131493111;
        public static final int kk_1v1_cur_price = 2131493112;
        public static final int kk_1v1_day_sponsor = 2131493113;
        public static final int kk_1v1_get_appid_and_channelid_failed = 2131493114;
        public static final int kk_1v1_unconnect_error = 2131493121;
        public static final int kk_1v1_want_video = 2131493122;
        public static final int kk_7_day_exchange = 2131493126;
        public static final int kk_absorb_fans_count = 2131493127;
        public static final int kk_account_login = 2131493129;
        public static final int kk_account_verify_fail = 2131493131;
        public static final int kk_actor_get_out_of_line = 2131493139;
        public static final int kk_actor_level_up = 2131493140;
        public static final int kk_actor_not_enough_money = 2131493141;
        public static final int kk_actor_on_busy = 2131493142;
        public static final int kk_add = 2131493143;
        public static final int kk_add_address = 2131493145;
        public static final int kk_add_attention = 2131493146;
        public static final int kk_add_attention_ing = 2131493147;
        public static final int kk_add_form_failed = 2131493150;
        public static final int kk_address_point = 2131493154;
        public static final int kk_admin_remind = 2131493155;
        public static final int kk_admin_warn = 2131493157;
        public static final int kk_aftertomorrow = 2131493158;
        public static final int kk_agree = 2131493159;
        public static final int kk_agreed = 2131493160;
        public static final int kk_air_message = 2131493161;
        public static final int kk_air_ticket = 2131493162;
        public static final int kk_air_ticket_notify = 2131493163;
        public static final int kk_ali_pay = 2131493165;
        public static final int kk_all = 2131493167;
        public static final int kk_all_people_pk;
        public static final int kk_allow_link_mic;
        public static final int kk_allow_mic_tip = 2131493170;
        public static final int kk_already_login = 2131493171;
        public static final int kk_already_open_lucky_box = 2131493172;
        public static final int kk_alter_room_rank_title;
        public static final int kk_alter_room_rank_today_rich = 2131493175;
        public static final int kk_alter_room_rank_today_star = 2131493176;
        public static final int kk_anchor_ba = 2131493177;
        public static final int kk_anchor_has_no_wish_now = 2131493178;
        public static final int kk_anchor_id = 2131493179;
        public static final int kk_anchor_o = 2131493180;
        public static final int kk_android_name_prev = 2131493181;
        public static final int kk_answer_answer_end = 2131493182;
        public static final int kk_answer_attention_weixin = 2131493183;
        public static final int kk_answer_bind_tip = 2131493184;
        public static final int kk_answer_close = 2131493185;
        public static final int kk_answer_congratulation = 2131493186;
        public static final int kk_answer_failed = 2131493187;
        public static final int kk_answer_failed_again = 2131493188;
        public static final int kk_answer_failed_get_resurgence = 2131493189;
        public static final int kk_answer_get_resurgence = 2131493190;
        public static final int kk_answer_has_end = 2131493191;
        public static final int kk_answer_invite_code = 2131493192;
        public static final int kk_answer_late_1 = 2131493193;
        public static final int kk_answer_late_2 = 2131493194;
        public static final int kk_answer_million = 2131493195;
        public static final int kk_answer_money_unit = 2131493196;
        public static final int kk_answer_over = 2131493197;
        public static final int kk_answer_over_send_text = 2131493198;
        public static final int kk_answer_pass = 2131493199;
        public static final int kk_answer_preview_all_bonus = 2131493200;
        public static final int kk_answer_preview_get = 2131493201;
        public static final int kk_answer_preview_get_bonus = 2131493202;
        public static final int kk_answer_preview_get_bonus_2 = 2131493203;
        public static final int kk_answer_preview_get_declare = 2131493204;
        public static final int kk_answer_preview_next_activity = 2131493205;
        public static final int kk_answer_preview_rank = 2131493206;
        public static final int kk_answer_preview_resurgence_count = 2131493207;
        public static final int kk_answer_preview_share = 2131493208;
        public static final int kk_answer_preview_week_rank = 2131493209;
        public static final int kk_answer_program_num = 2131493210;

    }
}
