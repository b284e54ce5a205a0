// Stand-in for com.talvevo.video.VideoActivity (a video player library, not served by Maven
// Central). Feed videos play through the project's own player: this activity hands its "videoUrl"
// extra to VideoPlayerActivity and closes.
package com.talvevo.video;

import android.app.Activity;
import android.os.Bundle;

import com.fz.ilucky.community.VideoPlayerActivity;

public class VideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoPlayerActivity.ShowActivity(this, getIntent().getStringExtra("videoUrl"));
        finish();
    }
}
