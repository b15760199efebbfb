package com.galmeto.bangim;

public final class R {
    public static final class color {
        public static final int transparent = 0x7f0502d4;
        public static final int kk_10EDEDED=0x7f050039;
        public static final int kk_10ededed=0x7f05003a;
        public static final int kk_13121B=0x7f05003b;
        public static final int kk_14C86B=0x7f05003c;
        public static final int kk_15EDEDED=0x7f05003d;

        public static final int kk_181720=0x7f05003e;
        public static final int kk_181b22=0x7f05003f;
        public static final int kk_19000000=0x7f050040;
        public static final int kk_19ededed=0x7f050041;
        public static final int kk_19ffffff=0x7f050042;

        public static final int kk_1E1E1E=0x7f050043;
        public static final int kk_1e81d1=0x7f050044;

        public static final int kk_20EDEDED=0x7f050045;
        public static final int kk_b7fd5b43=0x7f050106;

        public static final int kk_0B0022  = 0x7f050036;

        public static final int kk_CCAB26=0x7f0500c9;

        public static final int  kk_text_white  = 0x7f050255;
        public static final int  kk_text_gray  = 0x7f050253;
        public static final int  kk_text_disable_gray  = 0x7f050252;
        public static final int  kk_text_yelow  = 0x7f050256;
        public static final int kk_room_online=0x7f05023c;
        public static final int kk_message_normal_name=0x7f050215;

        public static final int kk_80ffdd00=0x7f0500a3;
        public static final int kk_color_ed5ea1=0x7f050146;
        public static final int kk_cc6900=0x7f050134;
        public static final int kk_FF6483=0x7f0500e1;
        public static final int kk_0e7dd1 = 0x7f050038;
        public static final int kk_FF3088 = 0x7f0500dd;
        public static final int kk_b7e0ff = 0x7f050105;
        public static final int kk_f3f5f9 = 0x7f05017c;
        public static final int kk_FFD202 = 0x7f0500e6;
        public static final int kk_ffffff = 0x7f0501e9;
        public static final int kk_474747 = 0x7f050065;
        public static final int kk_d7dbe5 = 0x7f050159;
        public static final int kk_3f3f3f = 0x7f05005e;
        public static final int kk_fbd642 = 0x7f05019e;
        public static final int kk_FFE362=0x7f0500ea;
        public static final int kk_fcdcdc = 0x7f0501a1;
        public static final int kk_F3F5F9 = 0x7f0500d7;
        public static final int kk_87_0B0022 = 0x7f0500aa;

        public static final int kk_343434 = 0x7f050059;
        public static final int kk_d8d8d8 = 0x7f05015a;
        public static final int kk_c7c7c7 = 0x7f05012f;
        public static final int kk_818181 = 0x7f0500a5;
        public static final int kk_ffc026=0x7f0501d4;
        public static final int kk_FFD630 = 0x7f0500e7;
        public static final int kk_ff2424 = 0x7f0501af;
        public static final int kk_FF713F = 0x7f0500e3;

        public static final int kk_ff5317 = 0x7f0501b9;
        public static final int kk_B1215E=0x7f0500c4;
        public static final int kk_D0265E=0x7f0500cb;
        public static final int kk_CB512C=0x7f0500c7;
        public static final int kk_EDEDED=0x7f0500d3;

        public static final int kk_bdbdbd=0x7f050110;
        public static final int kk_cfc9de=0x7f05013a;
        public static final int kk_b2ffffff=0x7f050102;

        public static final int kk_555555 = 0x7f05007c;
        public static final int kk_4cffffff = 0x7f050073;
        public static final int kk_eeff6c37 = 0x7f050173;
        public static final int kk_fe3824 = 0x7f0501a6;
        public static final int kk_FF6738 = 0x7f0500e2;
        public static final int kk_eeeeee=0x7f050172;
        public static final int kk_0471c3=0x7f050035;
        public static final int kk_fcf6e0=0x7f0501a2;
        public static final int kk_feab14=0x7f0501a8;
        public static final int kk_FAD005=0x7f0500db;
        public static final int kk_B29800=0x7f0500c5;

        public static final int kk_cccccc = 0x7f050137;

        public static final int kk_ffda44 = 0x7f0501db;
        public static final int kk_666666 = 0x7f050087;

