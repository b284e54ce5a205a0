/*
 * Lists the current user's channels so a lucky bag (福袋), passed in at launch, can be posted into
 * one of them as new content. The inherited channel list fetches from the by-user endpoint using
 * the logged-in id. The empty state is customised: it either reports that a search found nothing
 * or offers a button that creates a channel, or goes to login first. Tapping a channel opens a
 * preview dialog with an editable description. Confirming sends the bag's link, title, icon and
 * description to the content-creation endpoint, and the screen stays open for further shares.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.Global;
import com.fz.ilucky.LoginActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享福袋到社区
 *
 */
public class SharePackageToCommunityActivity extends CommonChannelListActivity {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions iconOptions;
    /**
     * Filled from the launch intent by IntentInit; the dialog and the share request read them
     * later.
     */
    String title,url,desc,imgUrl,filePath;
    Button createCommunityButton;
    TextView emptyText;

    public static void showActivity(Context context, String title, String url, String desc, String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("desc", desc);
        bundle.putString("imgUrl", imgUrl);
        Common.toActivity(context, SharePackageToCommunityActivity.class, bundle);
    }

    @Override
    protected void IntentInit() {
        super.IntentInit();
        Intent intent = getIntent();
        if(intent!=null){
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            desc = intent.getStringExtra("desc");
            imgUrl = intent.getStringExtra("imgUrl");
        }
    }

    /**
     * Runs after the base ViewInit so emptyLayout can take the inflated view. That view is
     * inflated once and then only reconfigured by showEmptyLayout.
     */
    @Override
    public void ViewInit() {
        super.ViewInit();
        View view = getLayoutInflater().inflate(R.layout.layout_mychannellist_empty,null);
        createCommunityButton = (Button) view.findViewById(R.id.createCommunityButton);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        createCommunityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A logged-in user goes straight to channel creation. Anyone else is sent to
                // password login, and the click is logged with a note explaining the redirect.
                if (VerifyUtil.checkAccountAndToken(context, true, true)) {
                    Common.toActivity(getActivity(), CreateChannelActivity.class, bundle);
                    UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_createchannel, null, null, null, null);
                } else {
                    bundle.putString("loginType", Global.LOGIN_TYPE_PWD);
                    Common.toActivity(getActivity(), LoginActivity.class, bundle);
                    UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_createchannel, null, null, null, new String[]{"想创建频道，但是没有登录，跳转登录"});
                }
            }
        });
        emptyLayout.addView(view);
    }

    @Override
    public void hideEmptyLayout() {
        // Returns quietly when the base class has no emptyLayout.
        if(emptyLayout==null){ return;}
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyLayout() {
        if(emptyLayout==null){ return;}
        // A search result with no matches hides the create button. An empty own-channel list shows
        // it together with the "no channel created yet" text.
        if(isSearchReulst()){
            emptyText.setText("没有找到你想要的频道");
            createCommunityButton.setVisibility(View.GONE);
        }else{
            emptyText.setText("您还没有创建频道~");
            createCommunityButton.setVisibility(View.VISIBLE);
        }
        emptyLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public String getRequestUrl() {
        return ApiAddressHelper.getChannelListByUser();
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMoreTag) {
        Map<String, String>  params = super.getRequestParam(isMoreTag);
        params.put("gameUserId",String.valueOf(LuckyApplication.id));
        params.put("userId",String.valueOf(LuckyApplication.id));
        return params;
    }


    @Override
    public String getTitleText() {
        return "我的频道列表";
    }

    @Override
    public void onItemClick(Map<String, Object> item) {
        // Gated on login like the create button. Channels without a channelId are skipped, and
        // channelType is passed through as given, even if null.
        if (VerifyUtil.checkAccountAndToken(context, true, true)) {
            final String channelId = (String) item.get("channelId");
            final String channelType = (String) item.get("channelType");
            if(StringUtils.isNotEmpty(channelId)){
                showShareDialog(channelId,channelType);
            }
        }
    }



    /**
     * The thumbnail relies on iconOptions, which this class declares but never assigns.
     */
    private void showShareDialog(final String channelId,final String channelType) {
        final MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_share_package_to_community, null);

        ImageView iconImageView = (ImageView) contentView.findViewById(R.id.iconImageView);
        TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
        final EditText descEdit = (EditText) contentView.findViewById(R.id.descEdit);

        imageLoader.displayImage(imgUrl, iconImageView, iconOptions);
        titleText.setText(title);
        descEdit.setText(desc);

        dialogBuilder.setTitle("福袋分享");
        dialogBuilder.setContentView(contentView);
        dialogBuilder.setNegativeButton("分享", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // This local desc hides the field. The edited text is what gets shared, while the
               // field keeps the launch value for the next dialog.
               String desc = descEdit.getText().toString();
                if (StringUtils.isEmpty(desc)) {
                    Common.ShowInfo(context, "还是说点什么吧");
                } else {
                    // Sends the launch title, not anything from the dialog, together with the
                    // edited description.
                    share(channelId,title,desc,channelType);
                    dialog.dismiss();
                }
            }
        });
        dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Builds one content-creation request: the target channel and its type, the bag link and
     * title, the icon and description, the sender id, and the device model and brand.
     */
    private void share(final String channelId, final String title,String desc, String channelType) {
        Map<String, String> urlParam = new HashMap<>();
        urlParam.put("channelId",channelId);  //频道id
        urlParam.put("channelType", channelType);  //频道类型
        urlParam.put("mediaType", String.valueOf(5)); //福袋类型
        urlParam.put("h5link",url); //福袋地址
        urlParam.put("gameUserId", String.valueOf(LuckyApplication.id)); //发送人id
        urlParam.put("text",title); //福袋标题
        urlParam.put("shareIcon",imgUrl); // 缩略图
        urlParam.put("shareDesc",desc); //分享介绍
        urlParam.put("phoneModel", Build.MODEL);//手机型号
        urlParam.put("phoneBrand", Build.BRAND); // 手机品牌
        showProgressDialog();

        // Uses the requestUrl overload without an object-parameter map and passes this activity as
        // the context.
        SysEng.getInstance().requestUrl(this,ApiAddressHelper.getCommunityCreateContent(),urlParam,new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                // On failure the server's retMessage is shown before the progress dialog is
                // hidden.
                if (retCode != 0) {
                    Common.ShowInfo(getActivity(), (String) value.get("retMessage"));
                    hideProgressDialog();
                    return 0;
                }
                // Success leaves the channel list open, so the same bag can be shared into another
                // channel.
                Common.ShowInfo(getActivity(), "分享成功，可继续分享");
                hideProgressDialog();
                return 0;
            }
            @Override
            public int onRequestError(int code, String msg) {
                // Network errors show the callback's message and close the progress dialog.
                Common.ShowInfo(getActivity(), msg);
                hideProgressDialog();
                return 0;
            }
        });
    }

}
