/*
 * Binds one channel post, held in the base holder's data field, into a list row, and wires up
 * every action the row offers. Binding shows the reward badge, hides empty phone-model and
 * location text, and colours the user header by theme. The more-menu builds an action sheet whose
 * items depend on the adapter mode and on whether the current user owns the channel or wrote the
 * post. Each item opens dialogs or sheets that end in a SysEng request, whose callback shows a
 * toast and may update the adapter. A task-info request started in the constructor fills taskId,
 * which the reward flow later sends with an award step. The share overrides pick what to send per
 * target, and for WeChat by channel type.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.ShareChannelInfoToIMActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.ImageUtil;
import com.fz.ilucky.utils.PicturePreviewActivity;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Row holder for channel content. It fills R.layout.homelist_item_type_channel_content and uses
 * base-class state such as data, mContext, mAdapter and position, plus the header views nickname,
 * timeText and userHeadLayout.
 */
public class CMChannelContentViewHolder extends CMBaseViewHolder {
    /**
     * Picks the header colouring. black gives white text and the _w icons; white gives
     * R.color.text_color and the _b icons.
     */
    public enum HeadTheme {
        black, white
    }

    public TextView phoneModelText;
    public TextView locationText;
    public RelativeLayout rewardLayout;
    public TextView reward;
    /**
     * Starts empty and is replaced by the stepTypes list of the matching task type each time the
     * reward flow gets a successful response.
     */
    private List<Map<String, String>> steplist = new ArrayList<>();
    List<Map<String, String>> selTagList;
    /**
     * Filled asynchronously by the request started in the constructor. It stays null until a
     * successful response arrives, and is read only when an award step is tapped.
     */
    String taskId;
    /**
     * The six icons are loaded once per holder and used in _b/_w pairs by configUserHeadTheme.
     */
    Drawable item_icon_location_b;
    Drawable item_icon_location_w;
    Drawable item_icon_phone_b;
    Drawable item_icon_phone_w;
    Drawable item_icon_time_b;
    Drawable item_icon_time_w;

    /**
     * The base constructor runs first and sets fields such as mAdapter, which getCommunityTaskInfo
     * reads. The icons are loaded before the request starts, and the request's callback may arrive
     * after the first bind.
     */
    public CMChannelContentViewHolder(Context mContext, CMContentListAdapter mContentListAdapter, int position) {
        super(mContext, mContentListAdapter, position);

        item_icon_location_b = mContext.getResources().getDrawable(R.drawable.item_icon_location_b);
        item_icon_location_w = mContext.getResources().getDrawable(R.drawable.item_icon_location_w);
        item_icon_phone_b = mContext.getResources().getDrawable(R.drawable.item_icon_phone_b);
        item_icon_phone_w = mContext.getResources().getDrawable(R.drawable.item_icon_phone_w);
        item_icon_time_b = mContext.getResources().getDrawable(R.drawable.item_icon_time_b);
        item_icon_time_w = mContext.getResources().getDrawable(R.drawable.item_icon_time_w);
        getCommunityTaskInfo(mContext);
    }

    @Override
    public View subInflaterContentView(View convertView) {
        // Each inflate looks these views up in the row layout and forces the reward area visible
        // for this holder type. The same view is returned.
        reward = (TextView) convertView.findViewById(R.id.reward);
        rewardLayout = (RelativeLayout) convertView.findViewById(R.id.rewardLayout);
        rewardLayout.setVisibility(View.VISIBLE);
        phoneModelText = (TextView) convertView.findViewById(R.id.phoneModelText);
        locationText = (TextView) convertView.findViewById(R.id.locationText);

        return convertView;
    }

