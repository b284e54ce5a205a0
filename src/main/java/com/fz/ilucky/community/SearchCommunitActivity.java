/*
 * Shows a grid of ten content-type buttons for channel search and turns a tap into a numeric type
 * code plus a display label. How the screen was launched decides what happens next. The second
 * ShowActivity starts it for a result and sets the fromSearchList extra, which IntentInit copies
 * into a field. search then either hands the choice back to the caller or opens SearchListActivity
 * itself. ViewInit registers this activity as the click listener on every type button, so onClick
 * is the single entry for a choice.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.SearchListActivity;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.view.TopView;

public class SearchCommunitActivity extends BaseActivity implements View.OnClickListener{
	private TopView topView;
    /**
     * Stays false unless the screen was started through the overload that passes true; search
     * reads it to choose between returning a result and opening the list.
     */
    boolean fromSearchList;

    /**
     * Starts the screen with an empty bundle, so fromSearchList stays false and a tap opens the
     * search list directly.
     */
    public static void ShowActivity(Context context){
        Class goToClass = SearchCommunitActivity.class;
        Bundle bundle = new Bundle();
        Common.toActivity(context,goToClass, bundle);
    }

    /**
     * Starts the screen for a result with request code 120; the caller's result handler must match
     * that code to read channelType and channelTypeText.
     */
    public static void ShowActivity(Context context,boolean fromSearchList) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromSearchList",fromSearchList);
        Common.toActivityForResult(context, SearchCommunitActivity.class, 120, bundle);
    }

    @Override
    protected void IntentInit() {
        super.IntentInit();
        Intent intent = getIntent();
        if(intent!=null){
            // Falls back to false when the extra is missing.
            fromSearchList = intent.getBooleanExtra("fromSearchList",false);
        }
    }

    @Override
	protected void ViewInit() {
		setContentView(R.layout.activity_search_channel_choose);

		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("频道搜索");

		Button btnBack = (Button) findViewById(R.id.backBtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.finish(SearchCommunitActivity.this);
			}
		});

		findViewById(R.id.community_daka).setOnClickListener(this);
        findViewById(R.id.community_tuwen).setOnClickListener(this);
        findViewById(R.id.community_youxi).setOnClickListener(this);
        findViewById(R.id.community_wenzi).setOnClickListener(this);
        findViewById(R.id.community_yinyue).setOnClickListener(this);
        findViewById(R.id.community_dianying).setOnClickListener(this);
        findViewById(R.id.community_shipin).setOnClickListener(this);
        findViewById(R.id.community_task).setOnClickListener(this);
        findViewById(R.id.community_qa).setOnClickListener(this);
        findViewById(R.id.community_vote).setOnClickListener(this);
	}


    @Override
    public void onClick(View v) {
        // These defaults survive only if a view whose id is not in the switch reaches this method;
        // the ten ids below are the only views given this listener.
        int nType = -1;
        String nTypeText = "";
        switch (v.getId()) {
            // Each button maps to a fixed code and label that are passed on unchanged. For
            // example, the game button gives 7 with "游戏" and the vote button gives 11 with "投票".
            case R.id.community_daka:
                nType = 0;
                nTypeText = "打卡";
                break;
            case R.id.community_tuwen:
                nType = 2;
                nTypeText = "图文";
                break;
            case R.id.community_youxi:
                nType = 7;
                nTypeText = "游戏";
                break;
            case R.id.community_wenzi:
                nType = 1;
                nTypeText = "文本";
                break;
            case R.id.community_yinyue:
                nType = 3;
                nTypeText = "音乐";
                break;
            case R.id.community_dianying:
                nType = 4;
                nTypeText = "电影";
                break;
            case R.id.community_shipin:
                nType = 8;
                nTypeText = "视频";
                break;
            case R.id.community_task:
                nType = 9;
                nTypeText = "任务";
                break;
            case R.id.community_qa:
                nType = 10;
                nTypeText = "问答";
                break;
            case R.id.community_vote:
                nType = 11;
                nTypeText = "投票";
                break;
        }
        search(nType, nTypeText);
    }

    /**
     * Either returns the choice to the activity that asked for it or starts a new search list
     * filtered by the type code.
     */
    private void search(int nType,String nTypeText) {
        if(fromSearchList){
            Intent data = new Intent();
            // The code is sent as a string, so 7 arrives as "7" and the receiver has to read a
            // String extra rather than an int.
            data.putExtra("channelType", String.valueOf(nType));
            data.putExtra("channelTypeText",nTypeText);
            // The result is set before backEvent so it is already attached when this screen goes
            // back.
            setResult(RESULT_OK, data);
            backEvent();
        }else{
            // Passes an empty string along with the type code.
            SearchListActivity.ShowActivity(getActivity(), "",nType);
        }

    }
}
