/*
 * Opens the question-and-answer variant of the shared posting screen and gives QAVoteBaseActivity
 * its type-specific pieces: the "问答" label put into format strings, the type code "1", reward
 * toggling, no valid-time section, and the submit log entry. ShowActivity packs channel, address
 * and position into a Bundle and starts the screen for a result; the overrides are what the base
 * class calls.
 */
package com.fz.ilucky.community.qavote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;

import java.util.Map;

public class QANewActivity extends QAVoteBaseActivity {
    public static void ShowActivity(Context context, String channelId, String address, String position) {
        Bundle bundle = new Bundle();
        bundle.putString("channelId", channelId);
        bundle.putString("address", address);
        bundle.putString("position", position);
        // Request code 111 differs from the 112 used by VoteNewActivity, so a result handler can
        // tell the two screens apart.
        Common.toActivityForResult(context, QANewActivity.class, 111, bundle);
    }

    @Override
    public String getTypeText(String formatText) {
        return String.format(formatText, "问答");
    }
    @Override
    public String getType() {
        return "1";
    }

    @Override
    public void showRewardLayout(boolean isShow) {
        // The reward area stays visible in both states. Only its options and the button labels
        // switch: submit reads pay while a reward is being added and publish otherwise.
        rewardLayout.setVisibility(View.VISIBLE);
        if (isShow) {
            rewardOptionLayout.setVisibility(View.VISIBLE);
            addRewardBtn.setText("取消奖励");
            submit_button.setText("支付");
        } else {
            rewardOptionLayout.setVisibility(View.GONE);
            addRewardBtn.setText("添加奖励");
            submit_button.setText("发布");
        }
    }

    @Override
    public boolean showValidTimeLayout() {
        return false;
    }

    @Override
    public void saveLog(Map<String, String> urlParam) {
        // Logs the submit click with the channel id and title taken from the request parameters; a
        // missing key prints as "null".
        UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_submit_qa, null, null, null,
                new String[]{"频道："+urlParam.get("channelId"),
                "标题："+urlParam.get("title")});
    }
}
