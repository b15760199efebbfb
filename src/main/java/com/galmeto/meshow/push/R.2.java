package com.galmeto.meshow.push;

public final class R {



    public static final class string {
        public static final int kk_answer_rank_100_over=0x7f0c015b;

        public static final int kk_answer_rank_no_data=0x7f0c015c;

        public static final int kk_answer_rank_tab_total=0x7f0c015d;

        public static final int kk_answer_rank_tab_week=0x7f0c015e;

        public static final int kk_answer_result_correct=0x7f0c015f;

        public static final int kk_answer_result_error=0x7f0c0160;

        public static final int kk_answer_result_failed=0x7f0c0161;

        public static final int kk_answer_result_resurgence=0x7f0c0162;

        public static final int kk_answer_result_success=0x7f0c0163;

        public static final int kk_answer_result_visitor=0x7f0c0164;

        public static final int kk_answer_resurgence_count=0x7f0c0165;

        public static final int kk_answer_resurgence_first=0x7f0c0166;

        public static final int kk_answer_resurgence_part=0x7f0c0167;

        public static final int kk_answer_round=0x7f0c0168;

        public static final int kk_answer_share_copy=0x7f0c0169;

        public static final int kk_answer_share_instruction_first=0x7f0c016a;

        public static final int kk_answer_share_invite_text=0x7f0c016b;

        public static final int kk_answer_share_sub_title=0x7f0c016c;

        public static final int kk_answer_share_title=0x7f0c016d;

        public static final int kk_answer_success_defeat=0x7f0c016f;

        public static final int kk_answer_success_divide=0x7f0c0170;

        public static final int kk_answer_success_flaunt=0x7f0c0171;

        public static final int kk_answer_success_low=0x7f0c0172;

        public static final int kk_answer_success_money=0x7f0c0173;

        public static final int kk_answer_success_tip=0x7f0c0174;

        public static final int kk_answer_success_title=0x7f0c0175;

        public static final int kk_answer_today_has_end=0x7f0c0176;

        public static final int kk_answer_weixin=0x7f0c0177;

        public static final int kk_answer_you_late=0x7f0c0178;

        public static final int kk_app_name=0x7f0c0179;

        public static final int kk_app_update_now=0x7f0c017a;

        public static final int kk_appling_family_already_done;

        public static final int kk_appling_family_applying;

        public static final int kk_appling_family_cancel;

        public static final int kk_appling_family_cancel_done;

        public static final int kk_appling_family_end=0x7f0c017f;

        public static final int kk_appling_family_start=0x7f0c0180;

        public static final int kk_appling_family_tip1;

        public static final int kk_appling_family_tip2;

        public static final int kk_apply_become_family_actor=0x7f0c0184;

        public static final int kk_apply_become_free_actor;

        public static final int kk_apply_can_not=0x7f0c0186;

        public static final int kk_apply_cancel_request;

        public static final int kk_apply_carmea_front_tip;

        public static final int kk_apply_carnea_back_tip;

        public static final int kk_apply_family_startplay=0x7f0c018c;

        public static final int kk_apply_family_title_one=0x7f0c0191;

        public static final int kk_apply_family_title_two=0x7f0c0192;

        public static final int kk_apply_live_commit;

        public static final int kk_apply_live_family_edit_focus;

        public static final int kk_apply_live_family_id;

        public static final int kk_apply_live_family_tip=0x7f0c0199;

        public static final int kk_apply_live_identityNumber=0x7f0c019a;

        public static final int kk_apply_live_identityNumber_tip=0x7f0c019b;

        public static final int kk_apply_live_oreratorid_tip=0x7f0c019c;

        public static final int kk_apply_live_phone_ident=0x7f0c019d;

        public static final int kk_apply_new_sure_re_take=0x7f0c019e;

        public static final int kk_apply_new_sure_use=0x7f0c019f;

