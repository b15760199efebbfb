package com.galmeto.kkcommon;

/**
 * Generated resource class R. The nested drawable class maps drawable
 * resource names to their integer IDs.
 */
public final class R {

    public static final class drawable {

        public final static int kk_bg_with_corner_000000_60=0x7f07017f;
        public final static int kk_bonus_share_bg_1=0x7f0701bf;
        public final static int kk_bonus_share_bg_2=0x7f0701c0;
        public final static int kk_bonus_share_bg_3=0x7f0701c1;

        public final static int kk_btn_a1_a_selector=0x7f070211;
        public final static int kk_btn_a1_disable=0x7f070212;
        public final static int kk_btn_a1_normal=0x7f070213;
        public final static int kk_btn_a1_pressed=0x7f070214;
        public final static int kk_btn_a1_selector=0x7f070215;
        public final static int kk_btn_a_selector=0x7f070216;

        public final static int kk_btn_b1_disable=0x7f070218;
        public final static int kk_btn_b1_normal=0x7f070219;
        public final static int kk_btn_b1_pressed=0x7f07021a;
        public final static int kk_btn_b1_selector=0x7f07021b;
        public final static int kk_btn_b_disable=0x7f07021c;
        public final static int kk_btn_b_normal=0x7f07021d;
        public final static int kk_btn_b_pressed=0x7f07021e;
        public final static int kk_btn_b_selector=0x7f07021f;

        public final static int kk_btn_circle_b25c00_b29521_15_solid_bg=0x7f070223;
        public final static int kk_btn_circle_b25c00_b29521_3_solid_bg=0x7f070224;
        public final static int kk_btn_circle_cccccc_15_solid_bg=0x7f070225;
        public final static int kk_btn_circle_cccccc_3_solid_bg=0x7f070226;
        public final static int kk_btn_circle_ff8400_bg=0x7f070227;
        public final static int kk_btn_circle_ffd630_ff8400_15_solid_bg=0x7f070228;
        public final static int kk_btn_circle_ffd630_ff8400_15_solid_selecort_bg=0x7f070229;
        public final static int kk_btn_circle_ffd630_ff8400_3_solid_bg=0x7f07022a;
        public final static int kk_btn_circle_ffd630_ff8400_solid_bg=0x7f07022b;
        public final static int kk_btn_corner_ffd630_ff8400_solid_bg=0x7f07022c;

