/*
 * Shows a list of detail entries in a back-titled screen and lets the user share a screenshot of
 * it. The list is handed over through a static field that ShowActivity sets before starting the
 * activity and ViewInit passes to the adapter. The share button opens an action sheet for WeChat
 * chat, WeChat moments, QQ or Weibo. A successful share is reported through
 * ShareUtil.communityShare, either from the QQ listener or from the WeChat and Weibo observer
 * callbacks, which are registered in AppInit and removed in onDestroy.
 */
package com.fz.ilucky;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fz.ilucky.adapter.FuQianDetailAdapter;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.util.List;
import java.util.Map;

public class FuQianDetailActivity extends BaseActivity implements View.OnClickListener,
		WXBaseEntryActivity.SendMessageResultObserver, WBShareActivity.SinaShareResultObserver {

	/**
	 * Static so ShowActivity can pass the list without putting it in the Intent; it must be set
	 * before the activity builds its views.
	 */
	private static List<Map<String, Object>> detailList = null;
	private Button backBtn;
	private TopView topView;
	private ListView listView;
	private FuQianDetailAdapter adapter;
	
	public static void ShowActivity(Activity activity, List<Map<String, Object>> list) {
		detailList = list;
		Common.toActivity(activity, FuQianDetailActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			Common.finish(this);
			break;
		}
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_fuqiandetail);
		backBtn = (Button)findViewById(R.id.backBtn);
		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("福钱明细");
		backBtn.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new FuQianDetailAdapter(this);
		adapter.setData(detailList);
		listView.setAdapter(adapter);
		topView.setRightBtn(R.drawable.top_share, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareMenu();
			}
		});
	}
	
	public void showShareMenu() {
		SPActionSheet menuView = new SPActionSheet(
				this);
		menuView.setCancelButtonTitle("取消");
		// WeChat scene: 0 = chat session, 1 = moments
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
				// QQ takes a file path, so the screenshot is saved first and its Uri path is
				// passed on.
				Uri mUri = PictureUtil.saveViewShot(getContentView());
                QQShareHelper.getInstance(getActivity()).shareImageUrl(mUri.getPath(), new QQShareHelper.IUiListenerImpl() {
					@Override
					public void onComplete(Object o) {
						ShareUtil.communityShare(getActivity(),
								ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqianDetail.getType());
					}
                });
			}
		});
		menuView.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				// Weibo and WeChat take the screenshot as a Bitmap instead of a saved file.
				Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
				SinaShareHelper.getInstance(getActivity()).shareBitmap(bitmap);
			}
		});
		
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	private void ShareToWx(int flag) {
		Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
		// Nothing is shared if the screenshot could not be taken.
		if(bitmap != null)
			WXShareHelper.getInstance(this).shareBitmap(bitmap, flag);
	}

	@Override
	protected void AppInit() {
		super.AppInit();
		// Registers for WeChat and Weibo share results; onDestroy removes both registrations so
		// the static observer lists don't keep this activity.
		WXBaseEntryActivity.addSendMessageResultObserver(this);
		WBShareActivity.addSinaShareResultObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WXBaseEntryActivity.removeSendMessageResultObserver(this);
		WBShareActivity.removeSinaShareResultObserver(this);
	}

	@Override
	public void sendMessageSuccess() {
		// Reports the share of this detail page to the community share count, as the QQ and Weibo
		// success paths also do.
		ShareUtil.communityShare(getActivity(),
				ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqianDetail.getType());
	}

	@Override
	public void sendMessageFail(String message) {
		
	}

	@Override
	public void sendMessageCancel() {
		
	}
	
	@Override
	public void shareSuccess() {
		ShareUtil.communityShare(getActivity(),
				ShareUtil.OTHER_SHARE_TYPE, ShareUtil.communityShareType.fuqianDetail.getType());
	}

	@Override
	public void shareFail(String message) {
		
	}

	@Override
	public void shareCancel() {
		
	}
	
}
