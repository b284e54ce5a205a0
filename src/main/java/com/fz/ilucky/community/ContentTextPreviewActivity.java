/*
 * Shows a text passed in the "text" extra in full, formatted by Common.setFaceText, and closes
 * when the user taps the root layout.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContentTextPreviewActivity extends BaseActivity {
    public DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The "text" key must match the one onCreate reads; a missing extra gives setFaceText a null
     * string.
     */
    public static void showActivity(Context mContext, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("text", content);
        Common.toActivity(mContext, ContentTextPreviewActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_preview_text);
        TextView textChannelText = (TextView) findViewById(R.id.textChannelText);
        String text = getIntent().getStringExtra("text");
        Common.setFaceText(this, textChannelText, text);
        // Closing is wired to the root layout, so a tap anywhere on the screen calls backEvent.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backEvent();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
