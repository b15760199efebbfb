package com.galmeto.kkcommon;

/*
 * Generated resource IDs, holding the nested holders for styleable, style and string.
 */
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

        public static final int[] CustomIndicator = new int[]{2130903137, 2130903159, 2130903202, 2130903211,
                2130903292, 2130903379};

        public static final int[] IRecyclerView = new int[]{2130903189, 2130903190, 2130903253, 2130903254,
                2130903255};

        public static final int[] MarqueeView = new int[]{2130903092};

        public static final int[] PagerSlidingTabStrip = new int[]{2130903230, 2130903231, 2130903232, 2130903233,
                2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241,
                2130903242, 2130903243, 2130903244};

        public static final int[] RCAttrs = new int[]{2130903114, 2130903279, 2130903280, 2130903281, 2130903282,
                2130903283, 2130903284, 2130903314, 2130903315};

        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903176, 2130903256, 2130903300,
                2130903308};

        public static final int[] RoundAngleImageView = new int[]{2130903271, 2130903272, 2130903273, 2130903276,
                2130903277, 2130903278};

        public static final int[] RoundProgressBar = new int[]{2130903203, 2130903269, 2130903270, 2130903274,
                2130903275, 2130903316, 2130903337, 2130903340, 2130903341};

        public static final int[] RoundedImageView = new int[]{16843037, 2130903257, 2130903258, 2130903259,
                2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267,
                2130903268};

        public static final int[] StrokeTextView = new int[]{2130903171, 2130903213, 2130903293, 2130903313};

        public static final int[] SwitchButton = new int[]{2130903093};

        public static final int[] circle_image = new int[]{2130903095, 2130903098, 2130903147};

        public static final int[] media_state = new int[]{2130903310, 2130903311, 2130903312};

        public static final int[] zxing_camera_preview = new int[]{2130903391, 2130903392, 2130903394, 2130903397};

        public static final int[] zxing_finder = new int[]{2130903393, 2130903395, 2130903398, 2130903399};

        public static final int[] zxing_view = new int[]{2130903396};
    }

    public static final class style {
        public static final int ActivityAnim = 2131558400;

        public static final int ActivityNoDisplay = 2131558401;

        public static final int AnimationRightFade = 2131558407;

        public static final int AppBaseTheme = 2131558408;

        public static final int DynamicSeekBarStyle = 2131558564;

        public static final int GiftDialogGuide = 2131558565;

        public static final int KKRankListPopupAnimation = 2131558570;

        public static final int KKRoomPopupColorAnimation = 2131558571;

        public static final int KKRoomPopupLoginAnimation = 2131558572;

        public static final int KKRoomPopupShareAnimation = 2131558574;

        public static final int KKRoomPopupShareHoriAnimation = 2131558575;

        public static final int KKShowPopAnimation = 2131558576;

        public static final int OneToOneMenu = 2131558581;

        public static final int RoomBeautyStyle = 2131558603;

        public static final int Theme_ContextMenuDialog = 2131558707;

        public static final int Theme_KKDialog = 2131558708;

        public static final int Theme_KKEditDialog = 2131558709;

        public static final int Theme_KKFullScreenDialog = 2131558710;

        public static final int Theme_KKScreenRecordDialog = 2131558712;

        public static final int Theme_PublishDialog = 2131558717;

        public static final int Theme_VideoDialog = 2131558719;

        public static final int activityTheme4SingleInstanse = 2131558804;

        public static final int chatroom_show_roominfo_popur = 2131558807;

        public static final int customer_progress_dialog = 2131558810;

        public static final int doll_progress_dialog = 2131558812;

        public static final int kk_room_redpacket_coins = 2131558814;

        public static final int kk_vr_floating_item_tv = 2131558819;

        public static final int liveVideoProgress = 2131558822;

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

        public static final int VideoView_error_text_invalid_progressive_playback;

        public static final int VideoView_error_text_unknown;

        public static final int VideoView_player_AndroidMediaPlayer = 2131492880;

        public static final int VideoView_player_IjkExoMediaPlayer = 2131492881;

        public static final int VideoView_player_IjkMediaPlayer = 2131492882;

        public static final int VideoView_player_none = 2131492883;

        public static final int VideoView_render_none = 2131492884;

        public static final int VideoView_render_surface_view = 2131492885;

        public static final int VideoView_render_texture_view = 2131492886;

        public static final int a_cache = 2131492887;

        public static final int about_str = 2131492919;

        public static final int actor_service_agreement = 2131492930;

        public static final int actor_threepart_service_agreement = 2131492931;

        public static final int actor_to_family_threepart_service_agreement = 2131492932;

        public static final int app_name = 2131492948;

        public static final int apply_id_number_used = 2131492949;

        public static final int apply_in_black_list = 2131492950;

        public static final int apply_in_identify_black_list;

        public static final int apply_info_used = 2131492952;

        public static final int apply_mobile_used = 2131492953;

        public static final int apply_past_30 = 2131492954;

        public static final int areaadd = 2131492955;

        public static final int areacount = 2131492956;

        public static final int areaelectnone = 2131492957;

        public static final int areaselectfail = 2131492958;

        public static final int areaselecttitle = 2131492959;

        public static final int bang_apply_identy_long;

        public static final int bang_apply_name_long;

        public static final int bang_bind_phone_black_list_error = 2131492962;

        public static final int bang_im_gift_not_exists;

        public static final int bang_im_gift_receiver_is_visitor;

        public static final int bang_im_gift_receiver_not_exists;

        public static final int bang_no_attent;

        public static final int bind_phone_help = 2131492992;

        public static final int bind_phone_tips_act = 2131492993;

        public static final int bind_tips = 2131492994;

        public static final int clear_cache_dlg_text = 2131493005;

        public static final int clear_cache_success = 2131493006;

        public static final int close = 2131493008;

        public static final int company_name = 2131493014;

        public static final int fps = 2131493061;

        public static final int getting_rooms = 2131493067;

        public static final int kk_1v1_admin_limited;

        public static final int kk_1v1_black_limited;

        public static final int kk_1v1_unconnect_error = 2131493121;

        public static final int kk_1v1_want_video = 2131493122;

        public static final int kk_actor_not_enough_money = 2131493141;

        public static final int kk_actor_on_busy;

        public static final int kk_add_attention = 2131493146;

        public static final int kk_add_form_failed;

        public static final int kk_aftertomorrow = 2131493158;

        public static final int kk_air_ticket = 2131493162;

        public static final int kk_air_ticket_notify = 2131493163;

        public static final int kk_all = 2131493167;

        public static final int kk_already_login = 2131493171;

        public static final int kk_android_name_prev = 2131493181;

        public static final int kk_answer_share_sub_title;

        public static final int kk_app_update_now;

        public static final int kk_appling_family_already_done = 2131493243;

        public static final int kk_appling_family_applying = 2131493244;

        public static final int kk_appling_family_cancel = 2131493245;

        public static final int kk_appling_family_cancel_done = 2131493246;

        public static final int kk_appling_family_end = 2131493247;

        public static final int kk_appling_family_start = 2131493248;

        public static final int kk_appling_family_tip1 = 2131493249;

        public static final int kk_appling_family_tip2 = 2131493250;

        public static final int kk_apply_become_family_actor = 2131493252;

        public static final int kk_apply_become_free_actor = 2131493253;

        public static final int kk_apply_can_not;

        public static final int kk_apply_live_phone_ident = 2131493277;

        public static final int kk_apply_new_sure_re_take = 2131493278;

        public static final int kk_apply_new_sure_use = 2131493279;

        public static final int kk_apply_photo_guide_note = 2131493288;

        public static final int kk_aquarius;

        public static final int kk_aries;

        public static final int kk_attention = 2131493322;

        public static final int kk_attention_self = 2131493327;

        public static final int kk_auth_success = 2131493334;

        public static final int kk_authentication = 2131493335;

        public static final int kk_bang = 2131493341;

        public static final int kk_bang_level = 2131493390;

        public static final int kk_bang_namecard_edit_set_bind = 2131493395;

        public static final int kk_bang_ticket = 2131493436;

        public static final int kk_before_hour;

        public static final int kk_before_minute;

        public static final int kk_before_second = 2131493447;

        public static final int kk_bind_phone = 2131493449;

        public static final int kk_bindphone_apply_info;

        public static final int kk_bindphone_apply_info_from_task;

        public static final int kk_bindphone_apply_ok;

        public static final int kk_bindphone_apply_title;

        public static final int kk_bindphone_bind_info = 2131493454;

        public static final int kk_blank_user;

        public static final int kk_broadcasting = 2131493501;

        public static final int kk_buy_failed_need_not;

        public static final int kk_buy_failed_not_enough_money;

        public static final int kk_buy_failed_not_exists;

        public static final int kk_buy_game_model;

        public static final int kk_buy_limited;

        public static final int kk_buy_nobility;

        public static final int kk_buy_not_exists;

        public static final int kk_buy_vip_month = 2131493514;

        public static final int kk_by = 2131493517;

        public static final int kk_cancel;

        public static final int kk_cancer;

        public static final int kk_capricorn;

        public static final int kk_change_ver_phone_code = 2131493550;

        public static final int kk_change_ver_phone_hint = 2131493551;

        public static final int kk_change_ver_phone_next = 2131493552;

        public static final int kk_change_ver_phone_tip = 2131493553;

        public static final int kk_change_ver_phone_tip_n = 2131493554;

        public static final int kk_change_ver_phone_title = 2131493555;

        public static final int kk_change_ver_phone_title_done = 2131493556;

        public static final int kk_charge_immediately;

        public static final int kk_charge_noble_info = 2131493582;

        public static final int kk_charge_noble_tip = 2131493583;

        public static final int kk_chat_check_phone_hint;

        public static final int kk_check_phone = 2131493615;

        public static final int kk_checknews_not_exist;

        public static final int kk_city = 2131493624;

        public static final int kk_city_set = 2131493625;

        public static final int kk_close = 2131493633;

        public static final int kk_coin = 2131493635;

        public static final int kk_come_in = 2131493645;

        public static final int kk_comment_has_exist;

        public static final int kk_comment_wait_check;

        public static final int kk_common_help;

        public static final int kk_confirm_shipment = 2131493654;

        public static final int kk_congratulations = 2131493656;

        public static final int kk_congratulations_get = 2131493657;

        public static final int kk_connect_close = 2131493658;

        public static final int kk_continue;

        public static final int kk_copy_success = 2131493707;

        public static final int kk_count_bind_bind = 2131493708;

        public static final int kk_count_bind_bind_is = 2131493709;

        public static final int kk_count_bind_guard = 2131493710;

        public static final int kk_count_bind_guard_confirm = 2131493711;

        public static final int kk_count_bind_guard_donfirm = 2131493712;

        public static final int kk_count_bind_guard_equipment = 2131493713;

        public static final int kk_count_bind_guard_in = 2131493714;

        public static final int kk_count_bind_guard_is = 2131493715;

        public static final int kk_count_bind_guard_none = 2131493716;

        public static final int kk_count_bind_guard_safe = 2131493717;

        public static final int kk_count_bind_guard_safe_toast = 2131493718;

        public static final int kk_count_bind_guard_tip = 2131493719;

        public static final int kk_count_bind_guard_toast = 2131493720;

        public static final int kk_count_bind_password = 2131493721;

        public static final int kk_count_bind_phonenum = 2131493722;

        public static final int kk_count_bind_qq = 2131493723;

        public static final int kk_count_bind_safe = 2131493724;

        public static final int kk_count_bind_tip = 2131493725;

        public static final int kk_count_bind_toast = 2131493726;

        public static final int kk_count_bind_weibo = 2131493727;

        public static final int kk_count_bind_wewchat = 2131493728;

        public static final int kk_customer_service_phone = 2131493731;

        public static final int kk_customer_service_qq = 2131493732;
    }

}