        public final static int kk_button_circle_frame_30=0x7f07022e;
        public final static int kk_button_circle_frame_30_disable=0x7f07022f;
        public final static int kk_button_circle_frame_30_normal=0x7f070230;
        public final static int kk_button_circle_frame_30_pressed=0x7f070231;
        public final static int kk_button_circle_frame_333333_3=0x7f070232;
        public final static int kk_button_circle_frame_333333_3_disable=0x7f070233;
        public final static int kk_button_circle_frame_333333_3_normal=0x7f070234;
        public final static int kk_button_circle_frame_333333_3_pressed=0x7f070235;
        public final static int kk_button_circle_frame_40=0x7f070236;
        public final static int kk_button_circle_frame_40_disable=0x7f070237;
        public final static int kk_button_circle_frame_40_normal=0x7f070238;
        public final static int kk_button_circle_frame_40_pressed=0x7f070239;
        public final static int kk_button_circle_frame_45=0x7f07023a;
        public final static int kk_button_circle_frame_45_disable=0x7f07023b;
        public final static int kk_button_circle_frame_45_normal=0x7f07023c;
        public final static int kk_button_circle_frame_45_pressed=0x7f07023d;
        public final static int kk_button_circle_frame_ff8400_3=0x7f07023e;
        public final static int kk_button_circle_frame_ff8400_3_disable=0x7f07023f;
        public final static int kk_button_circle_frame_ff8400_3_normal=0x7f070240;
        public final static int kk_button_circle_frame_ff8400_3_pressed=0x7f070241;
        public final static int kk_button_circle_solid_30=0x7f070242;
        public final static int kk_button_circle_solid_30_disable=0x7f070243;
        public final static int kk_button_circle_solid_30_normal=0x7f070244;
        public final static int kk_button_circle_solid_30_pressed=0x7f070245;
        public final static int kk_button_circle_solid_40=0x7f070246;
        public final static int kk_button_circle_solid_40_disable=0x7f070247;
        public final static int kk_button_circle_solid_40_normal=0x7f070248;
        public final static int kk_button_circle_solid_40_pressed=0x7f070249;
        public final static int kk_button_circle_solid_45=0x7f07024a;
        public final static int kk_button_circle_solid_45_disable=0x7f07024b;
        public final static int kk_button_circle_solid_45_normal=0x7f07024c;
        public final static int kk_button_circle_solid_45_pressed=0x7f07024d;
        public final static int kk_button_circle_solid_49=0x7f07024e;
        public final static int kk_button_circle_solid_49_bcc0ca_normal=0x7f07024f;
        public final static int kk_button_circle_solid_49_c5c5c5_normal=0x7f070250;
        public final static int kk_button_circle_solid_49_normal=0x7f070251;
        public final static int kk_button_circle_solid_49_pressed=0x7f070252;
        public final static int kk_button_new_shape_e=0x7f070253;
        public final static int kk_button_new_shape_n=0x7f070254;
        public final static int kk_button_new_shape_p=0x7f070255;
        public final static int kk_button_rect_frame_40=0x7f070256;
        public final static int kk_button_rect_frame_40_disable=0x7f070257;
        public final static int kk_button_rect_frame_40_normal=0x7f070258;
        public final static int kk_button_rect_frame_40_pressed=0x7f070259;
        public final static int kk_button_rect_frame_45=0x7f07025a;
        public final static int kk_button_rect_frame_45_disable=0x7f07025b;
        public final static int kk_button_rect_frame_45_normal=0x7f07025c;
        public final static int kk_button_rect_frame_45_pressed=0x7f07025d;
        public final static int kk_button_rect_solid_40=0x7f07025e;
        public final static int kk_button_rect_solid_40_disable=0x7f07025f;
        public final static int kk_button_rect_solid_40_normal=0x7f070260;
        public final static int kk_button_rect_solid_40_pressed=0x7f070261;
        public final static int kk_button_rect_solid_45=0x7f070262;
        public final static int kk_button_rect_solid_45_disable=0x7f070263;
        public final static int kk_button_rect_solid_45_normal=0x7f070264;
        public final static int kk_button_rect_solid_45_pressed=0x7f070265;

        public final static int kk_circle_checkbox_bg=0x7f07028d;
        public final static int kk_circle_checked_selected=0x7f07028e;
        public final static int kk_circle_checked_unselected=0x7f07028f;
        public final static int kk_circle_cover=0x7f070290;
        public final static int kk_circle_progress=0x7f070293;
        public final static int kk_clear_room_history=0x7f0702b7;
        public final static int kk_close_btn_n=0x7f0702bb;
        public final static int kk_close_btn_p=0x7f0702bc;
        public final static int kk_close_btn_selector=0x7f0702bd;
        public final static int kk_close_selector=0x7f0702bf;
        public final static int kk_combo_default_gift=0x7f0702c5;

        public final static int kk_common_add=0x7f070384;

        public final static int kk_cursor_line_shape=0x7f07038b;
        public final static int kk_custom_dialog_btn=0x7f07038c;

