package com.galmeto.bangim;

public final class R {
    public static final class styleable {
        public static final int CustomIndicator_count = 0;
        public static final int CustomIndicator_height = 1;
        public static final int CustomIndicator_margin = 2;
        public static final int CustomIndicator_normal_icon = 3;
        public static final int CustomIndicator_selected_icon = 4;
        public static final int CustomIndicator_width = 5;
        public static final int IRecyclerView_loadMoreEnabled = 0;
        public static final int IRecyclerView_loadMoreFooterLayout = 1;
        public static final int IRecyclerView_refreshEnabled = 2;
        public static final int IRecyclerView_refreshFinalMoveOffset = 3;
        public static final int IRecyclerView_refreshHeaderLayout = 4;
        public static final int MarqueeView_bg_alpha = 0;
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
        public static final int[] CustomIndicator = {0x7f030061, 0x7f030077, 0x7f0300a2, 0x7f0300ab, 0x7f0300fc,
                0x7f030153};
        public static final int[] IRecyclerView = {0x7f030095, 0x7f030096, 0x7f0300d5, 0x7f0300d6, 0x7f0300d7};
        public static final int[] MarqueeView = {0x7f030034};
        public static final int[] PagerSlidingTabStrip = {0x7f0300be, 0x7f0300bf, 0x7f0300c0, 0x7f0300c1, 0x7f0300c2,
                0x7f0300c3, 0x7f0300c4, 0x7f0300c5, 0x7f0300c6, 0x7f0300c7, 0x7f0300c8, 0x7f0300c9, 0x7f0300ca,
                0x7f0300cb, 0x7f0300cc};
        public static final int[] RCAttrs = {0x7f03004a, 0x7f0300ef, 0x7f0300f0, 0x7f0300f1, 0x7f0300f2, 0x7f0300f3,
                0x7f0300f4, 0x7f030112, 0x7f030113};
        public static final int[] RecyclerView = {0x010100c4, 0x010100f1, 0x7f030088, 0x7f0300d8, 0x7f030104,
                0x7f03010c};
        public static final int[] RoundAngleImageView = {0x7f0300e7, 0x7f0300e8, 0x7f0300e9, 0x7f0300ec, 0x7f0300ed,
                0x7f0300ee};
        public static final int[] RoundProgressBar = {0x7f0300a3, 0x7f0300e5, 0x7f0300e6, 0x7f0300ea, 0x7f0300eb,
                0x7f030114, 0x7f030129, 0x7f03012c, 0x7f03012d};
        public static final int[] RoundedImageView = {0x0101011d, 0x7f0300d9, 0x7f0300da, 0x7f0300db, 0x7f0300dc,
                0x7f0300dd, 0x7f0300de, 0x7f0300df, 0x7f0300e0, 0x7f0300e1, 0x7f0300e2, 0x7f0300e3, 0x7f0300e4};
        public static final int[] StrokeTextView = {0x7f030083, 0x7f0300ad, 0x7f0300fd, 0x7f030111};
        public static final int[] SwitchButton = {0x7f030035};
        public static final int[] circle_image = {0x7f030037, 0x7f03003a, 0x7f03006b};
        public static final int[] media_state = {0x7f03010e, 0x7f03010f, 0x7f030110};
        public static final int[] zxing_camera_preview = {0x7f03015f, 0x7f030160, 0x7f030162, 0x7f030165};
        public static final int[] zxing_finder = {0x7f030161, 0x7f030163, 0x7f030166, 0x7f030167};
        public static final int[] zxing_view = {0x7f030164};
    }

    public static final class style {
        public static final int ActivityAnim = 0x7f0d0000;
        public static final int ActivityNoDisplay = 0x7f0d0001;
        public static final int AnimationRightFade = 0x7f0d0007;
        public static final int AppBaseTheme = 0x7f0d0008;
        public static final int AppTheme = 0x7f0d0009;

        public static final int DynamicSeekBarStyle = 0x7f0d00a4;
        public static final int GiftDialogGuide = 0x7f0d00a5;
        public static final int IMPopDialog =
                0x7f0d00a6;
        public static final int KKRankListPopupAnimation = 0x7f0d00aa;
        public static final int KKRoomPopupColorAnimation = 0x7f0d00ab;
        public static final int KKRoomPopupLoginAnimation = 0x7f0d00ac;