    @Override
    public void subConfig() {
        // The badge is refreshed before the listener is attached, so a rebound row never shows the
        // previous post's reward state.
        resetReward();
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("二次进入打赏");
                // Each tap fetches the task type list again; nothing from earlier taps is reused.
                getCommunityTaskTypelist(v.getContext()); //进入弹窗口
            }
        });

        // StringUtils.isEmpty is true for both null and "", so a post without a phone model hides
        // the view instead of leaving a blank gap.
        if (phoneModelText != null) {
            phoneModelText.setText(data.phoneModel);
            phoneModelText.setVisibility(StringUtils.isEmpty(data.phoneModel) ? View.GONE : View.VISIBLE);
        }

        if (locationText != null) {
            locationText.setText(data.address);
            locationText.setVisibility(StringUtils.isEmpty(data.address) ? View.GONE : View.VISIBLE);
        }

        // The theme runs last so that colours and icons are applied to views whose text is already
        // set.
        configUserHeadTheme();
    }

    /**
     * The icon is set with setCompoundDrawablesWithIntrinsicBounds as a left drawable, which
     * replaces any earlier one, so switching themes on a recycled row leaves no stale icon. For
     * example, black gives white nickname, time, phone and location text, the _w icons and the
     * homelist_item_head_top_bg_w background.
     */
    public void configUserHeadTheme() {
        switch (getUserHeadTheme()) {
            case black:
                nickname.setTextColor(mContext.getResources().getColor(R.color.white));
                timeText.setTextColor(mContext.getResources().getColor(R.color.white));
                phoneModelText.setTextColor(mContext.getResources().getColor(R.color.white));
                locationText.setTextColor(mContext.getResources().getColor(R.color.white));
                timeText.setCompoundDrawablesWithIntrinsicBounds(item_icon_time_w, null, null, null);
                phoneModelText.setCompoundDrawablesWithIntrinsicBounds(item_icon_phone_w, null, null, null);
                locationText.setCompoundDrawablesWithIntrinsicBounds(item_icon_location_w, null, null, null);
                userHeadLayout.setBackgroundResource(R.drawable.homelist_item_head_top_bg_w);
                break;
            case white:
                nickname.setTextColor(mContext.getResources().getColor(R.color.text_color));
                timeText.setTextColor(mContext.getResources().getColor(R.color.text_color));
                phoneModelText.setTextColor(mContext.getResources().getColor(R.color.text_color));
                locationText.setTextColor(mContext.getResources().getColor(R.color.text_color));
                timeText.setCompoundDrawablesWithIntrinsicBounds(item_icon_time_b, null, null, null);
                phoneModelText.setCompoundDrawablesWithIntrinsicBounds(item_icon_phone_b, null, null, null);
                locationText.setCompoundDrawablesWithIntrinsicBounds(item_icon_location_b, null, null, null);
                userHeadLayout.setBackgroundResource(R.drawable.homelist_item_head_top_bg_b);
                break;
        }
    }

    /**
     * Always black here. The method is public and not final, so a subclass can return white to get
     * the dark-text header.
     */
    public HeadTheme getUserHeadTheme() {
        return HeadTheme.black;
    }


    /**
     * Any rewardTo other than exactly "1", including null, gets the unrewarded icon. A count of
     * null, "" or "0" shows no number, and any other string, such as "12", is shown as it is.
     */
    public void resetReward() {
        if ("1".equals(data.rewardTo)) {
            reward.setCompoundDrawablesWithIntrinsicBounds(rewardedDrawable, null, null, null);
        } else {
            reward.setCompoundDrawablesWithIntrinsicBounds(unrewardDrawable, null, null, null);
        }
        if (data.rewardNumber != null && !data.rewardNumber.equals("") && !data.rewardNumber.equals("0")) {
            reward.setText(data.rewardNumber);
        } else {
            reward.setText("");
        }


    }

    @Override
    public int getLayoutResid() {
        return R.layout.homelist_item_type_channel_content;
    }

    /**
     * Ten report reasons, one sheet item each. The chosen string itself is sent as the reason
     * parameter.
     */
    String[] mResonArray = new String[]{"欺诈", "色情", "政治谣言", "常识性谣言", "恶意营销", "隐私信息收集", "抄袭", "其他侵权", "违背原创声明", "其他原因"};

    @Override
    public void showMoreMenu(CMContentModel data) {
        SPActionSheet menuView = new SPActionSheet(mContext);
        menuView.setCancelButtonTitle("取消");
        initActionSheet(menuView);
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    private void initActionSheet(SPActionSheet menuView) {
        // addItem returns the sheet, and that return value is carried forward through sheet for
        // the items chained after it. The report item is offered to every viewer outside the home
        // list.
        if (!mAdapter.isHome()) {
            SPActionSheet sheet = menuView.addItem("举报", new SPActionSheet.MenuItemClickListener() {
                @Override
                public void onItemClick() {
                    showAccusationActionSheet();
                }
            });
            // Owner check: the current account id as a string equals the channel owner id, and the
            // post belongs to the channel being shown. Any isTop other than "0", including null,
            // gets the un-pin label, which matches the endpoint choice in updateContentToTop.
            if (String.valueOf(LuckyApplication.id).equals(mAdapter.getChannelOwnerId()) && data.channelId.equals(mAdapter.getChannelId())) {
                sheet = sheet.addItem(!"0".equals(data.isTop) ? "取消置顶" : "置顶", new SPActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick() {
                        if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
                            updateContentToTop();
                        }
                    }
                });
            }
            // Same owner check as the pin item, so a channel owner sees both pin and mute, and
            // other users see neither.
            if (String.valueOf(LuckyApplication.id).equals(mAdapter.getChannelOwnerId()) && data.channelId.equals(mAdapter.getChannelId())) {
                sheet = sheet.addItem("禁言", new SPActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick() {
                        if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
                            showChannelMuteDialog();
                        }
                    }
                });
            }
            // confirmDel runs before the account check because && short-circuits. The click event
            // is logged once the request is sent, not when it succeeds.
            if (canDelete()) {
                sheet.addItem("删除", new SPActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick() {
                        if (confirmDel() && VerifyUtil.checkAccountAndToken(mContext, true, true)) {
                            delContent();
                            UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_deleteitem, data.contentId, UILogsConstant.PageEventObjType.msg, null, new String[]{data.nickname + "删除了" + data.channelName + data.title});
                        }
                    }
                });
            }
        }
    }

    /**
     * Each reason needs its own final local so that its click listener sends that reason rather
     * than the loop variable.
     */
    private void showAccusationActionSheet() {
        SPActionSheet menuView = new SPActionSheet(mContext);
        menuView.setCancelButtonTitle("取消");
        for (int i = 0; i < mResonArray.length; i++) {
            final String reson = mResonArray[i];
            menuView = menuView.addItem(reson, new SPActionSheet.MenuItemClickListener() {
                @Override
                public void onItemClick() {
                    confirmAccusation(reson);
                }
            });
        }
        menuView.showMenu();
    }

    /**
     * The confirming label is wired to setNegativeButton and cancel to setPositiveButton. Only the
     * negative button sends the report, and both dismiss the dialog.
     */
    private void confirmAccusation(final String msg) {
        MyDialog.Builder dialogBuilder = new MyDialog.Builder(mContext);
        dialogBuilder.setTitle("举报后不可撤销,"
                + "您确认要举报该信息吗?");
        dialogBuilder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int which) {
                        sendAccusation(msg);
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    @SuppressWarnings("unchecked")
    private void sendAccusation(String msg) {
        final Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("accountid", String.valueOf(LuckyApplication.id));
        urlParam.put("id", data.contentId);
        urlParam.put("reason", msg);
        SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunitySubmitIllegalMessage(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value,
                                       String Json, Map<String, String> param) {
                // Success is shown only for a retCode of 0.
                if (retCode != 0) {
                    Common.ShowInfo(mContext, "失败");
                    return 0;
                }
                Common.ShowInfo(mContext, "举报成功");
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                Common.ShowInfo(mContext, msg);
                return 0;
            }
        });
    }

    /**
     * True for the channel owner viewing a post in their own channel. Otherwise it is true only if
     * the current user wrote the post. For example, with id 5, owner "7" and data.userId "5", the
     * result is true through the author check.
     */
    public boolean canDelete() {
        return String.valueOf(LuckyApplication.id).equals(mAdapter.getChannelOwnerId()) && data.channelId.equals(mAdapter.getChannelId()) ? true : String.valueOf(LuckyApplication.id).equals(data.userId);
    }

    /**
     * Returns true here, so deletion proceeds without a prompt. A subclass can override it to ask
     * first.
     */
    public boolean confirmDel() {
        return true;
    }


    @Override
    public View.OnClickListener getHeadOnClickListener(final CMContentModel data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (data.userId != null && !data.userId.equals("")) {
                    if (mAdapter.userInfoTabFragment != null) {
                        ContentListActivity.ShowActivity(mContext, data.channelId, data.channelName, data.channelType);
                    } else {
                        UserInfoActivity.showActivity(mContext, data.userId, data.nickname);
                    }
                }
            }
        };
    }

    @Override
    public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mAdapter.isContentDetail()) {
                    PicturePreviewActivity.showActivity(mContext, data.imageUrl);
                    UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_imageitem, data.contentId, UILogsConstant.PageEventObjType.msg, null, new String[]{"查看图片"});
                } else {
                    ContentDetailActivity.ShowActivityNewTask(mContext, Integer.parseInt(data.channelId), data.channelName, Integer.parseInt(data.channelType), Integer.parseInt(data.contentId));
                }
            }
        };
    }

    /**
     * Sends data.id, the row id, rather than contentId, with a rowNumber of "1". On success the
     * adapter drops the item at this holder's position and redraws the whole list.
     */
    private void delContent() {
        final Map<String, String> mTheMap = new HashMap<String, String>();
        mTheMap.put("channelId", data.channelId);
        mTheMap.put("channelContentId", data.id);
        mTheMap.put("rowNumber", "1");
        String url = ApiAddressHelper.getRemoveChannelContentUrl();
        SysEng.getInstance().requestUrl(mContext, url, mTheMap,
                new INotifRequestChanged() {
                    @Override
                    public int onRequestFinish(int retCode,
                                               Map<String, Object> value, String Json,
                                               Map<String, String> param) {
                        if (retCode == 0) {
                            mAdapter.removeData(position);
                            mAdapter.notifyDataSetChanged();
                            Common.ShowInfo(mContext, "删除成功");
                        } else {
                            Common.ShowInfo(mContext, "失败");
                        }
                        return 0;
                    }

                    @Override
                    public int onRequestError(int code, String msg) {
                        Common.ShowInfo(mContext, msg);
                        return 0;
                    }
                });
    }

    /**
     * The dialog opens with the first option preselected. The label shows the choice and the
     * view's tag holds the duration string, and the confirm button reads the tag at the moment it
     * is pressed.
     */
    private void showChannelMuteDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_channel_mute, null);
        LinearLayout muteLayout = (LinearLayout) contentView.findViewById(R.id.muteLayout);
        final TextView muteTimeText = (TextView) contentView.findViewById(R.id.muteTimeText);
        final EditText muteReasonText = (EditText) contentView.findViewById(R.id.muteReasonText);
        muteTimeText.setText("一天");
        // String.valueOf on a hex literal gives decimal digits, so 0x15180 becomes "86400". That
        // string is what is sent as duration.
        muteTimeText.setTag(String.valueOf(0x15180));
        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMuteActionSheet(muteTimeText);
            }
        });

        MyDialog.Builder dialogBuilder = new MyDialog.Builder(mContext);
        dialogBuilder.setTitle("禁言");
        dialogBuilder.setContentView(contentView);
        dialogBuilder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int which) {
                        setChannelMute((String) muteTimeText.getTag(), muteReasonText.getText().toString());
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Each option sets both the label and the tag, so what the user sees always matches the
     * duration that confirm will send.
     */
    private void showMuteActionSheet(final TextView muteTimeText) {
        SPActionSheet menuView = new SPActionSheet(mContext);
        menuView.setCancelButtonTitle("取消");
        menuView = menuView.addItem("一天", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                muteTimeText.setText("一天");
                muteTimeText.setTag(String.valueOf(0x15180));
            }
        });
        menuView = menuView.addItem("一周", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                muteTimeText.setText("一周");
                muteTimeText.setTag(String.valueOf(0x93A80));
            }
        });
        menuView = menuView.addItem("两周", new SPActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick() {
                muteTimeText.setText("两周");
                muteTimeText.setTag(String.valueOf(0x127500));
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * userId is the acting account, actionUserId is the author of the post being muted, and reason
     * is the free text from the dialog, which may be empty.
     */
    private void setChannelMute(String duration, String reason) {
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("channelId", data.channelId);
        urlParam.put("userId", String.valueOf(LuckyApplication.id));
        urlParam.put("actionUserId", data.userId);
        urlParam.put("duration", duration);
        urlParam.put("reason", reason);

        String url = ApiAddressHelper.getCommunityAddChannelMute();
        SysEng.getInstance().requestUrl(mContext, url, urlParam, new INotifRequestChanged() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                if (retCode != 0) {
                    Common.ShowInfo(mContext, "失败");
                    return 0;
                }
                Common.ShowInfo(mContext, "禁言成功");
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                Common.ShowInfo(mContext, msg);
                return 0;
            }
        });
    }

    /**
     * The isTop value read here decides both the endpoint and, later, the toast wording. "0" sets
     * the pin and anything else removes it.
     */
    private void updateContentToTop() {
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("channelId", data.channelId);
        urlParam.put("id", data.id);
        urlParam.put("contentId", data.contentId);
        urlParam.put("userId", String.valueOf(LuckyApplication.id));

        String url = ApiAddressHelper.getCommunitySetContentToTop();
        if (!"0".equals(data.isTop)) {
            url = ApiAddressHelper.getCommunityDelContentToTop();
        }
        SysEng.getInstance().requestUrl(mContext, url, urlParam, new INotifRequestChanged() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                if (retCode != 0) {
                    Common.ShowInfo(mContext, "失败");
                    return 0;
                }
                // detailMap.get sits inside the try blocks, so a missing detail map or a missing
                // or non-numeric count leaves that count at 0.
                Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
                int total_cnt = 0;
                int top_cnt = 0;
                try {
                    total_cnt = Integer.parseInt((String) detailMap.get("total_cnt"));
                } catch (Exception e1) {
                }
                try {
                    top_cnt = Integer.parseInt((String) detailMap.get("top_cnt"));
                } catch (Exception e) {
                }

                // The number shown is total_cnt minus top_cnt. For example, total "5" and top "2"
                // show 3. If both are missing, it shows 0.
                if (!"0".equals(data.isTop)) {
                    Common.ShowInfo(mContext, String.format("取消置顶成功,您还可以置顶%d条消息", (total_cnt - top_cnt)));
                } else {
                    Common.ShowInfo(mContext, String.format("设置置顶成功,您还可以置顶%d条消息", (total_cnt - top_cnt)));
                }
                // The local isTop is not changed here. The list reloads through FirstRefresh so
                // that the new order and labels come from the server, and without a
                // contentListActivity the row keeps its old pin label.
                if (mAdapter.contentListActivity != null) {
                    mAdapter.contentListActivity.FirstRefresh();
                }
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                Common.ShowInfo(mContext, msg);
                return 0;
            }
        });
    }

    @Override
    public void ShareToQQ(final CMContentModel data) {
        final String imgUrl = data.imageUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return ImageUtil.saveImageFromUrl(imgUrl);
                }

                @Override
                protected void onPostExecute(String result) {
                    // A null or empty path from saveImageFromUrl stops the share silently. The
                    // community share is reported only when QQ calls onComplete.
                    if (result != null && !result.equals("")) {
                        QQShareHelper.getInstance(mContext).shareImageUrl(result, new QQShareHelper.IUiListenerImpl() {
                            @Override
                            public void onComplete(Object arg0) {
                                ShareUtil.communityShare(mContext, data.type, data.contentId);
                            }
                        });
                    }
                }
            }.execute();
        }
    }

    @Override
    public void ShareToSina(CMContentModel data) {
        String imgUrl = data.imageUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            SinaShareHelper.getInstance(mContext).shareImageUrl(imgUrl);
        }
    }

    @Override
    public void ShareToWx(CMContentModel data, int scene) {
        // The install check comes first, so no content is built when WeChat is unavailable.
        if (!WXShareHelper.getInstance(mContext).isWXAppInstalledAndSupported()) {
            Common.ShowInfo(mContext, "没用安装微信应用");
            return;
        }
        // The channel type decides whether text, an image, music or a video is shared
        switch (Integer.parseInt(data.channelType)) {
            // channelType must be a numeric string, or parseInt throws. Values without a case
            // share nothing.
            case 0:
                // Builds a text share from a fixed prefix, the channel name and data.count.
                String desc = "福至社区 " + data.channelName + " 频道:共打卡" + data.count + "次";
                WXShareHelper.getInstance(mContext).shareText(desc, scene);
                break;
            case 1:
                desc = "福至社区 " + data.channelName + " 频道:" + data.text;
                WXShareHelper.getInstance(mContext).shareText(desc, scene);
                break;
            // Cases 2 and 4 both share the post image and skip silently when imageUrl is empty.
            case 2:
                String imgUrl = data.imageUrl;
                if (!TextUtils.isEmpty(imgUrl)) {
                    WXShareHelper.getInstance(mContext).shareImageUrl(imgUrl, scene);
                }
                break;
            case 4:
                imgUrl = data.imageUrl;
                if (!TextUtils.isEmpty(imgUrl)) {
                    WXShareHelper.getInstance(mContext).shareImageUrl(imgUrl, scene);
                }
                break;
            case 3:
                // Prefixing with "" turns a null field into the text "null", so the raw media
                // URL decides whether the share is skipped.
                String mediaImageUrl = "" + data.mediaImageUrl;
                String mediaName = "" + data.mediaName;
                String mediaUrl = "" + data.mediaUrl;
                if (!TextUtils.isEmpty(data.mediaUrl)) {
                    WXShareHelper.getInstance(mContext).shareMusic("福至社区 好歌天天送", mediaName, mediaImageUrl, mediaUrl, scene);
                }
                break;
            // A mediaType of "1" shares a music card with fixed labels. Any other mediaType falls
            // back to the post image.
            case 7:
                if (String.valueOf(1).equals(data.mediaType)) {
                    mediaImageUrl = "" + data.mediaImageUrl;
                    mediaName = "来自天天送";
                    mediaUrl = "" + data.mediaUrl;
                    if (!TextUtils.isEmpty(data.mediaUrl)) {
                        WXShareHelper.getInstance(mContext).shareMusic(mediaName, "天天送的录音", mediaImageUrl, mediaUrl, scene);
                    }
                } else {
                    imgUrl = "" + data.imageUrl;
                    if (!TextUtils.isEmpty(data.imageUrl)) {
                        WXShareHelper.getInstance(mContext).shareImageUrl(imgUrl, scene);
                    }
                }
                break;
            // Only a mediaType of "2" shares a video, with mediaDlUrl passed in the slot that case
            // 3 fills with mediaImageUrl. Any other mediaType shares nothing.
            case 8:
                if (String.valueOf(2).equals(data.mediaType)) {
                    mediaImageUrl = "" + data.mediaDlUrl;
                    mediaName = "来自天天送";
                    mediaUrl = "" + data.mediaUrl;
                    if (!TextUtils.isEmpty(data.mediaUrl)) {
                        WXShareHelper.getInstance(mContext).shareVideo(mediaName, "天天送的视频", mediaImageUrl, mediaUrl, scene);
                    }
                }
                break;
        }
    }

    @Override
    public boolean canShareToIM() {
        return true;
    }

    @Override
    public void shareToIM(CMContentModel data) {
        // The deep link carries the field values, with the channel name URL-encoded. The IM page
        // receives it together with the post text and image.
        String url = String.format("ilucky://open?action=openChannelContent&channelId=%s&channelName=%s&channelType=%s&contentId=%s", data.channelId,
                Uri.encode(data.channelName), data.channelType, data.contentId);
        ShareChannelInfoToIMActivity.showActivity(mContext, data.channelName, url, getText(data), getBigImgImageUrl());
    }

    /**
     * Sends no parameters. Only the first task type whose taskTypeDesc contains "下载" is used, and
     * its stepTypes are stored in steplist and shown. With no match, a non-zero retCode or a
     * transport error, nothing is shown.
     */
    private void getCommunityTaskTypelist(Context context) {
        final Map<String, String> urlParam = new HashMap<String, String>();
        SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityTaskTypelist(), urlParam, new INotifRequestChanged() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                if (retCode == 0) {
                    Map<String, Object> detail = (Map<String, Object>) value.get("detail");
                    List<Map<String, Object>> taskTypeInfos = (List<Map<String, Object>>) detail.get("taskTypeInfos");

                    if (taskTypeInfos != null && taskTypeInfos.size() > 0) {

                        for (Map<String, Object> map : taskTypeInfos) {
                            String desc = (String) map.get("taskTypeDesc");
                            if (desc != null && desc.indexOf("下载") > -1) {
                                // The unchecked cast trusts the response shape, with each step as
                                // a map of string values.
                                steplist = (List<Map<String, String>>) map.get("stepTypes");

                                System.out.println("steplist" + String.valueOf(steplist));
                                show(steplist);
                                return 0;
                            }
                        }
                    }
                }
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                return 0;
            }
        });
    }

    /**
     * A null or empty list returns before list.get(0) below is reached. A step is offered unless
     * can_award is "0" or is_auto is "1", so missing keys count as allowed. For example,
     * {can_award:"1", is_auto:"0"} is listed and {can_award:"0"} is not. If every step is filtered
     * out, the sheet opens with cancel only.
     */
    private void show(final List<Map<String, String>> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SPActionSheet menuView = new SPActionSheet(mContext);
        menuView.setCancelButtonTitle("取消");
        System.out.println("list.get(i).get(can_award)" + list.get(0).get("can_award"));
        for (int i = 0; i < list.size(); i++) {
            if (!"0".equals(list.get(i).get("can_award"))) {
                if (!"1".equals(list.get(i).get("is_auto"))) {
                    // The final copy of the index lets the listener look up this step's id when it
                    // is tapped.
                    final int j = i;
                    menuView = menuView.addItem(list.get(i).get("name"), new SPActionSheet.MenuItemClickListener() {
                        @Override
                        public void onItemClick() {
                            System.out.println("发奖");
                            // taskId is read from the field at tap time, so it is whatever the
                            // constructor's request has stored by then, or null if nothing has
                            // arrived.
                            doCPTaskAward(list.get(j).get("id"), taskId);
                            System.out.println("data.taskId" + taskId);
                        }
                    });
                }
            }
        }
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Identifies the post by channelId, id and contentId, the giver by userId and token, and the
     * receiver by targetUid, who is the post author. Only success and transport errors are
     * reported, and a non-zero retCode shows nothing.
     */
    private void doCPTaskAward(String stepId, String taskId) {
        final Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("channelId", data.channelId);
        urlParam.put("id", data.id);
        urlParam.put("contentId", data.contentId);
        urlParam.put("userId", String.valueOf(LuckyApplication.id));
        urlParam.put("targetUid", data.userId);
        urlParam.put("taskId", taskId);
        urlParam.put("stepId", stepId);
        urlParam.put("token", LuckyApplication.token);

        String url = ApiAddressHelper.getCommunityDoAward();
        SysEng.getInstance().requestUrl(mContext, url, urlParam, new INotifRequestChanged() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                if (retCode == 0) {
                    Common.ShowInfo(mContext, String.format("发奖成功"));
                }
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                Common.ShowInfo(mContext, msg);
                return 0;
            }
        });
    }

    /**
     * The channel id comes from the adapter, not the post. On a non-zero retCode or an error,
     * taskId keeps its previous value, which is null for a new holder.
     */
    private void getCommunityTaskInfo(Context context) {
        final Map<String, String> mTheMap = new HashMap<String, String>();
        mTheMap.put("channelId", String.valueOf(mAdapter.getChannelId()));
        SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityTaskInfo(), mTheMap, new INotifRequestChanged() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                if (retCode == 0) {

                    HashMap<String, Object> detailMap = (HashMap<String, Object>) value.get("detail");
                    taskId = (String) detailMap.get("taskId");
                }
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                return 0;
            }
        });
    }
}
