package com.teldevio.androidlib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon_1=0x7f0200e3;
        public static final int icon_2=0x7f0200ea;
        public static final int icon_3=0x7f0200eb;
        public static final int icon_4=0x7f0200ec;
        public static final int icon_5=0x7f0200ed;
        public static final int icon_6=0x7f0200ee;
        public static final int icon_7=0x7f0200ef;
        public static final int rflib_progress=0x7f020188;
        public static final int icon_8=0x7f0200f0;
        public static final int rflib_shape=0x7f020189;
        public static final int icon_9=0x7f0200f1;
        public static final int icon_10=0x7f0200e4;
        public static final int slid_bg=0x7f0201d0;
        public static final int icon_11=0x7f0200e5;
        public static final int icon_12=0x7f0200e6;
        public static final int icon_13=0x7f0200e7;
        public static final int icon_14=0x7f0200e8;
        public static final int icon_15=0x7f0200e9;
    }
    public static final class id {
        public static final int progressBar1=0x7f090288;
        public static final int progressBar=0x7f090289;
    }
    public static final class layout {
        public static final int dilog_loading=0x7f03007d;
        public static final int dilog_loading2=0x7f03007e;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int action_settings=0x7f060001;
        public static final int hello_world=0x7f060002;
		public static final int rflib_uploading=0x7f060003;
        public static final int rflib_service_error=0x7f060004;
		public static final int rflib_network_error=0x7f060005;   
		public static final int rflib_parse_error=0x7f060006; 
		public static final int rflib_secret_error_tip=0x7f060007;
		public static final int rflib_secret_error_tip2=0x7f060008;
		public static final int rflib_sure=0x7f060009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;   
        public static final int rflib_request_Dialog=0x7f070002;
    }
}
