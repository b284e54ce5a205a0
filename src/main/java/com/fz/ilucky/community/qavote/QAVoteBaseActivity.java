/*
 * Drives a screen for creating a community vote or quiz in image or text mode, with an optional
 * reward, and posts it to the server. Subclasses supply the type code, all wording through
 * getTypeText, the reward and valid-time visibility, and a logging hook. Two option lists, one per
 * mode, hold the data. optionLayout holds rows for the current mode only, with row i matching list
 * entry i, and resetOptionView rebuilds it whenever the mode changes. A picture goes through
 * picker, crop and upload steps in onActivityResult, with toPicModelId naming the target option
 * throughout, and checkValue validates the form before submit posts it and then either opens
 * payment or finishes.
 */
package com.fz.ilucky.community.qavote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.widget.SPActionSheet.MenuItemClickListener;
import com.google.gson.Gson;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sprite.aliyun.oss.util.AliyunOssUtil;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/** 社区问答投票发起页面 **/
public abstract class QAVoteBaseActivity extends BaseActivity implements OnClickListener {
    /**
     * Bag type codes matching the 1 and 2 that selectBagType, resetTotalMoney and the bagType
     * request field use.
     */
    static final int BAGTYPE_ALL = 1;
    static final int BAGTYPE_TOGETHER = 2;

    String channelId;// 频道id
    public String address;// 位置
    public String position;

    private Button tabLeft;// 选项卡左边按钮
    private Button tabRight;// 选项卡右边按钮

    EditText titleEdit;// 标题
    EditText descEdit;// 描述
    TextView multiTypeSwitch;// 多项开关
    LinearLayout validTimeLayout;// 有效时间布局
    TextView validTime;// 有效时间
    /**
     * Indexed by validTimeIndex, so entry i means i + 1 days; submit turns it into (i + 1) * 86400
     * seconds, e.g. index 2 gives 259200.
     */
    final String[] validTimeArray = { "一天", "二天", "三天", "四天", "五天", "六天", "七天" };

    LinearLayout optionLayout;// 选项布局
    TextView addOptionBtn;// 添加选项按钮
    LinearLayout rewardLayout;// 奖励布局
    LinearLayout rewardOptionLayout;// 奖励选择布局
    TextView addRewardBtn;// 添加奖励按钮
    TextView bagType1Text;// 大包


    TextView bagType2Text;// 小包

    EditText numberEdit;// 每包数量
    EditText totalNumberEdit;// 红包个数
    TextView totalMoneyText;// 总数值

    Button submit_button;// 发起按钮

    /**
     * Kept per mode so switching tabs does not lose options. Each list starts with two blank
     * entries from initOption, is capped at 10 by the add button and is saved across recreation.
     */
    ArrayList<OptionModel> imageOptionModelList;// 图片选项
    ArrayList<OptionModel> textOptionModelList;// 文字选项

    protected DisplayImageOptions imageOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Values of type and OptionModel.type: the left tab sets 0 and the right tab 1.
     */
    final int TYPE_IMAGE = 0;
    final int TYPE_TEXT = 1;

    /**
     * Sent as the multiType parameter, chosen by the multiType flag.
     */
    final String MULTI_TYPE_SINGLE = "1";// 单项
    final String MULTI_TYPE_MULTI = "2";// 多项

    boolean hasReward = true;// 有否添加奖励,默认有
    /**
     * Read by resetTotalMoney, and sent in submit only when a reward is included.
     */
    int bagType = 1;// 红包类型1是大包2是小包
    int validTimeIndex = 0;// 有效时间选项

