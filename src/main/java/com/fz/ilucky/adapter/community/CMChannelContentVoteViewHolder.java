/*
 * Renders a community vote post inside the content list and submits the reader's vote. Inflation
 * binds ten option slots for each of three presentations: image options, tappable text options,
 * and read-only text results with progress bars. Each bind shows only as many slots as the post
 * has options, and picks the presentation from whether the post has pictures, whether the user
 * already voted and whether time remains. Taps on options record the chosen option ids in
 * checkedMap, which qaSubmit reads to build the request. On success the owning list reloads this
 * position.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//投票帖子
public class CMChannelContentVoteViewHolder extends CMChannelContentViewHolder implements View.OnClickListener {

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

    LinearLayout textOpSelLayout;

    Button qaSubmitBtn;

    TextView joinNumberText;

    /**
     * Number of options in the bound post; slots at or past this index are hidden. It is set only
     * when the option list is non-null.
     */
    int opCount;

    /**
     * Filled once in subInflaterContentView in slot order, so index i shows option i; the config
     * loops stop at ten, so options beyond the tenth are never shown.
     */
    List<CMChannelContentVoteViewHolder.ImageViewHolder> imageViewHolderList = new ArrayList<CMChannelContentVoteViewHolder.ImageViewHolder>();

    List<CMChannelContentVoteViewHolder.TextOpSelViewHolder> textOpSelViewHolderList = new ArrayList<CMChannelContentVoteViewHolder.TextOpSelViewHolder>();

    List<TextView> textDescList = new ArrayList<TextView>();

    /**
     * Maps option id to the view whose check icon shows the selection: an ImageView in image mode
     * or a TextView in text mode, matching the casts in the two click listeners. Its keys become
     * the "items" sent by qaSubmit.
     */
    Map<String , View> checkedMap = new HashMap<String , View>();

    public CMChannelContentVoteViewHolder(Context mContext, CMContentListAdapter mContentListAdapter, int position) {
        super(mContext, mContentListAdapter, position);
    }

    @Override
    public View subInflaterContentView(View convertView) {

        super.subInflaterContentView(convertView);

        qaRemainRewardLayout = (LinearLayout)convertView.findViewById(R.id.qaRemainRewardLayout);
        qaRemainReward = (TextView)convertView.findViewById(R.id.qaRemainReward);
        qaRewardLayout = (LinearLayout)convertView.findViewById(R.id.qaRewardLayout);
        qaReward = (TextView)convertView.findViewById(R.id.qaReward);
        publishBtn = (Button)convertView.findViewById(R.id.publishBtn);
        qaPayBtn = (Button)convertView.findViewById(R.id.qaPayBtn);

        // Footer widgets come from the whole item view, while the question widgets are looked up
        // inside the media view.
        View mediaView = this.getMediaView();
        qaLayout = (LinearLayout)mediaView.findViewById(R.id.qaLayout);
        titleText = (TextView)mediaView.findViewById(R.id.titleText);
        imageOpLayout = (TableLayout)mediaView.findViewById(R.id.imageOpLayout);
        textOpLayout = (LinearLayout)mediaView.findViewById(R.id.textOpLayout);
        textOpSelLayout = (LinearLayout)mediaView.findViewById(R.id.textOpSelLayout);
        qaSubmitBtn = (Button)mediaView.findViewById(R.id.qaSubmitBtn);
        joinNumberText = (TextView)mediaView.findViewById(R.id.joinNumberText);

        //初始化各选项的布局
        for (int i = 0; i < 10; i ++) {
            // Slot ids are looked up by name, e.g. i = 0 gives "imageInclude1", "textDescText1"
            // and "textOpSelInclude1", so the layout must define all ten of each. A missing name
            // yields id 0 and no view is found.
            CMChannelContentVoteViewHolder.ImageViewHolder imageViewHolder = new CMChannelContentVoteViewHolder.ImageViewHolder(convertView , "imageInclude" + (i + 1));
            imageViewHolderList.add(imageViewHolder);
            // Text option labels are plain TextViews rather than included blocks, so they need no
            // holder class.
            TextView textDesc = (TextView)convertView.findViewById(mContext.getResources().getIdentifier("textDescText" + (i + 1) , "id" , mContext.getPackageName()));
            textDescList.add(textDesc);
            CMChannelContentVoteViewHolder.TextOpSelViewHolder textOpSelViewHolder = new CMChannelContentVoteViewHolder.TextOpSelViewHolder(convertView , "textOpSelInclude" + (i + 1));
            textOpSelViewHolderList.add(textOpSelViewHolder);
        }

        return convertView;
    }

    @Override
    public void subConfig() {

        super.subConfig();

        // rewardLayout is inherited from the parent holder; both it and the question block are
        // shown before the data fills them.
        this.rewardLayout.setVisibility(View.VISIBLE);
        this.qaLayout.setVisibility(View.VISIBLE);
        this.configViewWithData();
    }

    /* 配置布局数据 */
    private void configViewWithData(){

        // Selections belong to one post; clearing here stops a recycled row from submitting ids
        // that were picked on another post.
        checkedMap.clear();

        // With no option list nothing below runs, so the views keep whatever the previous bind
        // left in them.
        if(data.optionModelList != null){
            //选项个数
            opCount = data.optionModelList.size();

            // multiType "2" marks a multiple-choice vote. Any other value, including null, is
            // treated as single-choice, and the click listeners follow the same test.
            titleText.setText(String.format("%s(%s)" , data.title != null ? data.title : "" , "2".equals(data.multiType) ? "多选" : "单选"));

            qaRemainRewardLayout.setVisibility(View.GONE);
            qaRewardLayout.setVisibility(View.GONE);
            publishBtn.setVisibility(View.GONE);
            qaPayBtn.setVisibility(View.GONE);

            // setBackgroundResource can replace the padding with the new drawable's own, so the
            // current padding is saved here and put back after the background swap.
            int bottom = qaSubmitBtn.getPaddingBottom();
            int top = qaSubmitBtn.getPaddingTop();
            int right = qaSubmitBtn.getPaddingRight();
            int left = qaSubmitBtn.getPaddingLeft();

            //投过票不能再次投
            if("1".equals(data.extendJoin)){
                qaSubmitBtn.setBackgroundResource(R.drawable.btn_bg_disable);
                qaSubmitBtn.setText("已投票");
                qaSubmitBtn.setOnClickListener(null);
            }else{
                // extendJoin "1" means the user has voted; otherwise the button is live only while
                // duration is positive. Only the live state registers this holder as the click
                // listener.
                if(data.duration > 0){
                    qaSubmitBtn.setBackgroundResource(R.drawable.btn_mid_selector);
                    qaSubmitBtn.setText("投票");
                    qaSubmitBtn.setOnClickListener(this);
                }else{
                    qaSubmitBtn.setBackgroundResource(R.drawable.btn_bg_disable);
                    qaSubmitBtn.setText("已结束");
                    qaSubmitBtn.setOnClickListener(null);
                }
            }

            qaSubmitBtn.setPadding(left , top , right , bottom);

            // Example: joinNumber 12, extendJoin "0" and duration 7200 give "已有12人参与(2小时后结束)".
            joinNumberText.setText(String.format("已有%d人参与%s" , data.joinNumber , getTime()));

            //包含图片
            if("1".equals(data.includePic)){
                // Image posts use the same grid for both voting and results; configImageOp
                // switches each slot between a checkbox and a vote bar.
                imageOpLayout.setVisibility(View.VISIBLE);
                textOpLayout.setVisibility(View.GONE);
                textOpSelLayout.setVisibility(View.GONE);
                configImageOp();
            }else{
                imageOpLayout.setVisibility(View.GONE);

                //投过票不能再次投
                if("0".equals(data.extendJoin) && data.duration > 0){
                    // Text options are tappable only when extendJoin is exactly "0" and time
                    // remains; any other state shows the read-only results list.
                    textOpLayout.setVisibility(View.VISIBLE);
                    textOpSelLayout.setVisibility(View.GONE);
                    configTextOp();
                }else{
                    textOpSelLayout.setVisibility(View.VISIBLE);
                    textOpLayout.setVisibility(View.GONE);
                    configTextOpSel();
                }
            }
        }
    }

    /* 获取时间字符串 */
    private String getTime(){

        // The countdown uses the largest nonzero unit, and each unit is a total rather than a
        // remainder. For example, 90000 gives day 1 and "(1天后结束)", 7200 gives hour 2, and 59 gives
        // minute 0, which falls through to "(1分钟后结束)".
        String str = "";

        // When duration is positive, the countdown below replaces this text. With duration zero or
        // negative and extendJoin not "1", the result is an empty string.
        if("1".equals(data.extendJoin)){
            str = "(已结束)";
        }

        int day , hour , minute;

        if(data.duration > 0){

            day = data.duration / (24 * 60 * 60);

            hour = data.duration / (60 * 60);

            minute = data.duration / 60;

            if(day > 0){
                str = String.format("(%s天后结束)" , day);
            }else if(hour > 0){
                str = String.format("(%s小时后结束)" , hour);
            }else if(minute > 0){
                str = String.format("(%s分钟后结束)" , minute);
            }else{
                str = String.format("(1分钟后结束)");
            }
        }

        return str;
    }

    /* 配置图片方式选项 */
    private void configImageOp(){

        // Walks all ten slots, so slots left visible by a post with more options get hidden too.
        for (int i = 0; i < 10; i ++) {

            CMChannelContentVoteViewHolder.ImageViewHolder viewHolder = imageViewHolderList.get(i);

            if(i < opCount){

                viewHolder.includeView.setVisibility(View.VISIBLE);

                CMContentModel.OptionModel model = data.optionModelList.get(i);

                viewHolder.imageDescText.setText(model.itemDesc);

                // Drops any listener from the previous bind; only votable slots get a new one
                // below.
                viewHolder.includeView.setOnClickListener(null);

                //未投票且未结束
                if("0".equals(data.extendJoin) && data.duration > 0){
                    viewHolder.imageCheckBox.setVisibility(View.VISIBLE);
                    viewHolder.imageCheckBox.setImageResource(R.drawable.uncheck_new);
                    viewHolder.votePercentageLayout.setVisibility(View.GONE);
                    viewHolder.includeView.setOnClickListener(imageOpOnClick(viewHolder.imageCheckBox , model.id));
                }else{
                    viewHolder.imageCheckBox.setVisibility(View.GONE);
                    viewHolder.voteNumberText.setText(String.format("%d票" , model.number));
                    viewHolder.votePercentageText.setText(getVotePercentage(model));

                    // The bar is scaled to the total vote count, so its fill matches the
                    // percentage text, e.g. 3 of 8 votes fills three eighths.
                    viewHolder.voteProgress.setMax(this.data.voteCount);
                    viewHolder.voteProgress.setProgress(model.number);

                    viewHolder.votePercentageLayout.setVisibility(View.VISIBLE);
                }

                imageLoader.displayImage(model.imageUrl, viewHolder.imageView , bigImageOptions);

            }else if(i == opCount && i % 2 == 1){
                // With an odd option count, the slot right after the last option is set invisible
                // instead of gone, so it keeps its space. For example, opCount 3 makes slot 3
                // INVISIBLE and slots 4 to 9 GONE.
                viewHolder.includeView.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.includeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each listener closes over its own checkbox and option id, and all of them share checkedMap,
     * so a single-choice tap can reset the icon of whatever was picked before.
     */
    private View.OnClickListener imageOpOnClick(final ImageView imageCheckBox , final String modelId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //单选
                if(!"2".equals(CMChannelContentVoteViewHolder.this.data.multiType)){
                    // Resets every earlier pick, then records just this one, so tapping the same
                    // option twice keeps it selected.
                    for (Map.Entry<String , View> entry : checkedMap.entrySet()) {
                        String key = entry.getKey();
                        ImageView view = (ImageView)entry.getValue();
                        view.setImageResource(R.drawable.uncheck_new);
                    }
                    imageCheckBox.setImageResource(R.drawable.checked_new);
                    checkedMap.clear();
                    checkedMap.put(modelId , imageCheckBox);
                }else{
                    //多选
                    if(checkedMap.containsKey(modelId)){
                        // In multiple-choice mode a tap toggles: an id already in the map is
                        // removed, otherwise it is added.
                        imageCheckBox.setImageResource(R.drawable.uncheck_new);
                        checkedMap.remove(modelId);
                    }else{
                        imageCheckBox.setImageResource(R.drawable.checked_new);
                        checkedMap.put(modelId , imageCheckBox);
                    }
                }
            }
        };
    }

    /**
     * Resets every shown option to the unchecked icon with a fresh listener, matching the
     * checkedMap that was just cleared.
     */
    private void configTextOp(){

        for (int i = 0; i < 10; i ++) {

            TextView textDesc = textDescList.get(i);

            if(i < opCount){
                textDesc.setVisibility(View.VISIBLE);
                CMContentModel.OptionModel model = data.optionModelList.get(i);
                textDesc.setText(model.itemDesc);

                textDesc.setCompoundDrawablesWithIntrinsicBounds(null , null , mContext.getResources().getDrawable(R.drawable.uncheck_new) , null);

                textDesc.setOnClickListener(textOpOnClick(textDesc , model.id));
            }else{
                textDesc.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text-mode twin of imageOpOnClick; the check icon is the right-hand compound drawable of the
     * option's TextView.
     */
    private View.OnClickListener textOpOnClick(final TextView textDesc , final String modelId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"2".equals(CMChannelContentVoteViewHolder.this.data.multiType)){
                    for (Map.Entry<String , View> entry : checkedMap.entrySet()) {
                        String key = entry.getKey();
                        TextView view = (TextView)entry.getValue();
                        view.setCompoundDrawablesWithIntrinsicBounds(null , null , mContext.getResources().getDrawable(R.drawable.uncheck_new) , null);
                    }
                    textDesc.setCompoundDrawablesWithIntrinsicBounds(null , null , mContext.getResources().getDrawable(R.drawable.checked_new) , null);
                    checkedMap.clear();
                    checkedMap.put(modelId , textDesc);
                }else{
                    //多选
                    if(checkedMap.containsKey(modelId)){
                        textDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.uncheck_new), null);
                        checkedMap.remove(modelId);
                    }else{
                        textDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.checked_new), null);
                        checkedMap.put(modelId, textDesc);
                    }
                }
            }
        };
    }

    /**
     * Read-only results for text posts show label, count, percentage and a bar scaled to the total
     * votes; no listeners are set.
     */
    private void configTextOpSel() {

        for (int i = 0; i < 10; i ++) {

            CMChannelContentVoteViewHolder.TextOpSelViewHolder viewHolder = textOpSelViewHolderList.get(i);

            if(i < opCount){

                viewHolder.includeView.setVisibility(View.VISIBLE);

                CMContentModel.OptionModel model = data.optionModelList.get(i);

                viewHolder.voteOpDescText.setText(model.itemDesc);
                viewHolder.voteNumberText.setText(String.format("%d票" , model.number));
                viewHolder.votePercentageText.setText(getVotePercentage(model));

                viewHolder.voteProgress.setMax(this.data.voteCount);
                viewHolder.voteProgress.setProgress(model.number);

            }else{
                viewHolder.includeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: number 3 with voteCount 8 gives 3 / 8 * 100 = 37.5, formatted as "37.50%". A total
     * of zero returns "0.00%" and skips the division.
     */
    private String getVotePercentage(CMContentModel.OptionModel model){
        String percentage = "";
        if(this.data.voteCount > 0){
            // Casting the total to float keeps the division from truncating to an integer.
            float pval = (model.number / (float)this.data.voteCount * 100);
            percentage = String.format("%.2f%s" , pval , "%");
        }else{
            percentage = "0.00%";
        }
        return percentage;
    }

    /**
     * Only the submit button has this holder as its listener, and only while voting is open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qaSubmitBtn:
                this.qaSubmit();
                break;
            default:
                break;
        }
    }

    //投票
    private void qaSubmit(){

        // Returns early when the account and token check fails, so nothing is sent.
        if(!VerifyUtil.checkAccountAndToken(this.mContext , true , true)){
            return;
        }

        // Nothing is sent unless at least one option is chosen.
        if(checkedMap.size() == 0){
            Common.ShowInfo(this.mContext , "请选择投票项");
            return;
        }

        Map<String , String> urlParam = new HashMap<String , String>();
        urlParam.put("userId" , String.valueOf(LuckyApplication.id));
        urlParam.put("contentId" , data.contentId);
        //type 2-投票
        urlParam.put("type" , "2");

        // Builds a JSON array with one "id" object per pick, e.g. two picks give
        // [{"id":"a"},{"id":"b"}] in the map's iteration order. It is sent as the "items" string
        // parameter.
        List<Map<String , String>> itemList = new ArrayList<Map<String , String>>();

        for (Map.Entry<String , View> entry : checkedMap.entrySet()) {
            String key = entry.getKey();
            Map<String , String> itemMap = new HashMap<String , String>();
            itemMap.put("id" , key);
            itemList.add(itemMap);
        }

        urlParam.put("items" , new Gson().toJson(itemList));

        ((BaseActivity)mContext).showProgressDialog();

        // mContext must be a BaseActivity for the progress dialog casts; every callback path hides
        // the dialog opened just before the request.
        SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityExtendJoin(), urlParam, new INotifRequestChanged() {

            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {

                // The success message is shown only for a retCode of 0.
                if (retCode != 0) {
                    // Any nonzero code shows a generic failure and skips the reload.
                    Common.ShowInfo(mContext, "失败");
                    ((BaseActivity)mContext).hideProgressDialog();
                    return 0;
                }
                // Refetching this position lets the next bind see the updated join state and
                // switch to results. If the context is not a ContentListActivity and the adapter
                // has no home tab fragment, no reload happens.
                Common.ShowInfo(mContext, "投票成功");

                //重新加载指定位置的数据
                if(mContext instanceof ContentListActivity){
                    ((ContentListActivity)mContext).reloadPostion(CMChannelContentVoteViewHolder.this.position , data.contentId);
                }else if(mAdapter.homeTabFragment != null){
                    mAdapter.homeTabFragment.reloadPostion(CMChannelContentVoteViewHolder.this.position , data.contentId);
                }

                ((BaseActivity)mContext).hideProgressDialog();

                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {

                // Shows the message passed back by the request layer.
                Common.ShowInfo(mContext , msg);

                ((BaseActivity)mContext).hideProgressDialog();

                return 0;
            }
        });
    }

    @Override
    public boolean fixedBigImageLayoutHeight() {
        return false;
    }

    /**
     * The media layout holds the question block; the item layout supplies the reward and pay
     * widgets that configViewWithData hides.
     */
    @Override
    public int getMediaLayoutResId() {
        return R.layout.homelist_item_layout_qa_vote;
    }

    @Override
    public int getLayoutResid() {
        return R.layout.homelist_item_type_channel_content_qa;
    }

    @Override
    public HeadTheme getUserHeadTheme() {
        return HeadTheme.white;
    }

    /**
     * Vote posts load no cover image: the big image area gets a plain white background, and the
     * image URL below is empty.
     */
    @Override
    public void loadBigimg(boolean requestNet) {
        bigImage.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    @Override
    public String getBigImgImageUrl() {
        return "";
    }

    @Override
    public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the detail page only from a list, not when already inside the detail view.
                // channelId, channelType and contentId must be integer strings for parseInt.
                if(mAdapter.isContentDetail() == false){
                    ContentDetailActivity.ShowActivityNewTask(mContext ,
                            Integer.parseInt(data.channelId) ,
                            data.channelName ,
                            Integer.parseInt(data.channelType) ,
                            Integer.parseInt(data.contentId));
                }
            }
        };
    }

    /**
     * Views inside one "imageIncludeN" slot. The inner ids repeat across slots, so each lookup is
     * scoped to includeView.
     */
    class ImageViewHolder {

        View includeView;

        ImageView imageView;

        TextView imageDescText;

        ImageView imageCheckBox;

        LinearLayout votePercentageLayout;

        ProgressBar voteProgress;

        TextView voteNumberText;

        TextView votePercentageText;

        public ImageViewHolder(View convertView , String imageIncludeResId) {

            int resId = mContext.getResources().getIdentifier(imageIncludeResId , "id" , mContext.getPackageName());

            includeView = convertView.findViewById(resId);
            imageView = (ImageView)includeView.findViewById(R.id.imageView);
            imageDescText = (TextView)includeView.findViewById(R.id.imageDescText);
            imageCheckBox = (ImageView)includeView.findViewById(R.id.imageCheckBox);

            votePercentageLayout = (LinearLayout)includeView.findViewById(R.id.votePercentageLayout);
            voteProgress = (ProgressBar)includeView.findViewById(R.id.voteProgress);
            voteNumberText = (TextView)includeView.findViewById(R.id.voteNumberText);
            votePercentageText = (TextView)includeView.findViewById(R.id.votePercentageText);
        }
    }

    /**
     * Result row inside one "textOpSelIncludeN" slot, found by name and scoped the same way as
     * ImageViewHolder.
     */
    class TextOpSelViewHolder {

        View includeView;

        ProgressBar voteProgress;

        TextView voteOpDescText;

        TextView voteNumberText;

        TextView votePercentageText;

        public TextOpSelViewHolder(View convertView , String textOpSelIncludeResId) {
            int resId = mContext.getResources().getIdentifier(textOpSelIncludeResId , "id" , mContext.getPackageName());
            includeView = convertView.findViewById(resId);
            voteProgress = (ProgressBar)includeView.findViewById(R.id.voteProgress);
            voteOpDescText = (TextView)includeView.findViewById(R.id.voteOpDescText);
            voteNumberText = (TextView)includeView.findViewById(R.id.voteNumberText);
            votePercentageText = (TextView)includeView.findViewById(R.id.votePercentageText);
        }
    }
}
