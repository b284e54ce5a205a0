/*
 * Shows the user's account entries grouped into one list row per calendar day, and lets the screen
 * be shared as a screenshot. The base list activity fetches pages from the account-detail address
 * with the parameters built here, and refreshComplete folds the flat entry list into day groups
 * for the adapter. The last group's dateTime becomes the next page's fromTime, and tapping a day
 * opens its entries in FuQianDetailActivity. Successful shares are reported through ShareUtil, and
 * the WeChat and Weibo result observers are registered in AppInit and removed in onDestroy.
 */
package com.fz.ilucky;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.FuQianDetailByDayAdapter;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuQianDetailByDayActivity extends BaseListActivity<Map<String, Object>> implements
        WXBaseEntryActivity.SendMessageResultObserver,
        WBShareActivity.SinaShareResultObserver {
    /**
     * Kept so getRequestParam can read the last loaded group; it is assigned when the base class
     * asks for the adapter.
     */
    FuQianDetailByDayAdapter myAdapter;

    @Override
    public BaseListAdapter<Map<String, Object>> getAdapter() {
        myAdapter = new FuQianDetailByDayAdapter(context);
        return myAdapter;
    }

    @Override
    public void ViewInit() {
        super.ViewInit();
        topView.setRightBtn(R.drawable.top_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });
    }

    @Override
    public String getRequestUrl() {
        return ApiAddressHelper.geAccountDetail();
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMore) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userToken", LuckyApplication.token);
        // On a load-more with rows already shown, fromTime is the dateTime of the last entry in
        // the last displayed day group; a first load or an empty list sends only the token.
        if (isMore && myAdapter.getCount() > 0) {
            params.put("fromTime", (String) myAdapter.getLastItem().get("dateTime"));
        }
        return params;
    }

    @Override
    public int getPageSize() {
        return 100;
    }

    /**
     * Groups consecutive entries that share the same yyyy-MM-dd day, where dateTime is in seconds,
     * hence the times 1000. Each group holds detailList, the dateTimeDesc of its first entry,
     * dayTime, sum (the total of type "1" amounts), spending (the total of every other type) and
     * the dateTime of its latest entry.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> refreshComplete(Map<String, Object> result) {
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) ((Map<String, Object>) result.get("detail")).get("accountDetail");
        List<Map<String, Object>> realList = new ArrayList<Map<String, Object>>();

        Map<String, Object> realItem = null;
        List<Map<String, Object>> detailList = null;

        String lastTempDay = "";
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, Object> detailItem = resultList.get(i);
            String tempDay = "";
            // A missing or non-numeric dateTime leaves tempDay empty, so the entry joins a
            // neighbouring group that also has an empty day key instead of throwing.
            try {
                tempDay = DateUtil.longTime2StringTime(Long.parseLong((String) detailItem.get("dateTime")) * 1000L, "yyyy-MM-dd");
            } catch (Exception e) {
            }
            // A new group starts only when the day differs from the previous entry's day, so
            // entries on days A, B, A produce three groups rather than two.
            if(realItem == null || !lastTempDay.equals(tempDay)) {
                lastTempDay = tempDay;
                detailList = new ArrayList<Map<String, Object>>();
                realItem = new HashMap<String, Object>();
                realItem.put("detailList", detailList);
                realItem.put("dateTimeDesc", detailItem.get("dateTimeDesc"));
                realItem.put("sum", 0.0d);
                realItem.put("spending", 0.0d);
                realItem.put("dayTime", lastTempDay);
                realList.add(realItem);
            }

            // Worked example: one day with a type "1" entry of amount "5.5" and a type "2" entry
            // of amount "3" gives sum 5.5 and spending 3.0. The amount must parse as a number, or
            // the whole refresh throws.
            Double sum = (Double) realItem.get("sum");
            Double spending = (Double) realItem.get("spending");

            String type = (String) detailItem.get("type");
            String amount = (String) detailItem.get("amount");
            if ("1".equals(type)) {
                sum += Double.parseDouble(amount);
            } else {
                spending += Double.parseDouble(amount);
            }
            realItem.put("sum", sum);
            realItem.put("spending", spending);
            // This is overwritten on every entry, so the group ends with its last entry's
            // dateTime, which getRequestParam sends as fromTime.
            realItem.put("dateTime", (String) detailItem.get("dateTime"));
            detailList.add(detailItem);
        }
        // With two or more groups, the final day is dropped from this page. For example, days A,
        // A, B return only A, and the next request starts from A's last dateTime. A single group
        // is kept as is.
        if (realList != null && realList.size() > 1) {
            realList.remove(realList.size() - 1);
        }
        return realList;
    }

    @Override
    public String getTitleText() {
        return "福钱汇总";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(Map<String, Object> item) {
        // The tapped day's raw entries are passed on unchanged.
        FuQianDetailActivity.ShowActivity(getActivity(), (List<Map<String, Object>>) item.get("detailList"));
    }

    /**
     * Each option shares a screenshot of the current content view. Both WeChat entries go through
     * ShareToWx with a scene value, QQ saves the shot to a file and passes its path, and Weibo
     * passes the bitmap directly.
     */
    public void showShareMenu() {
        SPActionSheet menuView = new SPActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        menuView.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                ShareToWx(0);
            }
        });
        menuView.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                ShareToWx(1);
            }
        });
        menuView.addItem("QQ", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                Uri uri = PictureUtil.saveViewShot(getContentView());
                // QQ reports success through this listener rather than through the observers
                // registered in AppInit.
                QQShareHelper.getInstance(getActivity()).shareImageUrl(uri.getPath(), new QQShareHelper.IUiListenerImpl() {
                    @Override
                    public void onComplete(Object response) {
                        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqianByDay.getType());
                    }
                });
            }
        });
        menuView.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
                SinaShareHelper.getInstance(getActivity()).shareBitmap(bitmap);
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Scene 0 is used for the chat option and 1 for the Moments option; nothing is sent when the
     * screenshot could not be taken.
     */
    private void ShareToWx(int scene) {
        Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
        if(bitmap != null) {
            WXShareHelper.getInstance(this).shareBitmap(bitmap, scene);
        }
    }

    @Override
    public void AppInit() {
        super.AppInit();
        // These registrations are paired with the removals in onDestroy, which stops finished
        // instances from receiving share results.
        WXBaseEntryActivity.addSendMessageResultObserver(this);
        WBShareActivity.addSinaShareResultObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WXBaseEntryActivity.removeSendMessageResultObserver(this);
        WBShareActivity.removeSinaShareResultObserver(this);
    }


    /**
     * Called after a WeChat send succeeds; the failure and cancel callbacks below do nothing.
     */
    @Override
    public void sendMessageSuccess() {
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqianByDay.getType());
    }

    @Override
    public void sendMessageFail(String msg) {

    }

    @Override
    public void sendMessageCancel() {

    }

    /**
     * The Weibo counterpart of sendMessageSuccess, reporting the same share type.
     */
    @Override
    public void shareSuccess() {
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqianByDay.getType());
    }

    @Override
    public void shareFail(String msg) {

    }

    @Override
    public void shareCancel() {

    }
}
