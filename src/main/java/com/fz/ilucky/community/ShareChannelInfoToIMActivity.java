/*
 * Lets a logged-in user send the page passed in at launch, either a channel or an article, to
 * another user as a private message. showActivity packs title, url, description and image URL into
 * the intent, and IntentInit reads them back into fields. When a user row in the inherited list is
 * tapped, a dialog shows a preview with an editable message. Confirming posts the message to the
 * community message endpoint. The activity stays open after each share, so several users can be
 * messaged in turn.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享频道或文章给用户（私信）
 *
 */
public class ShareChannelInfoToIMActivity extends CommonUserListActivity {
    /**
     * Holds the image-loading options for the dialog thumbnail; this stays null until AppInit
     * builds it.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions iconOptions;
    String title,url,desc,imgUrl,filePath;

    /**
     * The bundle keys must match the names IntentInit reads back.
     */
    public static void showActivity(Context context, String title, String url, String desc, String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putString("desc", desc);
        bundle.putString("imgUrl", imgUrl);

        Common.toActivity(context, ShareChannelInfoToIMActivity.class, bundle);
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
    @Override
    public void AppInit() {
        super.AppInit();
        // Uses img_def both while loading and when the URL is empty, scales images exactly to the
        // view, and caches them in memory and on disk.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_def)
                .showImageOnLoading(R.drawable.img_def)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(0).cacheOnDisk(true)
                .build();
    }


    @Override
    public void onItemClick(Map<String, String> item) {
        super.onItemClick(item);
        // Nothing happens unless the account and token check passes, and rows without a userId are
        // ignored.
        if (VerifyUtil.checkAccountAndToken(context, true, true)) {
            String userId = item.get("userId");
            if(StringUtils.isNotEmpty(userId)){
                showShareDialog(userId);
            }

        }
    }

    /**
     * The edit box starts with the launch description. Edits affect only the text sent for this
     * share; the desc field itself is unchanged, so the next dialog starts from the original text.
     */
    private void showShareDialog(final String userId) {
        final MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_share_to_im, null);

        ImageView iconImageView = (ImageView) contentView.findViewById(R.id.iconImageView);
        TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
        final EditText descEdit = (EditText) contentView.findViewById(R.id.descEdit);

        imageLoader.displayImage(imgUrl, iconImageView, iconOptions);
        titleText.setText(title);
        descEdit.setText(desc);

        dialogBuilder.setTitle("分享");
        dialogBuilder.setContentView(contentView);
        // The share action sits in the negative-button slot and cancel in the positive one. An
        // empty message keeps the dialog open and shows a hint instead of sending.
        dialogBuilder.setNegativeButton("分享", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String text = descEdit.getText().toString();
                if (StringUtils.isEmpty(text)) {
                    Common.ShowInfo(context, "还是说点什么吧");
                } else {
                    sendImMsg(userId, text);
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
     * The desc parameter is the text edited in the dialog and hides the field of the same name.
     * The url decides the message type, and the remaining launch fields are sent as the message
     * payload.
     */
    private void sendImMsg(final String userId, String desc) {
        Map<String, String> urlParam = new HashMap<>();
        urlParam.put("toUserId", userId);  //接收人id
        urlParam.put("userId", String.valueOf(LuckyApplication.id)); //发送人id
        // This object-parameter map is passed to requestUrl empty.
        Map<String,Object> urlObjParam = new HashMap<>();
        // The message type depends on whether "contentId" appears after the first character of
        // url. For example, "…?contentId=5" gives the article type, while a url without it, or one
        // starting with it at index 0, gives the channel type.
        if(url.indexOf("contentId")>0){
            urlParam.put("type", ConversationDetailActivity.MsgType.channelContent.getType()); //文章
        }else{
            urlParam.put("type", ConversationDetailActivity.MsgType.channel.getType());//频道
        }
        urlParam.put("title", title); //文章标题
        urlParam.put("message", desc); //分享介绍
        urlParam.put("mediathumb", imgUrl); // 缩略图
        urlParam.put("media", url); //内容地址
        showProgressDialog();
        SysEng.getInstance().requestUrl(getActivity(),
                ApiAddressHelper.getCommunityMessageSend(),
                urlParam, urlObjParam, new INotifRequestChanged() {

                    @Override
                    public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                        // On a non-zero code the server's retMessage is shown and the progress
                        // dialog is closed.
                        if (retCode != 0) {
                            hideProgressDialog();
                            Common.ShowInfo(getActivity(), (String) value.get("retMessage"));
                            return 0;
                        }
                        // On success only a toast is shown, so the user list stays up for the next
                        // recipient.
                        Common.ShowInfo(getActivity(), "分享成功，可继续分享");
                        hideProgressDialog();
                        return 0;
                    }

                    @Override
                    public int onRequestError(int code, String msg) {
                        // Network-level failures hide the progress dialog and show the message
                        // passed to the callback.
                        hideProgressDialog();
                        Common.ShowInfo(getActivity(), msg);
                        return 0;
                    }
                });
    }
}