        public static final int KKRoomPopupShareAnimation = 0x7f0d00ae;
        public static final int KKRoomPopupShareHoriAnimation = 0x7f0d00af;
        public static final int KKShowPopAnimation = 0x7f0d00b0;

        public static final int OneToOneMenu = 0x7f0d00b5;

        public static final int RoomBeautyStyle = 0x7f0d00cb;
        public static final int Theme_ContextMenuDialog = 0x7f0d0133;

        public static final int Theme_KKDialog = 0x7f0d0134;
        public static final int Theme_KKEditDialog = 0x7f0d0135;
        public static final int Theme_KKFullScreenDialog = 0x7f0d0136;

        public static final int Theme_KKScreenRecordDialog = 0x7f0d0138;

        public static final int Theme_PublishDialog = 0x7f0d013d;

        public static final int Theme_VideoDialog = 0x7f0d013f;

        public static final int activityTheme4SingleInstanse = 0x7f0d0194;

        public static final int chatroom_show_roominfo_popur = 0x7f0d0197;

        public static final int customer_progress_dialog = 0x7f0d019a;

        public static final int doll_progress_dialog = 0x7f0d019c;
        public static final int kk_room_redpacket_coins =
                0x7f0d019e;

        public static final int kk_vr_floating_item_tv =
                0x7f0d01a3;

        public static final int liveVideoProgress = 0x7f0d01a6;

        public static final int theme_customer_progress_dialog =
                0x7f0d01c0;

        public static final int zxing_CaptureTheme = 0x7f0d01c3;

    }
    public static final class string {
        public static final int N_A = 0x7f0c0000;
        public static final int TrackType_audio = 0x7f0c0001;
        public static final int TrackType_metadata = 0x7f0c0002;
        public static final int TrackType_subtitle = 0x7f0c0003;
        public static final int TrackType_timedtext = 0x7f0c0004;
        public static final int TrackType_unknown = 0x7f0c0005;
        public static final int TrackType_video = 0x7f0c0006;
        public static final int VideoView_ar_16_9_fit_parent = 0x7f0c0007;
        public static final int VideoView_ar_4_3_fit_parent = 0x7f0c0008;
        public static final int VideoView_ar_aspect_fill_parent = 0x7f0c0009;
        public static final int VideoView_ar_aspect_fit_parent = 0x7f0c000a;
        public static final int VideoView_ar_aspect_wrap_content = 0x7f0c000b;
        public static final int VideoView_ar_match_parent = 0x7f0c000c;
        public static final int VideoView_error_button = 0x7f0c000d;
        public static final int VideoView_error_text_invalid_progressive_playback = 0x7f0c000e;
        public static final int VideoView_error_text_unknown = 0x7f0c000f;
        public static final int VideoView_player_AndroidMediaPlayer = 0x7f0c0010;
        public static final int VideoView_player_IjkExoMediaPlayer = 0x7f0c0011;
        public static final int VideoView_player_IjkMediaPlayer = 0x7f0c0012;
        public static final int VideoView_player_none = 0x7f0c0013;
        public static final int VideoView_render_none = 0x7f0c0014;
        public static final int VideoView_render_surface_view = 0x7f0c0015;
        public static final int VideoView_render_texture_view = 0x7f0c0016;
        public static final int a_cache = 0x7f0c0017;
        public static final int about_str = 0x7f0c0037;
        public static final int actor_service_agreement = 0x7f0c0042;
        public static final int actor_threepart_service_agreement = 0x7f0c0043;
        public static final int actor_to_family_threepart_service_agreement = 0x7f0c0044;
        public static final int addfriend = 0x7f0c0045;
        public static final int app_name = 0x7f0c0054;

        public static final int apply_id_number_used = 0x7f0c0055;
        public static final int apply_in_black_list = 0x7f0c0056;
        public static final int apply_in_identify_black_list = 0x7f0c0057;
        public static final int apply_info_used = 0x7f0c0058;
        public static final int apply_mobile_used = 0x7f0c0059;
        public static final int apply_past_30 = 0x7f0c005a;

