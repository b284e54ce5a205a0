/*
 * First registration step: the user enters a mobile number and, once it passes Common.isMDN, an
 * SMS code is requested through SysEng. A cached send time enforces a cooldown of about a minute
 * between requests. A successful reply opens step two with the number that was sent. The screen
 * also links to login, and it closes on back or when a result with request code 127 comes back OK.
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.framework.syseng.SysEng;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;

import java.util.Map;

/**
 * 注册  新功能  获取验证码
 */
public class RegisterNewStep1Activity extends BaseActivity implements View.OnClickListener {

    EditText etMobile;
    TopView topView;

    /**
     * Static entry point, so callers can open this screen without building an Intent.
     */
    public static void showActivity(Context mContext) {
        Common.toActivity(mContext, RegisterNewStep1Activity.class);
    }

    @Override
    protected void AppInit() {
        setContentView(R.layout.activity_register_new_step1);
    }

    @Override
    protected void ViewInit() {
        super.ViewInit();
        initView();
        initTopView();
    }

    private void initView() {
        etMobile = (EditText) findViewById(R.id.etMobile);
        findViewById(R.id.toLoginLayout).setOnClickListener(this);
        findViewById(R.id.submitBtn).setOnClickListener(this);
    }

    private void initTopView() {
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle("注册");
        // The back arrow goes through backEvent, the same path taken when request 127 returns OK.
        topView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backEvent();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                submit();
                break;
            case R.id.toLoginLayout:
                // Opens login and logs the click, then finishes so this step does not stay below
                // the login screen.
                LoginActivity.ShowModelActivity(getActivity());
                UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_v_register_step1_tologin);
                Common.finish(this);
                break;

        }
    }

    private void submit() {
        final String mobile = etMobile.getText().toString();
        // An invalid number is logged as its own click event, and no request is made.
        if (!Common.isMDN(mobile)) {
            Common.ShowInfo(getActivity(), "请输入正确的手机号");
            UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_v_register_step1_register_mobile_error);
        } else {
            sendSMS(false);
            UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_v_register_step1_register);
        }
    }

    private void sendSMS(boolean isVoice) {
        long sendSMSTime = Common.GetCacheLong(getActivity(), "SEND_SMS_TIME");
        // Elapsed whole seconds since the last send; integer division truncates, so 60,900 ms
        // gives 60, which is still blocked.
        long time = (System.currentTimeMillis() - sendSMSTime) / 1000;
        if (time <= 60L) {
            // Remaining wait shown to the user: with 45 seconds elapsed the message says 15, and
            // at exactly 60 it says 0.
            int checkCodeTiming = 60 - (int) time;
            Common.ShowInfo(getActivity(), String.format("操作频繁，请%d秒后重试", checkCodeTiming));
        } else {
            final String mobile = etMobile.getText().toString();
            // The timestamp is saved before the request goes out, so a failed or rejected send
            // still starts the cooldown.
            Common.SetCache(getActivity(), "SEND_SMS_TIME", System.currentTimeMillis());
            param.clear();
            param.put("mobile", mobile);
            param.put("account", LuckyApplication.account);
            // The isvoice key is added only for voice requests; submit passes false, so a normal
            // send leaves it out.
            if (isVoice)
                param.put("isvoice", "1");
            SysEng.getInstance().requestUrl(this,
                    ApiAddressHelper.getSendSMSUrl(), param, new INotifRequestChanged() {

                        @Override
                        public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                            // A nonzero code is passed to onRequestError with the server's
                            // retMessage, so both failure paths show their message the same way.
                            if (retCode != 0) {
                                return onRequestError(retCode, (String) value.get("retMessage"));
                            }
                            Common.ShowInfo(getActivity(), "验证码发送成功，请注意查收");
                            // mobile was read when the request was built, so step two gets the
                            // number that was actually sent even if the field has been edited
                            // since.
                            RegisterNewStep2Activity.showActivity(getActivity(), mobile);
                            return 0;
                        }

                        @Override
                        public int onRequestError(int code, String msg) {
                            Common.ShowInfo(getActivity(), msg);
                            return 0;
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 127 is handled, closing this screen through backEvent on RESULT_OK;
        // every result is still passed on to super.
        switch (requestCode) {
            case 127:
                if (resultCode == RESULT_OK) {
                    backEvent();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



}
