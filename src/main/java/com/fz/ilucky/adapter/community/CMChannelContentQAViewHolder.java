/*
 * A list-row holder for a question item with a reward. It shows the title marked single or
 * multiple choice, reward details, the answer button's state, and up to ten options as image tiles
 * or text rows. subInflaterContentView looks up the views once, and subConfig rebinds them through
 * configViewWithData. The option click listeners record the current selection in checkedMap, keyed
 * by option id, and qaSubmit sends those ids to the server. Publish, pay and submit clicks go
 * through onClick, and a successful publish or submit asks the hosting activity or fragment to
 * reload this row's position.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Extends the base channel row by supplying the layouts, the media view contents and the click
 * handling for a question item. It implements OnClickListener, so publishBtn, qaPayBtn and
 * qaSubmitBtn share the onClick method below.
 */
public class CMChannelContentQAViewHolder extends CMChannelContentViewHolder
        implements OnClickListener {
    LinearLayout qaRemainRewardLayout;
    TextView qaRemainReward;
    LinearLayout qaRewardLayout;
    TextView qaReward;
    Button publishBtn;
    Button qaPayBtn;

    LinearLayout qaLayout;
    TextView titleText;
    TableLayout imageOpLayout;
    LinearLayout textOpLayout;
    Button qaSubmitBtn;
    TextView joinNumberText;

    /**
     * subInflaterContentView gives each list exactly ten entries, at indices 0 to 9, matching
     * layout ids suffixed 1 to 10. configImageOp and configTextOp read all ten entries, so the
     * layouts must define every one of those ids.
     */
    List<ImageViewHolder> imageViewHolderList = new ArrayList<>();
    List<TextView> textDescList = new ArrayList<>();
    /**
     * Holds the current selection as option id mapped to the view whose check icon shows it: an
     * ImageView in image mode, a TextView in text mode. configViewWithData clears it on every
     * bind, so a selection that was never submitted is dropped when the row is rebound.
     */
    Map<String, View> checkedMap = new HashMap<>();
    /**
     * Set to data.optionModelList.size() on each bind. Slots at index opCount and above are
     * hidden, and the loops stop at 10, so options beyond the tenth are never shown.
     */
    int opCount;

    public CMChannelContentQAViewHolder(Context mContext,
                                        CMContentListAdapter mContentListAdapter, int pos) {
        super(mContext, mContentListAdapter, pos);
    }

    @Override
    public View subInflaterContentView(View convertView) {
        // super must run first so the base class has inflated the media layout from
        // getMediaLayoutResId before getMediaView is used below.
        super.subInflaterContentView(convertView);

        qaRemainRewardLayout = (LinearLayout) convertView.findViewById(R.id.qaRemainRewardLayout);
        qaRemainReward = (TextView) convertView.findViewById(R.id.qaRemainReward);

        qaRewardLayout = (LinearLayout) convertView.findViewById(R.id.qaRewardLayout);
        qaReward = (TextView) convertView.findViewById(R.id.qaReward);

        publishBtn = (Button) convertView.findViewById(R.id.publishBtn);
        qaPayBtn = (Button) convertView.findViewById(R.id.qaPayBtn);

        // The title, option containers, submit button and join count sit inside the media view,
        // while the reward and publish/pay widgets sit in the row layout itself.
        View mediaView = getMediaView();

        qaLayout = (LinearLayout) mediaView.findViewById(R.id.qaLayout);
        titleText = (TextView) mediaView.findViewById(R.id.titleText);

        imageOpLayout = (TableLayout) mediaView.findViewById(R.id.imageOpLayout);
        textOpLayout = (LinearLayout) mediaView.findViewById(R.id.textOpLayout);

        qaSubmitBtn = (Button) mediaView.findViewById(R.id.qaSubmitBtn);
        joinNumberText = (TextView) mediaView.findViewById(R.id.joinNumberText);


        // Slots are resolved by resource name through getIdentifier. For i = 0 this looks up
        // "imageInclude1" and "textDescText1"; for i = 9 it looks up "imageInclude10" and
        // "textDescText10".
        for (int i = 0; i < 10; i++) {
            ImageViewHolder imageViewHolder = new ImageViewHolder(convertView, "imageInclude" + (i + 1));
            imageViewHolderList.add(imageViewHolder);

            TextView textDesc = (TextView) convertView.findViewById(
                    mContext.getResources().getIdentifier("textDescText" + (i + 1), "id",
                            mContext.getPackageName()));
            textDescList.add(textDesc);
        }

        return convertView;
    }

    @Override
    public void subConfig() {
        // super binds the shared parts of the row; rewardLayout belongs to the base class and is
        // forced visible for this type.
        super.subConfig();

        rewardLayout.setVisibility(View.VISIBLE);
        qaLayout.setVisibility(View.VISIBLE);

        configViewWithData();
    }

    private void configViewWithData() {
        // The holder may be showing a different item than on the last bind, and checkedMap points
        // at this row's option views, so it is emptied before the options are rebuilt.
        checkedMap.clear();

        // optionModelList must be non-null here. Its size drives both option loops below.
        opCount = data.optionModelList.size();

        // title
        titleText.setText(String.format("%s(%s)", data.title != null ? data.title : "",
                "2".equals(data.multiType) ? "多选" : "单选"));

        //reward
        if (data.bagType == null || "0".equals(data.bagType)) {
            // No reward case, when bagType is null or "0": every reward widget and both the
            // publish and pay buttons are hidden, and no listeners are attached to those buttons.
            qaRewardLayout.setVisibility(View.GONE);
            qaRemainRewardLayout.setVisibility(View.GONE);
            publishBtn.setVisibility(View.GONE);
            qaPayBtn.setVisibility(View.GONE);

        } else {

            // extendstatus "1" shows the reward text and remaining count without the publish and
            // pay buttons. Any other value, null included, shows both buttons and routes their
            // clicks to onClick. For example, remainCount "5" yields "5个福袋", and null yields
            // "0个福袋".
            if ("1".equals(data.extendstatus)) {
                qaRewardLayout.setVisibility(View.VISIBLE);
                qaRemainRewardLayout.setVisibility(View.VISIBLE);

                qaReward.setText(data.text_ext1);
                qaRemainReward.setText(String.format("%s个福袋",
                        data.remainCount != null ? data.remainCount : 0));

                publishBtn.setVisibility(View.GONE);
                qaPayBtn.setVisibility(View.GONE);

            } else {
                qaRewardLayout.setVisibility(View.VISIBLE);
                qaRemainRewardLayout.setVisibility(View.VISIBLE);

                qaReward.setText(data.text_ext1);
                qaRemainReward.setText(String.format("%s个福袋",
                        data.remainCount != null ? data.remainCount : 0));

                publishBtn.setVisibility(View.VISIBLE);
                qaPayBtn.setVisibility(View.VISIBLE);

                publishBtn.setOnClickListener(this);
                qaPayBtn.setOnClickListener(this);
            }
        }


        // keep the padding, setBackgroundResource resets it
        int bpb = qaSubmitBtn.getPaddingBottom();
        int bpt = qaSubmitBtn.getPaddingTop();
        int bpr = qaSubmitBtn.getPaddingRight();
        int bpl = qaSubmitBtn.getPaddingLeft();

        // extendJoin "1" gives the button its disabled background and the "已回答" text, and removes
        // its listener so no submit can start. Any other value gives the normal background and
        // "回答", and a click leads to qaSubmit.
        if ("1".equals(data.extendJoin)) {
            qaSubmitBtn.setBackgroundResource(R.drawable.btn_bg_disable); //set 有bug
            qaSubmitBtn.setText("已回答");
            qaSubmitBtn.setOnClickListener(null);
        } else {
            qaSubmitBtn.setBackgroundResource(R.drawable.btn_mid_selector); //set 有bug
            qaSubmitBtn.setText("回答");

            qaSubmitBtn.setOnClickListener(this);
        }
        // Re-applies the four padding values read before either setBackgroundResource call, so
        // this must stay after both branches.
        qaSubmitBtn.setPadding(bpl, bpt, bpr, bpb);


        //joinCount
        joinNumberText.setText(String.format("已有%d人参与", data.joinNumber));


        // includePic "1" selects the image tiles; any other value selects the text rows. The
        // unused container is hidden, so only one mode's views can ever enter checkedMap during a
        // bind.
        if ("1".equals(data.includePic)) {
            imageOpLayout.setVisibility(View.VISIBLE);
            textOpLayout.setVisibility(View.GONE);

            configImageOp();
        } else {
            imageOpLayout.setVisibility(View.GONE);
            textOpLayout.setVisibility(View.VISIBLE);

            configTextOp();
        }
    }


    /**
     * Fills the ten image slots. When extendJoin is "1", the icon follows the server's selStatus
     * ("1" checked, "0" unchecked) and the tile stays unclickable. Otherwise, including extendJoin
     * "1" with any other selStatus, the tile starts unchecked and gets a selection listener.
     */
    private void configImageOp() {
        //image
        for (int i = 0; i < 10; i++) {
            ImageViewHolder viewHolder = imageViewHolderList.get(i);

            if (i < opCount) {
                viewHolder.imageInclude.setVisibility(View.VISIBLE);

                CMContentModel.OptionModel model = data.optionModelList.get(i);

                viewHolder.imageDescText.setText(model.itemDesc);
                // A recycled slot may still carry a listener from an earlier bind, so it is
                // cleared before the branch decides whether to attach a new one.
                viewHolder.imageInclude.setOnClickListener(null);

                if ("1".equals(data.extendJoin) && "1".equals(model.selStatus)) {
                    viewHolder.imageCheckBox.setImageResource(R.drawable.checked_new);

                } else if ("1".equals(data.extendJoin) && "0".equals(model.selStatus)) {
                    viewHolder.imageCheckBox.setImageResource(R.drawable.uncheck_new);

                }else {
                    viewHolder.imageCheckBox.setImageResource(R.drawable.uncheck_new);
                    viewHolder.imageInclude.setOnClickListener(imageOpOnClick(viewHolder.imageCheckBox, model.id));

                }

                // The option image loads in every answer state, with the base class's
                // bigImageOptions.
                imageLoader.displayImage(model.imageUrl, viewHolder.imageView, bigImageOptions);
            } else {

                // Only the first unused slot can become INVISIBLE, and only when its index is odd,
                // so it still takes up layout space. With 3 options, index 3 is INVISIBLE and
                // indices 4 to 9 are GONE. With 4 options, index 4 is GONE.
                if (i == opCount && i % 2 == 1) {
                    viewHolder.imageInclude.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.imageInclude.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Reads data.multiType at click time. For anything but "2", it unchecks every icon in
     * checkedMap, checks this one and leaves the map holding only this id, so tapping the same
     * tile again keeps it checked. For "2", it toggles this id in and out of the map.
     */
    private OnClickListener imageOpOnClick(final ImageView imageCheckBox, final String modelId) {
        return new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!"2".equals(data.multiType)) {
                    for (Iterator<Entry<String, View>> it = checkedMap.entrySet().iterator(); it.hasNext(); ) {
                        Entry<String, View> entry = it.next();
                        String tempKey = entry.getKey();
                        ImageView tempImageView = (ImageView) entry.getValue();

                        tempImageView.setImageResource(R.drawable.uncheck_new);

                    }

                    imageCheckBox.setImageResource(R.drawable.checked_new);

                    checkedMap.clear();
                    checkedMap.put(modelId, imageCheckBox);

                } else {//多选

                    if (checkedMap.containsKey(modelId)) {
                        imageCheckBox.setImageResource(R.drawable.uncheck_new);

                        checkedMap.remove(modelId);
                    } else {
                        imageCheckBox.setImageResource(R.drawable.checked_new);

                        checkedMap.put(modelId, imageCheckBox);
                    }

                }
            }
        };
    }

    /**
     * Same rules as configImageOp, but the check icon is the TextView's left compound drawable.
     * Unused slots are simply GONE, with no placeholder.
     */
    private void configTextOp() {
        //text
        for (int i = 0; i < 10; i++) {
            final TextView textDesc = textDescList.get(i);

            if (i < opCount) {
                textDesc.setVisibility(View.VISIBLE);

                CMContentModel.OptionModel model = data.optionModelList.get(i);

                textDesc.setText(model.itemDesc);

                textDesc.setOnClickListener(null);

                if ("1".equals(data.extendJoin) && "1".equals(model.selStatus)) {
                    textDesc.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(R.drawable.checked_new), null, null, null);
                } else if ("1".equals(data.extendJoin) && "0".equals(model.selStatus)) {
                    textDesc.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(R.drawable.uncheck_new), null, null, null);
                } else {
                    textDesc.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(R.drawable.uncheck_new), null, null, null);

                    textDesc.setOnClickListener(textOpOnClick(textDesc, model.id));

                }

            } else {
                textDesc.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Same selection rules as imageOpOnClick. The cast to TextView holds because a text-mode bind
     * clears checkedMap and fills it only with text rows.
     */
    private OnClickListener textOpOnClick(final TextView textDesc, final String modelId) {
        return new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!"2".equals(data.multiType)) {
                    for (Iterator<Entry<String, View>> it = checkedMap.entrySet().iterator(); it.hasNext(); ) {
                        Entry<String, View> entry = it.next();
                        String tempKey = entry.getKey();
                        TextView tempTextView = (TextView) entry.getValue();

                        tempTextView.setCompoundDrawablesWithIntrinsicBounds(
                                mContext.getResources().getDrawable(R.drawable.uncheck_new), null, null, null);

                    }

                    textDesc.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(R.drawable.checked_new), null, null, null);

                    checkedMap.clear();
                    checkedMap.put(modelId, textDesc);

                } else {//多选

                    if (checkedMap.containsKey(modelId)) {
                        textDesc.setCompoundDrawablesWithIntrinsicBounds(
                                mContext.getResources().getDrawable(R.drawable.uncheck_new), null, null, null);

                        checkedMap.remove(modelId);
                    } else {
                        textDesc.setCompoundDrawablesWithIntrinsicBounds(
                                mContext.getResources().getDrawable(R.drawable.checked_new), null, null, null);

                        checkedMap.put(modelId, textDesc);
                    }

                }

            }
        };
    }

    /**
     * Dispatches by view id. Each button reaches here only when configViewWithData attached this
     * listener under its conditions.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.publishBtn:
                qaPublish();
                break;
            case R.id.qaSubmitBtn:
                qaSubmit();
                break;
            case R.id.qaPayBtn:
                qaPay();
                break;
            default:
                break;
        }
    }

    /**
     * Repeats the bind-time guard, so no payment starts when there is no reward bag or the item is
     * already published. The order fields, the row position and the content id go to
     * SelectPayTypeActivity with code 6.
     */
    private void qaPay() {
        if (data.bagType == null || data.bagType.equals("0") || "1".equals(data.extendstatus)) {
            return;
        }

        Map<String, Object> orderMap = new HashMap<String, Object>();

        orderMap.put("orderAmount", data.orderAmount);
        orderMap.put("remainAmount", data.remainAmount);
        orderMap.put("orderId", data.tradeNo);
        orderMap.put("position", position);
        orderMap.put("id", data.contentId);

        SelectPayTypeActivity.ShowActivity(mContext, orderMap, 6);
    }

    /**
     * Sends userId and contentId to the publish endpoint. On result code 0, it reloads this row by
     * position through ContentListActivity when that is the context, or otherwise through the
     * adapter's homeTabFragment if one is set. Unlike qaSubmit, it runs no account check and shows
     * no progress dialog.
     */
    private void qaPublish() {

        Map<String, String> urlparam = new HashMap<String, String>();

        urlparam.put("userId", String.valueOf(LuckyApplication.id));
        urlparam.put("contentId", this.data.contentId);


        SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityExtendPublish(), urlparam,
                new INotifRequestChanged() {

                    @Override
                    public int onRequestError(int arg0, String arg1) {
                        Common.ShowInfo(mContext, arg1);
                        return 0;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public int onRequestFinish(int arg0, Map<String, Object> resMsg, String strJson,
                                               Map<String, String> arg3) {
                        if (arg0 == 0) {
                            if (mContext instanceof ContentListActivity) {
                                ((ContentListActivity) mContext).reloadPostion(position, data.contentId);
                            } else {
                                if (mAdapter.homeTabFragment != null) {
                                    mAdapter.homeTabFragment.reloadPostion(position, data.contentId);
                                }
                            }
                            Common.ShowInfo(mContext, "发布成功");
                        } else {
                            Common.ShowInfo(mContext, "发布失败");
                        }
                        return 0;
                    }
                });
    }

    /**
     * Checks run in this order: account and token, then the item must not have extendstatus "0",
     * then at least one option must be selected. A null extendstatus passes the second check.
     */
    private void qaSubmit() {
        if (!VerifyUtil.checkAccountAndToken(mContext, true, true)) {
            return;
        }

        if ("0".equals(data.extendstatus)) {
            Common.ShowInfo(mContext, "此问答还没有发布，不能回答");
            return;
        }

        if (checkedMap.size() == 0) {
            Common.ShowInfo(mContext, "请选择答案");

            return;
        }


        Map<String, String> urlparam = new HashMap<String, String>();

        urlparam.put("userId", String.valueOf(LuckyApplication.id));
        urlparam.put("contentId", this.data.contentId);
        urlparam.put("type", "1");

        // Builds a JSON array of objects with an id each; for example, selected ids "7" and "9"
        // give [{"id":"7"},{"id":"9"}]. The order follows HashMap iteration, not tap order.
        List<Map<String, String>> itemList = new ArrayList<>();
        for (Iterator<Entry<String, View>> it = checkedMap.entrySet().iterator(); it.hasNext(); ) {
            Entry<String, View> entry = it.next();

            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("id", entry.getKey());

            itemList.add(itemMap);
        }
        urlparam.put("items", new Gson().toJson(itemList));

        ((BaseActivity) mContext).showProgressDialog();
        // mContext is cast to BaseActivity around this request, so the holder needs a BaseActivity
        // context. The progress dialog is hidden in both the error and the finish callbacks.
        SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityExtendJoin(), urlparam,
                new INotifRequestChanged() {

                    @Override
                    public int onRequestError(int arg0, String arg1) {
                        Common.ShowInfo(mContext, arg1);
                        ((BaseActivity) mContext).hideProgressDialog();

                        return 0;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public int onRequestFinish(int arg0, Map<String, Object> resMsg, String strJson,
                                               Map<String, String> arg3) {
                        if (arg0 == 0) {
                            // On code 0 the response carries a "detail" map. resultType "1" shows
                            // the correct-answer message, and any other value shows the
                            // wrong-answer message. The row is then reloaded the same way
                            // qaPublish does it.
                            Map<String, String> tempMap = (Map<String, String>) resMsg.get("detail");
                            String resultType = tempMap.get("resultType");

                            if ("1".equals(resultType)) {
                                Common.ShowInfo(mContext, "回答正确");
                            } else {
                                Common.ShowInfo(mContext, "回答错误");
                            }

                            if (mContext instanceof ContentListActivity) {
                                ((ContentListActivity) mContext).reloadPostion(position, data.contentId);
                            } else {
                                if (mAdapter.homeTabFragment != null) {
                                    mAdapter.homeTabFragment.reloadPostion(position, data.contentId);
                                }
                            }
                        } else {
                            Common.ShowInfo(mContext, "回答失败");
                        }

                        ((BaseActivity) mContext).hideProgressDialog();
                        return 0;
                    }
                });


    }

    @Override
    public boolean fixedBigImageLayoutHeight() {
        return false;
    }

    @Override
    public HeadTheme getUserHeadTheme() {
        return HeadTheme.white;
    }

    @Override
    public int getMediaLayoutResId() {
        return R.layout.homelist_item_layout_qa_vote;
    }

    @Override
    public int getLayoutResid() {
        return R.layout.homelist_item_type_channel_content_qa;
    }

    /**
     * Loads no image; the big image area only gets a white background, matching the empty URL from
     * getBigImgImageUrl.
     */
    @Override
    public void loadBigimg(boolean autoResetSize) {
        bigImage.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    @Override
    public String getBigImgImageUrl() {
        return "";
    }

    /**
     * Opens the detail screen unless the adapter is already showing content detail. channelId,
     * channelType and contentId go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public OnClickListener getBigImageOnClickListener(final CMContentModel data) {
        return new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!mAdapter.isContentDetail()) {
                    ContentDetailActivity.ShowActivityNewTask(mContext, Integer.parseInt(data.channelId),
                            data.channelName, Integer.parseInt(data.channelType), Integer.parseInt(data.contentId));
                }
            }
        };
    }

    /**
     * Blocks deletion while remainCount parses to a nonzero number. For example, "3" shows the
     * message and returns false. A null or non-numeric count is swallowed as 0, and the delete is
     * allowed.
     */
    @Override
    public boolean confirmDel() {
        boolean result = true;

        int remainCount = 0;
        try {
            remainCount = Integer.parseInt(data.remainCount);
        } catch (Exception e) {
        }

        if (remainCount != 0) {
            Common.ShowInfo(mContext, "有剩余奖励的问答不能删除");

            result = false;
        }
        return result;
    }

    /**
     * Resolves one image tile's include view by its id name, then finds the image, description and
     * check icon inside it. It is an inner class so it can reach mContext.
     */
    class ImageViewHolder {
        View imageInclude;
        ImageView imageView;
        TextView imageDescText;
        ImageView imageCheckBox;

        public ImageViewHolder(View convertView, String imageIncludeResId) {
            int resId = mContext.getResources().getIdentifier(imageIncludeResId, "id",
                    mContext.getPackageName());
            imageInclude = convertView.findViewById(resId);
            imageView = (ImageView) imageInclude.findViewById(R.id.imageView);
            imageDescText = (TextView) imageInclude.findViewById(R.id.imageDescText);
            imageCheckBox = (ImageView) imageInclude.findViewById(R.id.imageCheckBox);
        }
    }
}