        public final static int kk_dialog_view_content_bg=0x7f0703c8;
        public final static int kk_dialog_view_top_bg=0x7f0703c9;
        public final static int kk_doll_switch_video=0x7f0703f7;
        public final static int kk_doll_switch_video_p=0x7f0703f8;
        public final static int kk_dynamic_dialog_pic=0x7f070410;
        public final static int kk_dynamic_indicator=0x7f07041d;
        public final static int kk_dynamic_zan_ani=0x7f070461;
        public final static int kk_dynamic_zan_xin_00001=0x7f070462;
        public final static int kk_dynamic_zan_xin_00002=0x7f070463;
        public final static int kk_dynamic_zan_xin_00003=0x7f070464;
        public final static int kk_dynamic_zan_xin_00004=0x7f070465;
        public final static int kk_dynamic_zan_xin_00005=0x7f070466;
        public final static int kk_dynamic_zan_xin_00006=0x7f070467;
        public final static int kk_dynamic_zan_xin_00007=0x7f070468;
        public final static int kk_dynamic_zan_xin_00008=0x7f070469;
        public final static int kk_dynamic_zan_xin_00009=0x7f07046a;
        public final static int kk_dynamic_zan_xin_00010=0x7f07046b;
        public final static int kk_dynamic_zan_xin_00011=0x7f07046c;
        public final static int kk_dynamic_zan_xin_00012=0x7f07046d;
        public final static int kk_dynamic_zan_xin_00013=0x7f07046e;
        public final static int kk_dynamic_zan_xin_00014=0x7f07046f;
        public final static int kk_dynamic_zan_xin_00015=0x7f070470;
        public final static int kk_dynamic_zan_xin_00016=0x7f070471;
        public final static int kk_dynamic_zan_xin_00017=0x7f070472;
        public final static int kk_dynamic_zan_xin_00018=0x7f070473;
        public final static int kk_dynamic_zan_xin_00019=0x7f070474;
        public final static int kk_dynamic_zan_xin_00020=0x7f070475;
        public final static int kk_e4e6e8_circle_2_bg=0x7f070476;
        public final static int kk_e4e6e8_circle_bg=0x7f070477;


        public final static int kk_editcursor_color=0x7f07047b;

        public final static int kk_edittext_dialog_bg=0x7f07047d;
        public final static int kk_edittext_ededed_bg=0x7f07047e;

        public final static int kk_enroll_show_btn_normal=0x7f07048a;
        public final static int kk_enroll_show_btn_pressed=0x7f07048b;


        public final static int kk_family_btn_bg=0x7f070493;

        public final static int kk_family_mgr_icon=0x7f0704a3;

        public final static int kk_feature_point=0x7f0704a8;
        public final static int kk_feature_point_cur=0x7f0704a9;


        public final static int kk_first_recharge_dialog_close=0x7f0704b9;
        public final static int kk_first_recharge_dialog_content=0x7f0704ba;

        public final static int kk_flow_bg_choice;
        public final static int kk_flow_bg_nomal;
        public final static int kk_flow_img_add=0x7f0704bf;


        public final static int kk_frame_f8d756_radius_2_btn=0x7f0704c4;
        public final static int kk_frame_ff8400_radius_2_btn=0x7f0704c5;
        public final static int kk_frame_ffd630_radius_2_btn;


        public final static int kk_game_dialog_cancel_btn=0x7f0704c8;
        public final static int kk_game_dialog_cancel_n=0x7f0704c9;
        public final static int kk_game_dialog_cancel_p=0x7f0704ca;
        public final static int kk_game_dialog_menu_bg=0x7f0704cb;


        public final static int kk_game_title_back=0x7f0704d4;
        public final static int kk_game_title_back_icon_normal=0x7f0704d5;
        public final static int kk_game_title_back_pressed=0x7f0704d6;


        public final static int kk_gift_default=0x7f0704da;


        public final static int kk_gift_list_bg_normal=0x7f0704dc;
        public final static int kk_gift_list_bg_pressed=0x7f0704dd;

        public final static int kk_gift_pop_idx_normal;
        public final static int kk_gift_pop_idx_normal_img=0x7f0704df;


        public final static int kk_gift_pop_idx_selected;
        public final static int kk_gift_pop_idx_selected_img=0x7f0704e1;