        public static final int areaadd = 0x7f0c005b;
        public static final int areacount = 0x7f0c005c;
        public static final int areaelectnone = 0x7f0c005d;
        public static final int areaselectfail = 0x7f0c005e;
        public static final int areaselecttitle = 0x7f0c005f;

        public static final int bang_apply_identy_long = 0x7f0c0060;
        public static final int bang_apply_name_long = 0x7f0c0061;
        public static final int bang_bind_phone_black_list_error = 0x7f0c0062;

        public static final int bang_im_gift_not_exists = 0x7f0c0070;
        public static final int bang_im_gift_receiver_is_visitor = 0x7f0c0071;
        public static final int bang_im_gift_receiver_not_exists = 0x7f0c0072;

        public static final int bang_no_attent = 0x7f0c0074;

        public static final int bill_contains_postage;
        public static final int bill_link_indate_48h = 0x7f0c007d;

        public static final int bind_phone_help = 0x7f0c0080;
        public static final int bind_phone_tips_act = 0x7f0c0081;
        public static final int bind_tips = 0x7f0c0082;
        public static final int chatroom = 0x7f0c008a;
        public static final int clear_cache_dlg_text = 0x7f0c008d;
        public static final int clear_cache_success = 0x7f0c008e;

        public static final int close = 0x7f0c0090;
        public static final int company_name = 0x7f0c0096;
        public static final int contact_add_group = 0x7f0c0098;

        public static final int default_group_name = 0x7f0c00a3;
        public static final int discuss_group = 0x7f0c00a8;

        public static final int fps = 0x7f0c00c5;

        public static final int getting_rooms = 0x7f0c00cb;

        public static final int home_contact_tab = 0x7f0c00e5;

        public static final int im_merchant_phone;
        public static final int im_real_pay;
        public static final int kk_1v1_admin_limited = 0x7f0c00f6;
        public static final int kk_1v1_black_limited = 0x7f0c00f7;

        public static final int kk_1v1_unconnect_error = 0x7f0c0101;
        public static final int kk_1v1_want_video;
        public static final int kk_actor_not_enough_money = 0x7f0c0115;
        public static final int kk_actor_on_busy = 0x7f0c0116;

        public static final int kk_add_attention = 0x7f0c011a;

        public static final int kk_add_form_failed = 0x7f0c011e;

        public static final int kk_aftertomorrow = 0x7f0c0126;
        public static final int kk_air_ticket = 0x7f0c012a;
        public static final int kk_air_ticket_notify = 0x7f0c012b;

        public static final int kk_all = 0x7f0c012f;

        public static final int kk_already_login = 0x7f0c0133;

        public static final int kk_android_name_prev = 0x7f0c013d;

        public static final int kk_answer_share_sub_title = 0x7f0c016c;
        public static final int kk_app_update_now = 0x7f0c017a;
        public static final int kk_appling_family_already_done = 0x7f0c017b;
        public static final int kk_appling_family_applying = 0x7f0c017c;
        public static final int kk_appling_family_cancel = 0x7f0c017d;
        public static final int kk_appling_family_cancel_done = 0x7f0c017e;
        public static final int kk_appling_family_end = 0x7f0c017f;
        public static final int kk_appling_family_start = 0x7f0c0180;
        public static final int kk_appling_family_tip1 = 0x7f0c0181;
        public static final int kk_appling_family_tip2 = 0x7f0c0182;
        public static final int kk_apply_become_family_actor = 0x7f0c0184;
        public static final int kk_apply_become_free_actor = 0x7f0c0185;

        public static final int kk_apply_can_not = 0x7f0c0186;

        public static final int kk_apply_live_phone_ident = 0x7f0c019d;
        public static final int kk_apply_new_sure_re_take = 0x7f0c019e;
        public static final int kk_apply_new_sure_use = 0x7f0c019f;

        public static final int kk_apply_photo_guide_note = 0x7f0c01a8;

        public static final int kk_aquarius = 0x7f0c01c3;

