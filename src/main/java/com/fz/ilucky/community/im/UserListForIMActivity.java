/*
 * Opens the shared user list for picking someone to chat with one-to-one. Tapping a user opens the
 * conversation with that user, but only once the account and token check passes.
 */
package com.fz.ilucky.community.im;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.community.CommonUserListActivity;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.VerifyUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 单聊时查看用户列表
 * 
 */
public class UserListForIMActivity extends CommonUserListActivity {

    @SuppressWarnings("rawtypes")
    public static void showActivity(Context context) {
        Bundle b = new Bundle();
        Common.toActivity(context, UserListForIMActivity.class, b);
    }

    public static void showActivityNewTask(Context context) {
        Bundle b = new Bundle();
        // The only difference from showActivity is the NEW_TASK flag in the bundle handed to
        // Common.toActivity.
        b.putBoolean("NEW_TASK", true);
        Common.toActivity(context, UserListForIMActivity.class, b);
    }

    @Override
    public void onItemClick(Map<String, String> item) {
        super.onItemClick(item);
        if (VerifyUtil.checkAccountAndToken(context, true, true)) {
            String userId = item.get("userId");
            String nickName = item.get("nickName");
            // Items without a userId are ignored; nickName may be missing and is passed on as it
            // is.
            if (StringUtils.isNotEmpty(userId)) {
                ConversationDetailActivity.show(getActivity(), userId, nickName);
            }
        }
    }
}