        public static final int kk_apply_no_family_startplay=0x7f0c01a0;

        public static final int kk_apply_persoanl_title=0x7f0c01a1;

        public static final int kk_apply_personal_agree=0x7f0c01a2;

        public static final int kk_apply_personal_apply=0x7f0c01a3;

        public static final int kk_apply_personal_bottom=0x7f0c01a4;

        public static final int kk_apply_personal_name_hint=0x7f0c01a5;

        public static final int kk_apply_personal_num_hint=0x7f0c01a6;

        public static final int kk_apply_personal_title_tip=0x7f0c01a7;

        public static final int kk_apply_photo_guide_note=0x7f0c01a8;

        public static final int kk_apply_pre_button_family=0x7f0c01a9;

        public static final int kk_apply_pre_button_personal=0x7f0c01aa;

        public static final int kk_apply_request_cancel=0x7f0c01ab;

        public static final int kk_apply_request_coming=0x7f0c01ac;

        public static final int kk_apply_request_coming_new;

        public static final int kk_apply_request_fail;

        public static final int kk_apply_request_fail_title;

        public static final int kk_apply_request_family_coming=0x7f0c01b0;

        public static final int kk_apply_request_family_coming_n=0x7f0c01b1;

        public static final int kk_apply_request_family_coming_new;

        public static final int kk_apply_request_family_coming_tip2=0x7f0c01b3;

        public static final int kk_apply_request_family_pass=0x7f0c01b4;

        public static final int kk_apply_request_family_tip;

        public static final int kk_apply_request_family_title;

        public static final int kk_apply_request_pass_family;

        public static final int kk_apply_request_pass_family_tip=0x7f0c01b8;

        public static final int kk_apply_request_pass_msg;

        public static final int kk_apply_request_pass_tip;

        public static final int kk_apply_request_pass_tip3;

        public static final int kk_apply_request_pass_title;

        public static final int kk_apply_request_wait_title=0x7f0c01bd;

        public static final int kk_apply_reset_request;

        public static final int kk_apply_send=0x7f0c01bf;

        public static final int kk_aquarius=0x7f0c01c3;

        public static final int kk_area_detail=0x7f0c01c4;

        public static final int kk_area_info=0x7f0c01c5;

        public static final int kk_aries=0x7f0c01c8;

        public static final int kk_ask_check_phone=0x7f0c01c9;

        public static final int kk_attention=0x7f0c01ca;

        public static final int kk_attention_fail=0x7f0c01cb;

        public static final int kk_attention_none_prompt_lucky=0x7f0c01ce;

        public static final int kk_attention_self=0x7f0c01cf;

        public static final int kk_audio_live=0x7f0c01d1;

        public static final int kk_audio_panel_waiting=0x7f0c01d2;

        public static final int kk_audio_play_count=0x7f0c01d3;

        public static final int kk_audio_program=0x7f0c01d4;

        public static final int kk_audio_verify_phone_dialog_msg=0x7f0c01d5;

        public static final int kk_auth_success=0x7f0c01d6;

        public static final int kk_authentication=0x7f0c01d7;

        public static final int kk_avatar=0x7f0c01d8;

        public static final int kk_back_play_tip=0x7f0c01db;

        public static final int kk_bang=0x7f0c01dd;

        public static final int kk_bang_level=0x7f0c020e;

        public static final int kk_bang_namecard_edit_set_bind=0x7f0c0213;

        public static final int kk_bang_ticket=0x7f0c023c;

        public static final int kk_be_level_up=0x7f0c0240;

        public static final int kk_beauty_nav_text=0x7f0c0242;

        public static final int kk_beauty_paster_nav_text=0x7f0c0243;

        public static final int kk_become=0x7f0c0244;

        public static final int kk_before_hour=0x7f0c0245;

        public static final int kk_before_minute=0x7f0c0246;

        public static final int kk_before_second=0x7f0c0247;

