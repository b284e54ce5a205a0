/*
 * Shows a list of packages that the caller hands over through a static field, opens a detail
 * screen or URL for a tapped row according to `type`, and offers to share a screenshot of the
 * screen. ShowActivity sets detailList before launch, ViewInit gives it to the adapter, and
 * Destroy sets it back to null. AppInit registers the activity for share results from
 * WXBaseEntryActivity and WBShareActivity, and onDestroy removes both. Each reported success calls
 * ShareUtil.communityShare.
 */
package com.fz.ilucky.fudai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.MyPackageListAdapter;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.apiHelper.ShareUtil.communityShareType;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.widget.SPActionSheet.MenuItemClickListener;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;
import com.sina.weibo.sdk.util.WBShareActivity.SinaShareResultObserver;

import java.util.List;
import java.util.Map;

public class MyPackageListActivity extends BaseActivity implements
        OnClickListener, WXBaseEntryActivity.SendMessageResultObserver,
        SinaShareResultObserver {
    private Button backBtn;
    private ListView listView;
    private MyPackageListAdapter adapter;
    private TopView topView;
    int type;

    /**
     * The list goes through this static field rather than the bundle, so every instance reads
     * whatever list was set by the latest ShowActivity call.
     */
    private static List<Map<String, Object>> detailList = null;

    /**
     * Starts the screen for a result with request code 119, carrying type and position in the
     * bundle.
     */
    public static void ShowActivity(Activity activity,
            List<Map<String, Object>> detailList, int type, int position) {
        MyPackageListActivity.detailList = detailList;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("position", position);
        Common.toActivityForResult(activity, MyPackageListActivity.class, 119,
                bundle);
    }

    protected void IntentInit() {
        super.IntentInit();
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, type defaults to 2, so tapped rows open
            // MySendPackageActivity.
            type = intent.getIntExtra("type", 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            backEvent();
            break;

        default:
            break;
        }
    }

    public void backEvent() {
        // Returns the launching intent, so the caller gets back its own type and position extras.
        setResult(RESULT_OK, getIntent());
        Common.finish(this);
    }

    @Override
    protected void ViewInit() {
        setContentView(R.layout.activity_fuqiandetail);
        backBtn = (Button) findViewById(R.id.backBtn);
        topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle("福袋列表");
        backBtn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);

        adapter = new MyPackageListAdapter(this, listView);
        adapter.setData(detailList);
        listView.setAdapter(adapter);
        topView.setRightBtn(R.drawable.top_share, new OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The ListView's position includes header rows, so they are subtracted before the
                // adapter lookup. For example, with one header, tapped position 3 reads item 2.
                position = position - listView.getHeaderViewsCount();
                @SuppressWarnings("unchecked")
                String url = (String) ((Map<String, Object>) adapter
                        .getItem(position)).get("grantUrl");
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);

                // Types 1 and 2 open the received-package or sent-package screen with request code
                // 107 and the row's position. Type 3 opens grantUrl directly. Any other type does
                // nothing.
                switch (type) {
                case 1:
                    MyRecvPackageActivity.show(getActivity(),
                            MyRecvPackageActivity.class, url, bundle, 107);
                    break;
                case 2:
                    MySendPackageActivity.show(getActivity(),
                            MySendPackageActivity.class, url, bundle, 107);
                    break;
                case 3:
                    OpenUrlHelper.openUrl(getActivity(), url);
                    break;
                }
            }
        });
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        detailList = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 107: {
            if (resultCode == RESULT_OK && data != null) {
                int position = data.getIntExtra("position", -1);
            }
        }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every option shares a screenshot of the current content view. The two WX options and Sina
     * share it as a bitmap. QQ shares a saved file and reports the community share from its own
     * onComplete callback.
     */
    public void showShareMenu() {
        SPActionSheet menuView = new SPActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        menuView.addItem("微信会话", new MenuItemClickListener() {
            @Override
            public void onItemClick() {
                ShareToWx(0);
            }
        });
        menuView.addItem("微信朋友圈", new MenuItemClickListener() {
            @Override
            public void onItemClick() {
                ShareToWx(1);
            }
        });

        menuView.addItem("QQ", new MenuItemClickListener() {
            @Override
            public void onItemClick() {
                // QQ takes an image path, so the screenshot is saved to a file and the path of the
                // returned Uri is passed on.
                Uri uri = PictureUtil.saveViewShot(getContentView());
                QQShareHelper.getInstance(getActivity()).shareImageUrl(uri.getPath(), new QQShareHelper.IUiListenerImpl() {

                    @Override
                    public void onComplete(Object arg0) {
                        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE, communityShareType.myPackage.getType());
                    }
                });
            }
        });
        menuView.addItem("新浪微博", new MenuItemClickListener() {
            @Override
            public void onItemClick() {
                Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
                SinaShareHelper.getInstance(getActivity()).shareBitmap(bitmap);
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();

    }

    private void ShareToWx(int sendType) {
        // A null screenshot means nothing is shared.
        Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
        if (bitmap != null) {
            WXShareHelper.getInstance(this).shareBitmap(bitmap, sendType);
        }

    }

    @Override
    protected void AppInit() {
        super.AppInit();
        // Both registrations are removed in onDestroy.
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
     * A WX share reports the same community share type as the QQ onComplete callback and
     * shareSuccess.
     */
    @Override
    public void sendMessageSuccess() {
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE,
                communityShareType.myPackage.getType());
    }

    /**
     * A failed or cancelled share triggers no further action, here or in the matching Sina
     * callbacks below.
     */
    @Override
    public void sendMessageFail(String error) {

    }

    @Override
    public void sendMessageCancel() {

    }

    @Override
    public void shareSuccess() {
        ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE,
                communityShareType.myPackage.getType());
    }

    @Override
    public void shareFail(String error) {

    }

    @Override
    public void shareCancel() {

    }

}
