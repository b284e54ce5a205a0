/*
 * Shows a one-to-one chat with a single sender. It loads pages of messages from the community
 * message-list API into a ConversationDetailAdapter, inserts older pages at the top on pull-down,
 * and reloads the newest page after each send, after each matching broadcast and after each return
 * from the fudai screen. sendMsg sends three kinds of message: text from the edit box, MP3 voice
 * clips recorded while recordBtn is held, and cropped pictures that come back through
 * onActivityResult. The record touch listener, recordStatusHandler and the recorder's decibel
 * callback share touchY, isRecording and startTime; together they drive the recording overlay and
 * decide whether a clip is sent. The static CURRENT_SENDER holds the sender while the screen is
 * resumed, and a broadcast receiver registered in ViewInit is unregistered in onDestroy.
 */
package com.fz.ilucky.community.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.community.im.ConversationDetailAdapter;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.FileUtil;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lling.photopicker.PhotoPickerActivity;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cleared when a loaded page comes back empty and set again after any other successful load.
     * While it is false, a pull-down makes no request and only ends the refresh.
     */
    boolean hasMore = true;

    /**
     * Item 0 is the anchor for paging: its ID is sent as beginId, and older pages are inserted at
     * index 0.
     */
    ConversationDetailAdapter adapter;


    TopView topView;
    PullToRefreshListView mListview;

    EditText etMessage;
    Button btSend;
    ProgressBar progress;
    FrameLayout sendBtnLayout;

    ImageView voiceIcon;
    ImageView faceBtn;
    ImageView moreBtn;
    ImageView keyboardIcon;
    Button recordBtn;

    GridView gvTextIconList;

    /**
     * Its hideKeyBoardView is called when the list is touched, when the list is scrolled by a
     * finger and when the bar switches to voice mode.
     */
    ChatSoftInputLayout softinputLayout;

    /**
     * Public and static. Each instance writes its own sender here in onResume, and any instance
     * resets it to null in onStop, so it holds the sender of the most recently resumed screen.
     */
    public static String CURRENT_SENDER;
    String sender;
    String nickName;

    /**
     * Set from the crop result just before sendMsg(picture), which uploads its path under the
     * "image" key.
     */
    Uri picUri;

    /**
     * Starts the screen for a result with request code 118 and passes sender and nickName as
     * extras, which IntentInit reads; backEvent sets RESULT_OK for the caller.
     */
    public static void show(Context context, String sender, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putString("sender", sender);
        bundle.putString("nickName", nickName);
        Common.toActivityForResult(context, ConversationDetailActivity.class, 118, bundle);
    }

    /**
     * Passes the same extras as show plus a NEW_TASK boolean, but starts the screen through
     * Common.toActivity with no request code.
     */
    public static void showNewTask(Context context, String sender, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEW_TASK", true);
        bundle.putString("sender", sender);
        bundle.putString("nickName", nickName);
        Common.toActivity(context, ConversationDetailActivity.class, bundle);
    }

    /**
     * Pull-down loads the page that comes before the first item; pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(true);
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    /**
     * Takes sender and nickName from the launch extras. Either one stays null if its extra is
     * missing, and a null nickName makes the title fall back to a fixed string.
     */
    @Override
    protected void IntentInit() {
        super.IntentInit();
        Intent intent = getIntent();
        if (intent != null) {
            sender = intent.getStringExtra("sender");
            nickName = intent.getStringExtra("nickName");
        }
    }

    /**
     * Inflates the layout, binds the views and builds the adapter, then registers the broadcast
     * receiver. onDestroy unregisters it; the two calls must stay paired, because
     * unregisterReceiver throws for a receiver that is not registered.
     */
    @Override
    protected void ViewInit() {
        super.ViewInit();
        setContentView(R.layout.activity_conversation_detail);
        initTopView();

        initView();

        register();
    }

    @Override
    protected void DataInit() {
        super.DataInit();
        getData(false);
    }

    /**
     * Calls adapter without a null check, so it relies on initView having run. The receiver is
     * unregistered before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        unRegister();
        adapter.onDestory();
        super.onDestroy();
    }


    private void initTopView() {
        topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle(nickName != null ? nickName : "会话");

        // The back button goes through backEvent, so RESULT_OK is set before the base backEvent
        // runs.
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backEvent();

            }
        });
    }

    /**
     * Binds the input bar, the record overlay and the list, and attaches the adapter. The send
     * button starts with the disabled background.
     */
    private void initView() {
        softinputLayout = (ChatSoftInputLayout) findViewById(R.id.softinputLayout);

        mListview = (PullToRefreshListView) findViewById(R.id.mListview);
        etMessage = (EditText) findViewById(R.id.edittext);
        progress = (ProgressBar) findViewById(R.id.progress);
        btSend = (Button) findViewById(R.id.btnSend);
        sendBtnLayout = (FrameLayout) findViewById(R.id.sendBtnLayout);

        moreBtn = (ImageView) findViewById(R.id.moreBtn);
        voiceIcon = (ImageView) findViewById(R.id.voiceIcon);
        keyboardIcon = (ImageView) findViewById(R.id.keyboardIcon);
        faceBtn = (ImageView) findViewById(R.id.faceBtn);
        recordBtn = (Button) findViewById(R.id.recordBtn);

        recordStatusLayout = (LinearLayout) findViewById(R.id.recordStatusLayout);
        recordStatusImage = (ImageView) findViewById(R.id.recordStatusImage);
        recordStatusVImage = (ImageView) findViewById(R.id.recordStatusVImage);
        recordMsgText = (TextView) findViewById(R.id.recordMsgText);

        // The adapter gets the inner ListView taken from the pull-to-refresh wrapper, not the
        // wrapper itself.
        adapter = new ConversationDetailAdapter(context, mListview.getRefreshableView());

        mListview.setAdapter(adapter);
        btSend.setBackgroundResource(R.drawable.button_bg_disable);
    }

    /**
     * Wires clicks for the fudai, camera, picker, voice and keyboard controls. btnSend gets its
     * click listener only from setbtSendEnable(1), never here.
     */
    @Override
    protected void ViewListen() {
        super.ViewListen();

        findViewById(R.id.fudaiLayout).setOnClickListener(this);
        findViewById(R.id.captrueImageLayout).setOnClickListener(this);
        findViewById(R.id.pickImageLayout).setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        // A touch listener is used instead of a click listener so that pressing starts recording
        // and releasing stops it.
        recordBtn.setOnTouchListener(recordListener);

        mListview.setOnRefreshListener(refreshListener);
        // Returning false after hiding the keyboard panel lets the pull-to-refresh view still
        // handle the same touch.
        mListview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                softinputLayout.hideKeyBoardView();
                return false;
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        break;
                    // Only a finger-driven scroll hides the keyboard panel; the idle and fling
                    // states do nothing.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        softinputLayout.hideKeyBoardView();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the send button (state 1); an empty box shows the more button
                // (state 0).
                setbtSendEnable(etMessage.getText().length() != 0 ? 1 : 0);
            }
        });
    }

    /**
     * Runs when the existing activity is reused for another conversation: it updates sender and
     * title, empties the list and loads the newest page. CURRENT_SENDER picks up the new sender in
     * the onResume that Android calls afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            sender = intent.getStringExtra("sender");
            nickName = intent.getStringExtra("nickName");
            topView.setTitle(nickName != null ? nickName : "会话");
            adapter.clearData();
            adapter.notifyDataSetChanged();
            getData(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CURRENT_SENDER = sender;
    }

    @Override
    protected void onStop() {
        super.onStop();
        CURRENT_SENDER = null;
    }

    /**
     * Scrolls toward the end after a fresh load so the latest messages are visible. It does
     * nothing when the list is empty.
     */
    private void showLastItem() {
        if (adapter.getCount() > 0)
            mListview.getRefreshableView().setSelection(mListview.getBottom());
    }

    /**
     * With isMore false, the adapter's items are replaced by the newest page. With isMore true,
     * the page before item 0 is inserted at the top. Both paths end the pull-to-refresh state when
     * the request finishes or fails.
     */
    private void getData(final boolean isMore) {
        // No request is made here. onRefreshComplete is posted so that it runs after this call
        // returns instead of inside the refresh callback.
        if (isMore && !hasMore) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListview.onRefreshComplete();
                }
            });
            Common.ShowInfo(this, "没有记录了");
            return;
        }
        Map<String, String> urlParam = new HashMap<>();
        urlParam.put("fromUserId", sender);
        urlParam.put("userId", LuckyApplication.id + "");
        // beginId is sent only when loading an older page and the list already has items; it is
        // the ID of the first item.
        if (adapter.getCount() > 0 && isMore) {
            urlParam.put("beginId", ((ConversationDetailModel) adapter.getItem(0)).ID);
        }

        SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityMessageList(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json,
                                       Map<String, String> param) {
                // A non-zero retCode leaves the list unchanged and only ends the refresh further
                // down.
                if (retCode == 0) {

                    try {
                        // The value map holds untyped objects, so messageList is turned back into
                        // JSON and parsed by Gson into typed ConversationDetailModel items.
                        Map<String, Object> detailMap = (Map) value.get("detail");
                        Gson gson = new Gson();

                        String json = gson.toJson(detailMap.get("messageList"));
                        final List<ConversationDetailModel> resultList = gson.fromJson(json, new TypeToken<List<ConversationDetailModel>>() {
                        }.getType());

                        // Example: inserting 20 older items above 15 shown gives 35. Position 21
                        // is then selected 60dp from the top, so the message that was first stays
                        // near where the user last saw it.
                        if (isMore) {
                            adapter.addData(0, resultList);
                            adapter.notifyDataSetChanged();
                            final int count = resultList.size();
                            // Repositions only when items were already shown before this page. If
                            // the list was empty, the total equals count and nothing moves.
                            if (adapter.getCount() > count) {
                                // The 1 ms delay lets the list lay out the new data before the
                                // selection is applied.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListview.getRefreshableView().setSelectionFromTop(count + 1, Common.dip2px(getActivity(), 60));
                                    }
                                }, 1);
                            }
                        } else {
                            adapter.setData(resultList);
                            adapter.notifyDataSetChanged();
                            showLastItem();
                        }

                        // Reset after every successful parse, including full reloads. An empty
                        // page turns further pull-downs into the "no more" message, and a null
                        // list counts as more.
                        if (resultList != null && resultList.size() == 0) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                    } catch (Exception e) {

                    }
                }
                // Reached for non-zero return codes and after a swallowed parse or cast error
                // alike, so the pull indicator stops in those cases too.
                mListview.onRefreshComplete();
                return 0;
            }

            @Override
            public int onRequestError(int code, String msg) {
                Common.ShowInfo(ConversationDetailActivity.this, msg);
                mListview.onRefreshComplete();
                return 0;
            }
        });
    }

    @Override
    public void backEvent() {
        setResult(RESULT_OK);
        super.backEvent();
    }

    /**
     * The btnSend case can only fire after setbtSendEnable(1) has attached this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voiceIcon:
                showVoice();
                break;
            case R.id.keyboardIcon:
                showEdit();
                break;
            case R.id.btnSend:
                sendMsg(MsgType.text);
                break;
            case R.id.fudaiLayout:
                sendPackage();
                break;
            // The picked paths come back in onActivityResult under the "picker_result" key.
            case R.id.pickImageLayout: {
                PhotoPickerActivity.show(getActivity());
                break;
            }
            case R.id.captrueImageLayout: {
                Crop.captrueImage(getActivity());
                break;
            }
        }
    }

    /**
     * Restores text mode and recomputes the send state from the current text, so text typed before
     * switching to voice gets its send button back.
     */
    private void showEdit() {
        voiceIcon.setVisibility(View.VISIBLE);
        etMessage.setVisibility(View.VISIBLE);
        faceBtn.setVisibility(View.VISIBLE);
        keyboardIcon.setVisibility(View.GONE);
        recordBtn.setVisibility(View.GONE);
        setbtSendEnable(etMessage.getText().length() != 0 ? 1 : 0);

    }

    /**
     * State 0 shows the more button even when text remains in the hidden box.
     */
    private void showVoice() {
        keyboardIcon.setVisibility(View.VISIBLE);
        recordBtn.setVisibility(View.VISIBLE);
        voiceIcon.setVisibility(View.GONE);
        etMessage.setVisibility(View.GONE);
        faceBtn.setVisibility(View.GONE);
        setbtSendEnable(0);

        softinputLayout.hideKeyBoardView();
    }


    // 0: show the more button, 1: send enabled, 2: sending in progress
    private void setbtSendEnable(int status) {
        switch (status) {
            case 0:
                progress.setVisibility(View.GONE);
                sendBtnLayout.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                btSend.setBackgroundResource(R.drawable.button_bg);
                btSend.setOnClickListener(this);
                progress.setVisibility(View.GONE);
                sendBtnLayout.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.GONE);
                break;
            case 2:
                btSend.setBackgroundResource(R.drawable.button_bg_disable);
                btSend.setOnClickListener(null);
                progress.setVisibility(View.VISIBLE);
                sendBtnLayout.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each image source passes through Crop with a size limit of pictureW by pictureH: the first
     * picker path, the camera's default output Uri, or the Uri in data. The crop result's output
     * Uri is then sent as a picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 106 is the one sendPackage passes to FudaiActivity. Any return under it
            // reloads the newest page, whatever the resultCode.
            case 106:
                getData(false);
                break;
            case 666:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> picList = data.getStringArrayListExtra("picker_result");
                    if (picList != null && picList.size() > 0) {
                        // Only the first picked path is used. This local picUri hides the field,
                        // which is set only from the crop result.
                        Uri picUri = Uri.fromFile(new File(picList.get(0)));
                        Crop.of(picUri).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(getActivity());
                    }
                }
                break;
            case 6001: {
                if (resultCode == RESULT_OK && data != null) {
                    picUri = Crop.getOutput(data);
                    sendMsg(MsgType.picture);
                }
                break;
            }
            case 6002: {
                if (resultCode == RESULT_OK) {
                    Crop.of(Crop.getDefaultExtraOutputUri(this)).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(this);
                }
                break;
            }
            case 6003: {
                if (resultCode == RESULT_OK && data != null) {
                    Crop.of(data.getData()).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(this);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendPackage() {
        FudaiActivity.showActivity(getActivity(), sender, 106);
    }

    /**
     * Text goes only in urlParam, while voice and picture also put a file path in urlObjParam.
     * Text shows progress inside the button (state 2); voice and picture use the progress dialog.
     * Both callbacks read "type" back from urlParam to decide which of the two to undo. Other
     * MsgType values send only the two user IDs.
     */
    private void sendMsg(final MsgType sendMsgType) {
        final Map<String, String> urlParam = new HashMap<>();
        urlParam.put("toUserId", sender);
        urlParam.put("userId", LuckyApplication.id + "");

        Map<String, Object> urlObjParam = new HashMap<>();
        switch (sendMsgType) {
            case text:
                urlParam.put("type", sendMsgType.getType());
                // The box content is sent as it is, including text made only of spaces.
                urlParam.put("message", etMessage.getText().toString());
                setbtSendEnable(2);
                break;
            case voice:
                urlParam.put("type", sendMsgType.getType());
                urlParam.put("message", "发送一段语音");
                // recordTime is computed on ACTION_UP just before this call, in whole seconds
                // rounded up.
                urlParam.put("duration", String.valueOf(recordTime));
                urlObjParam.put("voice", mRecordFileName);
                showProgressDialog();
                break;
            case picture:
                urlParam.put("type", sendMsgType.getType());
                urlParam.put("message", "发送一张图片");
                urlObjParam.put("image", picUri.getPath());
                showProgressDialog();
                break;
            default:
                break;
        }

        SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityMessageSend(), urlParam, urlObjParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json,
                                       Map<String, String> param) {
                // Clears the input after a successful text send and reloads the latest page
                // after any finished request, so the sent message appears in the list.
                if (retCode == 0 && MsgType.text.getType().equals(urlParam.get("type"))) {
                    etMessage.setText("");
                }
                getData(false);
                // The button state is rebuilt from what remains in the box: 0 after a success has
                // cleared it, 1 after a failure has left the text in place.
                if (MsgType.text.getType().equals(urlParam.get("type"))) {
                    setbtSendEnable(etMessage.getText().length() != 0 ? 1 : 0);
                    if (retCode != 0) {
                        Common.ShowInfo(getActivity(), "发送失败");
                    }
                } else {
                    hideProgressDialog();
                }
                return 0;
            }

            // On a transport error nothing reloads. Text mode goes back to state 1 because the
            // typed text is still in the box.
            @Override
            public int onRequestError(int code, String msg) {
                if (MsgType.text.getType().equals(urlParam.get("type"))) {
                    setbtSendEnable(1);
                } else {
                    hideProgressDialog();
                }
                Common.ShowInfo(getActivity(), msg);
                return 0;
            }
        });
    }


    /**
     * A fixed temp path that startRecord deletes and records again each time, so only one clip
     * exists at a time.
     */
    String mRecordFileName;
    /**
     * Created on the first recording and then reused. The file name it was built with stays valid
     * because getMp3FilePath always returns the same path.
     */
    Mp3Recorder recorder;
    ImageView recordStatusVImage;
    ImageView recordStatusImage;
    TextView recordMsgText;
    LinearLayout recordStatusLayout;

    /**
     * Y of the latest touch on recordBtn, relative to the button. A negative value means the
     * finger is above the button's top edge. The handler reads it for the cancel display, and
     * ACTION_UP reads it to decide whether to send.
     */
    int touchY;
    /**
     * Set by message 1 and cleared by message 2 on the handler's thread, so decibel updates
     * (message 3) that arrive after a stop change nothing.
     */
    boolean isRecording;

    // 1: recording started, 2: recording stopped, 3: decibel update while recording
    Handler recordStatusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    isRecording = true;
                    recordStatusLayout.setVisibility(View.VISIBLE);
                    recordStatusImage.setImageResource(R.drawable.im_recording_v);
                    recordStatusVImage.setImageResource(R.drawable.im_record_v1);
                    recordStatusVImage.setVisibility(View.VISIBLE);
                    recordMsgText.setText("手指上滑，取消发送");
                    recordBtn.setText("松开 结束");
                    recordBtn.setBackgroundResource(R.drawable.btn_bg_s);
                    break;
                case 2:
                    isRecording = false;
                    // Drops pending start and decibel messages so that a late one cannot reopen or
                    // redraw the overlay after release.
                    recordStatusHandler.removeMessages(1);
                    recordStatusHandler.removeMessages(3);
                    recordBtn.setText("按住 说话");
                    recordBtn.setBackgroundResource(R.drawable.btn_bg_u);
                    recordStatusLayout.setVisibility(View.GONE);
                    break;
                case 3:

                    if (isRecording) {
                        // A finger slid above the button switches the overlay to the cancel state
                        // and hides the level image.
                        if (touchY < 0) {
                            recordBtn.setText("松开手指，取消发送");
                            recordStatusImage.setImageResource(R.drawable.im_record_v_cancel);
                            recordStatusVImage.setVisibility(View.GONE);
                            recordMsgText.setText("松开手指，取消发送");
                        } else {
                            recordBtn.setText("松开 结束");
                            recordStatusImage.setImageResource(R.drawable.im_recording_v);
                            recordStatusVImage.setVisibility(View.VISIBLE);
                            recordMsgText.setText("手指上滑，取消发送");

                            // Example: 47 dB is not below 45 but is below 50, so im_record_v3 is
                            // shown; any level of 65 or more shows im_record_v7.
                            double decilbel = (Double) msg.obj;
                            int resId = R.drawable.im_record_v1;

                            if (decilbel < 40) {
                                resId = R.drawable.im_record_v1;
                            } else if (decilbel < 45) {
                                resId = R.drawable.im_record_v2;
                            } else if (decilbel < 50) {
                                resId = R.drawable.im_record_v3;
                            } else if (decilbel < 55) {
                                resId = R.drawable.im_record_v4;
                            } else if (decilbel < 60) {
                                resId = R.drawable.im_record_v5;
                            } else if (decilbel < 65) {
                                resId = R.drawable.im_record_v6;
                            } else if (decilbel < 70) {
                                resId = R.drawable.im_record_v7;
                            } else {
                                resId = R.drawable.im_record_v7;
                            }
                            recordStatusVImage.setImageResource(resId);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Wraps each level in message 3 so that the views change only inside recordStatusHandler, not
     * inside the callback.
     */
    Mp3Recorder.RecordDecibelListener mRecordDecibelListener = new Mp3Recorder.RecordDecibelListener() {
        @Override
        public void callback(double decilbel) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = decilbel;
            recordStatusHandler.sendMessage(msg);
        }
    };

    /**
     * 0 means no recording is in progress. startRecord sets it only after startRecording returns,
     * and ACTION_UP sends nothing while it is 0.
     */
    long startTime;
    /**
     * Whole seconds, rounded up, between the press and the release.
     */
    int recordTime;
    View.OnTouchListener recordListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            FZLog.i("RecordVoice", "MyClickListener" + "event.getAction() = " + event.getAction());
            // Updated on every event, moves included, before the switch, so the handler and
            // ACTION_UP see the last finger position.
            touchY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecord();

                    recordStatusHandler.sendEmptyMessage(1);
                    break;
                case MotionEvent.ACTION_UP:
                    stopRecord();
                    recordStatusHandler.sendEmptyMessage(2);

                    // releasing above the button cancels sending
                    if (touchY > 0 && startTime > 0) {
                        long currTime = System.currentTimeMillis();
                        // Example: holding for 1200 ms gives ceil(1.2) = 2, so the clip is sent;
                        // 800 ms gives 1, which is too short. Any hold over 1000 ms is sent. A
                        // touchY of exactly 0 also skips sending.
                        recordTime = (int) Math.ceil((currTime - startTime) / 1000f);

                        if (recordTime >= 2) {
                            sendMsg(MsgType.voice);
                        } else {
                            Common.ShowInfo(getActivity(), "录音时间太短");
                        }
                    }
                    break;
                // A cancelled gesture stops recording and hides the overlay without sending.
                case MotionEvent.ACTION_CANCEL:
                    stopRecord();
                    recordStatusHandler.sendEmptyMessage(2);
                    break;
            }
            // Returning false lets the Button's own touch handling run. Because a clickable Button
            // consumes ACTION_DOWN, the later move and up events still reach this listener.
            return false;
        }
    };

    /**
     * Without mounted external storage it only shows a message and leaves startTime at 0, so the
     * release sends nothing. The overlay is still shown, because message 1 is sent regardless.
     */
    public void startRecord() {
        startTime = 0;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Common.ShowInfo(getActivity(), "请插入SD卡");
        } else {
            mRecordFileName = getMp3FilePath();
            // The previous clip at the same path is deleted first, so each recording starts with
            // an empty file.
            FileUtil.delete(mRecordFileName);
            if (recorder == null) {
                recorder = new Mp3Recorder(mRecordFileName);
                recorder.setRecordDecibelListener(mRecordDecibelListener);
            }
            try {
                recorder.startRecording();
                // startTime is set only after recording really starts. If startRecording throws,
                // startTime stays 0 and nothing is sent.
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                Common.ShowInfo(getActivity(), "录音失败");
            }
        }
    }

    /**
     * Any exception while stopping is reported with the same failure message that startRecord
     * uses.
     */
    public void stopRecord() {
        try {
            recorder.stopRecording();
        } catch (Exception e) {
            Common.ShowInfo(getActivity(), "录音失败");
        }
    }

    private String getMp3FilePath() {
        return Constants.Path.getTempPath() + "cm_audio_recorder.mp3";
    }

    /**
     * Maps each message kind to the string code used in the API's "type" field. This screen only
     * sends text, voice and picture.
     */
    public enum MsgType {
        text("0"), fudai("1"), voice("2"), picture("3"), gif("4"), video("5"), channel("6"), channelContent("7"), revoke("8"), actPackage("9");

        String type;

        MsgType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * An unknown code falls back to text. A null argument throws NullPointerException, because
         * Java's switch on a String does so.
         */
        public static MsgType getEnum(String type) {
            switch (type) {
                case "0":
                    return text;
                case "1":
                    return fudai;
                case "2":
                    return voice;
                case "3":
                    return picture;
                case "4":
                    return gif;
                case "5":
                    return video;
                case "6":
                    return channel;
                case "7":
                    return channelContent;
                case "8":
                    return revoke;
                case "9":
                    return actPackage;
            }

            return text;
        }
    }

    /**
     * The action string must match the one checked in IMReceiveMsgBroadCastReceiver.onReceive.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_IM_MESSAGE");
        registerReceiver(broadCast, filter);
    }

    private void unRegister() {
        unregisterReceiver(broadCast);
    }

    IMReceiveMsgBroadCastReceiver broadCast = new IMReceiveMsgBroadCastReceiver();

    /**
     * An inner class, so it compares against the current sender of this activity, which
     * onNewIntent may have changed.
     */
    public class IMReceiveMsgBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_IM_MESSAGE".equals(intent.getAction())) {
                String sender = intent.getStringExtra("sender");
                // Only a message from this conversation's sender reloads the newest page; messages
                // from anyone else are ignored here.
                if (sender != null && sender.equals(ConversationDetailActivity.this.sender)) {
                    getData(false);
                }
            }
        }
    }

}
