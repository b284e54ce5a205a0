/*
 * A title bar inflated from view_top that holds a title, a back button, profile and setting
 * buttons, a create button, a fudai text button and two right-side slots. selectView picks a
 * screen mode and sets the title text and button visibility for it. The other methods change the
 * title, fill or hide the right slots, and attach the back listener. Because each mode touches
 * only some views, what a bar shows can depend on the modes it was set to before.
 */
package com.fz.ilucky.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.R;

public class TopView extends LinearLayout {

	private LayoutInflater inflater = null;
	private Context context = null;

	/**
	 * These mode ids are public static but not final, so they cannot be switch labels; selectView
	 * compares them with == instead. Any code that reassigns one changes which branch matches.
	 */
	public static int VIEW_MAIN = 0;
	public static int VIEW_LOGIN = 1;
	public static int VIEW_PROFILE = 2;
	public static int VIEW_SETTING = 3;
	public static int VIEW_SMS = 4;
	public static int VIEW_EXCHANGE = 5;
	public static int VIEW_APPLYCASH = 6;
	public static int VIEW_SETTING_PWD = 7;
	public static int VIEW_CHANGE_PWD = 8;
	public static int VIEW_FCODE = 9;
	public static int VIEW_RETURN_CHARGE = 10;
	public static int VIEW_CONSTRUCT_PACKAGE = 11;
	public static int VIEW_PACKAGE_HOME = 12;
	public static int VIEW_PACKAGE_WEB = 13;
	public static int VIEW_PACKAGE_WEB_SHARE = 14;
	public static int VIEW_PACKAGE_UNSHARE_VIEW = 15;
	public static int VIEW_BEFORE_CONSTRUCT_PACKAGE = 16;
	public static int VIEW_CONSTRUCT_SPECIAL_PACKAGE = 17;
	public static int VIEW_SEND_PACKAGE_LIST = 18;
	public static int VIEW_RECV_PACKAGE_LIST = 19;
	public static int VIEW_SEND_PACKAGE = 20;
	public static int VIEW_RECV_PACKAGE = 21;
	public static int VIEW_LOGIN_FRAGMENT = 22;
	public static int VIEW_COMMUNITY = 23;
	public static int VIEW_CREATE_CHANNEL = 24;
	public static int VIEW_MESSAGE = 25;
	// 帖子列表
	public static int VIEW_CONTENTLIST = VIEW_MAIN + 26;
	public static int VIEW_COMMENT = VIEW_MAIN + 27;
	// 什么都没有
	public static int VIEW_NOTHING = VIEW_MAIN + 28;

	// 只有返回键
	public static int VIEW_BACK = VIEW_MAIN + 29;

	//彩票
	public static int VIEW_CAIPIAO = VIEW_MAIN + 30;
	private Button backBtn, profileBtn, settingBtn, createBtn;
	/**
	 * Public fields, so callers may change the title and the fudai button directly, outside
	 * selectView.
	 */
	public TextView topTitle,myfudaiBtn;

