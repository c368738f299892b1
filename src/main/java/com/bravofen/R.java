package com.bravofen;

public final class R {
    public static final class anim {
        public static final int bottom_in=0x7f040000;
        public static final int bottom_out=0x7f040001;
        public static final int right_in=0x7f040002;
        public static final int right_out=0x7f040003;
        public static final int top_in=0x7f040004;
        public static final int top_out=0x7f040005;
    }
    public static final class attr {
        public static final int left_icon=0x7f010001;
        public static final int left_icon_size=0x7f010002;
        public static final int right_icon=0x7f010003;
        public static final int right_icon_size=0x7f010004;
        public static final int title=0x7f010000;
        /** direction:   "horizontal": 0 "vertical" : 1
         */
        public static final int direction=0x7f010005;
        /** stroke width
         */
        public static final int stroke_width=0x7f010006;
        public static final int stroke_gap=0x7f010007;
        public static final int stroke_color=0x7f010008;
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int white=0x7f050001;
        public static final int grey_lv1=0x7f050002;
        public static final int grey_lv2=0x7f050003;
        public static final int grey_lv3=0x7f050004;
        public static final int grey_lv4=0x7f050005;
        public static final int grey_lv5=0x7f050006;
        public static final int grey_lv6=0x7f050007;
        public static final int transparent=0x7f050008;
        public static final int transparent_black_10p=0x7f050009;
        public static final int transparent_black_20p=0x7f05000a;
        public static final int transparent_black_30p=0x7f05000b;
        public static final int transparent_black_50p=0x7f05000c;
        public static final int transparent_black_75p=0x7f05000d;
        public static final int text_highlight=0x7f05000e;
        public static final int text_link=0x7f05000f;
        public static final int text_black=0x7f050010;
        public static final int text_grey_dark=0x7f050011;
        public static final int text_grey_lv1=0x7f050012;
        public static final int text_shadow=0x7f050013;
        public static final int divider=0x7f050014;
        public static final int dark_menu_text=0x7f050015;
        public static final int background=0x7f050016;
        public static final int background_pressed=0x7f050017;
        public static final int background_grey=0x7f050018;
        public static final int button_border=0x7f050019;
        public static final int button_background=0x7f05001a;
        public static final int background_tab=0x7f05001b;
        public static final int product_item_tehui_day=0x7f05001c;
        public static final int product_item_tehui_star=0x7f05001d;
        public static final int product_item_tehui_direct=0x7f05001e;
    }
    public static final class dimen {
        public static final int padding_super=0x7f060008;
        public static final int padding_large=0x7f060009;
        public static final int padding_medium=0x7f06000a;
        public static final int padding_small=0x7f06000b;
        public static final int padding_micro=0x7f06000c;
        public static final int padding_micro_negative=0x7f06000d;
        public static final int padding_default=0x7f06000e;
        public static final int radius_super=0x7f06000f;
        public static final int radius_large=0x7f060010;
        public static final int radius_medium=0x7f060011;
        public static final int radius_small=0x7f060012;
        public static final int radius_micro=0x7f060013;
        public static final int list_header_height_default=0x7f060014;
        public static final int list_footer_height_default=0x7f060015;
        public static final int popup_menu_item_width=0x7f060016;
        public static final int popup_menu_item_height=0x7f060017;
        public static final int avatar_default=0x7f060019;
        public static final int text_super=0x7f060001;
        public static final int text_super_super=0x7f060000;
        public static final int text_large=0x7f060002;
        public static final int text_medium=0x7f060003;
        public static final int text_pretty=0x7f060004;
        public static final int text_small=0x7f060005;
        public static final int text_micro=0x7f060006;
        public static final int text_micro_micro=0x7f060007;
        public static final int text_title=0x7f06001a;
        public static final int avatar_large=0x7f060018;
        public static final int title_icon_size=0x7f06001b;
        public static final int title_small_icon_size=0x7f06001c;
        public static final int title_height=0x7f06001d;
        public static final int dialog_width=0x7f06001e;
        public static final int dialog_width_large=0x7f06001f;
        public static final int dialog_title_height=0x7f060020;
        public static final int banner_btn_height=0x7f060021;
        public static final int dashed_width=0x7f060022;
        public static final int dashed_gap=0x7f060023;
        public static final int travel_make_tip_height=0x7f060024;
        public static final int user_center_custom_width=0x7f060025;
        public static final int default_head_photo_width=0x7f060026;
        public static final int baokuan_tag_size=0x7f060027;
        public static final int journey_item_cover_size=0x7f060028;
        public static final int journey_detail_group_title_height=0x7f060029;
        public static final int journey_detail_info_margin_left=0x7f06002a;
        public static final int journey_detail_spot_item_height=0x7f06002b;
        public static final int journey_detail_hotel_tab_width=0x7f06002c;
        public static final int journey_detail_hotel_tab_height=0x7f06002d;
        public static final int journey_detail_hotel_cover_size=0x7f06002e;
        public static final int journey_detail_bottom_bar_height=0x7f06002f;
        public static final int hot_journey_cover_size=0x7f060030;
        public static final int home_destination_cover_height=0x7f060031;
        public static final int home_destination_row_height=0x7f060032;
        public static final int home_recommend_group_title_height=0x7f060033;
        public static final int my_custom_tab_height=0x7f060034;
        public static final int my_custom_tab_divider_height=0x7f060035;
        public static final int home_list_view_header_height=0x7f060036;
        public static final int user_center_header_width=0x7f060037;
        public static final int home_filter_add_icon_size=0x7f060038;
        public static final int home_filter_width=0x7f060039;
    }
    public static final class drawable {
        public static final int background_toast=0x7f020000;
        public static final int bg_btn1=0x7f020001;
        public static final int bg_btn1_selected=0x7f020002;
        public static final int custom_choose_time=0x7f020003;
        public static final int custom_choose_time_left_click=0x7f020004;
        public static final int custom_choose_time_left_default=0x7f020005;
        public static final int custom_choose_time_left_status=0x7f020006;
        public static final int custom_choose_time_right_click=0x7f020007;
        public static final int custom_choose_time_right_default=0x7f020008;
        public static final int custom_choose_time_right_status=0x7f020009;
        public static final int default_gallery_cover=0x7f02000a;
        public static final int default_journey_detail_cover=0x7f02000b;
        public static final int default_journey_list_cover=0x7f02000c;
        public static final int del=0x7f02000d;
        public static final int edit_bg=0x7f02000e;
        public static final int expire=0x7f02000f;
        public static final int guide_1=0x7f020010;
        public static final int guide_2=0x7f020011;
        public static final int guide_3=0x7f020012;
        public static final int home_filter_add=0x7f020013;
        public static final int home_filter_add_choose=0x7f020014;
        public static final int home_filter_default=0x7f020015;
        public static final int home_filter_order_asc=0x7f020016;
        public static final int home_filter_order_dasc=0x7f020017;
        public static final int home_tab_red_arrow=0x7f020018;
        public static final int hot=0x7f020019;
        public static final int hsz_bg_btn1=0x7f02001a;
        public static final int hsz_dialog_confirm_background=0x7f02001b;
        public static final int hsz_loading_anim=0x7f02001c;
        public static final int hsz_rect_grey_border_white_bg=0x7f02001d;
        public static final int hsz_round_border_defalut_bg=0x7f02001e;
        public static final int hsz_round_border_defalut_bg_pressed=0x7f02001f;
        public static final int hsz_round_border_defalut_bg_status=0x7f020020;
        public static final int hsz_round_default_bg=0x7f020021;
        public static final int hsz_round_default_bg_pressed=0x7f020022;
        public static final int hsz_round_default_bg_status=0x7f020023;
        public static final int hsz_round_rect_alpha50_black_bg=0x7f020024;
        public static final int hsz_round_rect_alpha50_default_bg=0x7f020025;
        public static final int hsz_round_rect_alpha80_white_bg=0x7f020026;
        public static final int hsz_round_rect_border_grey_bg_status=0x7f020027;
        public static final int hsz_round_rect_border_grey_lv2_bg=0x7f020028;
        public static final int hsz_round_rect_border_grey_lv5_bg=0x7f020029;
        public static final int hsz_round_rect_grey_lv2_bg=0x7f02002a;
        public static final int hsz_round_rect_grey_lv5_bg=0x7f02002b;
        public static final int hsz_tag_days=0x7f02002c;
        public static final int hsz_tag_direct_flight=0x7f02002d;
        public static final int hsz_tag_hotel_stars=0x7f02002e;
        public static final int hsz_vertical_flag=0x7f02002f;
        public static final int ic_drawer=0x7f020030;
        public static final int ic_launcher=0x7f020031;
        public static final int ic_pulltorefresh_arrow=0x7f020032;
        public static final int ic_pulltorefresh_arrow_up=0x7f020033;
        public static final int ic_title_home_default=0x7f020034;
        public static final int ic_title_refresh_default=0x7f020035;
        public static final int ic_title_share_default=0x7f020036;
        public static final int icon=0x7f020037;
        public static final int icon_account=0x7f020038;
        public static final int icon_arrow_down=0x7f020039;
        public static final int icon_arrow_right=0x7f02003a;
        public static final int icon_arrow_up=0x7f02003b;
        public static final int icon_back=0x7f02003c;
        public static final int icon_baokuan=0x7f02003d;
        public static final int icon_call=0x7f02003e;
        public static final int icon_check_select=0x7f02003f;
        public static final int icon_check_selected=0x7f020040;
        public static final int icon_copy_url=0x7f020041;
        public static final int icon_copy_url_grey=0x7f020042;
        public static final int icon_custom_number=0x7f020043;
        public static final int icon_delete=0x7f020044;
        public static final int icon_favorite1=0x7f020045;
        public static final int icon_favorite1_selected=0x7f020046;
        public static final int icon_favorite2=0x7f020047;
        public static final int icon_favorite2_selected=0x7f020048;
        public static final int icon_filter_location=0x7f020049;
        public static final int icon_home=0x7f02004a;
        public static final int icon_home_title_filter=0x7f02004b;
        public static final int icon_home_title_filter_click=0x7f02004c;
        public static final int icon_marka=0x7f02004d;
        public static final int icon_pwd=0x7f02004e;
        public static final int icon_qq=0x7f02004f;
        public static final int icon_setting=0x7f020050;
        public static final int icon_share1=0x7f020051;
        public static final int icon_share2=0x7f020052;
        public static final int icon_share_friend=0x7f020053;
        public static final int icon_share_qq=0x7f020054;
        public static final int icon_share_qzone=0x7f020055;
        public static final int icon_share_weibo=0x7f020056;
        public static final int icon_share_weixin=0x7f020057;
        public static final int icon_star_dark=0x7f020058;
        public static final int icon_star_light=0x7f020059;
        public static final int icon_submit=0x7f02005a;
        public static final int icon_tag_add=0x7f02005b;
        public static final int icon_tag_add_highlight=0x7f02005c;
        public static final int icon_tag_baokuan=0x7f02005d;
        public static final int icon_tag_baokuan_highlight=0x7f02005e;
        public static final int icon_tag_home=0x7f02005f;
        public static final int icon_tag_home_highlight=0x7f020060;
        public static final int icon_tag_make=0x7f020061;
        public static final int icon_tag_make_highlight=0x7f020062;
        public static final int icon_tag_user=0x7f020063;
        public static final int icon_tag_user_highlight=0x7f020064;
        public static final int icon_travel_make=0x7f020065;
        public static final int icon_uc_comment=0x7f020066;
        public static final int icon_uc_favorite=0x7f020067;
        public static final int icon_uc_journey=0x7f020068;
        public static final int icon_uc_list=0x7f020069;
        public static final int icon_uc_message=0x7f02006a;
        public static final int icon_uc_setting=0x7f02006b;
        public static final int icon_uc_tehui=0x7f02006c;
        public static final int icon_weibo=0x7f02006d;
        public static final int icon_weixin=0x7f02006e;
        public static final int index=0x7f02006f;
        public static final int loading=0x7f020070;
        public static final int loading_bg=0x7f020071;
        public static final int no_custom_tip=0x7f020072;
        public static final int picnull=0x7f020073;
        public static final int point_choose=0x7f020074;
        public static final int point_default=0x7f020075;
        public static final int point_horizontal_flexable=0x7f020076;
        public static final int popup_menu_item_bg=0x7f020077;
        public static final int position=0x7f020078;
        public static final int result=0x7f020079;
        public static final int result_no_favour=0x7f02007a;
        public static final int round_border_defalut_bg=0x7f02007b;
        public static final int round_default_bg=0x7f02007c;
        public static final int round_rect_with_border_grey_backgrund=0x7f02007d;
        public static final int selected=0x7f02007e;
        public static final int set=0x7f02007f;
        public static final int shade_grey_background=0x7f020080;
        public static final int start=0x7f020081;
        public static final int tag_add=0x7f020082;
        public static final int tag_baokuan=0x7f020083;
        public static final int tag_home=0x7f020084;
        public static final int tag_make=0x7f020085;
        public static final int tag_user=0x7f020086;
        public static final int title_image=0x7f020087;
        public static final int user_center_header_bg=0x7f020088;
        public static final int user_center_header_photo_bg=0x7f020089;
        public static final int white_and_grey4_bg=0x7f02008a;
        public static final int white_and_grey_bg=0x7f02008b;
        public static final int white_stroke_corner=0x7f02008c;
    }
    public static final class id {
        public static final int horizontal=0x7f090000;
        public static final int vertical=0x7f090001;
        public static final int title_bar=0x7f090002;
        public static final int listview=0x7f090003;
        public static final int container=0x7f090004;
        public static final int account=0x7f090005;
        public static final int forgot=0x7f090006;
        public static final int pwd=0x7f090007;
        public static final int login=0x7f090008;
        public static final int qq=0x7f090009;
        public static final int weixin=0x7f09000a;
        public static final int weibo=0x7f09000b;
        public static final int root=0x7f09000c;
        public static final int home_container=0x7f09000d;
        public static final int divider=0x7f09000e;
        public static final int home=0x7f09000f;
        public static final int make=0x7f090010;
        public static final int add=0x7f090011;
        public static final int baokuan=0x7f090012;
        public static final int user=0x7f090013;
        public static final int layer=0x7f090014;
        public static final int nick=0x7f090015;
        public static final int register=0x7f090016;
        public static final int agreement=0x7f090017;
        public static final int container_photo=0x7f090018;
        public static final int photo=0x7f090019;
        public static final int container_name=0x7f09001a;
        public static final int name=0x7f09001b;
        public static final int container_phone=0x7f09001c;
        public static final int phone=0x7f09001d;
        public static final int container_address=0x7f09001e;
        public static final int address=0x7f09001f;
        public static final int container_pwd=0x7f090020;
        public static final int container_birthday=0x7f090021;
        public static final int birthday=0x7f090022;
        public static final int container_sex=0x7f090023;
        public static final int sex=0x7f090024;
        public static final int container_sign=0x7f090025;
        public static final int sign=0x7f090026;
        public static final int container_favour=0x7f090027;
        public static final int favour=0x7f090028;
        public static final int about=0x7f090029;
        public static final int suggestion=0x7f09002a;
        public static final int container_version_update=0x7f09002b;
        public static final int version_update=0x7f09002c;
        public static final int share_app=0x7f09002d;
        public static final int exit=0x7f09002e;
        public static final int pick=0x7f09002f;
        public static final int browser=0x7f090030;
        public static final int input=0x7f090031;
        public static final int confirm=0x7f090032;
        public static final int save=0x7f090033;
        public static final int tip=0x7f090034;
        public static final int email=0x7f090035;
        public static final int submit=0x7f090036;
        public static final int container_start_city=0x7f090037;
        public static final int start_city=0x7f090038;
        public static final int container_destination=0x7f090039;
        public static final int destination=0x7f09003a;
        public static final int container_start_date=0x7f09003b;
        public static final int start_date=0x7f09003c;
        public static final int container_travel_days=0x7f09003d;
        public static final int travel_days=0x7f09003e;
        public static final int container_budget=0x7f09003f;
        public static final int budget=0x7f090040;
        public static final int container_travel_number=0x7f090041;
        public static final int travel_number=0x7f090042;
        public static final int container_travel_with=0x7f090043;
        public static final int travel_with=0x7f090044;
        public static final int container_travel_favor=0x7f090045;
        public static final int travel_favor=0x7f090046;
        public static final int custom=0x7f090047;
        public static final int right=0x7f090048;
        public static final int filter_container=0x7f090049;
        public static final int filter_destination=0x7f09004a;
        public static final int container_price=0x7f09004b;
        public static final int filter_price=0x7f09004c;
        public static final int container_days=0x7f09004d;
        public static final int filter_days=0x7f09004e;
        public static final int container_starttime=0x7f09004f;
        public static final int filter_starttime=0x7f090050;
        public static final int message_container=0x7f090051;
        public static final int background=0x7f090052;
        public static final int setting=0x7f090053;
        public static final int line=0x7f090054;
        public static final int container_custom=0x7f090055;
        public static final int txt_custom=0x7f090056;
        public static final int line_custom=0x7f090057;
        public static final int container_store=0x7f090058;
        public static final int txt_store=0x7f090059;
        public static final int line_store=0x7f09005a;
        public static final int scrollview=0x7f09005b;
        public static final int gallery_container=0x7f09005c;
        public static final int tab_container=0x7f09005d;
        public static final int search=0x7f09005e;
        public static final int list_container=0x7f09005f;
        public static final int left_listview=0x7f090060;
        public static final int right_listview=0x7f090061;
        public static final int search_listview=0x7f090062;
        public static final int filter_listview=0x7f090063;
        public static final int title=0x7f090064;
        public static final int list=0x7f090065;
        public static final int today=0x7f090066;
        public static final int cover=0x7f090067;
        public static final int cheaper=0x7f090068;
        public static final int sell=0x7f090069;
        public static final int guess=0x7f09006a;
        public static final int line_title=0x7f09006b;
        public static final int price=0x7f09006c;
        public static final int content=0x7f09006d;
        public static final int middle=0x7f09006e;
        public static final int ok=0x7f09006f;
        public static final int cancel=0x7f090070;
        public static final int detail=0x7f090071;
        public static final int description=0x7f090072;
        public static final int travel=0x7f090073;
        public static final int traffic=0x7f090074;
        public static final int visa=0x7f090075;
        public static final int city=0x7f090076;
        public static final int place=0x7f090077;
        public static final int hotel=0x7f090078;
        public static final int min_price=0x7f090079;
        public static final int gallery=0x7f09007a;
        public static final int empty=0x7f09007b;
        public static final int bottom_bar=0x7f09007c;
        public static final int cover_widget=0x7f09007d;
        public static final int info_widget=0x7f09007e;
        public static final int travel_make=0x7f09007f;
        public static final int consulting=0x7f090080;
        public static final int share_layer=0x7f090081;
        public static final int seat=0x7f090082;
        public static final int tag=0x7f090083;
        public static final int days=0x7f090084;
        public static final int stars=0x7f090085;
        public static final int direct=0x7f090086;
        public static final int info=0x7f090087;
        public static final int from=0x7f090088;
        public static final int to=0x7f090089;
        public static final int time=0x7f09008a;
        public static final int provider=0x7f09008b;
        public static final int book=0x7f09008c;
        public static final int flag=0x7f09008d;
        public static final int type=0x7f09008e;
        public static final int progress=0x7f09008f;
        public static final int indicator=0x7f090090;
        public static final int message=0x7f090091;
        public static final int feedback=0x7f090092;
        public static final int clean=0x7f090093;
        public static final int camera=0x7f090094;
        public static final int album=0x7f090095;
        public static final int menu=0x7f090096;
        public static final int qzone=0x7f090097;
        public static final int friend=0x7f090098;
        public static final int self=0x7f090099;
        public static final int avatar=0x7f09009a;
        public static final int my_custom=0x7f09009b;
        public static final int favorite=0x7f09009c;
        public static final int gallery_view=0x7f09009d;
        public static final int point_container=0x7f09009e;
        public static final int empty_view=0x7f09009f;
        public static final int add_custom=0x7f0900a0;
        public static final int feedback_input=0x7f0900a1;
        public static final int feedback_email=0x7f0900a2;
        public static final int check_start=0x7f0900a3;
        public static final int check_end=0x7f0900a4;
        public static final int start=0x7f0900a5;
        public static final int btn_end=0x7f0900a6;
        public static final int location_icon=0x7f0900a7;
        public static final int filter_location=0x7f0900a8;
        public static final int filter_reset=0x7f0900a9;
        public static final int filter_ok=0x7f0900aa;
        public static final int container_filter_destination=0x7f0900ab;
        public static final int filter_detail_destination=0x7f0900ac;
        public static final int container_filter_price=0x7f0900ad;
        public static final int filter_detail_price=0x7f0900ae;
        public static final int container_filter_travel_days=0x7f0900af;
        public static final int filter_travel_days=0x7f0900b0;
        public static final int container_filter_start_time=0x7f0900b1;
        public static final int filter_start_time=0x7f0900b2;
        public static final int container_order=0x7f0900b3;
        public static final int order=0x7f0900b4;
        public static final int container_filter_hotel_star=0x7f0900b5;
        public static final int filter_hotel_star=0x7f0900b6;
        public static final int container_filter_traffic=0x7f0900b7;
        public static final int filter_traffic=0x7f0900b8;
        public static final int container_filter_journey_type=0x7f0900b9;
        public static final int filter_journey_type=0x7f0900ba;
        public static final int container_filter_more=0x7f0900bb;
        public static final int filter_more=0x7f0900bc;
        public static final int left_time=0x7f0900bd;
        public static final int right_time=0x7f0900be;
        public static final int left_content=0x7f0900bf;
        public static final int left_tag=0x7f0900c0;
        public static final int right_content=0x7f0900c1;
        public static final int right_tag=0x7f0900c2;
        public static final int view_title_bar=0x7f0900c3;
    }
    public static final class layout {
        public static final int activity_baokuan_history=0x7f030000;
        public static final int activity_custom_option=0x7f030001;
        public static final int activity_login=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_register=0x7f030004;
        public static final int activity_user_setting=0x7f030005;
        public static final int activity_web=0x7f030006;
        public static final int change_password=0x7f030007;
        public static final int forgot_password=0x7f030008;
        public static final int fragment_custom=0x7f030009;
        public static final int fragment_home=0x7f03000a;
        public static final int fragment_user_center=0x7f03000b;
        public static final int fragment_user_custom=0x7f03000c;
        public static final int fragment_user_favuor=0x7f03000d;
        public static final int home_filter_destination=0x7f03000e;
        public static final int home_filter_location=0x7f03000f;
        public static final int hsz_baokuan=0x7f030010;
        public static final int hsz_baokuan_header=0x7f030011;
        public static final int hsz_baokuan_item=0x7f030012;
        public static final int hsz_baokuan_today=0x7f030013;
        public static final int hsz_dialog_confirm=0x7f030014;
        public static final int hsz_dialog_input=0x7f030015;
        public static final int hsz_dialog_prompt=0x7f030016;
        public static final int hsz_home_destination=0x7f030017;
        public static final int hsz_home_list_view_header=0x7f030018;
        public static final int hsz_hot_journey=0x7f030019;
        public static final int hsz_journey_detail=0x7f03001a;
        public static final int hsz_journey_detail_cover=0x7f03001b;
        public static final int hsz_journey_detail_hotel=0x7f03001c;
        public static final int hsz_journey_detail_info=0x7f03001d;
        public static final int hsz_journey_item=0x7f03001e;
        public static final int hsz_list_footer_default=0x7f03001f;
        public static final int hsz_list_header_default=0x7f030020;
        public static final int hsz_tab=0x7f030021;
        public static final int hsz_the_end=0x7f030022;
        public static final int loading=0x7f030023;
        public static final int message=0x7f030024;
        public static final int more_setting=0x7f030025;
        public static final int pick_pic=0x7f030026;
        public static final int popup_menu=0x7f030027;
        public static final int share=0x7f030028;
        public static final int user_center=0x7f030029;
        public static final int user_center_custom=0x7f03002a;
        public static final int user_setting_feedback_view=0x7f03002b;
        public static final int view_custom_choose_time=0x7f03002c;
        public static final int view_custom_travel_favor=0x7f03002d;
        public static final int view_home_filter_all=0x7f03002e;
        public static final int view_home_filter_time=0x7f03002f;
        public static final int view_left_and_right_input=0x7f030030;
        public static final int view_user_center_custom=0x7f030031;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int image_description=0x7f070001;
        public static final int version_force_update=0x7f070002;
        public static final int version_suggest_update=0x7f070003;
        public static final int loading=0x7f070004;
        public static final int verifying=0x7f070005;
        public static final int list_footer_tip=0x7f070006;
        public static final int the_end=0x7f070007;
        public static final int content_empty=0x7f070008;
        public static final int currency_unit_rmb=0x7f070009;
        public static final int journey_days_template=0x7f07000a;
        public static final int hotel_star_template=0x7f07000b;
        public static final int flight_direct=0x7f07000c;
        public static final int flight_transfer=0x7f07000d;
        public static final int price_template1=0x7f07000e;
        public static final int online_book=0x7f07000f;
        public static final int price_more_than=0x7f070010;
        public static final int price_less_than=0x7f070011;
        public static final int flight_go=0x7f070012;
        public static final int flight_back=0x7f070013;
        public static final int price_lowest=0x7f070014;
        public static final int popular=0x7f070015;
        public static final int no_content=0x7f070016;
        public static final int price_free=0x7f070017;
        public static final int seat_enough=0x7f070018;
        public static final int setting_more=0x7f070019;
        public static final int male=0x7f07001a;
        public static final int female=0x7f07001b;
        public static final int unknown=0x7f07001c;
        public static final int unknow_gender=0x7f07001d;
        public static final int prompt=0x7f07001e;
        public static final int update=0x7f07001f;
        public static final int exit_app=0x7f070020;
        public static final int ignore=0x7f070021;
        public static final int download=0x7f070022;
        public static final int ok=0x7f070023;
        public static final int reset=0x7f070024;
        public static final int cancel=0x7f070025;
        public static final int back=0x7f070026;
        public static final int submit=0x7f070027;
        public static final int save=0x7f070028;
        public static final int unlimited=0x7f070029;
        public static final int nian=0x7f07002a;
        public static final int yue=0x7f07002b;
        public static final int ri=0x7f07002c;
        public static final int tian=0x7f07002d;
        public static final int sort_order=0x7f07002e;
        public static final int hotel_star=0x7f07002f;
        public static final int traffic=0x7f070030;
        public static final int journey_type=0x7f070031;
        public static final int more=0x7f070032;
        public static final int filter=0x7f070033;
        public static final int day_above=0x7f070034;
        public static final int day_below=0x7f070035;
        public static final int vertify=0x7f070036;
        public static final int next_step=0x7f070037;
        public static final int copy_linkurl=0x7f070038;
        public static final int share=0x7f070039;
        public static final int favorite=0x7f07003a;
        public static final int favorited=0x7f07003b;
        public static final int add_favorite_success=0x7f07003c;
        public static final int remove_favorite_success=0x7f07003d;
        public static final int update_success=0x7f07003e;
        public static final int save_success=0x7f07003f;
        public static final int submit_success=0x7f070040;
        public static final int push_message=0x7f070041;
        public static final int home_recommend_group=0x7f070042;
        public static final int home_destination_journey=0x7f070043;
        public static final int home_destination_price=0x7f070044;
        public static final int home_destination_traffic=0x7f070045;
        public static final int home_destination_visa=0x7f070046;
        public static final int home_destination_city=0x7f070047;
        public static final int home_destination_place=0x7f070048;
        public static final int home_destination_hotel=0x7f070049;
        public static final int home_destination_min_price=0x7f07004a;
        public static final int home_destination_min_price_at_template=0x7f07004b;
        public static final int journey_detail_title=0x7f07004c;
        public static final int journey_detail_surplus_seat=0x7f07004d;
        public static final int journey_detail_from=0x7f07004e;
        public static final int journey_detail_to=0x7f07004f;
        public static final int journey_detail_travel_time=0x7f070050;
        public static final int journey_detail_provider=0x7f070051;
        public static final int journey_detail_recomment=0x7f070052;
        public static final int journey_detail_spot=0x7f070053;
        public static final int journey_detail_flight=0x7f070054;
        public static final int journey_detail_team=0x7f070055;
        public static final int journey_detail_introduce=0x7f070056;
        public static final int journey_detail_cost=0x7f070057;
        public static final int journey_detail_book=0x7f070058;
        public static final int journey_detail_destination=0x7f070059;
        public static final int journey_detail_destination_hot=0x7f07005a;
        public static final int journey_detail_destination_recomment=0x7f07005b;
        public static final int journey_detail_hotel=0x7f07005c;
        public static final int journey_detail_hotel_days_total_template=0x7f07005d;
        public static final int journey_detail_hotel_days_title_template=0x7f07005e;
        public static final int journey_detail_hotel_stars_template=0x7f07005f;
        public static final int journey_detail_hotel_days_template=0x7f070060;
        public static final int journey_detail_hotel_area=0x7f070061;
        public static final int journey_detail_hotel_distance=0x7f070062;
        public static final int journey_detail_flight_duration_template=0x7f070063;
        public static final int journey_detail_flight_duration=0x7f070064;
        public static final int journey_detail_flight_transfer_template=0x7f070065;
        public static final int journey_detail_flight_destination=0x7f070066;
        public static final int journey_detail_price_analysis=0x7f070067;
        public static final int journey_detail_price_analysis_template=0x7f070068;
        public static final int journey_detail_apply_visa=0x7f070069;
        public static final int journey_detail_visa_time=0x7f07006a;
        public static final int journey_detail_visa_price=0x7f07006b;
        public static final int journey_detail_others=0x7f07006c;
        public static final int journey_detail_travel_make=0x7f07006d;
        public static final int journey_detail_consulting=0x7f07006e;
        public static final int baokuan=0x7f07006f;
        public static final int baokuan_cheaper=0x7f070070;
        public static final int baokuan_cheaper_description=0x7f070071;
        public static final int baokuan_sell=0x7f070072;
        public static final int baokuan_sell_description=0x7f070073;
        public static final int baokuan_guess=0x7f070074;
        public static final int baokuan_today=0x7f070075;
        public static final int baokuan_history_title=0x7f070076;
        public static final int baokuan_history_tip=0x7f070077;
        public static final int user_center=0x7f070078;
        public static final int my_tehui=0x7f070079;
        public static final int my_journey=0x7f07007a;
        public static final int my_favorite=0x7f07007b;
        public static final int my_message=0x7f07007c;
        public static final int my_comment=0x7f07007d;
        public static final int my_list=0x7f07007e;
        public static final int my_near=0x7f07007f;
        public static final int my_custom=0x7f070080;
        public static final int err_network=0x7f070081;
        public static final int err_code=0x7f070082;
        public static final int err_obtain_data=0x7f070083;
        public static final int err_thirdpart_login=0x7f070084;
        public static final int err_mobile_empty=0x7f070085;
        public static final int err_mobile_rule=0x7f070086;
        public static final int err_email_empty=0x7f070087;
        public static final int err_email_rule=0x7f070088;
        public static final int err_nick_rule=0x7f070089;
        public static final int err_password_empty=0x7f07008a;
        public static final int err_password_length=0x7f07008b;
        public static final int err_password_confirm=0x7f07008c;
        public static final int err_get_user_profile=0x7f07008d;
        public static final int err_thirdpart_bind_failed=0x7f07008e;
        public static final int err_register=0x7f07008f;
        public static final int err_login=0x7f070090;
        public static final int err_login_input_empty=0x7f070091;
        public static final int err_forgot_pwd=0x7f070092;
        public static final int err_nick_empty=0x7f070093;
        public static final int err_update=0x7f070094;
        public static final int err_save=0x7f070095;
        public static final int err_input_empty=0x7f070096;
        public static final int err_content_empty=0x7f070097;
        public static final int err_consulting_phone_number_empty=0x7f070098;
        public static final int home_filter_destination=0x7f070099;
        public static final int home_filter_price=0x7f07009a;
        public static final int home_filter_days=0x7f07009b;
        public static final int starttime=0x7f07009c;
        public static final int home_importent_festival_title=0x7f07009d;
        public static final int home_importent_date=0x7f07009e;
        public static final int home_input_destination_tip=0x7f07009f;
        public static final int about_women=0x7f0700a0;
        public static final int web_title_detail=0x7f0700a1;
        public static final int shi=0x7f0700a2;
        public static final int default_location_city_name=0x7f0700a3;
        public static final int search=0x7f0700a4;
        public static final int search_none=0x7f0700a5;
        public static final int login_account_tip=0x7f0700a6;
        public static final int login_title=0x7f0700a7;
        public static final int login_forgot_pwd=0x7f0700a8;
        public static final int login_by_other=0x7f0700a9;
        public static final int reg_title=0x7f0700aa;
        public static final int reg_account_tip=0x7f0700ab;
        public static final int reg_nick_tip=0x7f0700ac;
        public static final int reg_pwd_tip=0x7f0700ad;
        public static final int reg_agreement=0x7f0700ae;
        public static final int reg_success=0x7f0700af;
        public static final int forgot_pwd_title=0x7f0700b0;
        public static final int forgot_pwd_email_tip=0x7f0700b1;
        public static final int forgot_pwd_account_tip=0x7f0700b2;
        public static final int forgot_pwd_success=0x7f0700b3;
        public static final int thirdpart_bind_title=0x7f0700b4;
        public static final int thirdpart_bind_email_tip=0x7f0700b5;
        public static final int thirdpart_bind_pwd_tip=0x7f0700b6;
        public static final int input_invite_code=0x7f0700b7;
        public static final int no_invite_code=0x7f0700b8;
        public static final int req_invite_code=0x7f0700b9;
        public static final int req_invite_code_success=0x7f0700ba;
        public static final int account=0x7f0700bb;
        public static final int pwd=0x7f0700bc;
        public static final int email=0x7f0700bd;
        public static final int login=0x7f0700be;
        public static final int register=0x7f0700bf;
        public static final int nick=0x7f0700c0;
        public static final int title_add_custom=0x7f0700c1;
        public static final int weibo=0x7f0700c2;
        public static final int qq=0x7f0700c3;
        public static final int qzone=0x7f0700c4;
        public static final int weixin=0x7f0700c5;
        public static final int weixin_friend=0x7f0700c6;
        public static final int custom_notice=0x7f0700c7;
        public static final int custom_start_city=0x7f0700c8;
        public static final int custom_destination=0x7f0700c9;
        public static final int custom_travel_days=0x7f0700ca;
        public static final int custom_budget=0x7f0700cb;
        public static final int custom_travel_number=0x7f0700cc;
        public static final int custom_travel_with=0x7f0700cd;
        public static final int travel_favor=0x7f0700ce;
        public static final int custom_choose_time_tip=0x7f0700cf;
        public static final int custom_choose_time_start_tip=0x7f0700d0;
        public static final int custom_choose_time_end_tip=0x7f0700d1;
        public static final int zhi_tag=0x7f0700d2;
        public static final int choose_time=0x7f0700d3;
        public static final int unlimit_time=0x7f0700d4;
        public static final int custom_travle_favor_tip=0x7f0700d5;
        public static final int custom_none_start_city_tip=0x7f0700d6;
        public static final int custom_none_option_tip=0x7f0700d7;
        public static final int custom_add_success=0x7f0700d8;
        public static final int custom_notify_success=0x7f0700d9;
        public static final int home_choose_time_tip=0x7f0700da;
        public static final int user_custom_title=0x7f0700db;
        public static final int user_finish_custom=0x7f0700dc;
        public static final int user_custom_notify=0x7f0700dd;
        public static final int user_collection=0x7f0700de;
        public static final int version_template=0x7f0700df;
        public static final int version_have=0x7f0700e0;
        public static final int version_no=0x7f0700e1;
        public static final int unlogin_tip=0x7f0700e2;
        public static final int choose_at_least_one=0x7f0700e3;
        public static final int err_no_input=0x7f0700e4;
        public static final int phone_not_match=0x7f0700e5;
        public static final int no_input_phone_code=0x7f0700e6;
        public static final int input_phone_code_fail=0x7f0700e7;
        public static final int no_input_feedback=0x7f0700e8;
        public static final int no_input_feedback_email=0x7f0700e9;
        public static final int feedback_submit_success=0x7f0700ea;
        public static final int feedback_email=0x7f0700eb;
        public static final int load_data_over=0x7f0700ec;
        public static final int none_user_custom=0x7f0700ed;
        public static final int err_token_invalid=0x7f0700ee;
        public static final int err_reinput_nickname=0x7f0700ef;
        public static final int err_choose_travel=0x7f0700f0;
        public static final int err_choose_travle1=0x7f0700f1;
        public static final int err_choose_budget=0x7f0700f2;
        public static final int err_choose_budget1=0x7f0700f3;
        public static final int err_choose_filter_time=0x7f0700f4;
        public static final int err_choose_budget_max_tip=0x7f0700f5;
        public static final int clean_cache_success=0x7f0700f6;
        public static final int ixrivel_tip=0x7f0700f7;
        public static final int recv_message=0x7f0700f8;
        public static final int register_success=0x7f0700f9;
        public static final int register_fail=0x7f0700fa;
        public static final int set_alias_success=0x7f0700fb;
        public static final int set_alias_fail=0x7f0700fc;
        public static final int unset_alias_success=0x7f0700fd;
        public static final int unset_alias_fail=0x7f0700fe;
        public static final int subscribe_topic_success=0x7f0700ff;
        public static final int subscribe_topic_fail=0x7f070100;
        public static final int unsubscribe_topic_success=0x7f070101;
        public static final int unsubscribe_topic_fail=0x7f070102;
        public static final int set_accept_time_success=0x7f070103;
        public static final int set_accept_time_fail=0x7f070104;
        public static final int time=0x7f070105;
        public static final int user_setting=0x7f070106;
        public static final int user_setting_account_tip=0x7f070107;
        public static final int head_photo=0x7f070108;
        public static final int name=0x7f070109;
        public static final int phone=0x7f07010a;
        public static final int current_address=0x7f07010b;
        public static final int notify_password=0x7f07010c;
        public static final int birthday=0x7f07010d;
        public static final int sex=0x7f07010e;
        public static final int sign=0x7f07010f;
        public static final int suggestion=0x7f070110;
        public static final int version_update=0x7f070111;
        public static final int share_app=0x7f070112;
        public static final int exit=0x7f070113;
        public static final int clean_cache=0x7f070114;
        public static final int obtain_from_camera=0x7f070115;
        public static final int obtain_from_album=0x7f070116;
        public static final int user_setting_notify_gender=0x7f070117;
        public static final int user_setting_notify_nickname=0x7f070118;
        public static final int user_setting_notify_sign=0x7f070119;
        public static final int user_setting_notify_phone=0x7f07011a;
        public static final int change_password=0x7f07011b;
        public static final int change_password_src=0x7f07011c;
        public static final int change_password_new=0x7f07011d;
        public static final int change_password_confirm=0x7f07011e;
        public static final int share_app_title=0x7f07011f;
        public static final int share_app_content=0x7f070120;
    }
    public static final class style {
        /** Base application theme.
     */
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
     */
        public static final int AppTheme=0x7f080001;
        public static final int Dialog=0x7f080002;
        public static final int title=0x7f080003;
    }
    public static final class styleable {
        /** Attributes that can be used with a TitleBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TitleBar_left_icon com.bravofen:left_icon}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleBar_left_icon_size com.bravofen:left_icon_size}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleBar_right_icon com.bravofen:right_icon}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleBar_right_icon_size com.bravofen:right_icon_size}</code></td><td></td></tr>
           <tr><td><code>{@link #TitleBar_title com.bravofen:title}</code></td><td></td></tr>
           </table>
           @see #TitleBar_left_icon
           @see #TitleBar_left_icon_size
           @see #TitleBar_right_icon
           @see #TitleBar_right_icon_size
           @see #TitleBar_title
         */
        public static final int[] TitleBar={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the <code>com.bravofen.left_icon</code>
          attribute's value can be found in the {@link #TitleBar} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:left_icon
        */
        public static final int TitleBar_left_icon=1;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.left_icon_size</code>
          attribute's value can be found in the {@link #TitleBar} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:left_icon_size
        */
        public static final int TitleBar_left_icon_size=2;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.right_icon</code>
          attribute's value can be found in the {@link #TitleBar} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:right_icon
        */
        public static final int TitleBar_right_icon=3;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.right_icon_size</code>
          attribute's value can be found in the {@link #TitleBar} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:right_icon_size
        */
        public static final int TitleBar_right_icon_size=4;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.title</code>
          attribute's value can be found in the {@link #TitleBar} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:title
        */
        public static final int TitleBar_title=0;
        /** Attributes that can be used with a DashedView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DashedView_direction com.bravofen:direction}</code></td><td>direction:   "horizontal": 0 "vertical" : 1</td></tr>
           <tr><td><code>{@link #DashedView_stroke_color com.bravofen:stroke_color}</code></td><td></td></tr>
           <tr><td><code>{@link #DashedView_stroke_gap com.bravofen:stroke_gap}</code></td><td></td></tr>
           <tr><td><code>{@link #DashedView_stroke_width com.bravofen:stroke_width}</code></td><td>stroke width</td></tr>
           </table>
           @see #DashedView_direction
           @see #DashedView_stroke_color
           @see #DashedView_stroke_gap
           @see #DashedView_stroke_width
         */
        public static final int[] DashedView={
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the <code>com.bravofen.direction</code>
          attribute's value can be found in the {@link #DashedView} array.


          <p>Attribute meaning:
          <br>direction:   "horizontal": 0 "vertical" : 1
          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:direction
        */
        public static final int DashedView_direction=0;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.stroke_width</code>
          attribute's value can be found in the {@link #DashedView} array.


          <p>Attribute meaning:
          <br>stroke width
          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:stroke_width
        */
        public static final int DashedView_stroke_width=1;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.stroke_gap</code>
          attribute's value can be found in the {@link #DashedView} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:stroke_gap
        */
        public static final int DashedView_stroke_gap=2;
        /**
          <p>This symbol is the offset where the <code>com.bravofen.stroke_color</code>
          attribute's value can be found in the {@link #DashedView} array.

          <p>This may be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr name com.bravofen:stroke_color
        */
        public static final int DashedView_stroke_color=3;
    };
}