        public final static int kk_gift_red_icon=0x7f0704e2;


        public final static int kk_gift_star_icon=0x7f0704e4;


        public final static int kk_gray_vip_icon=0x7f070500;


        public final static int kk_head_avatar_men;

        public final static int kk_head_avatar_nosex=0x7f070522;
        public final static int kk_head_avatar_women;


        public final static int kk_i_know_btn_bg=0x7f07054b;

        public final static int kk_icon_download_small=0x7f07054c;

        public final static int kk_im_setting_check=0x7f070558;


        public final static int kk_kbao_fail=0x7f070563;

        public final static int kk_kbao_successful=0x7f070565;


        public final static int kk_layout_selector=0x7f07056a;


        public final static int kk_list_shadow=0x7f07056f;
        public final static int kk_list_shadow_up=0x7f070570;



        public final static int kk_live_room_bg_4;



        public final static int kk_login_edit_bg=0x7f070595;


        public final static int kk_lucky_id_black=0x7f0705b5;
        public final static int kk_lucky_id_black_bg=0x7f0705b6;
        public final static int kk_lucky_id_orange=0x7f0705b7;
        public final static int kk_lucky_id_orange_bg=0x7f0705b8;
        public final static int kk_lucky_id_purple=0x7f0705b9;
        public final static int kk_lucky_id_purple_bg=0x7f0705ba;
        public final static int kk_lucky_id_red=0x7f0705bb;
        public final static int kk_lucky_id_red_bg=0x7f0705bc;

        public final static int kk_me_attention_add=0x7f0705c5;
        public final static int kk_me_attention_btn=0x7f0705c6;
        public final static int kk_me_attention_btn_nomal=0x7f0705c7;
        public final static int kk_me_attention_btn_press=0x7f0705c8;

        public final static int kk_me_attention_more_btn=0x7f0705ca;


        public final static int kk_me_table_line=0x7f0705e1;


        public final static int kk_meshow_pk_bg=0x7f070627;


        public final static int kk_meshow_push_count_bg=0x7f07063d;

        public final static int kk_meshow_push_countdown_1=0x7f07063e;
        public final static int kk_meshow_push_countdown_10=0x7f07063f;
        public final static int kk_meshow_push_countdown_2=0x7f070640;
        public final static int kk_meshow_push_countdown_3=0x7f070641;
        public final static int kk_meshow_push_countdown_4=0x7f070642;
        public final static int kk_meshow_push_countdown_5=0x7f070643;
        public final static int kk_meshow_push_countdown_6=0x7f070644;
        public final static int kk_meshow_push_countdown_7=0x7f070645;
        public final static int kk_meshow_push_countdown_8=0x7f070646;
        public final static int kk_meshow_push_countdown_9=0x7f070647;


        public final static int kk_meshow_vert_bg=0x7f0706e2;



        public final static int kk_muc_emo_delete_normal;


        public final static int kk_muilt_dialog_bg=0x7f07073e;

        public final static int kk_my_myattention_line=0x7f07074b;