        public static final int kk_bind_phone=0x7f0c0249;

        public static final int kk_bindphone_apply_info=0x7f0c024a;

        public static final int kk_bindphone_apply_info_from_task=0x7f0c024b;

        public static final int kk_bindphone_apply_ok=0x7f0c024c;

        public static final int kk_bindphone_apply_title=0x7f0c024d;

        public static final int kk_bindphone_bind_info=0x7f0c024e;

        public static final int kk_bindphone_dialog_msg=0x7f0c024f;

        public static final int kk_bindphone_dialog_positive=0x7f0c0250;

        public static final int kk_blank_user=0x7f0c0251;

        public static final int kk_bonus_share_start_test=0x7f0c0270;

        public static final int kk_bonus_share_test_a=0x7f0c0271;

        public static final int kk_bonus_share_test_b=0x7f0c0272;

        public static final int kk_bonus_share_test_c=0x7f0c0273;

        public static final int kk_bonus_share_test_d=0x7f0c0274;

        public static final int kk_box_lucky_no_more=0x7f0c027c;

        public static final int kk_broadcasting=0x7f0c027d;

        public static final int kk_business_agree=0x7f0c027e;

        public static final int kk_business_customer_service=0x7f0c027f;

        public static final int kk_business_services=0x7f0c0280;

        public static final int kk_buy=0x7f0c0281;

        public static final int kk_buy_failed_need_not=0x7f0c0282;

        public static final int kk_buy_failed_not_enough_money=0x7f0c0283;

        public static final int kk_buy_failed_not_exists=0x7f0c0284;

        public static final int kk_buy_game_model=0x7f0c0285;

        public static final int kk_buy_limited=0x7f0c0286;

        public static final int kk_buy_lottery_now=0x7f0c0287;

        public static final int kk_buy_nobility=0x7f0c0288;

        public static final int kk_buy_not_exists=0x7f0c0289;

        public static final int kk_buy_vip_month=0x7f0c028a;

        public static final int kk_buyers_receive_money=0x7f0c028c;

        public static final int kk_by=0x7f0c028d;

        public static final int kk_calculate_24_question=0x7f0c028e;

        public static final int kk_calculate_result=0x7f0c028f;

        public static final int kk_can=0x7f0c0290;

        public static final int kk_can_send_o=0x7f0c0292;

        public static final int kk_cancel;

        public static final int kk_cancel_admin_success_tip;

        public static final int kk_cancel_attention_ing=0x7f0c0299;

        public static final int kk_cancel_follow_success=0x7f0c029a;

        public static final int kk_cancel_set_luck_id_default_tip=0x7f0c029c;

        public static final int kk_cancer=0x7f0c029e;

        public static final int kk_cant_audio_mic=0x7f0c029f;

        public static final int kk_cant_date=0x7f0c02a0;

        public static final int kk_cant_write_self_code=0x7f0c02a3;

        public static final int kk_capricorn=0x7f0c02a4;

        public static final int kk_capture_shareto=0x7f0c02a5;

        public static final int kk_car_cancel_success=0x7f0c02a6;

        public static final int kk_car_in=0x7f0c02a7;

        public static final int kk_car_set_success=0x7f0c02a8;

        public static final int kk_casual_play=0x7f0c02a9;

        public static final int kk_cdn_recomment_mark;

        public static final int kk_change_actor=0x7f0c02ac;

        public static final int kk_change_column=0x7f0c02ad;

        public static final int kk_change_ver_phone_code=0x7f0c02ae;

        public static final int kk_change_ver_phone_hint=0x7f0c02af;

        public static final int kk_change_ver_phone_next=0x7f0c02b0;

        public static final int kk_change_ver_phone_tip=0x7f0c02b1;

        public static final int kk_change_ver_phone_tip_n=0x7f0c02b2;

        public static final int kk_change_ver_phone_title=0x7f0c02b3;