        public static final int kk_red = 0x7f05022a;

        public static final int kk_sun_gift_title_text = 0x7f05024f;

        public static final int kk_bbbbbb = 0x7f05010e;
        public static final int kk_f5791f = 0x7f050182;
        public static final int kk_f4f5f9 = 0x7f050180;
        public static final int kk_2CB62E = 0x7f05004f;
        public static final int kk_ff0303 = 0x7f0501ad;
        public static final int kk_fe8a00 = 0x7f0501a7;
        public static final int kk_ffab50 = 0x7f0501ca;

        public static final int kk_f4f4f4 = 0x7f05017f;
        public static final int kk_262525 = 0x7f050049;
        public static final int kk_eff0f2 = 0x7f050175;
        public static final int kk_C3C6CD = 0x7f0500c6;
        public static final int kk_50e3af = 0x7f050077;

        public static final int kk_565260 = 0x7f05007f;
        public static final int kk_f6f7f6 = 0x7f050187;
        public static final int kk_000000 = 0x7f05002f;
        public static final int kk_f8e88e = 0x7f05018d;
        public static final int kk_e2e3e5 = 0x7f05016b;
        public static final int kk_ededed = 0x7f050170;
        public static final int kk_f7f7f7 = 0x7f050189;
        public static final int kk_ff6262 = 0x7f0501bd;
        public static final int kk_ff2f2f = 0x7f0501b0;
        public static final int kk_e2e2e2 = 0x7f05016a;
        public static final int kk_ad_bg = 0x7f0500f2;

        public static final int kk_ffebb5 = 0x7f0501e0;

        public static final int kk_ff3232=0x7f0501b1;
        public static final int kk_ff1a85=0x7f0501ae;
        public static final int kk_9d12ff=0x7f0500c1;

        public static final int kk_fff400=0x7f0501e3;
        public static final int kk_fff692=0x7f0501e4;

        public static final int kk_cceaeaea=0x7f050138;
        public static final int kk_f5f5f5=0x7f050184;
        public static final int kk_444444=0x7f050062;
        public static final int kk_86c0ff=0x7f0500a9;
        public static final int kk_d6d6d6=0x7f050158;
        public static final int kk_room_info_pop_sun_yellow=0x7f050239;
        public static final int kk_room_info_pop_line_deepgray=0x7f050237;
        public static final int kk_room_info_pop_line_lightgray=0x7f050238;
        public static final int kk_D8572F=0x7f0500cc;
        public static final int kk_ff6000=0x7f0501bc;
        public static final int kk_636363=0x7f050084;
        public static final int kk_f9fafc=0x7f050190;

        public static final int kk_a77c15=0x7f0500ec;
        public static final int kk_ff861a=0x7f0501c4;
        public static final int kk_b96710=0x7f050108;
        public static final int kk_background_white=0x7f05010c;
        public static final int kk_scorpio=0x7f050246;
        public static final int kk_leo=0x7f0501f9;
        public static final int kk_libra=0x7f0501fa;
        public static final int kk_sagittarius=0x7f050245;
        public static final int kk_pisces=0x7f050226;
        public static final int kk_gemini=0x7f0501f0;
        public static final int kk_capricorn=0x7f050132;
        public static final int kk_cancer=0x7f050131;
        public static final int kk_virgo=0x7f050262;
        public static final int kk_aquarius=0x7f0500fc;
        public static final int kk_aries=0x7f0500fe;
        public static final int kk_taurus=0x7f050250;
        public static final int kk_bang_income=0x7f05010d;
        public static final int kk_ffe2b1=0x7f0501de;

        public static final int kk_f9f9f9=0x7f05018f;
        public static final int kk_333333=0x7f050055;
        public static final int kk_d1d1d1=0x7f050155;
        public static final int kk_dddddd=0x7f050164;
        public static final int kk_dcddde=0x7f050163;
        public static final int kk_fff871=0x7f0501e5;
        public static final int kk_ff416e=0x7f0501b3;
        public static final int kk_f0eeed=0x7f050177;
        public static final int kk_ff6c37=0x7f0501bf;
        public static final int kk_room_chat_bg=0x7f050231;
        public static final int kk_cebd79=0x7f050139;
        public static final int kk_fff047=0x7f0501e1;
        public static final int kk_room_text=0x7f050243;
        public static final int kk_room_redpackage_red=0x7f05023f;
        public static final int kk_fffeec=0x7f0501e8;

