/*
 * Collects a phone number, checks it with Common.isMDN, stores it in LuckyApplication.mdn, then
 * moves to SmsActivity and closes this screen. ViewInit looks up the views, ViewListen wires the
 * back and confirm buttons, and DataInit sets up topView.
 */
package com.fz.ilucky;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.view.TopView;

public class InputMdnActivity extends BaseActivity implements View.OnClickListener {

    private Button backBtn;

    private Button confirmBtn;

    private EditText phoneNumEt;

    private TopView topView;

    @Override
    public void onClick(View cv) {
        switch (cv.getId()) {
            case R.id.input_confirmBtn:
                onSubmit();
                break;
            case R.id.backBtn:
                Common.finish(this);
                break;
            default:
                break;
        }
    }


    /**
     * An invalid number shows a message and keeps the user here. A valid one goes into the shared
     * LuckyApplication.mdn field, which outlives this activity.
     */
    private void onSubmit() {
        String mdn = phoneNumEt.getText().toString();
        if (!Common.isMDN(mdn)) {
            Common.ShowInfo(context, "手机号码非法！");
            return;
        }
        LuckyApplication.mdn = mdn;

        Common.toActivity(this, SmsActivity.class, null);
        Common.finish(this);
    }

    @Override
    protected void AppInit() {
        setContentView(R.layout.activity_input_mdn);
    }

    /**
     * Uses topView, so it depends on ViewInit having already assigned it.
     */
    @Override
    protected void DataInit() {

        topView.selectView(TopView.VIEW_BACK);

        topView.setTitle("账户验证");

    }

    @Override
    protected void Destroy() {

    }

    @Override
    protected void ViewInit() {
        backBtn = (Button) findViewById(R.id.backBtn);
        topView = (TopView) findViewById(R.id.topView);
        confirmBtn = (Button) findViewById(R.id.input_confirmBtn);
        phoneNumEt = (EditText) findViewById(R.id.input_phoneNumEt);

    }

    @Override
    protected void ViewListen() {
        backBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }
}