        public static final int kk_change_ver_phone_title_done=0x7f0c02b4;

        public static final int kk_channel=0x7f0c02b5;

        public static final int kk_channels_time_f=0x7f0c02b9;

        public static final int kk_channels_time_n=0x7f0c02ba;

        public static final int kk_channels_time_r=0x7f0c02bb;

        public static final int kk_channels_time_s=0x7f0c02bc;

        public static final int kk_channels_time_y=0x7f0c02bd;

        public static final int kk_charge_gift=0x7f0c02c0;

        public static final int kk_charge_gift_car=0x7f0c02c1;

        public static final int kk_charge_gift_money=0x7f0c02c2;

        public static final int kk_charge_gift_one=0x7f0c02c3;

        public static final int kk_charge_gift_three=0x7f0c02c4;

        public static final int kk_charge_gift_two=0x7f0c02c5;

        public static final int kk_charge_gift_vip=0x7f0c02c6;

        public static final int kk_charge_immediately=0x7f0c02cc;

        public static final int kk_charge_noble_info=0x7f0c02ce;

        public static final int kk_charge_noble_tip=0x7f0c02cf;

        public static final int kk_charge_return=0x7f0c02d2;

        public static final int kk_charge_return_0_6=0x7f0c02d3;

        public static final int kk_charge_return_more_6=0x7f0c02d4;

        public static final int kk_charge_title=0x7f0c02de;

        public static final int kk_chat_bind_phone_hint=0x7f0c02e0;

        public static final int kk_chat_check_personal_show=0x7f0c02e1;

        public static final int kk_chat_check_phone_hint;

        public static final int kk_chat_check_phone_profile=0x7f0c02e3;

        public static final int kk_chat_edit_max_len=0x7f0c02e4;

        public static final int kk_chat_familyroom_unkick=0x7f0c02e5;

        public static final int kk_chat_familyroom_unkick_onlive=0x7f0c02e6;

        public static final int kk_chat_kick=0x7f0c02e7;

        public static final int kk_chat_kick_out=0x7f0c02e8;

        public static final int kk_chat_room_poster=0x7f0c02e9;

        public static final int kk_chat_shut=0x7f0c02ea;

        public static final int kk_chat_shut_out=0x7f0c02eb;

        public static final int kk_chat_system=0x7f0c02ec;

        public static final int kk_check_phone=0x7f0c02ef;

        public static final int kk_check_the_progress=0x7f0c02f0;

        public static final int kk_checknews_not_exist=0x7f0c02f2;

        public static final int kk_choose_paid_way=0x7f0c02f5;

        public static final int kk_ci=0x7f0c02f7;

        public static final int kk_city=0x7f0c02f8;

        public static final int kk_city_set=0x7f0c02f9;

        public static final int kk_clawdoll_money_box=0x7f0c02fa;

        public static final int kk_clear_room_message=0x7f0c02fb;

        public static final int kk_click_into=0x7f0c02fd;

        public static final int kk_click_processing=0x7f0c02fe;

        public static final int kk_click_this_can=0x7f0c02ff;

        public static final int kk_click_tyrant_tip=0x7f0c0300;

        public static final int kk_close=0x7f0c0301;

        public static final int kk_close_mic_list;

        public static final int kk_coin=0x7f0c0303;

        public static final int kk_coin_failed=0x7f0c0304;

        public static final int kk_coining=0x7f0c0305;

        public static final int kk_collect_in_stock=0x7f0c0306;

        public static final int kk_column_home=0x7f0c0307;

        public static final int kk_column_hot=0x7f0c0308;

        public static final int kk_column_populate=0x7f0c0309;

        public static final int kk_column_recmond=0x7f0c030a;

        public static final int kk_combo_x=0x7f0c030b;

        public static final int kk_come=0x7f0c030c;

        public static final int kk_come_in=0x7f0c030d;

        public static final int kk_come_start=0x7f0c030e;

