/*
 * Records a video from the camera into a fixed file on external storage through the VideoManager
 * singleton, with a chronometer showing the elapsed time. Each onResume rebuilds the camera
 * preview on the 3:4 surface and puts the buttons back in their idle state. The first press on
 * start disables back and camera switch and starts recording. The second press stops it and opens
 * VideoSendActivity with the file path. Whatever that screen returns, this activity finishes,
 * passing the data back only on RESULT_OK. onPause deletes a recording that is still in progress
 * and releases the manager with gc.
 */
package com.fz.ilucky.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;

import java.io.File;

/**
 * 视频录制
 *
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the recorded file path to VideoSendActivity.
     */
    public static final String PATH = "path";

    private ImageView btn_start;
    private ImageView btn_back;
    private ImageView btn_change;
    private Chronometer chronometer;
    private SurfaceView surfaceview;
    /**
     * Stays empty until initRecord sets it on the first resume.
     */
    private String path = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        btn_start = (ImageView) findViewById(R.id.record_video_start);
        btn_back = (ImageView) findViewById(R.id.record_video_back);
        btn_change = (ImageView) findViewById(R.id.record_video_change);
        chronometer = (Chronometer) findViewById(R.id.chronometer1);
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        btn_start.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_change.setOnClickListener(this);


        // 预览区域宽高比为 3:4
        ViewGroup.LayoutParams layoutParams_surfaceview = surfaceview.getLayoutParams();
        // For a 1080 px wide screen the preview becomes 1080 x 1440.
        layoutParams_surfaceview.width = LuckyApplication.displayMetrics.widthPixels;
        layoutParams_surfaceview.height = LuckyApplication.displayMetrics.widthPixels * 4 / 3;
        surfaceview.setLayoutParams(layoutParams_surfaceview);
    }


    /**
     * Runs on every resume because onPause releases the manager; it picks the front camera first
     * and resets the buttons and timer to the not-recording state.
     */
    private void initRecord() {
        VideoManager.getInstance().setFirstCameraFacingFront(true);
        VideoManager.getInstance().initRecordHolder(surfaceview);
        VideoManager.getInstance().setOrientation(1);
        //判断是否支持两个摄像头
        if (VideoManager.getInstance().isExistCameraFacingFront()) {
            btn_change.setClickable(true);
            btn_change.setImageResource(R.drawable.btn_record_video_change);
        } else {
            btn_change.setClickable(false);
            btn_change.setImageResource(R.drawable.record_video_change_n);
        }

        btn_back.setClickable(true);
        btn_back.setImageResource(R.drawable.btn_record_video_back);
        btn_start.setImageResource(R.drawable.record_video_start);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setFormat("%s");

        // Every recording uses this one fixed file path.
        path = Environment.getExternalStorageDirectory().toString() + "/iLucky/video/iluckyVideoRecord.mp4";

    }

    @Override
    protected void onResume() {
        super.onResume();
        initRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // If the activity leaves the screen while recording, the timer stops and the partial file
        // is deleted before the manager is released.
        if (VideoManager.getInstance().isRecording()) {

            chronometer.stop();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }

        VideoManager.getInstance().gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoManager.getInstance().gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result closes this screen; the data is forwarded to the caller only on RESULT_OK.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data);
        }
        Common.finish(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_video_back:
                // Back is ignored while recording, so a running recording is not dropped.
                if (VideoManager.getInstance().isRecording()) {
                    //忽略
                } else {
                    Common.finish(this);
                }
                break;
            case R.id.record_video_start:
                if (VideoManager.getInstance().isRecording()) {

                    // The recording is stopped before the file path is handed to the send screen.
                    VideoManager.getInstance().stopRecord();
                    chronometer.stop();

                    Intent intent = new Intent(VideoRecordActivity.this, VideoSendActivity.class);
                    intent.putExtra(PATH, path);
                    startActivityForResult(intent, 0);
                } else {
                    // Back and camera switch are locked, with matching icons, while recording
                    // runs.
                    btn_back.setClickable(false);
                    btn_change.setClickable(false);
                    btn_back.setImageResource(R.drawable.record_video_back_n);
                    btn_change.setImageResource(R.drawable.record_video_change_n);
                    btn_start.setImageResource(R.drawable.record_video_stop);

                    VideoManager.getInstance().startRecord(path, surfaceview);
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                }
                break;
            case R.id.record_video_change:
                if (VideoManager.getInstance().isRecording()) {
                    //忽略
                } else {
                    // Switching cameras is allowed only when not recording.
                    VideoManager.getInstance().changeCameraFacing();
                }
                break;
        }
    }

    public static void ShowActivity(Activity mContext) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, VideoRecordActivity.class);
        intent.putExtras(bundle);
        // The caller gets this screen's result under request code 10008.
        mContext.startActivityForResult(intent, 10008);
    }
}