	public TopView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public TopView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();
	}

	/**
	 * Inflating with this as the root makes v this view itself. All the lookups below therefore
	 * search this bar's own children.
	 */
	private void initView() {
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_top,
				this);

		backBtn = (Button) v.findViewById(R.id.backBtn);
		profileBtn = (Button) v.findViewById(R.id.profileBtn);
		settingBtn = (Button) v.findViewById(R.id.settingBtn);
		myfudaiBtn = (TextView) v.findViewById(R.id.top_myfudaiBtn);
		topTitle = (TextView) v.findViewById(R.id.topTitle);
		createBtn = (Button) v.findViewById(R.id.createBtn);

	}

	/**
	 * Each branch sets only the views it names, and an unmatched id changes nothing. For example,
	 * VIEW_BEFORE_CONSTRUCT_PACKAGE shows myfudaiBtn, and no branch hides it again. Likewise
	 * createBtn, once shown by VIEW_CONTENTLIST or VIEW_COMMUNITY, stays visible. The package
	 * modes from VIEW_CONSTRUCT_PACKAGE onward leave profileBtn and settingBtn as they were.
	 */
	public void selectView(int i) {
		if (i == VIEW_MAIN) {
			topTitle.setText("天天送");
			backBtn.setVisibility(View.GONE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_LOGIN) {
			topTitle.setText("登录");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_LOGIN_FRAGMENT) {
			topTitle.setText("登录");
			backBtn.setVisibility(View.GONE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i==VIEW_CAIPIAO) {
			topTitle.setText("我的彩票");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}else if (i == VIEW_SETTING) {
			topTitle.setText("账户详细");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_COMMENT) {
			topTitle.setText("评论");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}
		 else if (VIEW_MESSAGE == i) {
			topTitle.setText("消息");
			backBtn.setVisibility(View.GONE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_SMS) {
			topTitle.setText("验证手机");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_EXCHANGE) {
			topTitle.setText("福码兑换");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_APPLYCASH) {
			topTitle.setText("提现");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_SETTING_PWD) {
			topTitle.setText("设定密码");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_CHANGE_PWD) {
			topTitle.setText("修改密码");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_FCODE) {
			topTitle.setText("福码兑换");
			backBtn.setVisibility(View.GONE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_RETURN_CHARGE) {
			topTitle.setText("提现");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}else if (VIEW_CONSTRUCT_PACKAGE == i) {
			topTitle.setText("福袋");
			backBtn.setVisibility(View.VISIBLE);
		} else if (VIEW_PACKAGE_HOME == i) {
			topTitle.setText("福袋");
			backBtn.setVisibility(View.VISIBLE);
		} else if (VIEW_PACKAGE_WEB == i) {
			topTitle.setText("福袋");
			backBtn.setVisibility(View.VISIBLE);
		} else if (VIEW_PACKAGE_WEB_SHARE == i) {
			topTitle.setText("福袋");
			backBtn.setVisibility(View.VISIBLE);
		} else if (VIEW_PACKAGE_UNSHARE_VIEW == i) {
			topTitle.setText("未分享福袋");
			backBtn.setVisibility(View.VISIBLE);
		}  else if (VIEW_BEFORE_CONSTRUCT_PACKAGE == i) {
			topTitle.setText("福袋");
			myfudaiBtn.setVisibility(View.VISIBLE);
			myfudaiBtn.setText("我的福袋");
			backBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_CONSTRUCT_SPECIAL_PACKAGE == i) {
			topTitle.setText("乐享福袋");
			backBtn.setVisibility(View.VISIBLE);
		}
		else if (VIEW_SEND_PACKAGE_LIST == i) {
			topTitle.setText("发送的福袋列表");
			backBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_RECV_PACKAGE_LIST == i) {
			topTitle.setText("收到的福袋列表");
			backBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_SEND_PACKAGE == i) {
			topTitle.setText("发送的福袋详情");
			backBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_RECV_PACKAGE == i) {
			topTitle.setText("收到的福袋详情");
			backBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_CONTENTLIST == i) {
			// The title is cleared here, so the caller is expected to set it later with setTitle.
			topTitle.setText("");
			backBtn.setVisibility(View.VISIBLE);
			createBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_COMMUNITY == i) {
			topTitle.setText("发现");
			backBtn.setVisibility(View.VISIBLE);
			createBtn.setVisibility(View.VISIBLE);
		}else if (VIEW_CREATE_CHANNEL == i) {
			topTitle.setText("创建频道");
			backBtn.setVisibility(View.VISIBLE);
		}
		else if (i == VIEW_NOTHING) {
			topTitle.setText("");
			backBtn.setVisibility(View.GONE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		} else if (i == VIEW_BACK) {
			topTitle.setText("");
			backBtn.setVisibility(View.VISIBLE);
			profileBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}
	}

	// 动态设置标题
	public void setTitle(String title) {
		if (title != null) {
			topTitle.setText(title);
		}
	}

	/**
	 * The slot is looked up by id on every call, then shown, and its text and listener are
	 * replaced. Its background stays as any earlier image overload left it.
	 */
	public void setRightBtn(String title, OnClickListener callback) {
		TextView rBtn = (TextView) findViewById(R.id.topRightBtn);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(title);
		rBtn.setOnClickListener(callback);
	}

	/**
	 * An empty label lets the background image imgrId stand alone as the button face.
	 */
	public void setRightBtn(int imgrId, OnClickListener callback) {
		setRightBtn("",imgrId, callback);
	}
	public void setRightBtn(String title,int imgrId, OnClickListener callback) {
		TextView rBtn = (TextView) findViewById(R.id.topRightBtn);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(title);
		rBtn.setBackgroundResource(imgrId);
		rBtn.setOnClickListener(callback);
	}
	
	/**
	 * Only hides the slot. The text, background and listener stay and come back with the next
	 * setRightBtn call.
	 */
	public void removeRightBtn() {
		TextView rBtn = (TextView) findViewById(R.id.topRightBtn);
		rBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Same behaviour as setRightBtn, but for the second right slot, topRightBtn2.
	 */
	public void setRightBtn2(String title, OnClickListener callback) {
		TextView rBtn = (TextView) findViewById(R.id.topRightBtn2);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(title);
		rBtn.setOnClickListener(callback);
	}

	public void setRightBtn2(int imgrId, OnClickListener callback) {
		setRightBtn2("",imgrId, callback);
	}
	public void setRightBtn2(String title,int imgrId, OnClickListener callback) {
		TextView rBtn = (TextView) findViewById(R.id.topRightBtn2);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(title);
		rBtn.setBackgroundResource(imgrId);
		rBtn.setOnClickListener(callback);
	}

	// 设置返回键
	public void setBackOnClickListener(OnClickListener callback) {
		try {
			View backBtn = findViewById(R.id.backBtn);
			backBtn.setOnClickListener(callback);
		} catch (Exception e) {
		}
	}

}