        public static final int kk_come_to_open=0x7f0c030f;

        public static final int kk_comment_bind_phone_hint=0x7f0c0310;

        public static final int kk_comment_has_exist=0x7f0c0311;

        public static final int kk_comment_wait_check=0x7f0c0312;

        public static final int kk_common_help=0x7f0c0313;

        public static final int kk_confirm_receipt_baby=0x7f0c0315;

        public static final int kk_confirm_shipment=0x7f0c0316;

        public static final int kk_congratulations=0x7f0c0318;

        public static final int kk_congratulations_get=0x7f0c0319;

        public static final int kk_connect_close=0x7f0c031a;

        public static final int kk_connect_socket=0x7f0c031b;

        public static final int kk_connecting_machine=0x7f0c031c;

        public static final int kk_consignee=0x7f0c031d;

        public static final int kk_consignee_point=0x7f0c031e;

        public static final int kk_constration_to_giftstar=0x7f0c031f;

        public static final int kk_contact_buyer=0x7f0c0320;

        public static final int kk_contact_platform_buyer=0x7f0c0321;

        public static final int kk_contacts_group=0x7f0c032f;

        public static final int kk_content_description_avatar=0x7f0c0339;

        public static final int kk_continue=0x7f0c033a;

        public static final int kk_continue_gift=0x7f0c033b;

        public static final int kk_continue_gift_count=0x7f0c033c;

        public static final int kk_continue_pay=0x7f0c033d;

        public static final int kk_convert=0x7f0c033e;

        public static final int kk_convert_ticket=0x7f0c033f;

        public static final int kk_converted_catch=0x7f0c0340;

        public static final int kk_converted_exchange=0x7f0c0341;

        public static final int kk_converted_send_address=0x7f0c0342;

        public static final int kk_converted_send_company=0x7f0c0343;

        public static final int kk_converted_send_person=0x7f0c0344;

        public static final int kk_converted_send_phone=0x7f0c0345;

        public static final int kk_converted_send_ready=0x7f0c0346;

        public static final int kk_converted_send_redeem=0x7f0c0347;

        public static final int kk_converted_send_track=0x7f0c0348;

        public static final int kk_converted_ticket_num=0x7f0c0349;

        public static final int kk_converted_tip=0x7f0c034a;

        public static final int kk_copy_success=0x7f0c034b;

        public static final int kk_count_bind_bind=0x7f0c034c;

        public static final int kk_count_bind_bind_is=0x7f0c034d;

        public static final int kk_count_bind_guard=0x7f0c034e;

        public static final int kk_count_bind_guard_confirm=0x7f0c034f;

        public static final int kk_count_bind_guard_donfirm=0x7f0c0350;

        public static final int kk_count_bind_guard_equipment=0x7f0c0351;

        public static final int kk_count_bind_guard_in=0x7f0c0352;

        public static final int kk_count_bind_guard_is=0x7f0c0353;

        public static final int kk_count_bind_guard_none=0x7f0c0354;

        public static final int kk_count_bind_guard_safe=0x7f0c0355;

        public static final int kk_count_bind_guard_safe_toast=0x7f0c0356;

        public static final int kk_count_bind_guard_tip=0x7f0c0357;

        public static final int kk_count_bind_guard_toast=0x7f0c0358;

        public static final int kk_count_bind_password=0x7f0c0359;

        public static final int kk_count_bind_phonenum=0x7f0c035a;

        public static final int kk_count_bind_qq=0x7f0c035b;

        public static final int kk_count_bind_safe=0x7f0c035c;

        public static final int kk_count_bind_tip=0x7f0c035d;

        public static final int kk_count_bind_toast=0x7f0c035e;

        public static final int kk_count_bind_weibo=0x7f0c035f;

        public static final int kk_count_bind_wewchat=0x7f0c0360;

        public static final int kk_customer_service=0x7f0c0361;