        public static final int kk_aries = 0x7f0c01c8;

        public static final int kk_attention = 0x7f0c01ca;

        public static final int kk_attention_self = 0x7f0c01cf;

        public static final int kk_auth_success = 0x7f0c01d6;
        public static final int kk_authentication = 0x7f0c01d7;

        public static final int kk_bang = 0x7f0c01dd;

        public static final int kk_bang_level = 0x7f0c020e;

        public static final int kk_bang_namecard_edit_set_bind = 0x7f0c0213;

        public static final int kk_bang_ticket = 0x7f0c023c;

        public static final int kk_before_hour = 0x7f0c0245;
        public static final int kk_before_minute = 0x7f0c0246;
        public static final int kk_before_second = 0x7f0c0247;
        public static final int kk_bind_phone = 0x7f0c0249;
        public static final int kk_bindphone_apply_info = 0x7f0c024a;
        public static final int kk_bindphone_apply_info_from_task = 0x7f0c024b;
        public static final int kk_bindphone_apply_ok = 0x7f0c024c;
        public static final int kk_bindphone_apply_title = 0x7f0c024d;
        public static final int kk_bindphone_bind_info = 0x7f0c024e;

        public static final int kk_blank_user = 0x7f0c0251;

        public static final int kk_broadcasting = 0x7f0c027d;

        public static final int kk_buy_failed_need_not = 0x7f0c0282;
        public static final int kk_buy_failed_not_enough_money = 0x7f0c0283;
        public static final int kk_buy_failed_not_exists = 0x7f0c0284;
        public static final int kk_buy_game_model = 0x7f0c0285;
        public static final int kk_buy_limited = 0x7f0c0286;
        public static final int kk_buy_nobility = 0x7f0c0288;
        public static final int kk_buy_not_exists = 0x7f0c0289;
        public static final int kk_buy_vip_month = 0x7f0c028a;

        public static final int kk_by = 0x7f0c028d;

        public static final int kk_cancel;

        public static final int kk_cancer = 0x7f0c029e;

        public static final int kk_capricorn = 0x7f0c02a4;

        public static final int kk_change_ver_phone_code = 0x7f0c02ae;
        public static final int kk_change_ver_phone_hint = 0x7f0c02af;
        public static final int kk_change_ver_phone_next = 0x7f0c02b0;

        public static final int kk_change_ver_phone_tip = 0x7f0c02b1;
        public static final int kk_change_ver_phone_tip_n = 0x7f0c02b2;
        public static final int kk_change_ver_phone_title = 0x7f0c02b3;
        public static final int kk_change_ver_phone_title_done = 0x7f0c02b4;

        public static final int kk_charge_immediately = 0x7f0c02cc;

        public static final int kk_charge_noble_info = 0x7f0c02ce;
        public static final int kk_charge_noble_tip = 0x7f0c02cf;

        public static final int kk_chat_check_phone_hint = 0x7f0c02e2;

        public static final int kk_check_phone = 0x7f0c02ef;

        public static final int kk_checknews_not_exist = 0x7f0c02f2;

        public static final int kk_city = 0x7f0c02f8;
        public static final int kk_city_set = 0x7f0c02f9;
        public static final int kk_click_processing = 0x7f0c02fe;

        public static final int kk_close = 0x7f0c0301;

        public static final int kk_coin = 0x7f0c0303;

        public static final int kk_come_in = 0x7f0c030d;

                public static final int kk_comment_has_exist = 0x7f0c0311;

        public static final int kk_comment_wait_check = 0x7f0c0312;

        public static final int kk_common_help = 0x7f0c0313;

        public static final int kk_confirm_shipment = 0x7f0c0316;
        public static final int kk_congratulations = 0x7f0c0318;
        public static final int kk_congratulations_get = 0x7f0c0319;
        public static final int kk_connect_close = 0x7f0c031a;

        public static final int kk_continue = 0x7f0c033a;

        public static final int kk_copy_success = 0x7f0c034b;

