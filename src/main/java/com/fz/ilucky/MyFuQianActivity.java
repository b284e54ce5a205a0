/*
 * Shows the user's account amounts in a list header above a ranking list with three tabs (day
 * income, total income, total winning). The tab id in currentType is sent as the "type" request
 * parameter and copied to the adapter's list_type. Every non-paging request also calls
 * getAccountInfo, which refreshes the header and LuckyApplication.balance. Header links open
 * withdrawal, detail and purchase screens, and returning from them reloads the account info. A
 * share menu sends a templated income message to several platforms. Success callbacks registered
 * in AppInit report the share, and onDestroy unregisters them.
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.adapter.AccountRankingListAdapter;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFuQianActivity extends BaseListActivity<Map<String, String>>
    implements View.OnClickListener, WXBaseEntryActivity.SendMessageResultObserver, WBShareActivity.SinaShareResultObserver {

    /**
     * These values go to the server as the "type" parameter and into the adapter's list_type, so
     * they must match what both expect.
     */
    public static final int TYPE_DAYINCOMERANKING = 1;
    public static final int TYPE_TOTALINCOMERANKING = 2;
    public static final int TYPE_TOTALWINNINGRANKING = 3;

    View headerLayout;
    TextView amountText, incomeAmountText, withdrawAmountText;
    AccountRankingListAdapter mAdapter;
    Button tabLeft, tabCenter, tabRight;

    /**
     * Last values from getAccountInfo; incomeAmount is also filled into the share text template.
     */
    String amount, incomeAmount, withdrawAmount;

    int currentType;

    /**
     * The only difference from ShowActivity is the NEW_TASK flag in the bundle handed to
     * Common.toActivity.
     */
    public static void ShowActivityNewTask(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEW_TASK", true);
        Common.toActivity(context, MyFuQianActivity.class, bundle);
    }

    public static void ShowActivity(Context context) {
        Bundle bundle = new Bundle();
        Common.toActivity(context, MyFuQianActivity.class, bundle);
    }

    @Override
    public void ViewInit() {
        // The content view is set first so that findViewById here and in initTopView resolves
        // against this layout.
        setContentView(R.layout.activity_myfuqian);
        super.ViewInit();
        initTopView();
    }

    private void initTopView() {
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle("我的福钱");
        // Back taps arrive in onClick under R.id.backBtn.
        topView.setBackOnClickListener(this);
        topView.setRightBtn(R.drawable.top_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });
    }

    @Override
    public void DataInit() {
        super.DataInit();
        // Relies on getAdapter having already assigned mAdapter; the adapter starts in day-income
        // mode to match currentType.
        currentType = TYPE_DAYINCOMERANKING;
        mAdapter.list_type = currentType;
    }

    @Override
    public View getHeaderView() {
        headerLayout = getActivity().getLayoutInflater().inflate(R.layout.header_myfuqian, null);

        amountText = ((TextView) headerLayout.findViewById(R.id.amountText));
        incomeAmountText = ((TextView) headerLayout.findViewById(R.id.incomeAmountText));
        withdrawAmountText = ((TextView) headerLayout.findViewById(R.id.withdrawAmountText));

        // All three header links and the tabs below share this activity's onClick.
        headerLayout.findViewById(R.id.accountDetailText).setOnClickListener(this);
        headerLayout.findViewById(R.id.tixianText).setOnClickListener(this);
        headerLayout.findViewById(R.id.buyFudaiText).setOnClickListener(this);

        addUnderline(headerLayout, R.id.tixianText);
        addUnderline(headerLayout, R.id.buyFudaiText);

        tabLeft = (Button) headerLayout.findViewById(R.id.tabLeft);
        tabCenter = (Button) headerLayout.findViewById(R.id.tabCenter);
        tabRight = (Button) headerLayout.findViewById(R.id.tabRight);

        tabLeft.setOnClickListener(this);
        tabCenter.setOnClickListener(this);
        tabRight.setOnClickListener(this);

        return headerLayout;
    }

    private void addUnderline(View view, int resId) {
        TextView tv = (TextView) headerLayout.findViewById(resId);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        // The balance passed to the withdrawal and purchase screens is whatever getAccountInfo
        // last stored in LuckyApplication.balance.
        Bundle bundle = new Bundle();
        bundle.putDouble("balance", LuckyApplication.balance);
        switch (v.getId()) {
            case R.id.tabLeft:
                changeType(TYPE_DAYINCOMERANKING);
                break;
            case R.id.tabRight:
                changeType(TYPE_TOTALWINNINGRANKING);
                break;
            case R.id.tabCenter:
                changeType(TYPE_TOTALINCOMERANKING);
                break;
            case R.id.tixianText:
                // Request codes 102 and 106 come back to onActivityResult, which reloads the
                // account info.
                Common.toActivityForResult(getActivity(), ReturnChargeActivity.class, 102, bundle);
                break;
            case R.id.accountDetailText:
                Common.toActivity(getActivity(), FuQianDetailByDayActivity.class);
                break;
            case R.id.buyFudaiText:
                Common.toActivityForResult(getActivity(), FudaiActivity.class, 106, bundle);
                break;
            case R.id.backBtn:
                this.backEvent();
                break;
        }
    }

    private void changeType(int type) {
        // Re-selecting the current tab is ignored. Otherwise list_type and currentType change
        // before clearing and firstRefreshNoAnim, so the reload sends the new type.
        if (currentType != type) {
            currentType = type;
            mAdapter.list_type = currentType;
            changeTab(type);
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
            firstRefreshNoAnim();
        }
    }

    @SuppressWarnings("deprecation")
    private void changeTab(int type) {
        switch (type) {
            case TYPE_DAYINCOMERANKING:
                // The selected tab gets tab_sel_bg with fzred text, and the others get a white
                // background with label-colored text.
                tabLeft.setBackgroundResource(R.drawable.tab_sel_bg);
                tabLeft.setTextColor(getResources().getColor(R.color.fzred));
                tabCenter.setBackgroundColor(Color.WHITE);
                tabCenter.setTextColor(getResources().getColor(R.color.text_label_color));
                tabRight.setBackgroundColor(Color.WHITE);
                tabRight.setTextColor(getResources().getColor(R.color.text_label_color));
                break;
            case TYPE_TOTALINCOMERANKING:
                tabLeft.setBackgroundColor(Color.WHITE);
                tabLeft.setTextColor(getResources().getColor(R.color.text_label_color));
                tabCenter.setBackgroundResource(R.drawable.tab_sel_bg);
                tabCenter.setTextColor(getResources().getColor(R.color.fzred));
                tabRight.setBackgroundColor(Color.WHITE);
                tabRight.setTextColor(getResources().getColor(R.color.text_label_color));
                break;
            case TYPE_TOTALWINNINGRANKING:
                tabLeft.setBackgroundColor(Color.WHITE);
                tabLeft.setTextColor(getResources().getColor(R.color.text_label_color));
                tabCenter.setBackgroundColor(Color.WHITE);
                tabCenter.setTextColor(getResources().getColor(R.color.text_label_color));
                tabRight.setBackgroundResource(R.drawable.tab_sel_bg);
                tabRight.setTextColor(getResources().getColor(R.color.fzred));
                break;
        }
    }

    private void getAccountInfo() {
        Map<String, String> urlParam = new HashMap<>();
        urlParam.put("userToken", LuckyApplication.token);

        // The progress dialog is hidden on every exit: missing detail, success and error.
        showProgressDialog();
        SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.geAccountInfoUrl(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String json, Map<String, String> param) {
                Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
                // Without "detail", the header keeps its previous values and the balance is not
                // touched.
                if (detailMap == null) {
                    hideProgressDialog();
                    return 0;
                }

                Map<String, Object> accountInfoMap = (Map<String, Object>) detailMap.get("accountInfo");
                amount = (String) accountInfoMap.get("amount");
                incomeAmount = (String) accountInfoMap.get("incomeAmount");
                withdrawAmount = (String) accountInfoMap.get("withdrawAmount");
                amountText.setText(amount);
                incomeAmountText.setText(incomeAmount);
                withdrawAmountText.setText(withdrawAmount);

                resetMyRankingLayout(accountInfoMap);

                // The balance is parsed from the amount string, for example "12.50" becomes 12.5.
                // It is stored globally for later onClick bundles.
                LuckyApplication.balance = Double.parseDouble(amount);
                hideProgressDialog();
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                Common.ShowInfo(getActivity(), msg);
                hideProgressDialog();
                return 0;
            }
        });
    }

    private void resetMyRankingLayout(Map<String, Object> accountInfoMap) {
    }

    @Override
    public BaseListAdapter<Map<String, String>> getAdapter() {
        mAdapter = new AccountRankingListAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public String getRequestUrl() {
        return ApiAddressHelper.getCommunityAccountRanking();
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMore) {
        Map<String, String> params = new HashMap<>();
        params.put("userToken", LuckyApplication.token);
        params.put("type", String.valueOf(currentType));
        // Paging is offset-based: beginIndex is the number of rows already held, so with 20 loaded
        // the next page starts at "20". Page size is 20 (getPageSize).
        if (isMore && getCount() > 0) {
            params.put("beginIndex", String.valueOf(getCount()));
        } else {
            // Any first or refresh load also reloads the header, so switching tabs or pulling to
            // refresh updates the amounts.
            getAccountInfo();
        }
        return params;
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public List<Map<String, String>> refreshComplete(Map<String, Object> result) {
        // Ranking rows come from the top-level "data" key, not from "detail" as in the account
        // response.
        List<Map<String, String>> resultList = (List<Map<String, String>>) result.get("data");
        return resultList;
    }

    @Override
    public String getEmptyText() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 and 106 match the request codes used in onClick. 121 additionally reloads the
        // ranking list through firstRefresh.
        switch (requestCode) {
            case 102:
            case 106:
                getAccountInfo();
                break;
            case 121:
                getAccountInfo();
                firstRefresh();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showShareMenu() {
        SPActionSheet menuView = new SPActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        // Each item fills shareData[3] with incomeAmount. For example, incomeAmount "8.00" inserts
        // "8.00" where %s is.
        menuView.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                // 0: WeChat chat session
                WXShareHelper.getInstance(getActivity())
                    .shareUrl(shareData[0], shareData[1], shareData[2], String.format(shareData[3], incomeAmount),
                        0);
            }
        });
        // For the moments timeline, the formatted message is passed as both the third and the
        // fourth argument in place of the plain title.
        menuView.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                // 1: WeChat moments timeline
                WXShareHelper.getInstance(getActivity())
                    .shareUrl(shareData[0], shareData[1], String.format(shareData[3], incomeAmount), String.format(shareData[3], incomeAmount),
                        1);
            }
        });
        menuView.addItem("QQ", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                // QQ reports a completed share through its own listener, unlike WeChat and Weibo,
                // which report through the observers registered in AppInit.
                QQShareHelper.getInstance(getActivity())
                    .shareUrl(shareData[0], shareData[1], shareData[2],
                        String.format(shareData[3], incomeAmount), new QQShareHelper.IUiListenerImpl() {
                            @Override
                            public void onComplete(Object response) {
                                ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqian.getType());
                            }
                        });
            }
        });
        menuView.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                SinaShareHelper.getInstance(getActivity())
                    .shareUrl(shareData[0], shareData[1], shareData[2], String.format(shareData[3], incomeAmount));
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    @Override
    public void AppInit() {
        super.AppInit();
        // Registered here and removed in onDestroy, so the share callbacks reach this activity
        // only while it exists.
        WXBaseEntryActivity.addSendMessageResultObserver(this);
        WBShareActivity.addSinaShareResultObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WXBaseEntryActivity.removeSendMessageResultObserver(this);
        WBShareActivity.removeSinaShareResultObserver(this);
    }

    @Override
    public void sendMessageSuccess() {
        // A successful WeChat share is reported with the fuqian share type, the same report as the
        // Weibo and QQ success paths.
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqian.getType());
    }

    @Override
    public void sendMessageFail(String failMsg) {

    }

    @Override
    public void sendMessageCancel() {

    }

    @Override
    public void shareSuccess() {
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqian.getType());
    }

    @Override
    public void shareFail(String failMsg) {

    }

    @Override
    public void shareCancel() {

    }

    /**
     * Holds the two ApiAddressHelper addresses, a title, and a message template with one %s that
     * showShareMenu fills with incomeAmount.
     */
    String[] shareData = new String[]{ApiAddressHelper.getStaticTopListWebIndexHtml(), ApiAddressHelper.getStaticTopListWebImageUrl(), "我的天天送收益",
        "我在天天送已经累计收入%s元，天天送免费送彩票和现金，动动小手指即可获得。"};
}
