/*
 * Shows the user's lucky bags as three lists (sent, received and received activity), either
 * grouped into one row per day or as a flat list of records. The overridden hooks getRequestUrl,
 * getRequestParam and refreshComplete supply the URL, the paging parameters and the parsing for
 * the current type. In day mode, convertByDay groups each page and keeps per-type counters that
 * become the next page's beginId. In all mode, the adapter's row count is used instead. Each
 * response's cursorTime is cached per type and sent back with the next request. Tab clicks and the
 * right menu change type or mode, clear the active adapter and reload from the first page.
 */
package com.fz.ilucky.fudai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.MyPackageListAdapter;
import com.fz.ilucky.adapter.MyPackageListByDayAdapter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * One list is shown at a time; type, showAllType and currAdapter together decide what is
 * requested, how it is parsed and which page a click opens.
 */
public class MyPackageListByDayActivity extends BaseListActivity<Map<String, Object>> implements View.OnClickListener,
        WXBaseEntryActivity.SendMessageResultObserver,
        WBShareActivity.SinaShareResultObserver {
    /**
     * Values of type. On screen the tabs are ordered send (left), received (center), activity
     * (right), which is not the numeric order.
     */
    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_SEND = 2;
    public static final int TYPE_ACT = 3;
    /**
     * Current list type, read by every request, parse and click branch; changeType keeps it in
     * step with the tabs and both adapters' LIST_TYPE.
     */
    int type;
    /**
     * Per-type count of raw records consumed in day mode, sent as beginId for the next page. A
     * first-page request resets it to 0, and convertByDay adjusts it.
     */
    int count_received;
    int count_send;
    int count_act;

    Button tabLeft;
    Button tabCenter;
    Button tabRight;

    /**
     * Flat adapter for all mode, while groupAdapter shows one row per day. Both are built once in
     * ViewInit, and currAdapter points at the active one.
     */
    MyPackageListAdapter allAdapter;
    MyPackageListByDayAdapter groupAdapter;
    /**
     * Day mode is the default.
     */
    boolean showAllType = false;

    BaseListAdapter<Map<String, Object>> currAdapter;
    //记录打开的福袋位置，返回此页面时单独刷新该项
    int openPosition = -1;

    /**
     * Same as ShowActivity, but also puts NEW_TASK true into the bundle handed to
     * Common.toActivity.
     */
    public static void ShowActivityNewTask(Context context, int type) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putBoolean("NEW_TASK", true);
        Common.toActivity(context, MyPackageListByDayActivity.class, b);
    }

    public static void ShowActivity(Context context, int type) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        Common.toActivity(context, MyPackageListByDayActivity.class, b);
    }

    /**
     * Opens on the send tab.
     */
    public static void ShowActivity(Context context) {
        ShowActivity(context, TYPE_SEND);
    }

    @Override
    protected void IntentInit() {
        super.IntentInit();
        // A missing type extra falls back to the send list.
        this.type = getIntent().getIntExtra("type", TYPE_SEND);
    }

    @Override
    public void AppInit() {
        setContentView(R.layout.activity_mypackage_list);
        // These registrations are paired with the removals in Destroy; they route WeChat and Weibo
        // share results to the callbacks at the end of this class.
        WXBaseEntryActivity.addSendMessageResultObserver(this);
        WBShareActivity.addSinaShareResultObserver(this);
        // Loaded before any request, because updateTabTip reads both drawables when the unread
        // counts arrive.
        tab_tip_none = getResources().getDrawable(R.drawable.tab_tip_none);
        tab_tip_red = getResources().getDrawable(R.drawable.tab_tip_red);
    }

    public void ViewInit() {
        super.ViewInit();
        tabLeft = (Button) findViewById(R.id.tabLeft);
        tabCenter = (Button) findViewById(R.id.tabCenter);
        tabRight = (Button) findViewById(R.id.tabRight);
        // changeTab styles the buttons, so it has to run after they are looked up.
        changeTab(type);

        // Both adapters start with the current type as LIST_TYPE, and changeType keeps them in
        // sync later.
        groupAdapter = new MyPackageListByDayAdapter(this, mListView.getRefreshableView());
        allAdapter = new MyPackageListAdapter(this, mListView.getRefreshableView());
        allAdapter.LIST_TYPE = type;
        groupAdapter.LIST_TYPE = type;
        // showAllType starts false, so the day-grouped adapter is active first.
        if (showAllType) {
            currAdapter = allAdapter;
        } else {
            currAdapter = groupAdapter;
        }
    }

    @Override
    protected void ViewListen() {
        super.ViewListen();
        tabLeft.setOnClickListener(this);
        tabCenter.setOnClickListener(this);
        tabRight.setOnClickListener(this);

        // The right button opens the menu with sharing and the day/all switch.
        topView.setRightBtn(R.drawable.icon_create_channel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightMenu();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // openPosition is set only when a received item is opened in all mode, and it is not
        // cleared afterwards. Each later resume in all mode reloads that row until another item
        // is clicked.
        if (openPosition >= 0 && showAllType)
            reloadCell(openPosition);
    }

    @Override
    public BaseListAdapter<Map<String, Object>> getAdapter() {
        // The returned adapter changes with the mode; the menu hands the new one over through
        // changeAdapter.
        return currAdapter;
    }

    @Override
    public String getRequestUrl() {
        //获取未读数目并更新标签上的提示
        getUnreadCount();

        // Every URL lookup also refreshes the tab tips, including the single-row request in
        // reloadCell. An unknown type yields an empty URL.
        switch (type) {
            case TYPE_RECEIVED:
                return ApiAddressHelper.getLuckybagRecvbagsList();
            case TYPE_SEND:
                return ApiAddressHelper.getLuckybagSendbagsList();
            case TYPE_ACT:
                return ApiAddressHelper.getLuckybagRecvbagactlist();
        }
        return "";
    }

    @Override
    public Map<String, String> getRequestParam(boolean next) {
        // beginId is the offset of the first raw record. A first page always sends 0 and zeroes
        // that type's counter. A next page in all mode uses getCount(), the rows already listed;
        // in day mode it uses the counter, because rows there are days, not records. Example: a
        // day-mode received first page returns 30 records over days A and B, 12 of them in B.
        // convertByDay drops B, leaving count_received at 18, so the next page begins at 18.
        Map<String, String> map = new HashMap<String, String>();
        String cursorTime = "";
        switch (type) {
            case TYPE_RECEIVED:
                if (next) {
                    map.put("beginId", String.valueOf((showAllType) ? getCount() : count_received));
                } else {
                    count_received = 0;
                    map.put("beginId", String.valueOf(0));
                }
                // The cursor saved by refreshComplete from the last response for this type; the
                // cache key is "flag_" plus the type string of the matching NewDataInfoType.
                cursorTime = Common.GetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.luckybagRecvbagsList.getType());
                break;
            case TYPE_SEND:
                if (next) {
                    map.put("beginId", String.valueOf((showAllType) ? getCount() : count_send));
                } else {
                    count_send = 0;
                    map.put("beginId", String.valueOf(0));
                }
                cursorTime = Common.GetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.luckybagSendbagsList.getType());
                break;
            case TYPE_ACT:
                if (next) {
                    map.put("beginId", String.valueOf((showAllType) ? getCount() : count_act));
                } else {
                    count_act = 0;
                    map.put("beginId", String.valueOf(0));
                }
                cursorTime = Common.GetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.luckybagRecvbagactList.getType());
                break;
        }
        map.put("cursorTime", cursorTime);
        return map;
    }

    @Override
    public List<Map<String, Object>> refreshComplete(Map<String, Object> map) {
        // The response carries a detail map holding cursorTime and the records under a key that
        // depends on the type.
        Map<String, Object> detailMap = (HashMap<String, Object>) map.get("detail");
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        String cursorTime = (String) detailMap.get("cursorTime");
        switch (type) {
            case TYPE_RECEIVED:
                // Saving the cursor here means the next request for this type sends it back.
                Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.luckybagRecvbagsList.getType(), cursorTime);
                resultList = (List<Map<String, Object>>) detailMap.get("recvbags");
                break;
            case TYPE_SEND:
                Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.luckybagSendbagsList.getType(), cursorTime);
                resultList = (List<Map<String, Object>>) detailMap.get("sendbags");
                break;
            case TYPE_ACT:
                Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.luckybagRecvbagactList.getType(), cursorTime);
                // Every activity page is read, in both day mode and all mode.
                resultList = (List<Map<String, Object>>) detailMap.get("recvbagact");
                break;
        }

        // Day mode groups the page, and an empty or missing list becomes an empty list. All mode
        // returns the list as read, which may be null.
        if (!showAllType) {
            if (resultList != null && resultList.size() > 0) {
                resultList = convertByDay(resultList);
            } else {
                resultList = new ArrayList<Map<String, Object>>();
            }
        }

        return resultList;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多数据了";
    }

    @Override
    public String getTitleText() {
        return "我的福袋";
    }

    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        // Reset on every click; only a received record in all mode sets it again, so onResume
        // reloads a row only after such a bag was opened.
        openPosition = -1;
        if (showAllType) {
            String grantUrl = (String) item.get("grantUrl");
            Bundle b = new Bundle();
            // The clicked position goes into the extras, and both package pages are opened with
            // request code 107.
            b.putInt("position", position);
            switch (type) {
                case TYPE_RECEIVED:
                    openPosition = position;
                    MyRecvPackageActivity.show(getActivity(), MyRecvPackageActivity.class, grantUrl, b, 107);
                    break;
                case TYPE_SEND:
                    MySendPackageActivity.show(getActivity(), MySendPackageActivity.class, grantUrl, b, 107);
                    break;
                case TYPE_ACT:
                    OpenUrlHelper.openUrl(getActivity(), grantUrl);
                    break;
            }
        } else {
            // In day mode each row is a day whose detailList holds its records. More than one
            // record opens a sub-list through MyPackageListActivity, exactly one opens that record
            // directly, and an empty or missing list does nothing. Here position is the day row's
            // index.
            List<Map<String, Object>> detailList = (List<Map<String, Object>>) item.get("detailList");
            if (detailList != null) {
                if (detailList.size() > 1) {
                    MyPackageListActivity.ShowActivity(getActivity(), detailList, type, position);
                } else if (detailList.size() == 1) {
                    String grantUrl = (String) detailList.get(0).get("grantUrl");

                    Bundle b = new Bundle();
                    b.putInt("position", position);
                    switch (type) {
                        case TYPE_RECEIVED:
                            MyRecvPackageActivity.show(getActivity(), MyRecvPackageActivity.class, grantUrl, b, 107);
                            break;
                        case TYPE_SEND:
                            MySendPackageActivity.show(getActivity(), MySendPackageActivity.class, grantUrl, b, 107);
                            break;
                        case TYPE_ACT:
                            OpenUrlHelper.openUrl(getActivity(), grantUrl);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getPageSize() {
        // 30 records per request; in day mode convertByDay may keep fewer, since it can drop the
        // last day.
        return 30;
    }

    @Override
    public void onClick(View v) {
        // Left is send, center is received, right is activity; each click is also logged as a UI
        // event.
        switch (v.getId()) {
            case R.id.tabLeft:
                changeType(TYPE_SEND);
                UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_mine_fudai_send);
                break;
            case R.id.tabRight:
                changeType(TYPE_ACT);
                UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_mine_fudai_recvact);
                break;
            case R.id.tabCenter:
                changeType(TYPE_RECEIVED);
                UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_mine_fudai_recv);
                break;
        }
    }

    private void changeType(int type) {
        // Clicking the current tab does nothing. Otherwise this restyles the tabs, stores the type
        // in this page and both adapters, empties the active adapter and reloads from the first
        // page.
        if (this.type != type) {
            changeTab(type);
            this.type = type;
            allAdapter.LIST_TYPE = type;
            groupAdapter.LIST_TYPE = type;
            // Clearing before firstRefresh keeps the previous type's rows from staying on screen
            // during loading.
            currAdapter.clearData();
            currAdapter.notifyDataSetChanged();
            firstRefresh();
        }
    }

    private void changeTab(int type) {
        switch (type) {
            // Each case marks exactly one tab as selected and the other two as unselected; any
            // other type leaves the buttons as they are.
            case TYPE_SEND:
                tabLeft.setBackgroundResource(R.drawable.tab_left_select);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
                tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                break;
            case TYPE_ACT:
                tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
                tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_select);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                break;
            case TYPE_RECEIVED:
                tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabCenter.setBackgroundResource(R.drawable.tab_center_select);
                tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                break;
        }
    }

    private void reloadCell(final int position) {
        // Starts from first-page parameters, which also zero the current type's counter and read
        // the cached cursor, then asks for one record at the row's offset. Example: position 5
        // sends beginId 5 and rowNumber 1.
        Map<String, String> map = getRequestParam(false);
        map.put("rowNumber", String.valueOf(1));
        map.put("beginId", String.valueOf(position));

        // getRequestUrl here also triggers another unread-count request.
        SysEng.getInstance().requestUrl(getActivity(), getRequestUrl(), map, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int code, Map<String, Object> map, String url, Map<String, String> param) {
                if (code == 0) {
                    try {
                        // refreshComplete also overwrites the cached cursor. The first returned
                        // record replaces the row only while the flat adapter is active; errors
                        // and exceptions are ignored, so the row keeps its old data.
                        List<Map<String, Object>> resultList = refreshComplete(map);
                        if (resultList != null && resultList.size() > 0) {
                            if (currAdapter instanceof MyPackageListAdapter) {
                                currAdapter.replaceData(position, resultList.get(0));
                                ((MyPackageListAdapter) currAdapter).updateView(position);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                return 0;
            }

            @Override
            public int onRequestError(int errCode, String errMsg) {
                return 0;
            }
        });
    }

    /**
     * 通过日期划分
     */
    public List<Map<String, Object>> convertByDay(List<Map<String, Object>> resultList) {
        // The counter first grows by the whole page; the block at the end subtracts the records of
        // the dropped day.
        switch (type) {
            case TYPE_RECEIVED:
                count_received += resultList.size();
                break;
            case TYPE_SEND:
                count_send += resultList.size();
                break;
            case TYPE_ACT:
                count_act += resultList.size();
                break;
        }

        List<Map<String, Object>> realList = new ArrayList<Map<String, Object>>();
        Map<String, Object> realItem = null;
        List<Map<String, Object>> detailList = null;
        String lastTempDay = "";
        // Records are expected in date order. A new group opens whenever the day key differs from
        // the previous record's, so one day interrupted by another yields two groups.
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, Object> detailItem = resultList.get(i);
            String tempDay = (String) detailItem.get("date");
            if (StringUtils.isNotEmpty(tempDay)) {
                // The first ten characters form the day key, so a non-empty date needs at least
                // ten characters.
                tempDay = tempDay.substring(0, 10);
                //这里还去掉小时分钟
            }
            if (!lastTempDay.equals(tempDay)) {
                lastTempDay = tempDay;
                detailList = new ArrayList<Map<String, Object>>();
                // Each group starts with an empty detailList, its day key, zero counts and a zero
                // amount, and is appended to the result at once.
                realItem = new HashMap<String, Object>();
                realItem.put("detailList", detailList);
                realItem.put("dayTime", lastTempDay);
                realItem.put("fdCount", 0);
                realItem.put("fdNoOpenCount", 0);
                realItem.put("amount", 0d);
                realList.add(realItem);
            }
            Integer fdCount = (Integer) realItem.get("fdCount");
            Integer fdNoOpenCount = (Integer) realItem.get("fdNoOpenCount");
            Double amount = (Double) realItem.get("amount");
            // amount arrives as a string and must parse as a number; the group total is a double
            // sum of its records.
            amount += Double.parseDouble((String) detailItem.get("amount"));
            realItem.put("amount", amount);
            fdCount = fdCount + 1;
            realItem.put("fdCount", fdCount);
            // Only received records can be unopened. A received record whose isOpen is not "1" is
            // set to "0" and counted; every other record is set to "1". The record map itself is
            // changed.
            if (type == TYPE_RECEIVED && !"1".equals((String) detailItem.get("isOpen"))) {
                detailItem.put("isOpen", "0");
                fdNoOpenCount = fdNoOpenCount + 1;
                realItem.put("fdNoOpenCount", fdNoOpenCount);
            } else {
                detailItem.put("isOpen", "1");
            }
            // A group gets isNew "1" if any of its records is new; otherwise the key is absent.
            if ("1".equals((String) detailItem.get("isNew"))) {
                realItem.put("isNew", "1");
            }
            detailList.add(detailItem);
        }
        // With a single day nothing is dropped, so a page whose records share one day is kept
        // whole. Example: 30 records in days D1 (20) and D2 (10). D2 is dropped, the counter goes
        // from 0+30 down to 20, and the next page starting at 20 fetches D2 again.
        if (realList != null && realList.size() > 1) {
            //最后一天的数据可能不完整，去掉并减去此次取过的数目，留着下一页补全
            int size = ((List) realList.get(realList.size() - 1).get("detailList")).size();
            realList.remove(realList.size() - 1);
            switch (type) {
                case TYPE_RECEIVED:
                    count_received -= size;
                    break;
                case TYPE_SEND:
                    count_send -= size;
                    break;
                case TYPE_ACT:
                    count_act -= size;
                    break;
            }
        }
        return realList;
    }


    /**
     * Asks for the new-data counts and sets each tab's tip from its type's value: send on the
     * left, received in the center, activity on the right.
     */
    private void getUnreadCount() {
        NewDataInfoUtil.getPackageNewDataInfo(getActivity(), new NewDataInfoUtil.NewDataInfoCallback() {
            @Override
            public void success(Map<String, String> map) {
                String luckybagSendbagsList = map.get(NewDataInfoUtil.NewDataInfoType.luckybagSendbagsList.getType());
                String luckybagRecvbagsList = map.get(NewDataInfoUtil.NewDataInfoType.luckybagRecvbagsList.getType());
                String luckybagRecvbagactList = map.get(NewDataInfoUtil.NewDataInfoType.luckybagRecvbagactList.getType());
                updateTabTip(tabLeft, luckybagSendbagsList);
                updateTabTip(tabCenter, luckybagRecvbagsList);
                updateTabTip(tabRight, luckybagRecvbagactList);
            }
        });
    }

    Drawable tab_tip_none;
    Drawable tab_tip_red;

    /**
     * A count that is non-empty and not "0" shows the red marker on the right, with tab_tip_none
     * on the left; anything else removes all compound drawables.
     */
    public void updateTabTip(Button label, String count) {
        if (StringUtils.isNotEmpty(count) && !"0".equals(count)) {
            label.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null, tab_tip_red, null);
        } else {
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 菜单
     */
    protected void showRightMenu() {
        // Sharing, plus one toggle offering the other mode. The toggle sets the flag, switches
        // currAdapter, clears it, hands it to the list and reloads from the first page, which also
        // resets the day-mode counter.
        SPActionSheet menuView = new SPActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        menuView.addItem("分享", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                showShareMenu();
            }
        });
        if (showAllType) {
            menuView.addItem("按天显示", new SPActionSheet.MenuItemClickListener() {
                @Override
                public void onItemClick() {
                    showAllType = false;
                    currAdapter = groupAdapter;
                    currAdapter.clearData();
                    changeAdapter(currAdapter);
                    firstRefresh();
                }
            });
        } else {
            menuView.addItem("全部显示", new SPActionSheet.MenuItemClickListener() {
                @Override
                public void onItemClick() {
                    showAllType = true;
                    currAdapter = allAdapter;
                    currAdapter.clearData();
                    changeAdapter(currAdapter);
                    firstRefresh();
                }
            });
        }
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    public void showShareMenu() {
        // Each option shares a screenshot of the content view; the WeChat options pass scene 0 for
        // chat and 1 for moments.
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
                // QQ receives the saved file's path and reports the community share in its own
                // completion callback. WeChat and Weibo success is reported through the observer
                // callbacks below.
                Uri uri = PictureUtil.saveViewShot(getContentView());
                QQShareHelper.getInstance(getActivity()).shareImageUrl(uri.getPath(), new QQShareHelper.IUiListenerImpl() {
                    @Override
                    public void onComplete(Object o) {
                        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.myPackage.getType());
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

    private void ShareToWx(int wxScencen) {
        Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
        // A null screenshot skips the WeChat share.
        if (bitmap != null) {
            WXShareHelper.getInstance(this).shareBitmap(bitmap, wxScencen);
        }
    }

    @Override
    protected void Destroy() {
        // Undoes the registrations made in AppInit, so this page stops receiving share results.
        WXBaseEntryActivity.removeSendMessageResultObserver(this);
        WBShareActivity.removeSinaShareResultObserver(this);
    }

    @Override
    public void sendMessageSuccess() {
        // A successful WeChat share is reported the same way as QQ and Weibo; failure and cancel
        // do nothing.
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.myPackage.getType());
    }

    @Override
    public void sendMessageFail(String info) {

    }

    @Override
    public void sendMessageCancel() {

    }

    @Override
    public void shareSuccess() {
        // A successful Weibo share reports the same community share type as WeChat and QQ.
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.myPackage.getType());
    }

    @Override
    public void shareFail(String info) {

    }

    @Override
    public void shareCancel() {

    }
}
