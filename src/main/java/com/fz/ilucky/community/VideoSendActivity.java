package com.fz.ilucky.community;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;

/**
 * Shows the video just recorded (extra "path"): play it, or send it, which returns RESULT_OK
 * with the same "path".
 */
public class VideoSendActivity extends BaseActivity implements View.OnClickListener {

	private String path;

	@Override
	protected void IntentInit() {
		path = getIntent().getStringExtra(VideoRecordActivity.PATH);
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_video_send);
		((ImageView) findViewById(R.id.video_send_thumbnails_img)).setImageBitmap(
				ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
	}

	@Override
	protected void ViewListen() {
		findViewById(R.id.video_send_back_btn).setOnClickListener(this);
		findViewById(R.id.video_send_play_btn).setOnClickListener(this);
		findViewById(R.id.video_send_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_send_play_btn:
			VideoPlayerActivity.ShowActivity(this, path);
			break;
		case R.id.video_send_ok_btn:
			Intent data = new Intent();
			data.putExtra(VideoRecordActivity.PATH, path);
			setResult(RESULT_OK, data);
			Common.finish(this);
			break;
		case R.id.video_send_back_btn:
			Common.finish(this);
			break;
		}
	}
}
