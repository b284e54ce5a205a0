package com.talvevo.video;

public final class R {
    public static final class anim {
        public static final int anim_none=0x7f050001;
        public static final int option_entry_from_bottom=0x7f050007;
        public static final int option_entry_from_top=0x7f050008;
        public static final int option_leave_from_bottom=0x7f050009;
        public static final int option_leave_from_top=0x7f05000a;
        public static final int slide_none=0x7f050017;
        public static final int zoom_enter=0x7f05001e;
        public static final int zoom_exit=0x7f05001f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int myprogress_dialog_progress=0x7f020180;
        public static final int myprogress_draw=0x7f020181;
        public static final int seekbar_background_bg=0x7f0201d8;
        public static final int seekbar_progress_bg=0x7f0201da;
        public static final int seekbar_secondary_progress_bg=0x7f0201df;
        public static final int sp_seekbar_bg=0x7f0201f0;
        public static final int sp_seekbar_thumb=0x7f0201f1;
        public static final int top_btnback=0x7f020216;
        public static final int video_bottom_bg=0x7f020224;
        public static final int video_btn_down=0x7f020225;
        public static final int video_btn_on=0x7f020226;
        public static final int video_close=0x7f020227;
        public static final int video_fast_search_nomal=0x7f020228;
        public static final int video_fast_search_press=0x7f020229;
        public static final int video_top_bg=0x7f020237;
        public static final int ling = 0x7f020164;
    }
    public static final class id {
        public static final int bottom_layout=0x7f0b01da;
        public static final int play_btn=0x7f0b01db;
        public static final int play_time=0x7f0b01dc;
        public static final int progressbar=0x7f0b01d7;
        public static final int seekbar=0x7f0b01a4;
        public static final int top_layout=0x7f0b01d8;
        public static final int total_time=0x7f0b01dd;
        public static final int video_closeBtn=0x7f0b01d9;
        public static final int videoview=0x7f0b01d6;
        public static final int volumnView=0x7f0b0395;
    }
    public static final class layout {
        public static final int activity_video=0x7f040053;
        public static final int vv=0x7f0400d3;
    }
    public static final class string {
        public static final int action_settings=0x7f070004;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
