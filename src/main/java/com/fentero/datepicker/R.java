package com.fentero.datepicker;

public final class R {
    public static final class color {
        public static final int province_line_border = 0x7f0a0002;
        public static final int transparent = 0x7f0a0003;
        public static final int white = 0x7f0a0004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200fb;
        public static final int wheel_bg = 0x7f02023e;
        public static final int wheel_val = 0x7f02023f;
    }
    public static final class id {
        public static final int action_settings = 0x7f0b039d;
        public static final int day = 0x7f0b0398;
        public static final int min = 0x7f0b0399;
        public static final int month = 0x7f0b0397;
        public static final int sec = 0x7f0b039a;
        public static final int time = 0x7f0b0293;
        public static final int title = 0x7f0b0204;
        public static final int year = 0x7f0b0396;
    }
    public static final class layout {
        public static final int activity_main = 0x7f040021;
        public static final int wheel_date_picker = 0x7f0400d4;
    }
    public static final class menu {
        public static final int main = 0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings = 0x7f070004;
        public static final int app_name = 0x7f070000;
        public static final int hello_world = 0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int translucent = 0x7f080005;
    }
}