        public static final int kk_customer_service_center_title=0x7f0c0362;

        public static final int kk_customer_service_phone=0x7f0c0363;

        public static final int kk_customer_service_qq=0x7f0c0364;

        public static final int kk_customer_service_title=0x7f0c0367;

        public static final int kk_customer_service_wechat=0x7f0c0368;

        public static final int kk_dance_confirm_finish;

        public static final int kk_dance_net_work_error;

        public static final int kk_dance_not_support_tip=0x7f0c036c;

        public static final int kk_dance_pk_close_toast_tip;

        public static final int kk_dance_pk_err_actor_not_exists;

        public static final int kk_dance_pk_err_actor_not_live;

        public static final int kk_dance_pk_err_current_in_game;

        public static final int kk_dance_pk_err_current_in_invite;

        public static final int kk_dance_pk_err_current_in_invite_by;

        public static final int kk_dance_pk_err_current_in_match;

        public static final int kk_dance_pk_err_current_in_mic;

        public static final int kk_dance_pk_err_current_in_pk;

        public static final int kk_dance_pk_err_current_in_punish_state;

        public static final int kk_dance_pk_err_not_in_match_stage;

        public static final int kk_dance_pk_err_open_live_not_match;

        public static final int kk_dance_pk_err_target_is_in_game;

        public static final int kk_dance_pk_err_target_is_in_invate;

        public static final int kk_dance_pk_err_target_is_in_invate_by;

        public static final int kk_dance_pk_err_target_is_in_match;

        public static final int kk_dance_pk_err_target_is_in_mic;

        public static final int kk_dance_pk_err_target_is_in_pk;

        public static final int kk_dance_pk_err_target_live_type_not_match;

        public static final int kk_dance_pk_err_target_not_live;

        public static final int kk_dance_practice=0x7f0c0381;

        public static final int kk_dance_server_error;

        public static final int kk_danma_close=0x7f0c0383;

        public static final int kk_danma_edit_tips=0x7f0c0384;

        public static final int kk_danma_gidt_has_open=0x7f0c0385;

        public static final int kk_danma_gift_has_close=0x7f0c0386;

        public static final int kk_danma_open=0x7f0c0387;

        public static final int kk_danma_send=0x7f0c0388;

        public static final int kk_danma_tip=0x7f0c0389;

        public static final int kk_data_none=0x7f0c038a;

        public static final int kk_date_benefit_tip=0x7f0c038b;

        public static final int kk_date_guide_nic1=0x7f0c038c;

        public static final int kk_date_guide_nic_2=0x7f0c038d;

        public static final int kk_date_guide_nic_3=0x7f0c038e;

        public static final int kk_date_hat=0x7f0c038f;

        public static final int kk_date_i_sponsor=0x7f0c0390;

        public static final int kk_date_money_not_enough=0x7f0c0391;

        public static final int kk_date_no_move_the_object=0x7f0c0392;

        public static final int kk_date_no_mys=0x7f0c0393;

        public static final int kk_date_no_notice=0x7f0c0394;

        public static final int kk_date_no_select_move_the_object=0x7f0c0395;

        public static final int kk_date_num=0x7f0c0396;

        public static final int kk_date_number_x_member=0x7f0c0397;

        public static final int kk_date_off_mic=0x7f0c0398;

        public static final int kk_date_room_gift_limit_tip=0x7f0c0399;

        public static final int kk_date_room_rank_charm=0x7f0c039a;

        public static final int kk_date_room_rank_rich=0x7f0c039b;

        public static final int kk_date_room_rank_today=0x7f0c039c;

        public static final int kk_date_room_rank_week=0x7f0c039d;

        public static final int kk_date_select_move_the_object=0x7f0c039e;

        public static final int kk_date_send_to_who=0x7f0c039f;

        public static final int kk_date_sponsor_fail=0x7f0c03a0;