        public static final int kk_6c86fe=0x7f05008e;
        public static final int kk_6976ff=0x7f05008c;
        public static final int kk_fd5b43=0x7f0501a4;
        public static final int kk_eedc79=0x7f050171;
        public static final int kk_ffb24e=0x7f0501cd;
        public static final int kk_32DBAC=0x7f050054;
        public static final int kk_29C577=0x7f05004d;
        public static final int kk_ff8400_25=0x7f0501c3;
        public static final int kk_ff9b19_90 = 0x7f0501c9;
        public static final int kk_ff9b19_15 = 0x7f0501c8;
        public static final int kk_color_b3aca0=0x7f050141;
        public static final int kk_color_7b7364=0x7f050140;
        public static final int kk_number_color3  = 0x7f05021d;
        public static final int kk_room_horn_gray_bg = 0x7f050236;
        public static final int kk_menu_money_color_red = 0x7f050210;

        public static final int kk_bcc0ca=0x7f05010f;

        public static final int kk_ff0000=0x7f0501ab;

        public static final int kk_group_grey=0x7f0501f2;

        public static final int kk_room_text_gray = 0x7f050244;

        public static final int kk_aaaaaa=0x7f0500ef;

        public static final int kk_family_orange=0x7f050197;
        public static final int kk_family_deputy=0x7f050193;
        public static final int kk_family_honor_title=0x7f050194;
        public static final int kk_family_honor_titlebg=0x7f050195;
        public static final int kk_family_honor_titlebgbg=0x7f050196;
        public static final int kk_family_room_password_line=0x7f05019b;
        public static final int kk_family_room_password_bg=0x7f05019a;

        public static final int kk_family_room_enter_no_pass=0x7f050199;

        public static final int kk_bnt_press_color=0x7f050124;

        public static final int kk_message_sys_setting = 0x7f050217;

        public static final int kk_login_phone_shape_n=0x7f0501fd;
        public static final int kk_login_phone_shape_p=0x7f0501fe;

        public static final int kk_login_weibo_shape_n=0x7f050204;
        public static final int kk_login_weibo_shape_p=0x7f050205;

        public static final int kk_7ebbf8=0x7f05009a;

        public static final int kk_app_color_black=0x7f0500f6;
        public static final int kk_app_color_green=0x7f0500f8;
        public static final int kk_app_color_red=0x7f0500fa;
        public static final int kk_app_color_yellow=0x7f0500fb;
        public static final int kk_app_color_dark_gray=0x7f0500f7;
        public static final int kk_app_color_light_gray=0x7f0500f9;
        public static final int kk_app_background_gray=0x7f0500f5;

        public static final int kk_btn_a1_selector=0x7f050127;
        public static final int kk_btn_a1_pressed=0x7f050126;
        public static final int kk_btn_a1_disable=0x7f050125;
        public static final int kk_btn_a_selector=0x7f050129;
        public static final int kk_btn_a_pressed=0x7f050128;

        public static final int kk_send_hint = 0x7f050248;

        public static final int kk_cc8f00=0x7f050135;
        public static final int kk_7fd8d8d8=0x7f05009f;

        public static final int kk_text_combo=0x7f050251;

        public static final int kk_FFE0D7 = 0x7f0500e9;

        public static final int kk_style_color = 0x7f05024c;
        public static final int kk_style_color_shallow = 0x7f05024d;
        public static final int kk_style_press_color = 0x7f05024e;
        public static final int kk_custom_black = 0x7f050152;
        public static final int kk_dynamic_fontcolor_context = 0x7f050166;
        public static final int kk_button_color_dynamic = 0x7f05012b;

        public static final int kk_room_horn_chat_bg = 0x7f050235;

        public static final int kk_4c000000 = 0x7f05006d;

        public static final int kk_pick_grey = 0x7f050225;

        public static final int kk_medal = 0x7f05020e;
        public static final int kk_medal_grey = 0x7f05020f;

        public static final int kk_right_text_enable =0x7f050230;

        public static final int kk_EA3B1E = 0x7f0500d2;

