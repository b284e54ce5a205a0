/*
 * Shows account settings: the account name, whether it is verified, and whether a password is set.
 * It offers phone verification, password setup and logout. initData redraws the labels from the
 * LuckyApplication fields and switches which panel is clickable. It runs from DataInit and again
 * on every onStart, so the labels are redrawn whenever the screen is started again. Logout clears
 * three cached values and the matching fields, then opens MainTabActivity.
 */
package com.fz.ilucky;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.view.TopView;

import org.apache.commons.lang3.StringUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button backBtn;
	private TopView topView;
	
	private Button logoutBtn;
	private TextView phoneNumTv, linkTv1, linkTv2;
	private RelativeLayout phoneNumPnl, pwdPnl;

    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    		// Reached only while the token is empty, because initData attaches this listener only
    		// then. Every branch records this screen as preActivity first. A mobile account or a
    		// known mdn goes to SmsActivity; otherwise the user enters a number in
    		// InputMdnActivity.
    		case R.id.phoneNumPnl:
    			if (LuckyApplication.isAccountMobile) {
    				LuckyApplication.preActivity = SettingActivity.class;
    				Common.toActivity(this ,SmsActivity.class, null);
    			} else {
    				if (LuckyApplication.mdn != null
    						&& !TextUtils.isEmpty(LuckyApplication.mdn)) {
    					LuckyApplication.preActivity = SettingActivity.class;
    					Common.toActivity(this ,SmsActivity.class, null);
    				} else {
    					LuckyApplication.preActivity = SettingActivity.class;
    					Common.toActivity(this ,InputMdnActivity.class, null);
    				}
    			}
    			
    			break;
    		case R.id.pwdPnl:
    			Common.toActivity(this ,PwdSettingActivity.class, null);
    			break;
    		case R.id.logoutBtn:
    			// The cache entries and the in-memory fields are both cleared, so the logged-out
    			// state holds now and after the cache is read again.
    			Common.RemoveCache(this, Global.CACHE_TOKEN);
    			Common.RemoveCache(this, Global.CACHE_MOBILE);
    			Common.RemoveCache(this, Global.CACHE_HASSETPWD);
    			LuckyApplication.hasSetPwd = Global.FALSE;
    			LuckyApplication.account = "";
    			LuckyApplication.isAccountMobile = false;
    			LuckyApplication.token = "";
    			Common.toActivity(this ,MainTabActivity.class, null);
    			break;
	    	case R.id.backBtn:
	    		Common.finish(this);
	    		break;
    	}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Re-running initData here makes the labels and clickable panel follow changes made on the
    	// SMS or password screens.
    	initData();
    }
    
    @Override
    protected void AppInit()
    {
        // ViewInit's findViewById calls depend on this layout already being set.
        setContentView(R.layout.activity_setting);
    }

    private void initData() {
    	if (LuckyApplication.hasSetPwd == Global.FALSE) {
    		linkTv2.setText("未设定");
			linkTv2.setTextColor(Color.RED);
		} else {
			linkTv2.setText("修改");
			linkTv2.setTextColor(Color.rgb(0x8f, 0xbc, 0x8f));
		}
		// An empty token means unverified. Only the phone panel then responds, and the password
		// label is greyed out. Once verified, only the password panel responds.
		if (StringUtils.isEmpty(LuckyApplication.token)) {
			linkTv1.setText("未验证");
			linkTv1.setTextColor(Color.RED);
			linkTv2.setTextColor(Color.GRAY);
			phoneNumPnl.setOnClickListener(this);
			pwdPnl.setOnClickListener(null);
		} else {
			linkTv1.setText("已验证");
			linkTv1.setTextColor(Color.rgb(0x8f, 0xbc, 0x8f));
			phoneNumPnl.setOnClickListener(null);
			pwdPnl.setOnClickListener(this);
		}
		if (LuckyApplication.isAccountMobile) {
			// Masks the middle of a mobile account, e.g. "abcdefghijk" shows as "abc****hijk".
			// This needs an account of at least 11 characters.
			phoneNumTv.setText(LuckyApplication.account.substring(0, 3)+"****"+LuckyApplication.account.substring(7, 11));
		} else {
			phoneNumTv.setText(LuckyApplication.account);
		}
    }
    
    @Override
    protected void DataInit()
    {
    	topView.selectView(TopView.VIEW_SETTING);
    	initData();
    }

    @Override
	protected void Destroy() {
	}

    @Override
    protected void ViewInit()
    {
    	backBtn = (Button)findViewById(R.id.backBtn);
    	topView = (TopView)findViewById(R.id.topView);
    	logoutBtn = (Button) findViewById(R.id.logoutBtn);
    	phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
    	linkTv1 = (TextView) findViewById(R.id.linkTv1);
    	linkTv2 = (TextView) findViewById(R.id.linkTv2);
    	phoneNumPnl = (RelativeLayout) findViewById(R.id.phoneNumPnl);
    	pwdPnl = (RelativeLayout) findViewById(R.id.pwdPnl);
    }

    @Override
    protected void ViewListen()
    {
    	// The two panels get their listeners in initData instead, because their clickability
    	// depends on the token.
    	backBtn.setOnClickListener(this);
    	logoutBtn.setOnClickListener(this);
    }
}
