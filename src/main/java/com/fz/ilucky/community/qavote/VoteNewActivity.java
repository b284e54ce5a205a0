/*
 * Opens the voting variant of the shared posting screen and gives QAVoteBaseActivity the "投票"
 * label, the type code "2" and its submit log entry. Unlike the question-and-answer screen, it
 * hides the reward area whatever is requested, hides the option check boxes and shows the
 * valid-time section. ShowActivity starts it for a result with request code 112.
 */
package com.fz.ilucky.community.qavote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;

import java.util.Map;

public class VoteNewActivity extends QAVoteBaseActivity {
    public static void ShowActivity(Context context, String channelId, String address, String position) {
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        bundle.putString("address", address);
        bundle.putString("position", position);
        Common.toActivityForResult(context, VoteNewActivity.class, 112, bundle);
    }

    @Override
    public String getTypeText(String formatText) {
        return String.format(formatText, "投票");
    }

    @Override
    public String getType() {
        return "2";
    }

    @Override
    public void showRewardLayout(boolean isShow) {
        // The isShow argument is ignored, so a vote never offers a reward.
        rewardLayout.setVisibility(View.GONE);
    }

    @Override
    public int getOptionCheckBoxVisibility() {
        return View.GONE;
    }

    @Override
    public boolean showValidTimeLayout() {
        return true;
    }

    @Override
    public void saveLog(Map<String, String> urlParam) {
        UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_submit_vote, null, null, null,
                new String[]{"频道："+urlParam.get("channelId"),
                "标题："+urlParam.get("title")});
    }
}