        public static final int kk_030303 = 0x7f050033;
        public static final int kk_043f7e = 0x7f050034;
        public static final int kk_252525 = 0x7f050048;
        public static final int kk_292929 = 0x7f05004b;
        public static final int kk_2a2a2a = 0x7f050050;
        public static final int kk_2b6cd8 = 0x7f050051;
        public static final int kk_2edb85 = 0x7f050053;
        public static final int kk_33ffffff = 0x7f050058;
        public static final int kk_40_000000 = 0x7f05005f;
        public static final int kk_447fc2 = 0x7f050063;
        public static final int kk_44db5e = 0x7f050064;
        public static final int kk_484848 = 0x7f050067;
        public static final int kk_4A90E2 = 0x7f05006b;
        public static final int kk_4c4c4c = 0x7f05006e;
        public static final int kk_4c575650 = 0x7f05006f;
        public static final int kk_4d000000 = 0x7f050074;
        public static final int kk_50E3B0 = 0x7f050076;
        public static final int kk_55ffd8 = 0x7f05007e;
        public static final int kk_60ff0000 = 0x7f050082;
        public static final int kk_663326 = 0x7f050085;
        public static final int kk_665E98 = 0x7f050086;
        public static final int kk_66bbf8 = 0x7f050088;
        public static final int kk_66ededed = 0x7f050089;
        public static final int kk_6a6a6a = 0x7f05008d;
        public static final int kk_70e710 = 0x7f050090;
        public static final int kk_71ffdf = 0x7f050092;
        public static final int kk_7387b3 = 0x7f050094;
        public static final int kk_747474 = 0x7f050096;
        public static final int kk_7b7364 = 0x7f050098;
        public static final int kk_7ea0b6 = 0x7f050099;
        public static final int kk_7f000000 = 0x7f05009c;
        public static final int kk_7f5b370f = 0x7f05009d;
        public static final int kk_7fffd630 = 0x7f0500a0;
        public static final int kk_80EDEDED = 0x7f0500a1;
        public static final int kk_80ffd630 = 0x7f0500a2;
        public static final int kk_817a5c = 0x7f0500a4;
        public static final int kk_828282 = 0x7f0500a7;
        public static final int kk_891122 = 0x7f0500ac;
        public static final int kk_8E1414 = 0x7f0500af;
        public static final int kk_8cceff = 0x7f0500b0;
        public static final int kk_920f0f14 = 0x7f0500b1;
        public static final int kk_9388DB = 0x7f0500b2;
        public static final int kk_943905 = 0x7f0500b3;
        public static final int kk_97d03d = 0x7f0500b5;
        public static final int kk_989898 = 0x7f0500b7;
        public static final int kk_99333333 = 0x7f0500bb;
        public static final int kk_99801C = 0x7f0500bc;
        public static final int kk_999999 = 0x7f0500bd;
        public static final int kk_9b9b9b = 0x7f0500bf;
        public static final int kk_9b9db1 = 0x7f0500c0;
        public static final int kk_AF9564 = 0x7f0500c3;
        public static final int kk_CC6900 = 0x7f0500c8;
        public static final int kk_CFD1D4 = 0x7f0500ca;
        public static final int kk_DBDEE4 = 0x7f0500ce;
        public static final int kk_E4C8C0 = 0x7f0500cf;
        public static final int kk_E562B2 = 0x7f0500d1;
        public static final int kk_F6F6F6 = 0x7f0500d9;
        public static final int kk_FF539C = 0x7f0500df;
        public static final int kk_FF5E5E = 0x7f0500e0;
        public static final int kk_FF7445 = 0x7f0500e4;
        public static final int kk_FFC730 = 0x7f0500e5;
        public static final int kk_a9a9a9 = 0x7f0500ee;
        public static final int kk_af8fea = 0x7f0500f3;
        public static final int kk_b38200 = 0x7f050103;
        public static final int kk_b7791b = 0x7f050104;
        public static final int kk_b7ff7900 = 0x7f050107;
        public static final int kk_background_ap_white = 0x7f050109;
        public static final int kk_background_black = 0x7f05010a;
        public static final int kk_background_gray = 0x7f05010b;
        public static final int kk_black_0 = 0x7f050111;
        public static final int kk_black_10 = 0x7f050112;
        public static final int kk_black_100 = 0x7f050113;
        public static final int kk_black_20 = 0x7f050114;
        public static final int kk_black_25 = 0x7f050115;
        public static final int kk_black_30 = 0x7f050116;
        public static final int kk_black_32 = 0x7f050117;
        public static final int kk_black_35 = 0x7f050118;
        public static final int kk_black_40 = 0x7f050119;
        public static final int kk_black_45 = 0x7f05011a;
        public static final int kk_black_5 = 0x7f05011b;
        public static final int kk_black_50 = 0x7f05011c;
        public static final int kk_black_60 = 0x7f05011d;
        public static final int kk_black_70 = 0x7f05011e;
        public static final int kk_black_75 = 0x7f05011f;
        public static final int kk_black_80 = 0x7f050120;
        public static final int kk_black_85 = 0x7f050121;
        public static final int kk_black_90 = 0x7f050122;
        public static final int kk_black_93 = 0x7f050123;
        public static final int kk_button_color_selector = 0x7f05012c;
        public static final int kk_c5c5c5 = 0x7f05012e;
        public static final int kk_caced6 = 0x7f050130;
        public static final int kk_charge_return_line = 0x7f05013b;
        public static final int kk_color_c0c0c0 = 0x7f050144;
        public static final int kk_color_e6e6e6 = 0x7f050145;
        public static final int kk_color_f3f2f2 = 0x7f050148;
        public static final int kk_color_ffec15 = 0x7f05014e;
        public static final int kk_custom_dialog_bg = 0x7f050153;
        public static final int kk_custom_dialog_btn_stake_color = 0x7f050154;
        public static final int kk_d92aff = 0x7f05015b;
        public static final int kk_danma_gift_text_color = 0x7f05015f;
        public static final int kk_dedede = 0x7f050165;
        public static final int kk_e0e0e0 = 0x7f050168;
        public static final int kk_e4e6e8 = 0x7f05016c;
        public static final int kk_e5000000 = 0x7f05016d;
        public static final int kk_e50f0d17 = 0x7f05016e;
        public static final int kk_e5e5e5 = 0x7f05016f;
        public static final int kk_efefef = 0x7f050174;
        public static final int kk_f0f0f0 = 0x7f050178;
        public static final int kk_f31717 = 0x7f05017a;
        public static final int kk_f34444 = 0x7f05017b;
        public static final int kk_f4333c = 0x7f05017d;
        public static final int kk_f52359 = 0x7f050181;
        public static final int kk_f5f7fb = 0x7f050186;
        public static final int kk_f7f3ff = 0x7f050188;
        public static final int kk_f8d756 = 0x7f05018b;
        public static final int kk_f8f8f8 = 0x7f05018e;
        public static final int kk_fae513 = 0x7f050191;
        public static final int kk_fafafa = 0x7f050192;
        public static final int kk_family_rank_honor_grey = 0x7f050198;
        public static final int kk_fans_rak_pink = 0x7f05019c;
        public static final int kk_fc2b2b = 0x7f0501a0;
        public static final int kk_fdbe16 = 0x7f0501a5;
        public static final int kk_fed741 = 0x7f0501a9;
        public static final int kk_ff4b57 = 0x7f0501b6;
        public static final int kk_ff4e4e = 0x7f0501b7;
        public static final int kk_ff578d = 0x7f0501ba;
        public static final int kk_ff7900 = 0x7f0501c0;
        public static final int kk_ff817c = 0x7f0501c1;
        public static final int kk_ff8400 = 0x7f0501c2;
        public static final int kk_ff9600 = 0x7f0501c5;
        public static final int kk_ff9a00 = 0x7f0501c6;
        public static final int kk_ff9b19 = 0x7f0501c7;
        public static final int kk_ffabd05 = 0x7f0501cb;
        public static final int kk_ffb300 = 0x7f0501ce;
        public static final int kk_ffb50d = 0x7f0501d1;
        public static final int kk_ffb900 = 0x7f0501d2;
        public static final int kk_ffba00 = 0x7f0501d3;
        public static final int kk_ffcb58 = 0x7f0501d5;
        public static final int kk_ffd010 = 0x7f0501d6;
        public static final int kk_ffd630 = 0x7f0501d7;
        public static final int kk_ffdd00 = 0x7f0501dc;
        public static final int kk_ffe6cc = 0x7f0501df;
        public static final int kk_game_orange = 0x7f0501eb;
        public static final int kk_game_orange_alpha_normal = 0x7f0501ec;
        public static final int kk_game_orange_alpha_pressed = 0x7f0501ed;
        public static final int kk_game_vertical_bg = 0x7f0501ee;
        public static final int kk_game_vertical_splite = 0x7f0501ef;
        public static final int kk_group_bnt_bg = 0x7f0501f1;
        public static final int kk_indicator_color = 0x7f0501f6;
        public static final int kk_indicator_color_shallow = 0x7f0501f7;
        public static final int kk_login_alipay_shape_n = 0x7f0501fb;
        public static final int kk_login_alipay_shape_p = 0x7f0501fc;
        public static final int kk_login_qq_shape_ni = 0x7f0501ff;
        public static final int kk_login_qq_shape_p = 0x7f050200;
        public static final int kk_login_wechat_shape_n = 0x7f050202;
        public static final int kk_login_wechat_shape_p = 0x7f050203;
        public static final int kk_luckid_darkgraw = 0x7f050206;
        public static final int kk_luckid_orange = 0x7f050207;
        public static final int kk_luckid_shallowgraw = 0x7f050208;
        public static final int kk_match_offtitle = 0x7f05020a;
        public static final int kk_match_uncometitle = 0x7f05020b;
        public static final int kk_me_new_background = 0x7f05020c;
        public static final int kk_me_table_bg = 0x7f05020d;
        public static final int kk_onlive_family_tip_bg_0 = 0x7f050220;
        public static final int kk_onlive_family_tip_bg_1 = 0x7f050221;
        public static final int kk_onlive_family_tip_bg_2 = 0x7f050222;
        public static final int kk_props_text_graw = 0x7f050227;
        public static final int kk_props_text_gray = 0x7f050228;
        public static final int kk_redpacket_awards_red = 0x7f05022b;
        public static final int kk_redpacket_red = 0x7f05022c;
        public static final int kk_redpacket_title_red = 0x7f05022d;
        public static final int kk_room_rank_yellow = 0x7f05023e;
        public static final int kk_room_send = 0x7f050240;
        public static final int kk_room_sendto_list_click = 0x7f050242;
        public static final int kk_send = 0x7f050247;
        public static final int kk_standard_pink = 0x7f05024b;
        public static final int kk_transparent_20 = 0x7f050258;
        public static final int kk_transparent_30 = 0x7f050259;
        public static final int kk_transparent_70 = 0x7f05025a;
        public static final int kk_transparent_85 = 0x7f05025b;
        public static final int kk_transparent_half = 0x7f05025c;
        public static final int kk_transparent_half_pink = 0x7f05025d;
        public static final int kk_transparent_red_85 = 0x7f05025e;
        public static final int kk_wechat_background = 0x7f050264;
        public static final int kk_white_0 = 0x7f050266;
        public static final int kk_white_20 = 0x7f050268;
        public static final int kk_white_30 = 0x7f050269;
        public static final int kk_white_40 = 0x7f05026a;
        public static final int kk_white_50 = 0x7f05026c;
        public static final int kk_white_60 = 0x7f05026d;
        public static final int kk_white_70 = 0x7f05026e;
        public static final int kk_white_80 = 0x7f050271;
        public static final int kk_white_90 = 0x7f050272;
        public static final int kk_white_93 = 0x7f050273;
        public static final int zxing_custom_possible_result_points = 0x7f0502da;
        public static final int zxing_custom_result_view = 0x7f0502db;
        public static final int zxing_custom_viewfinder_laser = 0x7f0502dc;
        public static final int zxing_custom_viewfinder_mask = 0x7f0502dd;
        public static final int zxing_possible_result_points = 0x7f0502de;
        public static final int zxing_result_view = 0x7f0502df;
        public static final int zxing_status_text = 0x7f0502e0;
        public static final int zxing_transparent = 0x7f0502e1;
        public static final int zxing_viewfinder_laser = 0x7f0502e2;
        public static final int zxing_viewfinder_mask = 0x7f0502e3;
    }
}