        public final static int kk_name_actor_lv1=0x7f07074d;
        public final static int kk_name_actor_lv10=0x7f07074e;
        public final static int kk_name_actor_lv11=0x7f07074f;
        public final static int kk_name_actor_lv12=0x7f070750;
        public final static int kk_name_actor_lv13=0x7f070751;
        public final static int kk_name_actor_lv14=0x7f070752;
        public final static int kk_name_actor_lv15=0x7f070753;
        public final static int kk_name_actor_lv16=0x7f070754;
        public final static int kk_name_actor_lv17=0x7f070755;
        public final static int kk_name_actor_lv18=0x7f070756;
        public final static int kk_name_actor_lv19=0x7f070757;
        public final static int kk_name_actor_lv2=0x7f070758;
        public final static int kk_name_actor_lv20=0x7f070759;
        public final static int kk_name_actor_lv21=0x7f07075a;
        public final static int kk_name_actor_lv22=0x7f07075b;
        public final static int kk_name_actor_lv23=0x7f07075c;
        public final static int kk_name_actor_lv24=0x7f07075d;
        public final static int kk_name_actor_lv25=0x7f07075e;
        public final static int kk_name_actor_lv26=0x7f07075f;
        public final static int kk_name_actor_lv27=0x7f070760;
        public final static int kk_name_actor_lv28=0x7f070761;
        public final static int kk_name_actor_lv29=0x7f070762;
        public final static int kk_name_actor_lv3=0x7f070763;
        public final static int kk_name_actor_lv30=0x7f070764;
        public final static int kk_name_actor_lv31=0x7f070765;
        public final static int kk_name_actor_lv32=0x7f070766;
        public final static int kk_name_actor_lv33=0x7f070767;
        public final static int kk_name_actor_lv34=0x7f070768;
        public final static int kk_name_actor_lv35=0x7f070769;
        public final static int kk_name_actor_lv36=0x7f07076a;
        public final static int kk_name_actor_lv37=0x7f07076b;
        public final static int kk_name_actor_lv38=0x7f07076c;
        public final static int kk_name_actor_lv39=0x7f07076d;
        public final static int kk_name_actor_lv4=0x7f07076e;
        public final static int kk_name_actor_lv40=0x7f07076f;
        public final static int kk_name_actor_lv41=0x7f070770;
        public final static int kk_name_actor_lv42=0x7f070771;
        public final static int kk_name_actor_lv43=0x7f070772;
        public final static int kk_name_actor_lv44=0x7f070773;
        public final static int kk_name_actor_lv45=0x7f070774;
        public final static int kk_name_actor_lv46=0x7f070775;
        public final static int kk_name_actor_lv47=0x7f070776;
        public final static int kk_name_actor_lv48=0x7f070777;
        public final static int kk_name_actor_lv49=0x7f070778;
        public final static int kk_name_actor_lv5=0x7f070779;
        public final static int kk_name_actor_lv50=0x7f07077a;
        public final static int kk_name_actor_lv51=0x7f07077b;
        public final static int kk_name_actor_lv52=0x7f07077c;
        public final static int kk_name_actor_lv53=0x7f07077d;
        public final static int kk_name_actor_lv54=0x7f07077e;
        public final static int kk_name_actor_lv55=0x7f07077f;
        public final static int kk_name_actor_lv56=0x7f070780;
        public final static int kk_name_actor_lv57=0x7f070781;
        public final static int kk_name_actor_lv58=0x7f070782;
        public final static int kk_name_actor_lv59=0x7f070783;
        public final static int kk_name_actor_lv6=0x7f070784;
        public final static int kk_name_actor_lv60=0x7f070785;
        public final static int kk_name_actor_lv61=0x7f070786;
        public final static int kk_name_actor_lv7=0x7f070787;
        public final static int kk_name_actor_lv8=0x7f070788;
        public final static int kk_name_actor_lv9=0x7f070789;

        public final static int kk_namecard_item_single_normal=0x7f0707a6;
        public final static int kk_namecard_man=0x7f0707ab;
        public final static int kk_namecard_woman=0x7f0707bb;

        public final static int kk_new_rank_1;
        public final static int kk_new_rank_2;
        public final static int kk_new_rank_3;
        public final static int kk_new_share_pic;


        public final static int kk_news_bg=0x7f0707ca;
        public final static int kk_news_bg_flag=0x7f0707cd;
        public final static int kk_news_delete_normal=0x7f0707d1;
        public final static int kk_news_delete_pressed=0x7f0707d2;

        public final static int kk_news_unread_normal=0x7f0707de;
        public final static int kk_news_unread_press=0x7f0707df;

        public final static int kk_no_video_thumb=0x7f0707e2;

