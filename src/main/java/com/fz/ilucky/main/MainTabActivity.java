package com.fz.ilucky.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.GuideActivity;
import com.fz.ilucky.LoginActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.MessageActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoType;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.UpdateUtil;
import com.fz.ilucky.utils.VerifyUtil;

import java.util.Map;

/**
 * The main screen: four tabs (home, discover, messages, mine) over a bottom bar. A tab's fragment
 * is made on its first selection and kept (detached) while another tab shows.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

	/** Set by the fragments themselves when they are created. */
	public static HomeActivity.TabFragment homeFregment;
	public static MessageActivity.TabFragment messageFregment;

	private static final String[] TAB_LABELS = { "首页", "发现", "消息", "我的" };
	private static final int[][] TAB_ICONS = { { R.drawable.shouye0, R.drawable.shouye1 },
			{ R.drawable.found0, R.drawable.found1 }, { R.drawable.xiaoxi0, R.drawable.xiaoxi1 },
			{ R.drawable.wode0, R.drawable.wode1 } };
	private static final int TAB_MESSAGE = 2;

	private final Fragment[] fragments = new Fragment[4];
	private final View[] tabs = new View[4];
	private int current = -1;

	/** HomeActivity broadcasts this when the server says the session was taken over. */
	private BroadcastReceiver kickOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (VerifyUtil.checkAccount()) {
				LuckyApplication.clearAccount();
				Common.ShowInfo(MainTabActivity.this, "您的账号已在其他设备登录，请重新登录");
				LoginActivity.ShowModelActivity(MainTabActivity.this);
			}
		}
	};

	@Override
	protected void ViewInit() {
		setContentView(R.layout.main_tab_layout);
		LinearLayout bar = (LinearLayout) findViewById(R.id.bottom_tab_bar);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = LayoutInflater.from(this).inflate(R.layout.tabmini, bar, false);
			((TextView) tabs[i].findViewById(R.id.tab_label)).setText(TAB_LABELS[i]);
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
			bar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	protected void DataInit() {
		selectTab(0);
		registerReceiver(kickOffReceiver, new IntentFilter(Constants.KICK_OFF));
		if ("false".equals(Common.GetCache(this, "GUIDE_SHOWED"))) {
			Common.SetCache(this, "GUIDE_SHOWED", "true");
			GuideActivity.action(this);
		}
		UpdateUtil.checkVersionInBg(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMessageUnreadCount();
	}

	@Override
	protected void Destroy() {
		unregisterReceiver(kickOffReceiver);
	}

	@Override
	public void onClick(View v) {
		selectTab((Integer) v.getTag());
	}

	private void selectTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.detach(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = newTabFragment(index);
			ft.add(R.id.realtabcontent, fragments[index]);
		} else {
			ft.attach(fragments[index]);
		}
		ft.commit();
		current = index;
		for (int i = 0; i < tabs.length; i++) {
			boolean selected = i == index;
			((ImageView) tabs[i].findViewById(R.id.tab_image)).setImageResource(TAB_ICONS[i][selected ? 1 : 0]);
			((TextView) tabs[i].findViewById(R.id.tab_label)).setTextColor(getResources().getColor(
					selected ? R.color.tab_btn_select_color : R.color.tab_btn_uselect_color));
		}
	}

	private static Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new HomeActivity.TabFragment();
		case 1:
			return new CommunityActivity.TabFragment();
		case TAB_MESSAGE:
			return new MessageActivity.TabFragment();
		default:
			return new MineActivity.TabFragment();
		}
	}

	/**
	 * Asks for the unread counts of the three message lists (system, mine, chats), shows them on
	 * the message tab's buttons and a dot on the bottom bar. Only a signed-in user has counts.
	 */
	public void getMessageUnreadCount() {
		if (!VerifyUtil.checkAccount()) {
			showUnread(0, 0, 0);
			return;
		}
		NewDataInfoUtil.getMessageNewDataInfo(this, new NewDataInfoUtil.NewDataInfoCallback() {
			@Override
			public void success(Map<String, String> result) {
				showUnread(count(result, NewDataInfoType.message0), count(result, NewDataInfoType.message1),
						count(result, NewDataInfoType.message2));
			}
		});
	}

	private static int count(Map<String, String> result, NewDataInfoType type) {
		try {
			return Integer.parseInt(result.get(type.getType()));
		} catch (Exception e) {
			return 0;
		}
	}

	private void showUnread(int system, int mine, int im) {
		tabs[TAB_MESSAGE].findViewById(R.id.tab_show).setVisibility(system + mine + im > 0 ? View.VISIBLE : View.GONE);
		if (messageFregment != null) {
			messageFregment.messageCount0 = system;
			messageFregment.messageCount1 = mine;
			messageFregment.messageCount2 = im;
			// its tab buttons exist once its view was made (a detached tab keeps its view)
			if (messageFregment.getView() != null || messageFregment.isDetached()) {
				messageFregment.updateMsgTip();
			}
		}
	}

	/**
	 * Requests that the home tab's rows start with this activity (Common.toActivityForResult)
	 * are handed to the home fragment; the fragments' own requests reach them through super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && homeFregment != null) {
			homeFregment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