        public static final int kk_date_sponsor_left=0x7f0c03a1;

        public static final int kk_date_sponsor_left_less=0x7f0c03a2;

        public static final int kk_date_sponsor_room=0x7f0c03a3;

        public static final int kk_date_success=0x7f0c03a4;

        public static final int kk_date_to_rich_unlock=0x7f0c03a5;

        public static final int kk_date_to_unlock=0x7f0c03a6;

        public static final int kk_date_unlock=0x7f0c03a7;

        public static final int kk_date_unselect=0x7f0c03a8;

        public static final int kk_day=0x7f0c03a9;

        public static final int kk_day_ago=0x7f0c03aa;

        public static final int kk_day_hour=0x7f0c03ab;

        public static final int kk_day_task=0x7f0c03ac;

        public static final int kk_de=0x7f0c03ad;

        public static final int kk_deal_cancel=0x7f0c03ae;

        public static final int kk_deal_success=0x7f0c03af;

        public static final int kk_default_air_signature=0x7f0c03b0;

        public static final int kk_delete;

        public static final int kk_delete_photo_failed=0x7f0c03b6;

        public static final int kk_delete_photo_success=0x7f0c03b7;

        public static final int kk_delete_poster_failed=0x7f0c03b8;

        public static final int kk_deliver_doll_content=0x7f0c03b9;

        public static final int kk_deliver_doll_think=0x7f0c03ba;

        public static final int kk_delivery_information=0x7f0c03bb;

        public static final int kk_detail=0x7f0c03bc;

        public static final int kk_dialog_again=0x7f0c03bd;

        public static final int kk_dialog_balance_not_enough=0x7f0c03be;

        public static final int kk_dialog_convert_content=0x7f0c03bf;

        public static final int kk_dialog_convert_success=0x7f0c03c0;

        public static final int kk_dialog_deliver_success=0x7f0c03c1;

        public static final int kk_dialog_exit_room=0x7f0c03c3;

        public static final int kk_dialog_goto_convert=0x7f0c03c4;

        public static final int kk_dialog_recharge=0x7f0c03c5;

        public static final int kk_dialog_result_failed=0x7f0c03c6;

        public static final int kk_dialog_result_success=0x7f0c03c7;

        public static final int kk_diamond;

        public static final int kk_diamond_not_enough=0x7f0c03c9;

        public static final int kk_diamonds_shop=0x7f0c03ca;

        public static final int kk_disallow_mic_tip=0x7f0c03cc;

        public static final int kk_discovery_game_center_enter=0x7f0c03cf;

        public static final int kk_discovery_game_center_online=0x7f0c03d0;

        public static final int kk_discovery_uploading=0x7f0c03d2;

        public static final int kk_doll_camera_error=0x7f0c03d4;

        public static final int kk_doll_caught=0x7f0c03d5;

        public static final int kk_doll_danma_user_in=0x7f0c03d6;

        public static final int kk_doll_detail=0x7f0c03d7;

        public static final int kk_doll_help=0x7f0c03da;

        public static final int kk_doll_help_title=0x7f0c03db;

        public static final int kk_doll_machine_broken=0x7f0c03dc;

        public static final int kk_doll_machine_busy=0x7f0c03dd;

        public static final int kk_doll_machine_rest=0x7f0c03de;

        public static final int kk_doll_not_caught=0x7f0c03df;

        public static final int kk_doll_people=0x7f0c03e0;

        public static final int kk_doll_price=0x7f0c03e1;

        public static final int kk_doll_server_error=0x7f0c03e2;

        public static final int kk_doll_share=0x7f0c03e3;

        public static final int kk_dot_chi=0x7f0c03e4;

        public static final int kk_double_click_top=0x7f0c03e5;

        public static final int kk_down_mic;

        public static final int kk_download_failed=0x7f0c03e7;

        public static final int kk_download_system_limit=0x7f0c03e8;


    }
}
