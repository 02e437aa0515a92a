package com.valtedor.weather;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int climes_list_selector=0x7f020000;
        public static final int download_button_start=0x7f020001;
        public static final int download_button_start_select=0x7f020002;
        public static final int download_button_start_xml=0x7f020003;
        public static final int download_button_stop=0x7f020004;
        public static final int download_button_stop_select=0x7f020005;
        public static final int download_button_stop_xml=0x7f020006;
        public static final int exit_button_focus=0x7f020007;
        public static final int exit_button_normal=0x7f020008;
        public static final int focus_bg=0x7f020009;
        public static final int focus_bg9=0x7f02000a;
        public static final int focus_trans_bg=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int ic_nopic=0x7f02000d;
        public static final int my_progress_indeterminate_horizontal=0x7f02000e;
        public static final int progress_bar_drawable=0x7f02000f;
        public static final int progress_bg_small=0x7f020010;
        public static final int progress_button=0x7f020011;
        public static final int progress_go_small=0x7f020012;
        public static final int progressbar_indeterminate1=0x7f020013;
        public static final int progressbar_indeterminate2=0x7f020014;
        public static final int progressbar_indeterminate3=0x7f020015;
        public static final int setting_bg_1080p=0x7f020016;
        public static final int title_bar_bg=0x7f020017;
        public static final int weatherinfo_img_0=0x7f020018;
        public static final int weatherinfo_img_1=0x7f020019;
        public static final int weatherinfo_img_10=0x7f02001a;
        public static final int weatherinfo_img_11=0x7f02001b;
        public static final int weatherinfo_img_12=0x7f02001c;
        public static final int weatherinfo_img_13=0x7f02001d;
        public static final int weatherinfo_img_14=0x7f02001e;
        public static final int weatherinfo_img_15=0x7f02001f;
        public static final int weatherinfo_img_16=0x7f020020;
        public static final int weatherinfo_img_17=0x7f020021;
        public static final int weatherinfo_img_18=0x7f020022;
        public static final int weatherinfo_img_19=0x7f020023;
        public static final int weatherinfo_img_2=0x7f020024;
        public static final int weatherinfo_img_20=0x7f020025;
        public static final int weatherinfo_img_21=0x7f020026;
        public static final int weatherinfo_img_22=0x7f020027;
        public static final int weatherinfo_img_23=0x7f020028;
        public static final int weatherinfo_img_24=0x7f020029;
        public static final int weatherinfo_img_25=0x7f02002a;
        public static final int weatherinfo_img_26=0x7f02002b;
        public static final int weatherinfo_img_27=0x7f02002c;
        public static final int weatherinfo_img_28=0x7f02002d;
        public static final int weatherinfo_img_29=0x7f02002e;
        public static final int weatherinfo_img_3=0x7f02002f;
        public static final int weatherinfo_img_30=0x7f020030;
        public static final int weatherinfo_img_31=0x7f020031;
        public static final int weatherinfo_img_4=0x7f020032;
        public static final int weatherinfo_img_5=0x7f020033;
        public static final int weatherinfo_img_53=0x7f020034;
        public static final int weatherinfo_img_6=0x7f020035;
        public static final int weatherinfo_img_7=0x7f020036;
        public static final int weatherinfo_img_8=0x7f020037;
        public static final int weatherinfo_img_9=0x7f020038;
        public static final int weatherinfo_img_99=0x7f020039;
    }
    public static final class id {
        public static final int DownloadImageButtonProgressBar=0x7f07000a;
        public static final int DownloadImageButtonStart=0x7f070008;
        public static final int DownloadImageButtonStop=0x7f070009;
        public static final int Screen=0x7f070000;
        public static final int appTypeTextView=0x7f070003;
        public static final int downloadFileProgressBar=0x7f070004;
        public static final int downloadToastTextView=0x7f070006;
        public static final int fileNameTextView=0x7f070002;
        public static final int fileTypeIconImageView=0x7f070001;
        public static final int installAppTextView=0x7f070007;
        public static final int menu_settings=0x7f07000b;
        public static final int progressTextView=0x7f070005;
    }
    public static final class layout {
        public static final int activity_weather__set_clime_=0x7f030000;
        public static final int download_list=0x7f030001;
    }
    public static final class menu {
        public static final int activity_weather__set_clime_=0x7f060000;
    }
    public static final class string {
        public static final int CityCodeConfigFile=0x7f040004;
        public static final int CityCodePath=0x7f040003;
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
