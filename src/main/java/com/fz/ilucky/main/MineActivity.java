package com.fz.ilucky.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.AccountCheckActivity;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.BaseFragment;
import com.fz.ilucky.Global;
import com.fz.ilucky.HelpActivity;
import com.fz.ilucky.LoginActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.MyCaiPiaoActivity;
import com.fz.ilucky.MyChannelListActivity;
import com.fz.ilucky.MyMessageActivity;
import com.fz.ilucky.PersonInfoActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.ReturnChargeActivity;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoType;
import com.fz.ilucky.community.BigWheelActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fudai.MentorshipListActivity;
import com.fz.ilucky.fudai.MyPackageListByDayActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UpdateUtil;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的: the user's name and avatar, and the rows to the user's own screens.
 */
public class MineActivity extends BaseActivity {

	public static class TabFragment extends BaseFragment implements View.OnClickListener {

		private static final int[] ROW_IDS = { R.id.userHeadLayout, R.id.profile_info, R.id.profile_check,
				R.id.profile_myxiaoxi, R.id.myPackageLayout, R.id.myCaipiaoLayout, R.id.myChannelLayout,
				R.id.myMentorShipLayout, R.id.home_withdraw_layout2, R.id.wheelActLayout, R.id.buyPackageLayout,
				R.id.profile_help, R.id.profile_version };

		private View rootView;
		private ImageView avatar;
		private TextView nickNameText, noLoginText;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.activity_mine, container, false);
			TopView topView = (TopView) rootView.findViewById(R.id.topView);
			topView.selectView(TopView.VIEW_NOTHING);
			topView.setTitle("我的");
			avatar = (ImageView) rootView.findViewById(R.id.profile_avatar);
			nickNameText = (TextView) rootView.findViewById(R.id.nickNameText);
			noLoginText = (TextView) rootView.findViewById(R.id.noLoginText);
			for (int id : ROW_IDS) {
				rootView.findViewById(id).setOnClickListener(this);
			}
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			showUser();
			if (VerifyUtil.checkAccount()) {
				getAccount();
				getNewDataInfo();
			}
		}

		private void showUser() {
			boolean logined = VerifyUtil.checkAccount();
			nickNameText.setVisibility(logined ? View.VISIBLE : View.GONE);
			noLoginText.setVisibility(logined ? View.GONE : View.VISIBLE);
			nickNameText.setText(StringUtils.isEmpty(LuckyApplication.nickname) ? LuckyApplication.account
					: LuckyApplication.nickname);
			if (logined && StringUtils.isNotEmpty(LuckyApplication.user_head)) {
				ImageLoader.getInstance().displayImage(LuckyApplication.user_head, avatar);
			} else {
				avatar.setImageResource(R.drawable.avatar_default);
			}
		}

		/** Refreshes the name, avatar and sex (user/getAccount), kept as MyCaiPiaoActivity keeps them. */
		private void getAccount() {
			Map<String, String> param = new HashMap<String, String>();
			param.put("mobile", LuckyApplication.account);
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getAccountUrl(), param,
					new INotifRequestChanged() {
						@SuppressWarnings("unchecked")
						@Override
						public int onRequestFinish(int retCode, Map<String, Object> value, String Json,
								Map<String, String> param) {
							if (retCode == 0 && getActivity() != null) {
								Map<String, Object> userInfo = (Map<String, Object>) ((Map<String, Object>) value
										.get("detail")).get("userInfo");
								LuckyApplication.nickname = (String) userInfo.get("nickName");
								LuckyApplication.user_head = (String) userInfo.get("headIconUrl");
								Common.SetCache(getActivity(), Global.CACHE_NICKNAME, LuckyApplication.nickname);
								Common.SetCache(getActivity(), Global.CACHE_USERHEAD, LuckyApplication.user_head);
								// read by a check-in channel's sex limit (ContentListActivity)
								Common.SetCache(getActivity(), Global.CACHE_USERSEX, (String) userInfo.get("sex"));
								showUser();
							}
							return 0;
						}

						@Override
						public int onRequestError(int code, String msg) {
							return 0;
						}
					});
		}

		/** Marks the rows whose lists have something new. */
		private void getNewDataInfo() {
			NewDataInfoUtil.getProfileNewDataInfo(getActivity(), new NewDataInfoUtil.NewDataInfoCallback() {
				@Override
				public void success(Map<String, String> result) {
					showTip(R.id.myPackageTipText, result.get(NewDataInfoType.luckybag.getType()));
					showTip(R.id.myCaipiaoTipText, result.get(NewDataInfoType.getLotterys.getType()));
					showTip(R.id.myChannelTipText, result.get(NewDataInfoType.channel.getType()));
					showTip(R.id.wheelActTipText, result.get(NewDataInfoType.bigWheel.getType()));
				}
			});
		}

		private void showTip(int id, String flag) {
			rootView.findViewById(id).setVisibility("1".equals(flag) ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.userHeadLayout) {
				if (VerifyUtil.checkAccount()) {
					MineMoreActivity.ShowActivity(getActivity());
				} else {
					LoginActivity.ShowModelActivity(getActivity());
				}
			} else if (id == R.id.profile_help) {
				HelpActivity.show(getActivity(), HelpActivity.class, ApiAddressHelper.getStaticfuzhihelp());
			} else if (id == R.id.profile_version) {
				// as in MineMoreActivity: a tap checks now, whenever the last check was
				Common.SetCache(getActivity(), "CHECK_VERSION_TIME", "");
				UpdateUtil.checkVersion(getActivity());
			} else if (id == R.id.profile_info || id == R.id.profile_check || id == R.id.profile_myxiaoxi) {
				if (VerifyUtil.checkAccount(getActivity(), true)) {
					if (id == R.id.profile_info) {
						PersonInfoActivity.ShowActivity(getActivity());
					} else if (id == R.id.profile_check) {
						AccountCheckActivity.ShowActivity(getActivity());
					} else {
						Common.toActivity(getActivity(), MyMessageActivity.class);
					}
				}
			} else if (VerifyUtil.checkAccountAndToken(getActivity(), true, true)) {
				Bundle bundle = new Bundle();
				bundle.putDouble("balance", LuckyApplication.balance);
				if (id == R.id.myPackageLayout) {
					MyPackageListByDayActivity.ShowActivity(getActivity());
				} else if (id == R.id.myCaipiaoLayout) {
					MyCaiPiaoActivity.ShowActivity(getActivity());
				} else if (id == R.id.myChannelLayout) {
					MyChannelListActivity.ShowActivity(getActivity());
				} else if (id == R.id.myMentorShipLayout) {
					MentorshipListActivity.ShowActivity(getActivity());
				} else if (id == R.id.home_withdraw_layout2) {
					Common.toActivity(getActivity(), ReturnChargeActivity.class, bundle);
				} else if (id == R.id.wheelActLayout) {
					BigWheelActivity.showActivity(getActivity());
				} else if (id == R.id.buyPackageLayout) {
					Common.toActivity(getActivity(), FudaiActivity.class, bundle);
				}
			}
		}
	}
}
