/*
 * Sends every fragment's resume and pause to UILogsHelper for page statistics, the same calls
 * BaseActivity makes for activities.
 */
package com.fz.ilucky;

import android.support.v4.app.Fragment;

import com.fz.ilucky.utils.UILogsHelper;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();

        /* 页面计量统计 */
        UILogsHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        /* 页面计量统计 */
        UILogsHelper.onPause(this);
    }
}
