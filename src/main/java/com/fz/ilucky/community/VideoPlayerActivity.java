package com.fz.ilucky.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {


    private String LOGTAG = "VideoPlayerActivity";
    /**
     * Message codes handled by myHandler; HIDE_CONTROLER is queued with a TIME delay and removed
     * again to cancel a pending hide.
     */
    private final static int PROGRESS_CHANGED = 0;
    private final static int HIDE_CONTROLER = 1;
    private final static int TIME = 5000; // 播放栏显示停留时间5s
    /**
     * Modes passed to setVideoScale.
     */
    private final static int SCREEN_FULL = 0;
    private final static int SCREEN_DEFAULT = 1;

    private VideoView videoView;
    private TextView tv_duration;
    private TextView tv_play;
    private SeekBar seekBar;
    private ImageButton ib_back;
    private ImageButton ib_play;
    private ImageButton ib_forward;
    private ImageView iv_change_video;
    private PopupWindow headpopup;
    private PopupWindow controlpopup;
    private View headview;
    private View controlview;

    /**
     * Derived in getScreenSize as screenHeight / 12; for a 1920 px tall screen that is 160 px.
     */
    private int headerHeight; // 顶部高度
    /**
     * Derived in getScreenSize as screenHeight / 5; for a 1920 px tall screen that is 384 px.
     */
    private int controlHeight; // 控制高度
    private int screenWidth; // 屏幕宽度
    private int screenHeight; //屏幕高度
    /**
     * Created anew in showBufferDialog only when a path is set, so it stays null when video_path
     * is null.
     */
    private ProgressDialog pd; // 缓冲框
    private String video_path; // 视频路径
    private String video_download_path; // 下載视频路径
    /**
     * Last value from the buffering listener, in the 0..100 range that matches the dialog's max of
     * 100.
     */
    private int percent; // 缓冲百分比
    private int played;
    private boolean isPreView;
    /**
     * When true, the next onResume skips the seek-and-start step and clears the flag.
     */
    private boolean isChangedVideo = false;
    private boolean isControllerShow = true; //播放栏是否显示
    private boolean isPaused = false; //是否暂停
    private boolean isFullScreen = false;
    private GestureDetector mGestureDetector = null;
    /**
     * When set, onPrepared pauses right after starting; pressing play while paused clears it.
     */
    private boolean isRepeat = false;
    /**
     * Position in ms saved in onPause and sought back to in onResume.
     */
    private int playedTime; //播放时的进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_superplayer);

        // getExtra must run before initVideoView reads video_path, and initView must run before
        // anything touches the views or popups.
        getExtra();
        initView();
        // Popup sizes come from these fields, so the screen has to be measured before the bars are
        // first shown.
        getScreenSize();

        //主线程空闲时显示播放栏和顶部栏
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // A PopupWindow cannot be shown before the activity window is attached, so the
                // first display waits until the main queue is idle.
                if (controlpopup != null && videoView.isShown()) {
                    updateControlPopup();
                }
                if (headpopup != null && videoView.isShown()) {
                    updateHeadpopup();
                }
                // Returning false removes this handler after one run.
                return false;
            }
        });

        initVideoView();
        iv_change_video.setOnClickListener(this);
    }

    /***
     * 初始化videoview
     */
    private void initVideoView() {
        // 设置播放路径
        if (video_path != null) {
            Uri uri = Uri.parse(video_path);
            // Any earlier playback is stopped before the new URI is set; the buffer dialog stays
            // up until onPrepared dismisses it.
            videoView.stopPlayback();
            showBufferDialog();
            videoView.setVideoUri(uri);
            ib_play.setImageResource(R.drawable.pause);
        } else {
            ib_play.setImageResource(R.drawable.play);
        }




        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Leaves this screen and offers the same path to an external player as a fallback.
                pd.dismiss();
                FZLog.e(LOGTAG, "MediaPlayer onError");
                Common.finish(VideoPlayerActivity.this);
                //用系统自带的播放器播放视频
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(video_path), "video/*");
                startActivity(intent);
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                dismissBufferDialog();
                // Starts each prepared video in the aspect-fitted, non-fullscreen layout.
                setVideoScale(SCREEN_DEFAULT);
                isFullScreen = false;
                if (isControllerShow) {
                    showController();
                }
                int i = videoView.getDuration();
                // The duration in ms becomes the seek bar max, so seek bar progress and seekTo
                // share one unit; e.g. 3725000 ms gives 3725 s, minute 62, hour 1, second 5,
                // minute 2, shown as 01:02:05.
                seekBar.setMax(i);
                i /= 1000;
                int minute = i / 60;
                int hour = minute / 60;
                int second = i % 60;
                minute %= 60;

                tv_duration.setText(String.format("%02d:%02d:%02d", hour,
                        minute, second));
                videoView.start();
                if (isRepeat) {
                    videoView.pause();
                    ib_play.setImageResource(R.drawable.play);
                    isPaused = true;
                }
                ib_play.setImageResource(R.drawable.pause);
                hideControllerDelay(); //延迟5秒隐藏播放栏
                // Starts the self-repeating progress refresh in myHandler.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                FZLog.e(LOGTAG, "VideoView onCompletion ......");
                // Playback ending closes the player.
                Common.finish(VideoPlayerActivity.this);
            }
        });


        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
                percent = bufferingProgress;
                pd.setProgress(percent);
            }
        });

        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any press on play cancels the pending auto-hide so the bar stays visible.
                cancelDelayHide();
                if (isPaused) {
                    isRepeat = false;
                    videoView.start();
                    ib_play.setImageResource(R.drawable.pause);
                } else {
                    videoView.pause();
                    ib_play.setImageResource(R.drawable.play);
                }
                isPaused = !isPaused;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the progress loop also calls setProgress, and
                // seeking on those calls would make playback jump to its own position every 100
                // ms.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }
        });

        // Fed from onTouchEvent: a double tap toggles fullscreen, a confirmed single tap toggles
        // both bars.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                changeVideoSize();
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!isControllerShow) {
                    updateControlPopup();
                    updateHeadpopup();
                } else {
                    // The isShown checks keep dismiss from running on a popup whose view is not on
                    // screen.
                    if (controlview.isShown())
                        controlpopup.dismiss();
                    if (headview.isShown())
                        headpopup.dismiss();
                }
                isControllerShow = !isControllerShow;
                return true;
            }
        });

    }

    /**
     * 初始化布局
     */
    private void initView() {
        videoView = (VideoView) findViewById(R.id.superVideoView);
        headview = this.getLayoutInflater().inflate(R.layout.popup_video_head,
                null);
        iv_change_video = (ImageView) headview.findViewById(R.id.iv_change_video);
        // The popups are created without a size; showAtLocation and update give them position and
        // size later.
        headpopup = new PopupWindow(headview);
        controlview = this.getLayoutInflater().inflate(R.layout.popup_control,
                null);
        ib_play = (ImageButton) controlview.findViewById(R.id.ib_play);
        tv_duration = (TextView) controlview.findViewById(R.id.tv_duration);
        tv_play = (TextView) controlview.findViewById(R.id.tv_play);
        seekBar = (SeekBar) controlview.findViewById(R.id.seekbar);
        controlpopup = new PopupWindow(controlview);
    }

    /**
     * 获取Intent传递过来的数据
     */
    private void getExtra() {
        isPreView = getIntent().getBooleanExtra("isPreView", false);
        video_path = getIntent().getStringExtra("video_path");
        video_download_path = getIntent().getStringExtra("video_download_path");
    }

    /**
     * 获取系统状态栏高度
     */
    private int getStatusBarHeight() {
        // rect.top is the status bar height once the window is laid out, and 0 before that.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * 获取屏幕宽高
     */
    @SuppressWarnings("deprecation")
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        headerHeight = screenHeight / 12;
        controlHeight = screenHeight / 5;
    }

    /**
     * 显示播放栏
     */
    private void showController() {
        // Shows both bars and marks them as showing; callers that want them gone after a while
        // must queue the hide themselves.
        updateControlPopup();
        updateHeadpopup();
        isControllerShow = true;
    }

    private void updateHeadpopup() {
        // 因为返回播放栏需要一些时间，不延时会导致获取不到状态栏的高度
        headpopup.showAtLocation(videoView, Gravity.TOP, 0, 0);
        // In fullscreen the header sits at the very top; otherwise it is placed just below the
        // status bar.
        if (isFullScreen) {
            headpopup.update(0, 0, screenWidth, headerHeight);
        } else {
            int statusBarHeight = getStatusBarHeight();
            // A zero height means layout has not happened yet, so the update is posted to run
            // after the view's next layout pass.
            if (statusBarHeight == 0) {
                videoView.post(new Runnable() {

                    @Override
                    public void run() {
                        headpopup
                                .update(0, getStatusBarHeight(),
                                        screenWidth, headerHeight);
                    }
                });
            } else {
                headpopup
                        .update(0, statusBarHeight, screenWidth, headerHeight);
            }
        }
    }

    private void updateControlPopup() {
        // The control bar is pinned to the bottom at full screen width and controlHeight tall.
        controlpopup.showAtLocation(videoView, Gravity.BOTTOM, 0, 0);
        controlpopup.update(0, 0, screenWidth, controlHeight);
    }

    private void hideControllerDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    private void hideController() {
        // isControllerShow is cleared only when the control popup was showing; the header is
        // dismissed on its own check.
        if (controlpopup.isShowing()) {
            if (controlview.isShown()) {
                controlpopup.dismiss();
            }
            isControllerShow = false;
        }
        if (headpopup.isShowing() && headview.isShown()) {
            headpopup.dismiss();
        }
    }

    /**
     * 设置视频分辨率
     */
    @SuppressWarnings("deprecation")
    private void setVideoScale(int flag) {

        switch (flag) {
            case SCREEN_FULL:
                LinearLayout.LayoutParams params_full = new LinearLayout.LayoutParams(
                        screenWidth, screenHeight);
                videoView.setLayoutParams(params_full);
                // 设置全屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                break;

            // Fits the video into screenWidth by (screenHeight - 25) and keeps its aspect ratio;
            // for a 1080x1920 screen and a 1280x720 video, 1280*1895 > 1080*720, so the height
            // becomes 1080*720/1280 = 607 and the width stays 1080.
            case SCREEN_DEFAULT:
                int videoWidth = videoView.getVideoWidth();
                int videoHeight = videoView.getVideoHeight();
                int mWidth = screenWidth;
                int mHeight = screenHeight - 25;

                // While the video size is still unknown (0), the view takes the whole box.
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * mHeight > mWidth * videoHeight) {

                        mHeight = mWidth * videoHeight / videoWidth;
                    } else if (videoWidth * mHeight < mWidth * videoHeight) {

                        mWidth = mHeight * videoWidth / videoHeight;
                    }
                }
                android.widget.LinearLayout.LayoutParams params_default = new android.widget.LinearLayout.LayoutParams(mWidth,
                        mHeight);
                videoView.setLayoutParams(params_default);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    /**
     * 缓冲
     */
    private void showBufferDialog() {
        // A new dialog is built on every call; the max of 100 matches the percent from the
        // buffering listener.
        pd = new ProgressDialog(this);
        pd.setMessage("正在缓冲,请稍候...");
        pd.setMax(100);
        pd.show();
    }

    /**
     * 解除缓冲dialog
     */
    private void dismissBufferDialog() {
        if (pd != null)
            pd.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps go to the gesture detector first, and to the default handling only when it does not
        // consume them.
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕尺寸变化后重新获取宽高并刷新播放栏
        getScreenSize();
        // Visible bars are dismissed and shown again at the new size, and the hide timer restarts
        // so they still vanish after TIME.
        if (isControllerShow) {
            cancelDelayHide();
            hideController();
            showController();
            hideControllerDelay();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // The position is saved before pausing so onResume can return to it.
        playedTime = videoView.getCurrentPosition();
        videoView.pause();
        ib_play.setImageResource(R.drawable.play);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!isChangedVideo) {
            // On the first resume playedTime is still 0, so playback starts from the beginning.
            videoView.seekTo(playedTime);
            videoView.start();
        } else {
            isChangedVideo = false;
        }
        if (videoView.isPlaying()) {
            ib_play.setImageResource(R.drawable.pause);
            hideControllerDelay(); // 延迟5秒隐藏播放栏
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissBufferDialog();
        if (controlpopup.isShowing()) {
            controlpopup.dismiss();
        }
        if (headpopup.isShowing()) {
            headpopup.dismiss();
        }
        // Both message loops are removed so no queued message touches the views after the activity
        // is destroyed.
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * 刷新播放进度，隐藏播放栏
     */
    private Handler myHandler = new Handler() {

        // PROGRESS_CHANGED queues itself again every 100 ms until the messages are removed in
        // onDestroy.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    int i = videoView.getCurrentPosition();
                    seekBar.setProgress(i);

                    int j = videoView.getBufferPercentage();
                    // Buffer percent is scaled to the ms range of the seek bar; 40 % of a 200000
                    // ms max gives 80000.
                    seekBar.setSecondaryProgress(j * seekBar.getMax() / 100);

                    i /= 1000;
                    int minute = i / 60;
                    int hour = minute / 60;
                    int second = i % 60;
                    minute %= 60;

                    tv_play.setText(String.format("%02d:%02d:%02d", hour, minute, second));

                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                    break;
                case HIDE_CONTROLER:
                    hideController();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The fullscreen toggle on the header bar does the same as a double tap.
            case R.id.iv_change_video:
                changeVideoSize();
                break;
        }
    }

    /**
     * 返回键
     */
    public void onBack(View v) {
        videoView.stopPlayback();
        Common.finish(this);
    }

    /**
     * 快退键, 调整时间
     */
    public void onProgressBack(View view) {
        // Rewinds by the progress step and stops at 0; from 600 ms it seeks to 0.
        int time = videoView.getCurrentPosition();
        if (time - progress >= 0) {
            videoView.seekTo(time - progress);
        } else {
            videoView.seekTo(0);
        }
    }

    /**
     * Step in ms used by both the rewind and forward buttons.
     */
    private int progress = 1000;

    /**
     * 快进键, 调整时间
     */
    public void onProgressForward(View view) {
        // Moves forward by the progress step and stops at the duration.
        int time = videoView.getCurrentPosition();
        if (time + progress <= videoView.getDuration()) {
            videoView.seekTo(time + progress);
        } else {
            videoView.seekTo(videoView.getDuration());
        }
    }

    /**
     * 改变屏幕大小，全屏或默认
     */
    private void changeVideoSize() {
        if (isFullScreen) {
            setVideoScale(SCREEN_DEFAULT);
        } else {
            setVideoScale(SCREEN_FULL);
        }
        // The flag is flipped after resizing, so it records the new mode.
        isFullScreen = !isFullScreen;
        // Visible bars are shown again so the header moves between the status-bar offset and the
        // top edge.
        if (isControllerShow) {
            showController();
        }
    }

    /**
     * Starts the player for a path with isPreView set to false and no download path.
     */
    public static void ShowActivity(Context mContext, String Path) {
        Bundle bundle = new Bundle();
        bundle.putString("video_path", Path);
        bundle.putBoolean("isPreView", false);
        Common.toActivity(mContext, VideoPlayerActivity.class, bundle);
    }

}