    // 选项卡事件监听
    OnClickListener tabOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.tabLeft: {
                tabLeft.setBackgroundResource(R.drawable.tab_left_select);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                type = 0;
                break;
            }
            case R.id.tabRight: {
                tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_select);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                type = 1;
                break;
            }
            default:
                break;
            }
            // Runs for any id, so after a click the rows always match the current type.
            resetOptionView();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per activity, with the default image shown both while loading and for an
        // empty URI, cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.homelist_bigimg_default)
                .showImageOnLoading(R.drawable.homelist_bigimg_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true).build();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the lists and flags, then replays the UI. performClick on the saved tab sets
        // type again and rebuilds the rows from the restored lists, and the helpers redraw the
        // switch, reward section, bag type and valid time.
        if (savedInstanceState != null) {
            imageOptionModelList = savedInstanceState.getParcelableArrayList("imageOptionModelList");
            textOptionModelList = savedInstanceState.getParcelableArrayList("textOptionModelList");
            type = savedInstanceState.getInt("type");
            multiType = savedInstanceState.getBoolean("multiType");
            toPicModelId = savedInstanceState.getString("toPicModelId");
            validTimeIndex = savedInstanceState.getInt("validTimeIndex");

            // hasReward falls back to false when the key is missing, while bagType keeps its
            // current value.
            hasReward = savedInstanceState.getBoolean("hasReward", false);
            bagType = savedInstanceState.getInt("bagType", bagType);

            if (type == TYPE_IMAGE) {
                tabLeft.performClick();
            } else if (type == TYPE_TEXT) {
                tabRight.performClick();
            }

            multiTypeSwitch(multiType);
            showRewardLayout(hasReward);
            selectBagType(bagType);

            selValidTime(validTimeIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("imageOptionModelList", imageOptionModelList);
        outState.putParcelableArrayList("textOptionModelList", textOptionModelList);
        outState.putInt("type", type);
        outState.putBoolean("multiType", multiType);
        outState.putString("toPicModelId", toPicModelId);
        outState.putInt("validTimeIndex", validTimeIndex);
        outState.putBoolean("hasReward", hasReward);
        outState.putInt("bagType", bagType);
    }

    @Override
    protected void IntentInit() {
        super.IntentInit();
        channelId = getIntent().getStringExtra("channelId");
        address = getIntent().getStringExtra("address");
        position = getIntent().getStringExtra("position");
    }

    @Override
    protected void ViewInit() {
        super.ViewInit();
        setContentView(R.layout.activity_qa_vote_new);
        initTopView();
        initView();
    }

    @Override
    protected void DataInit() {
        super.DataInit();
        initOption();
        resetOptionView();
        multiTypeSwitch(multiType);
        showRewardLayout(hasReward);
        selectBagType(1);
    }

    private void initView() {
        tabLeft = (Button) findViewById(R.id.tabLeft);
        tabRight = (Button) findViewById(R.id.tabRight);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        descEdit = (EditText) findViewById(R.id.descEdit);
        multiTypeSwitch = (TextView) findViewById(R.id.multiTypeSwitch);
        validTimeLayout = (LinearLayout) findViewById(R.id.validTimeLayout);
        validTime = (TextView) findViewById(R.id.validTime);
        optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
        addOptionBtn = (TextView) findViewById(R.id.addOptionBtn);
        rewardLayout = (LinearLayout) findViewById(R.id.rewardLayout);
        rewardOptionLayout = (LinearLayout) findViewById(R.id.rewardOptionLayout);
        addRewardBtn = (TextView) findViewById(R.id.addRewardBtn);
        bagType1Text = (TextView) findViewById(R.id.bagType1Text);
        bagType2Text = (TextView) findViewById(R.id.bagType2Text);
        numberEdit = (EditText) findViewById(R.id.numberEdit);
        totalNumberEdit = (EditText) findViewById(R.id.totalNumberEdit);
        totalMoneyText = (TextView) findViewById(R.id.totalMoneyText);
        submit_button = (Button) findViewById(R.id.submit_button);

        // Every label passes through getTypeText, which receives a template with one %s so each
        // subclass can insert its own word.
        tabLeft.setText(getTypeText("图片%s"));
        tabRight.setText(getTypeText("文字%s"));
        titleEdit.setHint(getTypeText("请输入%s标题"));
        descEdit.setHint(getTypeText("请输入%s描述，让更多的人参与"));
        addOptionBtn.setText(getTypeText("新建%s选项"));
        submit_button.setText(getTypeText("发起%s"));
    }

    @Override
    protected void ViewListen() {
        super.ViewListen();
        tabLeft.setOnClickListener(tabOnClickListener);
        tabRight.setOnClickListener(tabOnClickListener);
        multiTypeSwitch.setOnClickListener(this);
        addOptionBtn.setOnClickListener(this);
        addRewardBtn.setOnClickListener(this);
        bagType1Text.setOnClickListener(this);
        bagType2Text.setOnClickListener(this);
        submit_button.setOnClickListener(this);
        numberEdit.addTextChangedListener(numberTextWatcher());
        totalNumberEdit.addTextChangedListener(numberTextWatcher());
        if (showValidTimeLayout()) {
            validTimeLayout.setVisibility(View.VISIBLE);
            validTimeLayout.setOnClickListener(this);
        } else {
            validTimeLayout.setVisibility(View.GONE);
        }
    }

    private void initTopView() {
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle(getTypeText("创建%s"));
        findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                backEvent();
            }
        });
    }

    @Override
    public void backEvent() {
        setResult(Activity.RESULT_CANCELED);
        Common.finish(this);
    }

    /**
     * Returns a new watcher for each field; only afterTextChanged does any work.
     */
    private TextWatcher numberTextWatcher() {
        return new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
                resetTotalMoney();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.submit_button://发起
        {
            checkValue();
            break;
        }
        case R.id.multiTypeSwitch: {
            // Switching between single and multi choice clears every answer on the visible rows,
            // so several answers cannot carry over into single-choice mode.
            multiType = !multiType;
            unCheckedAll();
            multiTypeSwitch(multiType);
            break;
        }
        case R.id.validTimeLayout: {
            showValidTimeActionSheet();
            break;
        }
        case R.id.addOptionBtn: // 添加选项
        {
            // The new option takes the current mode, is appended to that mode's list and gets a
            // row at the end of optionLayout, which keeps row and list indexes aligned. At 10
            // options a message is shown and nothing is added.
            OptionModel model = new OptionModel(type);
            if (type == TYPE_IMAGE) {
                if (imageOptionModelList.size() >= 10) {
                    Common.ShowInfo(this, "最多能选择10个选项");
                    return;
                }
                imageOptionModelList.add(model);
                addOptionView(model);
            } else if (type == TYPE_TEXT) {
                if (textOptionModelList.size() >= 10) {
                    Common.ShowInfo(this, "最多能选择10个选项");
                    return;
                }
                textOptionModelList.add(model);
                addOptionView(model);
            }
            break;
        }
        case R.id.addRewardBtn: // 添加奖励
        {
            // Flips whether a reward is included. The subclass decides how showRewardLayout shows
            // it, and checkValue and submit use the reward fields only while rewardLayout is
            // visible.
            hasReward = !hasReward;
            showRewardLayout(hasReward);
            break;
        }
        case R.id.bagType1Text: {
            selectBagType(1);
            break;
        }
        case R.id.bagType2Text: {
            selectBagType(2);
            break;
        }
        }
    }

    /**
     * Adds one menu item per validTimeArray entry. Each listener captures its own final copy of
     * the index, because an anonymous class cannot use the changing loop variable.
     */
    private void showValidTimeActionSheet() {
        SPActionSheet menuView = new SPActionSheet(this);
        menuView.setCancelButtonTitle("取消");
        for (int i = 0; i < validTimeArray.length; i++) {
            final int index = i;
            menuView.addItem(validTimeArray[i], new MenuItemClickListener() {
                public void onItemClick() {
                    selValidTime(index);
                }
            });
        }
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * index must lie within validTimeArray (0 to 6), or the array access throws.
     */
    private void selValidTime(int index) {
        validTimeIndex = index;
        validTime.setText(validTimeArray[index]);
    }

    // 切换多选按钮样式
    private void multiTypeSwitch(boolean multiType) {
        if (multiType) {
            multiTypeSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_switch_on), null);
        } else {
            multiTypeSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_switch_off), null);
        }
    }

    /** 选择红包类型 */
    private void selectBagType(int bagtype) {
        // Any value other than 2 is drawn as type 1, but the raw value is still stored. It ends by
        // recomputing the total, since the multiplier depends on the type.
        bagType = bagtype;
        if (bagtype == 2) {
            bagType1Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.uncheck_new), null, null, null);
            bagType2Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checked_new), null, null, null);
        } else {
            bagType1Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checked_new), null, null, null);
            bagType2Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.uncheck_new), null, null, null);
        }
        resetTotalMoney();
    }

    /**
     * Multiplies the two number fields by 4 for type 1 and by 0.4 otherwise, shown with two
     * decimals. For example, 5 per bag and 10 bags give 200.00元 for type 1 and 20.00元 for type 2.
     */
    private void resetTotalMoney() {
        float money;
        if (bagType == 1) {
            money = Common.getNumber(numberEdit) * Common.getNumber(totalNumberEdit) * 4;
        } else {
            money = Common.getNumber(numberEdit) * Common.getNumber(totalNumberEdit) * (float) 0.4;
        }
        totalMoneyText.setText(String.format("%.2f元", money));
    }

    /**
     * Fills only lists that are still null, so lists restored from saved state are kept. A new
     * list starts with two blank options, the minimum checkValue accepts.
     */
    private void initOption() {
        if (imageOptionModelList == null) {
            imageOptionModelList = new ArrayList<OptionModel>();
            OptionModel model1 = new OptionModel(TYPE_IMAGE);
            OptionModel model2 = new OptionModel(TYPE_IMAGE);
            imageOptionModelList.add(model1);
            imageOptionModelList.add(model2);
        }
        if (textOptionModelList == null) {
            textOptionModelList = new ArrayList<OptionModel>();
            OptionModel model1 = new OptionModel(TYPE_TEXT);
            OptionModel model2 = new OptionModel(TYPE_TEXT);
            textOptionModelList.add(model1);
            textOptionModelList.add(model2);
        }
    }

    /**
     * Clears the layout and re-adds one row per model of the current mode, in list order. This
     * sets up the index alignment that showProgessAtIndex, showPicAtIndex and unCheckedAll rely
     * on.
     */
    private void resetOptionView() {
        optionLayout.removeAllViews();
        if (type == TYPE_IMAGE) {
            for (OptionModel model : imageOptionModelList) {
                addOptionView(model);
            }
        } else if (type == TYPE_TEXT) {
            for (OptionModel model : textOptionModelList) {
                addOptionView(model);
            }
        }
    }

    /**
     * Inflates one option row and binds it to its model through captured variables, so edits go
     * straight into the model instead of being read back at submit.
     */
    private void addOptionView(final OptionModel model) {
        final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.homelist_item_layout_pic, null);
        RelativeLayout checkBoxLayout = (RelativeLayout) layout.findViewById(R.id.checkBoxLayout);
        final CheckBox optionCheckBox = (CheckBox) layout.findViewById(R.id.optionCheckBox);
        FrameLayout addImageLayout = (FrameLayout) layout.findViewById(R.id.addImageLayout);
        final ImageView addImageIcon = (ImageView) layout.findViewById(R.id.addImageIcon);
        final ProgressBar progress = (ProgressBar) layout.findViewById(R.id.progress);
        final ImageView image = (ImageView) layout.findViewById(R.id.image);
        final EditText descText = (EditText) layout.findViewById(R.id.descText);
        RelativeLayout delLayout = (RelativeLayout) layout.findViewById(R.id.delLayout);

        // The checkbox ignores taps itself; the surrounding layout toggles it so the single-choice
        // rule can run first.
        optionCheckBox.setClickable(false);
        checkBoxLayout.setVisibility(getOptionCheckBoxVisibility());
        checkBoxLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // In single-choice mode all rows are cleared first, so tapping a checked row
                // clears it and then sets it again, leaving it the only answer. In multi-choice
                // mode the tap simply flips the row.
                if (!multiType) {
                    unCheckedAll();
                }
                model.isAnswer = !optionCheckBox.isChecked();
                optionCheckBox.setChecked(model.isAnswer);
            }
        });

        addImageLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Records which option the picture is for. The id outlives the picker and crop
                // round trips and state saving, which a row view would not.
                toPicModelId = model.id;
                openPicture();
            }
        });

        descText.setHint(getTypeText("请输入%s选项描述"));
        descText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                model.desc = descText.getText().toString();
            }
        });

        progress.setVisibility(View.GONE);

        // Removes both the model and its row, so the list and optionLayout keep matching indexes.
        delLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (model.type == TYPE_IMAGE) {
                    imageOptionModelList.remove(model);
                } else {
                    textOptionModelList.remove(model);
                }
                optionLayout.removeView(layout);
            }
        });

        if (model.type == TYPE_IMAGE) {
            addImageLayout.setVisibility(View.VISIBLE);
        } else {
            addImageLayout.setVisibility(View.GONE);
        }
        // Fills the row from the model, so rebuilt rows after a tab switch or restore show the
        // existing answers, text and images. setText fires the watcher above, which writes the
        // text back, so a null desc becomes an empty string.
        optionCheckBox.setChecked(model.isAnswer);
        descText.setText(model.desc);
        // A null or empty imageUrl shows the add icon instead of the image.
        if (model.imageUrl == null || model.imageUrl.equals("")) {
            addImageIcon.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        } else {
            addImageIcon.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(model.imageUrl, image);
        }
        optionLayout.addView(layout);
    }

    private void showProgessAtIndex(int index) {
        // Ignores indexes outside the rows, including the -1 from getIndexByModelId; otherwise it
        // hides both image views and shows the spinner.
        if (index < 0 || index >= optionLayout.getChildCount()) {
            return;
        }
        LinearLayout layout = (LinearLayout) optionLayout.getChildAt(index);
        ProgressBar progress = (ProgressBar) layout.findViewById(R.id.progress);
        ImageView addImageIcon = (ImageView) layout.findViewById(R.id.addImageIcon);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        progress.setVisibility(View.VISIBLE);
        addImageIcon.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
    }

    private void showPicAtIndex(int index) {
        if (index < 0 || index >= optionLayout.getChildCount()) {
            return;
        }
        // Row index is also used as an index into imageOptionModelList, so the two match only
        // while image rows are shown. The method hides the spinner and shows the image or the add
        // icon from the model's current imageUrl.
        OptionModel model = imageOptionModelList.get(index);
        LinearLayout layout = (LinearLayout) optionLayout.getChildAt(index);
        ImageView addImageIcon = (ImageView) layout.findViewById(R.id.addImageIcon);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        ProgressBar progress = (ProgressBar) layout.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        if (model.imageUrl == null || model.imageUrl.equals("")) {
            addImageIcon.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        } else {
            addImageIcon.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(model.imageUrl, image);
        }
    }

    private void unCheckedAll() {
        // Clears each visible checkbox and the isAnswer flag of the model at the same index in the
        // current mode's list.
        for (int i = 0; i < optionLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) optionLayout.getChildAt(i);
            CheckBox optionCheckBox = (CheckBox) layout.findViewById(R.id.optionCheckBox);
            optionCheckBox.setChecked(false);
            OptionModel model;
            if (type == TYPE_IMAGE) {
                model = imageOptionModelList.get(i);
            } else {
                model = textOptionModelList.get(i);
            }
            model.isAnswer = false;
        }
    }

    /****************************** 添加图片 ******************************/
    String toPicModelId;
    /**
     * Current mode, 0 for image and 1 for text, starting at 0.
     */
    int type;
    /**
     * False means single choice, the starting state.
     */
    boolean multiType;

    // 打开图片选择
    public void openPicture() {
        // Only starts the picker. The result comes back through onActivityResult, and toPicModelId
        // names the option it is for.
        PhotoPickerActivity.show(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case handles one request code, and after the switch every result is also passed to
        // the superclass.
        switch (requestCode) {
        // Both the OK and the cancelled outcome close this screen with RESULT_OK.
        case 101: {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK);
                Common.finish(this);
            } else if (resultCode == RESULT_CANCELED) {
                setResult(Activity.RESULT_OK);
                Common.finish(this);
            }
            break;
        }
        case 666: {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only the first path in picker_result is used; it goes to cropping with the
                    // app's maximum picture size.
                    ArrayList<String> picList = data.getStringArrayListExtra("picker_result");
                    if (picList != null && picList.size() > 0) {
                        Uri picUri = Uri.fromFile(new File(picList.get(0)));
                        Crop.of(picUri).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(getActivity());
                    }
                }
            }
            break;
        }
        // 添加图片部分
        case 6003: {
            // resultCode -1 equals Activity.RESULT_OK. The returned URI is cropped to at most the
            // app's picture size with a 4:3 aspect.
            if (resultCode == -1 && data != null) {
                Crop.of(data.getData()).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).withAspect(4, 3).start(this);
            }
            break;
        }
        case 6002: {
            if (resultCode == -1) {
                // Crops the image at Crop's default output URI with the same size and 4:3 limits.
                Crop.of(Crop.getDefaultExtraOutputUri(this)).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).withAspect(4, 3).start(this);
            }
            break;
        }
        // 返回添加图片
        case 6001: {
            // The URI in the EXTRA_OUTPUT extra is uploaded for the option named by toPicModelId.
            if (resultCode == RESULT_OK && data != null) {
                FZLog.e("tester", "data==" + data.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
                uploadPic((Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT), toPicModelId);
            }
            break;
        }
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 上传图片 ***/
    private void uploadPic(Uri picUri, String toPicModelId) {
        // The model is taken once, before the upload starts, and both callbacks look up its
        // current position again, so options removed meanwhile do not shift it.
        final int index = getIndexByModelId(toPicModelId);
        // Stops when no image option has that id, e.g. one deleted before the result came back.
        if (index == -1) {
            return;
        }
        final OptionModel target = imageOptionModelList.get(index);
        // The row shows the spinner until one of the callbacks redraws it.
        showProgessAtIndex(index);

        // The model and the views are both updated on the UI thread via runOnUiThread. On
        // failure imageUrl is left as it was, so the row shows the old image again, or the add
        // icon if it had none.
        AliyunOssUtil.getInstance(this).asyncUploadImageFromLocalFile(picUri.getPath(), new AliyunOssUtil.UploadFileCallback() {
            @Override
            public void onSuccess(final String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        target.imageUrl = url;
                        // If the option was deleted meanwhile, the lookup returns -1 and
                        // showPicAtIndex does nothing.
                        showPicAtIndex(getIndexByModelId(target.id));
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPicAtIndex(getIndexByModelId(target.id));
                    }
                });
            }
        });
    }

    private int getIndexByModelId(String toPicModelId) {
        // Searches the image list by id and returns -1 when there is no match. uploadPic returns
        // on -1, and showPicAtIndex ignores it.
        for (int i = 0; i < imageOptionModelList.size(); i++) {
            OptionModel model = imageOptionModelList.get(i);
            if (model.id.equals(toPicModelId)) {
                return i;
            }
        }
        return -1;
    }

    private void checkValue(){
        // Checks run in a fixed order and stop at the first failure with a message. The order is
        // title (its hint is the message), description, at least two options, each option's image
        // and text, a chosen answer, then the reward numbers.
        if (titleEdit.getText().length() == 0) {
            Common.ShowInfo(this, titleEdit.getHint().toString());
            return;
        }
        if (descEdit.getText().length() == 0) {
            Common.ShowInfo(this, getTypeText("请输入%s描述"));
            return;
        }
        if (type == TYPE_IMAGE) {
            if (imageOptionModelList.size() < 2) {
                Common.ShowInfo(this, getTypeText("最少选择2个选项"));
                return;
            }
            boolean hasAnswer = false;
            // Options are checked in order, so the message names the first incomplete one, counted
            // from 1; a missing image in the second option gives 第2个.
            for (int i = 0; i < imageOptionModelList.size(); i++) {
                OptionModel model = imageOptionModelList.get(i);
                if (model.isAnswer) {
                    hasAnswer = true;
                }
                if (model.imageUrl == null || model.imageUrl.equals("")) {
                    Common.ShowInfo(this, String.format("请选择第%d个选项的图片", i + 1));
                    return;
                }
                if (model.desc == null || model.desc.equals("")) {
                    Common.ShowInfo(this, String.format("请选择第%d个选项的描述", i + 1));
                    return;
                }
            }
            
            // An answer is required only when the subclass shows the answer checkboxes.
            if(getOptionCheckBoxVisibility() == View.VISIBLE && !hasAnswer){
                Common.ShowInfo(this, getTypeText("请选择正确选项"));
                return;
            }

        } else {
            if (textOptionModelList.size() < 2) {
                Common.ShowInfo(this, getTypeText("最少选择2个选项"));
                return;
            }

            boolean hasAnswer = false;
            for (int i = 0; i < textOptionModelList.size(); i++) {
                OptionModel model = textOptionModelList.get(i);
                if (model.isAnswer) {
                    hasAnswer = true;
                }
                if (model.desc == null || model.desc.equals("")) {
                    Common.ShowInfo(this, String.format("请选择第%d个选项的描述", i + 1));
                    return;
                }
            }
            
            if(getOptionCheckBoxVisibility() == View.VISIBLE && !hasAnswer){
                Common.ShowInfo(this, getTypeText("请选择正确选项"));
                return;
            }
        }

        // Reward numbers are required only when a reward is on and its section is visible, and
        // only emptiness is checked here.
        if (hasReward && rewardLayout.getVisibility() == View.VISIBLE) {
            if (numberEdit.getText().length() == 0) {
                Common.ShowInfo(this, "请输入每个福袋奖励包含份数");
                return;
            }
            if (totalNumberEdit.getText().length() == 0) {
                Common.ShowInfo(this, "请输入总奖励福袋个数");
                return;
            }
        }

        // Both request callbacks hide the dialog again.
        showProgressDialog();
        submit(); 
    }
    
    private void submit(){
        // Collects the form into string parameters. duration is in seconds, e.g. validTimeIndex 0
        // gives 86400.
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("channelId", channelId);
        urlParam.put("userId", String.valueOf(LuckyApplication.id));
        urlParam.put("type", getType());
        urlParam.put("multiType", multiType ? MULTI_TYPE_MULTI : MULTI_TYPE_SINGLE);
        urlParam.put("includePic", type == TYPE_IMAGE ? "1" : "0");
        urlParam.put("title", titleEdit.getText().toString());
        urlParam.put("desc", descEdit.getText().toString());
        urlParam.put("duration", String.valueOf((validTimeIndex + 1)*24*60*60));

        // Uses the same condition as checkValue, so the reward fields are sent exactly when they
        // were validated.
        if (hasReward && rewardLayout.getVisibility() == View.VISIBLE) {
            urlParam.put("bagType", String.valueOf(bagType));
            urlParam.put("number", numberEdit.getText().toString());
            urlParam.put("totalNumber", totalNumberEdit.getText().toString());
        }
        
        // Only the current mode's list is sent.
        urlParam.put("items", getItemsJosnArray(type == TYPE_IMAGE ? imageOptionModelList : textOptionModelList));

        if (!StringUtils.isEmpty(address)) {
            urlParam.put("address", address);
        }
        if (!StringUtils.isEmpty(position)) {
            urlParam.put("position", position);
        }
        urlParam.put("phoneModel", android.os.Build.MODEL);
        urlParam.put("phoneBrand", android.os.Build.BRAND);
        
        // Subclasses see the final parameter map before the request goes out.
        saveLog(urlParam);
        
        SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityExtendAdd(), urlParam, new INotifRequestChanged() {
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                // retCode 0 counts as success. A detail map with both bagType and tradeNo opens
                // SelectPayTypeActivity with the amounts and tradeNo as orderId; otherwise the
                // screen closes with RESULT_OK.
                if (retCode == 0) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> detailMap = (Map<String, String>) value.get("detail");
                    String bagType = detailMap.get("bagType");
                    String remainAmount = detailMap.get("remainAmount");
                    String orderAmount = detailMap.get("orderAmount");
                    String tradeNo = detailMap.get("tradeNo");
                    if (bagType != null && tradeNo != null) {
                        Map<String, Object> orderMap = new HashMap<String, Object>();
                        orderMap.put("orderAmount", orderAmount);
                        orderMap.put("remainAmount", remainAmount);
                        orderMap.put("orderId", tradeNo);
                        SelectPayTypeActivity.ShowActivity(getActivity(), orderMap, 6);
                    } else {
                        setResult(Activity.RESULT_OK);
                        Common.finish(getActivity());
                        Common.ShowInfo(getActivity(), "发布成功");
                    }
                } else {
                    Common.ShowInfo(getActivity(), (String) value.get("retMessage"));
                }
                hideProgressDialog();
                return 0;
            }

            public int onRequestError(int code, String msg) {
                Common.ShowInfo(getActivity(), msg);
                hideProgressDialog();
                return 0;
            }
        });
    }

    private String getItemsJosnArray(ArrayList<OptionModel> optionModelList) {
        // Builds a JSON array of string maps with Gson. sortNo is the 1-based list position and
        // selStatus is 1 for an answer, so answer A then option B give sortNo 1 with selStatus 1
        // and sortNo 2 with selStatus 0.
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (int i = 0; i < optionModelList.size(); i++) {
            OptionModel model = optionModelList.get(i);
            Map<String, String> itemMap = new HashMap<String, String>();
            itemMap.put("sortNo", String.valueOf(i + 1));
            itemMap.put("itemDesc", model.desc);
            itemMap.put("imageUrl", model.imageUrl);
            itemMap.put("selStatus", model.isAnswer ? "1" : "0");
            items.add(itemMap);
        }
        return new Gson().toJson(items);
    }

    /**
     * Value sent as the type parameter.
     */
    abstract public String getType();//类型
    
    /**
     * A subclass that returns another visibility hides the answer checkboxes, which also drops the
     * answer check in checkValue.
     */
    public int getOptionCheckBoxVisibility() {//选择正确选项是否显示
        return View.VISIBLE;
    }
        
    abstract public void saveLog(Map<String, String> urlParam);//保存发起投票时候上传的参数
    
    /**
     * Must return the template with its %s filled in; it is used for labels, hints and messages.
     */
    abstract public String getTypeText(String text);

    /**
     * Called at start, on restore and on each toggle of the reward button. The visibility it
     * leaves on rewardLayout decides whether the reward fields are validated and sent.
     */
    abstract public void showRewardLayout(boolean hasReward);
    
    /**
     * Read once in ViewListen. When it returns false the row is hidden, but submit still sends the
     * duration from validTimeIndex.
     */
    abstract public boolean showValidTimeLayout();//有效时间是否显示
}
