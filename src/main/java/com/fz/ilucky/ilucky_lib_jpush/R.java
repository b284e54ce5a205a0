package com.fz.ilucky.ilucky_lib_jpush;

public final class R {
	public static final class drawable {
		public static final int border_bg = 0x7f020036;

		public static final int bottom_bg = 0x7f020037;

		public static final int corners_bg = 0x7f020089;

		public static final int ic_richpush_actionbar_back = 0x7f0200fc;

		public static final int ic_richpush_actionbar_divider = 0x7f0200fd;

		public static final int jpush_notification_icon = 0x7f020160;

		public static final int richpush_btn_selector = 0x7f0201ce;

		public static final int stripes = 0x7f0201f3;

		public static final int tiledstripes = 0x7f020210;

		public static final int top_bg = 0x7f020215;

	}

	public static final class id {
		public static final int actionbarLayoutId = 0x7f0b0321;

		public static final int bt_alias = 0x7f0b0378;

		public static final int bt_tag = 0x7f0b0376;

		public static final int bu_setTime = 0x7f0b037b;

		public static final int cb_friday = 0x7f0b0380;

		public static final int cb_monday = 0x7f0b037c;

		public static final int cb_saturday = 0x7f0b0381;

		public static final int cb_sunday = 0x7f0b0382;

		public static final int cb_thursday = 0x7f0b037f;

		public static final int cb_tuesday = 0x7f0b037d;

		public static final int cb_wednesday = 0x7f0b037e;

		public static final int end_time = 0x7f0b0384;

		public static final int et_alias = 0x7f0b0377;

		public static final int et_tag = 0x7f0b0375;

		public static final int icon = 0x7f0b0203;

		public static final int imgRichpushBtnBack = 0x7f0b0322;

		public static final int imgView = 0x7f0b0323;

		public static final int init = 0x7f0b033c;

		public static final int layout_root = 0x7f0b0374;

		public static final int m_icon = 0x7f0b0205;

		public static final int m_text = 0x7f0b0207;

		public static final int m_title = 0x7f0b0206;

		public static final int msg_rec = 0x7f0b033f;

		public static final int resumePush = 0x7f0b033e;

		public static final int setStyle1 = 0x7f0b0379;

		public static final int setStyle2 = 0x7f0b037a;

		public static final int setting = 0x7f0b0340;

		public static final int start_time = 0x7f0b0383;

		public static final int stopPush = 0x7f0b033d;

		public static final int text = 0x7f0b01a8;

		public static final int title = 0x7f0b0204;

		public static final int tvRichpushTitle = 0x7f0b0324;

		public static final int tv_appkey = 0x7f0b0338;

		public static final int tv_imei = 0x7f0b033a;

		public static final int tv_package = 0x7f0b0339;

		public static final int tv_version = 0x7f0b033b;

	}

	public static final class layout {
		public static final int customer_notitfication_layout = 0x7f04005c;

		public static final int customer_notitfication_layout_one = 0x7f04005d;

		public static final int jpush_richpush_actionbar_layout = 0x7f0400b3;

		public static final int main = 0x7f0400ba;

		public static final int push_set_dialog = 0x7f0400ce;

		public static final int set_push_time = 0x7f0400cf;

	}

	public static final class string {
		public static final int alias_hint = 0x7f07001b;

		public static final int app_name = 0x7f070000;

		public static final int error_alias_empty = 0x7f07001e;

		public static final int error_network = 0x7f070021;

		public static final int error_style_empty = 0x7f07001d;

		public static final int error_tag_empty = 0x7f07001f;

		public static final int error_tag_gs_empty = 0x7f070020;

		public static final int hello = 0x7f070018;

		public static final int logining = 0x7f070022;

		public static final int setting_su = 0x7f070023;

		public static final int style_hint = 0x7f07001c;

		public static final int tag_hint = 0x7f07001a;

	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;

		public static final int AppTheme = 0x7f080001;

		public static final int push_alias = 0x7f080011;

		public static final int push_style = 0x7f080010;

		public static final int push_tag = 0x7f080012;

	}
}