        public static final int kk_count_bind_bind = 0x7f0c034c;
        public static final int kk_count_bind_bind_is = 0x7f0c034d;
        public static final int kk_count_bind_guard = 0x7f0c034e;
        public static final int kk_count_bind_guard_confirm = 0x7f0c034f;
        public static final int kk_count_bind_guard_donfirm = 0x7f0c0350;
        public static final int kk_count_bind_guard_equipment = 0x7f0c0351;
        public static final int kk_count_bind_guard_in = 0x7f0c0352;
        public static final int kk_count_bind_guard_is = 0x7f0c0353;
        public static final int kk_count_bind_guard_none = 0x7f0c0354;
        public static final int kk_count_bind_guard_safe = 0x7f0c0355;

        public static final int kk_count_bind_guard_safe_toast = 0x7f0c0356;
        public static final int kk_count_bind_guard_tip = 0x7f0c0357;
        public static final int kk_count_bind_guard_toast = 0x7f0c0358;
        public static final int kk_count_bind_password = 0x7f0c0359;
        public static final int kk_count_bind_phonenum = 0x7f0c035a;
        public static final int kk_count_bind_qq = 0x7f0c035b;
        public static final int kk_count_bind_safe = 0x7f0c035c;
        public static final int kk_count_bind_tip = 0x7f0c035d;
        public static final int kk_count_bind_toast = 0x7f0c035e;
        public static final int kk_count_bind_weibo = 0x7f0c035f;
        public static final int kk_count_bind_wewchat = 0x7f0c0360;

        public static final int kk_customer_service_phone = 0x7f0c0363;

        public static final int kk_customer_service_qq = 0x7f0c0364;

        public static final int kk_customer_service_title = 0x7f0c0367;

        public static final int kk_customer_service_wechat = 0x7f0c0368;

        public static final int kk_data_none = 0x7f0c038a;

        public static final int kk_date_send_to_who = 0x7f0c039f;

        public static final int kk_day = 0x7f0c03a9;

        public static final int kk_day_ago = 0x7f0c03aa;

        public static final int kk_day_hour = 0x7f0c03ab;

        public static final int kk_day_task = 0x7f0c03ac;
        public static final int kk_deal_cancel = 0x7f0c03ae;
        public static final int kk_deal_success = 0x7f0c03af;

        public static final int kk_default_air_signature = 0x7f0c03b0;
        public static final int kk_delete = 0x7f0c03b1;

        public static final int kk_delete_poster_failed = 0x7f0c03b8;

        public static final int kk_delivery_information = 0x7f0c03bb;
        public static final int kk_diamond = 0x7f0c03c8;
        public static final int kk_diamond_not_enough = 0x7f0c03c9;
        public static final int kk_diamonds_shop = 0x7f0c03ca;

        public static final int kk_discovery_uploading = 0x7f0c03d2;

        public static final int kk_double_click_top = 0x7f0c03e5;

        public static final int kk_download_failed = 0x7f0c03e7;

        public static final int kk_duplicate_account = 0x7f0c03eb;

        public static final int kk_dynamic = 0x7f0c03ef;

        public static final int kk_dynamic_attention = 0x7f0c03f4;

        public static final int kk_dynamic_comment_exist = 0x7f0c03fb;
        public static final int kk_dynamic_comment_re_enter = 0x7f0c03fc;
        public static final int kk_dynamic_comment_up_ta = 0x7f0c03fd;

        public static final int kk_dynamic_defute_dw = 0x7f0c0400;
        public static final int kk_dynamic_defute_ql = 0x7f0c0401;

        public static final int kk_dynamic_news_dialog_false = 0x7f0c040f;

        public static final int kk_dynamic_tucao = 0x7f0c0420;

        public static final int kk_edit = 0x7f0c042a;

        public static final int kk_edit_des = 0x7f0c042b;

        public static final int kk_edit_name = 0x7f0c042d;
        public static final int kk_edit_name_hint = 0x7f0c042e;

        public static final int kk_enter_the_express_order_number = 0x7f0c0431;

        public static final int kk_err_no_photo = 0x7f0c0437;

        public static final int kk_error_actor_add_order_flow_shooting = 0x7f0c0438;
        public static final int kk_error_actor_add_order_have = 0x7f0c0439;

    }
}
