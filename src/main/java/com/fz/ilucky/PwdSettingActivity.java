/*
 * Lets the user set a first password or change an existing one, with the mode taken from
 * LuckyApplication.hasSetPwd. ViewInit and DataInit read that flag to show or hide the
 * current-password panel, label the submit button and pick the top bar mode. A submit click runs
 * check() and then posts either the change or the set request through doAsync, whose callable
 * makes the HTTP post and whose callback parses the reply into bdModel. A successful set writes
 * the flag back to memory and cache, so the next time this screen opens it is in change mode.
 */
package com.fz.ilucky;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.async.Callback;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.view.TopView;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

public class PwdSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private Button submitBtn;
	private EditText pwdCurrentEt, pwdEt, pwd2Et;
	private TopView topView;

	private RelativeLayout pwdCurrentPnl, pwdPnl, pwd2Pnl;

	@Override
	protected void ViewInit() {
		backBtn = (Button) findViewById(R.id.backBtn);

		topView = (TopView) findViewById(R.id.topView);

		submitBtn = (Button) findViewById(R.id.submitBtn);

		pwdCurrentPnl = (RelativeLayout) findViewById(R.id.pwdCurrentPnl);
		// While the flag is Global.FALSE no password exists yet, so the current-password row is
		// removed from the layout; any other value shows it.
		if (LuckyApplication.hasSetPwd == Global.FALSE) {
			pwdCurrentPnl.setVisibility(View.GONE);
			submitBtn.setText("设定");
		} else {
			pwdCurrentPnl.setVisibility(View.VISIBLE);
			submitBtn.setText("修改");
		}
		pwdCurrentEt = (EditText) findViewById(R.id.pwdCurrentEt);
		pwdEt = (EditText) findViewById(R.id.pwdEt);
		pwd2Et = (EditText) findViewById(R.id.pwd2Et);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:

			if (check()) {
				// The change request is sent only when the flag equals 1; any other value sends
				// the set request, which has no old password.
				if (LuckyApplication.hasSetPwd == 1) {
					// 更改密码
					changePassword();
				} else {
					// 设定密码
					setPassword();
				}
			}

			break;
		case R.id.backBtn:
			Common.finish(this);
			break;
		}
	}

	/**
	 * Holds the last parsed server reply; each response callback replaces it.
	 */
	private BaseDataModel<UserModel> bdModel = new BaseDataModel<UserModel>();

	private void changePassword() {
		// param is a map shared with other requests, so it is cleared first to keep keys from an
		// earlier call out of this one.
		param.clear();
		param.put("mobile", LuckyApplication.account);
		param.put("oldPwd", pwdCurrentEt.getText().toString().trim());
		param.put("newPwd", pwdEt.getText().toString().trim());
		param.put("token", LuckyApplication.token);

		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpHelper.getInstance(context).Post(
						ApiAddressHelper.getChangePwd(), param);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(final String rs) {
				FZLog.e("iws", "rs:" + rs);
				// A null or empty reply shows the network-error string resource, and parsing is
				// tried only on a non-empty body.
				if (rs == null || rs.equals("")) {
					Common.ShowInfo(
							context,
							context.getResources().getString(
									R.string.netwrong_str));
				} else {
					try {
						bdModel = gson.fromJson(rs,
								new TypeToken<BaseDataModel<UserModel>>() {
								}.getType());
						if (bdModel == null) {
							Common.ShowInfo(context, "网络异常");

						} else {
							// A nonzero retCode shows the server's retMessage and keeps the screen
							// open so the user can retry; only 0 closes it.
							if (bdModel.retCode != 0)
								Common.ShowInfo(context, bdModel.retMessage);
							else {
								Common.finish(PwdSettingActivity.this);
							}
						}
					} catch (JsonSyntaxException e) {
						// Malformed JSON is logged and reported to the user.
						FZLog.e("iws", "Login json转换错误 e:" + e);
						Common.ShowInfo(context, "网络异常");
					}
				}

			}
		});
	}

	private void setPassword() {
		// Clearing matters here, because after a change attempt param would still hold oldPwd,
		// which this request must not carry.
		param.clear();
		param.put("mobile", LuckyApplication.account);
		param.put("newPwd", pwdEt.getText().toString().trim());
		param.put("token", LuckyApplication.token);
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpHelper.getInstance(context).Post(
						ApiAddressHelper.getSettingPwd(), param);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(final String rs) {
				FZLog.e("iws", "rs:" + rs);
				if (rs == null || rs.equals("")) {
					Common.ShowInfo(
							context,
							context.getResources().getString(
									R.string.netwrong_str));
				} else {
					try {
						bdModel = gson.fromJson(rs,
								new TypeToken<BaseDataModel<UserModel>>() {
								}.getType());
						if (bdModel == null) {
							Common.ShowInfo(context, "网络异常");

						} else {
							if (bdModel.retCode != 0)
								Common.ShowInfo(context, bdModel.retMessage);
							else {
								// The in-memory flag and the cached copy are both updated before
								// finishing, so this session and later launches both treat the
								// password as set.
								LuckyApplication.hasSetPwd = Global.TRUE;
								Common.SetCache(context,
										Global.CACHE_HASSETPWD, Global.TRUE);
								Common.finish(PwdSettingActivity.this);
							}
						}
					} catch (JsonSyntaxException e) {
						FZLog.e("iws", "Login json转换错误 e:" + e);
						Common.ShowInfo(context, "网络异常");
					}
				}

			}
		});
	}

	public boolean check() {
		// Checks run in order and stop at the first one that fails, each showing its own message;
		// flag becomes true only when all of them pass.
		boolean flag = false;
		// The current password is required only when the flag equals Global.TRUE, which is when
		// its panel is shown.
		if (LuckyApplication.hasSetPwd == Global.TRUE
				&& StringUtils.isEmpty(pwdCurrentEt.getText().toString()
						.trim())) {
			Common.ShowInfo(context, "请输入当前密码");
		} else if (StringUtils.isEmpty(pwdEt.getText().toString().trim())) {
			Common.ShowInfo(context, "请输入密码");
		} else if (StringUtils.isEmpty(pwd2Et.getText().toString().trim())) {
			Common.ShowInfo(context, "请确认密码");
		} else if (!pwdEt.getText().toString().trim()
				.equals(pwd2Et.getText().toString().trim())) {
			Common.ShowInfo(context, "密码不一致");
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected void ViewListen() {
		// Relies on ViewInit having already assigned both buttons; otherwise these fields would
		// still be null.
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void DataInit() {

		// Uses the same test as ViewInit, so the top bar mode matches the panel that is shown.
		if (LuckyApplication.hasSetPwd == Global.FALSE) {
			topView.selectView(TopView.VIEW_SETTING_PWD);
		} else {
			topView.selectView(TopView.VIEW_CHANGE_PWD);
		}
	}

	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_setting_pwd);
	}

	@Override
	protected void Destroy() {

	}

}
