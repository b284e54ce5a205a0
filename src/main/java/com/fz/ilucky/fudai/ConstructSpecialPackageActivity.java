/*
 * A compound view for building a lucky-bag order. The user sets how many people may claim it
 * (count), how many lottery tickets it holds (number) and its bonus money (fuqian), can attach one
 * picture and one voice note, and then submits it. Each count change goes through handler
 * messages, which update count, re-derive number and fuqian in resetNumberFuqian, and refresh the
 * total in clacTotalMoney. Detailed settings are edited in FudaiSettingActivity and come back
 * through onActivityResult; picture results arrive through setPictureResult. checkValue fills in
 * the comment and then constructPackageOnServer posts all of this state, opening the payment
 * screen on success.
 */
package com.fz.ilucky.fudai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.FileUtil;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.ObjectView;
import com.fz.ilucky.widget.SPActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A view, not an Activity: it is placed inside a host activity, and getActivity, used for casts
 * and toasts throughout, is inherited from ObjectView.
 */
public class ConstructSpecialPackageActivity extends ObjectView implements
        View.OnClickListener {
    /**
     * The order matters: the layout must be inflated before initView looks up its children,
     * listeners are attached to those children, and initData then writes into countText and
     * totalMoneyText.
     */
    public ConstructSpecialPackageActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.activity_construct_special_package, this, true);
        initView();
        initListener(context);
        initData();
    }

    /**
     * Target user of a direct-message bag; when non-empty, the request is sent with context "2",
     * fdType "1" and fromType 7.
     */
    String messageToUserId;
    /**
     * Channel to post into; zero or negative means no channel.
     */
    int mChannelId;

    public void setChannelId(int mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setMessageToUserId(String messageToUserId) {
        this.messageToUserId = messageToUserId;

        // A non-empty target hides both count buttons, so the claimer count can no longer be
        // changed from this view.
        if (!(messageToUserId == null || messageToUserId.equals(""))) {
            countLeftLayout.setVisibility(View.GONE);
            countRightLayout.setVisibility(View.GONE);
        }
    }

    public ConstructSpecialPackageActivity(Context context) {
        this(context, null);
    }

    LinearLayout fudaiSettingLayout;
    RelativeLayout countLeftLayout;
    TextView countText;
    RelativeLayout countRightLayout;
    TextView fudaiSettingText;
    EditText commentEditText;
    LinearLayout mediaAddLayout;
    ImageView mediaImage1;
    ImageView mediaImage2;
    TextView prompt;
    LinearLayout recordLayout;
    TextView recordTimeText;
    Button stopRecordBtn;
    TextView totalMoneyText;
    Button submit_button;

    /**
     * Format with three integer placeholders: tickets bought, people who can claim, and the most
     * claims per person.
     */
    String lingqu_times = "购买%d注彩票，可供%d人领取，每人最多可领取%d次";

    private void initView() {
        fudaiSettingLayout = (LinearLayout) findViewById(R.id.fudaiSettingLayout);
        countLeftLayout = (RelativeLayout) findViewById(R.id.countLeftLayout);
        countText = (TextView) findViewById(R.id.countText);
        countRightLayout = (RelativeLayout) findViewById(R.id.countRightLayout);
        fudaiSettingText = (TextView) findViewById(R.id.fudaiSettingText);

        commentEditText = (EditText) findViewById(R.id.commentEditText);
        mediaAddLayout = (LinearLayout) findViewById(R.id.mediaAddLayout);
        mediaImage1 = (ImageView) findViewById(R.id.mediaImage1);
        mediaImage2 = (ImageView) findViewById(R.id.mediaImage2);
        prompt = (TextView) findViewById(R.id.prompt);

        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        recordTimeText = (TextView) findViewById(R.id.recordTimeText);
        stopRecordBtn = (Button) findViewById(R.id.stopRecordBtn);

        totalMoneyText = (TextView) findViewById(R.id.totalMoneyText);

        submit_button = (Button) findViewById(R.id.submit_button);

        // Underlined link text; its click listener opens the intro page.
        prompt.setText(Html.fromHtml("<u>" + "玩法说明" + "</u>"));

        // isTogether starts true, so the group-buy label shows first; onActivityResult repeats
        // this choice after the settings change.
        if (isTogether) {
            fudaiSettingText.setText("合买福袋");
        } else {
            fudaiSettingText.setText("独享福袋");
        }
    }

    private void initData() {
        // With count 1, resetNumberFuqian sets number 1 and fuqian 1*0.2 = 0.2, so the total shows
        // 1*0.2 + 0.2 = "0.40元".
        countText.setText(String.format("%d人", count));

        resetNumberFuqian();

        clacTotalMoney();
    }

    private void initListener(final Context context) {
        fudaiSettingLayout.setOnClickListener(this);

        countLeftLayout.setOnClickListener(this);
        // Each count button has tap, long-press and touch listeners; the touch listener tracks
        // whether the finger is still down, which decides whether a long press keeps repeating.
        countLeftLayout.setLongClickable(true);
        countLeftLayout.setOnLongClickListener(countLongClickListener());
        countLeftLayout.setOnTouchListener(countTouchListener());

        countRightLayout.setLongClickable(true);
        countRightLayout.setOnClickListener(this);
        countRightLayout.setOnLongClickListener(countLongClickListener());
        countRightLayout.setOnTouchListener(countTouchListener());

        prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PackageWebView.show(context, PackagePromptActivity.class,
                        ApiAddressHelper.getStaticFudaiIntro());
                UILogsHelper
                        .saveClickEvent(UILogsConstant.PageEvent.a_guide_click);
            }
        });
        stopRecordBtn.setOnClickListener(this);
        mediaAddLayout.setOnClickListener(this);
        submit_button.setOnClickListener(this);
        commentEditText
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            UILogsHelper
                                    .saveClickEvent(UILogsConstant.PageEvent.a_media_change_comment_click);
                        }
                    }
                });
    }

    /**
     * One listener serves both buttons and picks the step direction from the view id. The log
     * records the count before the step because the message is handled later on the handler.
     */
    private View.OnLongClickListener countLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.countLeftLayout) {
                    changeCountText(-1, 0);
                    UILogsHelper
                            .saveClickEvent(
                                    UILogsConstant.PageEvent.a_membercount_longpress_dec_click,
                                    "点击前人数:" + count);
                } else {
                    changeCountText(1, 0);
                    UILogsHelper
                            .saveClickEvent(
                                    UILogsConstant.PageEvent.a_membercount_longpress_inc_click,
                                    "点击前人数:" + count);
                }

                // Returning true consumes the long press, so no extra click step fires when the
                // finger lifts.
                return true;
            }
        };
    }

    /**
     * Only records press state in isTouch; returning false lets click and long-click handling
     * still run.
     */
    private View.OnTouchListener countTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouch = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isTouch = false;
                    break;
                }
                return false;
            }
        };
    }

    /**
     * Number of claimers, kept within 1..9999 by the handler.
     */
    int count = 1;
    /**
     * True between ACTION_DOWN and ACTION_UP/ACTION_CANCEL on a count button.
     */
    boolean isTouch;

    /**
     * Posts a what=1 message with the step (+1 or -1) in arg1 after delay milliseconds; the count
     * itself changes only in the handler.
     */
    private void changeCountText(int direction, int delay) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = direction;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Bound to the looper of the thread that builds the view, so count and the TextViews change on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int direction = msg.arg1;

            // Bounds check, e.g. at count 1 a step of -1 gives 0 and is rejected, and at 9999 a
            // step of +1 gives 10000 and is rejected. The reset and total still run either way.
            if (count + direction > 0 && (count + direction) < 10000) {
                count += direction;
                countText.setText(String.format("%d人", count));
            }
            resetNumberFuqian();
            clacTotalMoney();
            // keep stepping while the button is still held down
            if (isTouch == true) {
                // A plain tap does not repeat, because its click runs after ACTION_UP has already
                // cleared isTouch.
                changeCountText(direction, 10);
            }
        }

    };

    /**
     * Derives number and fuqian from count. In lexiang mode, number is only clamped down to count,
     * and fuqian is recalculated only when clamped. Otherwise number equals count, e.g. count 5 in
     * group mode gives number 5 and fuqian 5*0.2 = 1.0. The settings-screen progress values and
     * typed total are zeroed so that screen starts fresh.
     */
    private void resetNumberFuqian() {
        if (isLexiang) {
            if (number > count) {
                number = count;
                fuqian = number * getPrice();
            }
        } else {
            number = count;
            fuqian = number * getPrice();
        }

        numberSeekbarProgress = 0;
        fuqianSeekbarProgress = 0;
        inputTotalMoney = 0;
    }

    /**
     * isTogether picks the ticket price (0.2 or 2) and buymode; isLexiang picks request type 2 or
     * 1. The three isX methods name their combinations.
     */
    boolean isTogether = true;
    boolean isLexiang = false;
    int number;
    float fuqian;
    /**
     * These three values are only carried to the settings screen and back.
     */
    int numberSeekbarProgress;
    int fuqianSeekbarProgress;
    int inputTotalMoney;

    /**
     * Picks a random greeting as the default comment; repeated entries are more likely to be
     * chosen. Math.random is below 1, so the index stays within 0..size-1.
     */
    private String getHint() {
        ArrayList<String> mHint = new ArrayList<String>();
        mHint.add("祝您财运亨通,吉祥如意！");
        mHint.add("祝您财源广进,福至平安！");
        mHint.add("祝您好运天天交，彩票期期中！");
        mHint.add("祝您好运连连，鸿福齐天！");
        mHint.add("祝您月月喜气扬扬，年年财源广进！");
        mHint.add("祝您好事连连，好梦圆圆！");
        mHint.add("祝您多财善贾,源远流长！");
        mHint.add("祝您好运连连，鸿福齐天！");
        mHint.add("祝您心想事成，大吉大利！");
        mHint.add("祝您好事行千里，幸福万年长！");
        mHint.add("祝您万事如意，事事顺心！");
        mHint.add("祝您好运天天交，彩票期期中！");
        mHint.add("祝您快快乐乐，平平安安！");
        mHint.add("祝您月月喜气扬扬，年年财源广进！");

        int radom = (int) (Math.random() * mHint.size());

        return mHint.get(radom);
    }

    /**
     * Total is ticket cost plus bonus money, e.g. 3 tickets in exclusive mode with fuqian 4 gives
     * 3*2 + 4 = "10.00元".
     */
    void clacTotalMoney() {
        float total = 0;

        total = getNumber() * getPrice() + getAllFuqian();

        totalMoneyText.setText(String.format("%.2f元", total));
    }

    private float getAllFuqian() {
        return fuqian;
    }

    private float getNumber() {
        return number;
    }

    /**
     * Price per ticket: 0.2 in group-buy mode, 2 otherwise.
     */
    float getPrice() {
        if (isTogether) {
            return 0.2f;
        } else {
            return 2f;
        }
    }

    boolean isLexiangAll() {
        return !isTogether && isLexiang;
    }

    boolean isDuxiangAll() {
        return !isTogether && !isLexiang;
    }

    boolean isDuxiangTogether() {
        return isTogether && !isLexiang;
    }

    /**
     * Most tickets one claimer can get: 1 in exclusive lexiang mode, otherwise ceil(number/count).
     * For example, number 7 and count 3 give ceil(2.33) = 3. count is at least 1, so the division
     * is defined.
     */
    int getUserLotteryCount() {
        if (isLexiangAll()) {
            return 1;
        } else {
            return (int) Math.ceil(number / (float) (count));
        }

    }

    /**
     * Set during submit from the destination and passed on to the payment screen.
     */
    int fromType;

    /**
     * Each kind of media can be attached once. The first attachment goes in mediaImage2 and the
     * second in mediaImage1.
     */
    boolean hasImage;
    boolean hasVoice;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fudaiSettingLayout:
            openFudaiSetting();
            break;

        case R.id.countLeftLayout:
            changeCountText(-1, 0);
            UILogsHelper.saveClickEvent(
                    UILogsConstant.PageEvent.a_membercount_dec_click, "点击前人数:"
                            + count);
            break;

        case R.id.countRightLayout:
            changeCountText(1, 0);
            UILogsHelper.saveClickEvent(
                    UILogsConstant.PageEvent.a_membercount_inc_click, "点击前人数:"
                            + count);
            break;

        case R.id.mediaAddLayout:
            showMediaMenu();
            break;

        case R.id.stopRecordBtn:
            stopRecord();
            break;

        case R.id.submit_button:
            checkValue();
            break;
        }
    }

    /**
     * Offers only the media not yet attached; with both present, the sheet shows just the cancel
     * button.
     */
    private void showMediaMenu() {
        UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_media_add_click);
        SPActionSheet menuView = new SPActionSheet(getContext());
        menuView.setCancelButtonTitle("取消");
        if (!hasImage) {
            menuView.addItem("添加图片", new SPActionSheet.MenuItemClickListener() {

                @Override
                public void onItemClick() {
                    ((FudaiActivity) getActivity()).openPicture();
                    UILogsHelper
                            .saveClickEvent(UILogsConstant.PageEvent.a_media_add_image_click);
                }
            });
        }

        if (!hasVoice) {
            menuView.addItem("添加语音", new SPActionSheet.MenuItemClickListener() {

                @Override
                public void onItemClick() {
                    startRecord();
                    UILogsHelper
                            .saveClickEvent(UILogsConstant.PageEvent.a_media_add_voice_click);
                }
            });
        }
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Sends the current state to the settings screen. The returned extras use the same key names,
     * except count, which is sent but not read back.
     */
    private void openFudaiSetting() {
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);

        bundle.putInt("number", number);
        bundle.putFloat("fuqian", fuqian);

        bundle.putInt("numberSeekbarProgress", numberSeekbarProgress);
        bundle.putInt("fuqianSeekbarProgress", fuqianSeekbarProgress);

        bundle.putBoolean("isTogether", isTogether);
        bundle.putBoolean("isLexiang", isLexiang);

        bundle.putInt("inputTotalMoney", inputTotalMoney);

        FudaiSettingActivity.show(getContext(), bundle);
        UILogsHelper.saveClickEvent(
                UILogsConstant.PageEvent.a_buytypechange_click, "人数：" + count,
                "彩票数:" + number, "福钱数:" + fuqian, "是否合买：" + isTogether,
                "是否乐享:" + isLexiang, "输入总金额:" + inputTotalMoney);
    }

    /**
     * Only request code 114 is handled. count is left as is, and the total is recomputed from the
     * returned number and fuqian; a missing isTogether extra defaults to false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 114:
            if (resultCode == Activity.RESULT_OK) {
                number = data.getIntExtra("number", 0);
                fuqian = data.getFloatExtra("fuqian", 0f);

                isTogether = data.getBooleanExtra("isTogether", false);
                isLexiang = data.getBooleanExtra("isLexiang", false);

                numberSeekbarProgress = data
                        .getIntExtra("numberSeekbarProgress", 0);
                fuqianSeekbarProgress = data.getIntExtra("fuqianSeekbarProgress",
                        0);
                inputTotalMoney = data.getIntExtra("inputTotalMoney", 0);

                clacTotalMoney();

                if (isTogether) {
                    fudaiSettingText.setText("合买福袋");
                } else {
                    fudaiSettingText.setText("独享福袋");
                }
            }

            break;
        }
    }

    Mp3Recorder recorder;
    /**
     * recordTime counts seconds of the current recording; recordSecs keeps the length of the last
     * accepted recording, sent as audioSecs.
     */
    int recordTime;
    int recordSecs;

    @SuppressLint("HandlerLeak")
    Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (maxTime - recordTime > 0) {
                    recordTimeText.setText(String
                            .format("%d\"", maxTime - recordTime));
                    recordTime++;
                    recordHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    stopRecord();
                }
                break;

            }
        }
    };

    int maxTime = 30;

    /**
     * One recorder is reused with a fixed path, and the old file is deleted first so each
     * recording starts from scratch.
     */
    private void startRecord() {
        if (recorder == null) {
            recorder = new Mp3Recorder(getMp3FilePath());
        }

        FileUtil.delete(getMp3FilePath());
        try {
            Common.ShowInfo(getActivity(), "开始录音");
            recordLayout.setVisibility(View.VISIBLE);
            recordTime = 0;
            // The countdown is started before recording begins. If startRecording throws, the
            // panel is hidden and the queued tick is removed.
            recordHandler.sendEmptyMessage(1);
            recorder.startRecording();
        } catch (Exception e) {
            // Removes the queued countdown tick so it cannot keep running with the panel hidden.
            recordHandler.removeMessages(1);
            Common.ShowInfo(getActivity(), "录音失败");
            recordTime = 0;
            recordLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void stopRecord() {
        try {
            // The pending tick is removed before stopping so the countdown cannot call stopRecord
            // again.
            recordHandler.removeMessages(1);
            recorder.stopRecording();
            // Recordings under 2 ticks are discarded and hasVoice stays false, so the menu still
            // offers voice.
            if (recordTime < 2) {
                Common.ShowInfo(getActivity(), "录音时间太短，请重新录制");
                recordTime = 0;
                recordLayout.setVisibility(View.INVISIBLE);
            } else {
                Common.ShowInfo(getActivity(), "录音结束");
                recordSecs = recordTime;
                recordTime = 0;
                hasVoice = true;
                // Places the voice icon in whichever slot the picture has not taken.
                if (hasImage) {
                    mediaImage1.setImageResource(R.drawable.icon_fd_voice);
                } else {
                    mediaImage2.setImageResource(R.drawable.icon_fd_voice);
                    mediaImage2.setVisibility(View.VISIBLE);
                }
                recordLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Common.ShowInfo(getActivity(), "录音失败");
            recordTime = 0;
            recordLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fixed temp path: each recording overwrites the same file, and that file is what gets
     * submitted.
     */
    private String getMp3FilePath() {
        return Constants.Path.getTempPath() + "audio_recorder.mp3";
    }

    @SuppressWarnings("unused")
    private String getRawFilePath() {
        return Constants.Path.getTempPath() + "audio_recorder.raw";
    }

    /**
     * An empty comment is replaced by a random greeting; text of only spaces is kept as is.
     */
    public void checkValue() {
        comment = commentEditText.getText().toString();

        if (comment.length() == 0) {
            comment = getHint();
        }
        constructPackageOnServer();
    }

    /**
     * Builds string params and file params, shows a progress dialog, and hides it in both
     * callbacks.
     */
    public void constructPackageOnServer() {
        ((BaseActivity) getActivity()).showProgressDialog();
        Map<String, String> param = new HashMap<String, String>();
        param.clear();

        // count here is the number of tickets; the number of claimers goes in userCount.
        param.put("type", isLexiang ? "2" : "1");
        param.put("count", String.valueOf(number));
        param.put("comment", comment);
        param.put("token", LuckyApplication.token);
        param.put("context", "1");

        // Yields "1" in group-buy mode and "0" otherwise.
        param.put("buymode", isTogether ? "1" : "0" + "");
        // Three destinations: a direct message (fromType 7, context "2"), no channel (fromType 2,
        // context "1"), or a channel (fromType 1, context "2" plus channelId). Each branch
        // overwrites the context put above.
        if (!(messageToUserId == null || messageToUserId.equals(""))) {
            fromType = 7;
            param.put("context", "2");
            param.put("fdType", "1");
            param.put("messageToUserId", messageToUserId);
        } else if (mChannelId <= 0) {
            fromType = 2;
            param.put("context", "1");
        } else {
            fromType = 1;
            param.put("context", "2");
            param.put("channelId", mChannelId + "");
        }

        param.put("userLotteryCount", String.valueOf(getUserLotteryCount()));
        param.put("userCount", String.valueOf(count));
        param.put("fuQian", String.valueOf(getAllFuqian()));

        Map<String, Object> objParam = new HashMap<String, Object>();
        // Media are passed as local file paths in objParam, apart from the string params.
        if (hasImage && picUri != null) {
            objParam.put("imageUrl", picUri.getPath());
        }

        if (hasVoice) {
            try {
                objParam.put("audioUrl", getMp3FilePath());

                param.put("audioSecs", String.valueOf(recordSecs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SysEng.getInstance().requestUrl(getActivity(),
                ApiAddressHelper.getLuckybagOrder(), param, objParam,
                new INotifRequestChanged() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public int onRequestFinish(int retCode,
                            Map<String, Object> value, String Json,
                            Map<String, String> param) {
                        // 0 opens payment with the "detail" map, 1057 asks the user to update the
                        // client, and any other code shows the server's retMessage.
                        if (retCode == 0) {
                            SelectPayTypeActivity.ShowActivity(getActivity(),
                                    (Map<String, Object>) value.get("detail"),
                                    fromType);
                        } else if (retCode == 1057) {
                            Common.ShowInfo(getActivity(), "福袋功能已升级，请更新客户端");
                        } else {
                            Common.ShowInfo(getActivity(),
                                    value.get("retMessage") + "");
                        }
                        ((BaseActivity) getActivity()).hideProgressDialog();

                        return 0;
                    }

                    @Override
                    public int onRequestError(int code, String msg) {
                        Common.ShowInfo(getActivity(), msg);
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        return 0;
                    }
                });
    }

    Uri picUri;

    /**
     * Keeps the Uri whose path is sent as imageUrl and puts the picture icon in the free slot.
     */
    public void setPictureResult(Bitmap photo, Uri output) {
        picUri = output;
        hasImage = true;
        if (hasVoice) {
            mediaImage1.setImageResource(R.drawable.icon_fd_iamge);
        } else {
            mediaImage2.setImageResource(R.drawable.icon_fd_iamge);
            mediaImage2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    /**
     * Leaving mid-recording stops it; the 2-second rule in stopRecord then keeps or discards it.
     */
    public void onStop() {
        if (recordLayout.getVisibility() == View.VISIBLE) {
            stopRecord();
        }
    }

    public void onDestroy() {
    }

    /**
     * Static, so it is shared by all instances and survives between submissions; checkValue
     * overwrites it before each request.
     */
    public static String comment = "";
}