        public final static int kk_nobility_icon_lv1=0x7f0707ed;
        public final static int kk_nobility_icon_lv2=0x7f0707ee;
        public final static int kk_nobility_icon_lv3=0x7f0707ef;
        public final static int kk_nobility_icon_lv4=0x7f0707f0;
        public final static int kk_nobility_icon_lv5=0x7f0707f1;
        public final static int kk_nobility_icon_lv6=0x7f0707f2;
        public final static int kk_nobility_icon_lv7=0x7f0707f3;


        public final static int kk_nomal_vip_icon=0x7f0707f6;


        public final static int kk_order_shio_close_icon=0x7f07081e;

        public final static int kk_order_ship_icon=0x7f07081f;


        public final static int kk_photoview_default_img=0x7f070847;

        public final static int kk_pk_rank_bronze_big_icon;
        public final static int kk_pk_rank_bronze_nomal_icon;
        public final static int kk_pk_rank_bronze_small_icon;
        public final static int kk_pk_rank_diamond_big_icon;
        public final static int kk_pk_rank_diamond_nomal_icon;
        public final static int kk_pk_rank_diamond_small_icon;
        public final static int kk_pk_rank_gold_big_icon;
        public final static int kk_pk_rank_gold_nomal_icon;
        public final static int kk_pk_rank_gold_small_icon;
        public final static int kk_pk_rank_king_big_icon;
        public final static int kk_pk_rank_king_nomal_icon;
        public final static int kk_pk_rank_king_small_icon;
        public final static int kk_pk_rank_platinum_big_icon;
        public final static int kk_pk_rank_platinum_nomal_icon;
        public final static int kk_pk_rank_platinum_small_icon;
        public final static int kk_pk_rank_silver_big_icon;
        public final static int kk_pk_rank_silver_nomal_icon;
        public final static int kk_pk_rank_silver_small_icon;


        public final static int kk_play_together_top_bg=0x7f070885;
        public final static int kk_play_top_arrow=0x7f070886;


        public final static int kk_popup_view_horizontal_line=0x7f0708a3;
        public final static int kk_popup_view_vertical_line=0x7f0708a4;


        public final static int kk_product_default=0x7f0708a8;


        public final static int kk_progress_dialog_bg=0x7f0708ac;


        public final static int kk_progress_dialog_game;


        public final static int kk_progress_dialog_icon_game=0x7f0708ae;
        public final static int kk_progress_dialog_icon_meshow=0x7f0708af;

        public final static int kk_progress_dialog_meshow;


        public final static int kk_push_room_pk_rank_pop_bg=0x7f0708d0;


        public final static int kk_push_room_pk_rank_pop_right_bg=0x7f0708d1;


        public final static int kk_rank1;

        public final static int kk_rank_list_devider=0x7f070906;

        public final static int kk_rank_list_item_bg_white=0x7f070909;


        public final static int kk_rank_play_img=0x7f07090f;
        public final static int kk_rank_play_img_1=0x7f070910;
        public final static int kk_rank_play_img_10=0x7f070911;
        public final static int kk_rank_play_img_11=0x7f070912;
        public final static int kk_rank_play_img_12=0x7f070913;
        public final static int kk_rank_play_img_2=0x7f070914;
        public final static int kk_rank_play_img_3=0x7f070915;
        public final static int kk_rank_play_img_4=0x7f070916;
        public final static int kk_rank_play_img_5=0x7f070917;
        public final static int kk_rank_play_img_6=0x7f070918;
        public final static int kk_rank_play_img_7=0x7f070919;
        public final static int kk_rank_play_img_8=0x7f07091a;
        public final static int kk_rank_play_img_9=0x7f07091b;

        public final static int kk_record_bg=0x7f070926;

        public final static int kk_rect=0x7f070927;


        public final static int kk_redpacket_ay_icon=0x7f07092e;

        public final static int kk_redpacket_detail_title_bg_01;
    }
}
