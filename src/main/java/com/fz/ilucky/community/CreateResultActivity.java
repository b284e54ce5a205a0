/*
 * Shows the result after a channel is created, using the name, description, type and id that
 * CreateFragment puts in the intent extras. The screen can be closed with the back button, or the
 * user can open the new channel's content list, which also closes this screen.
 */
package com.fz.ilucky.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Const;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.view.TopView;

public class CreateResultActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the content container is empty, so recreating the
        // activity reuses the restored fragment and does not add a second one.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	CreateResultFragment tabFragment = new  CreateResultFragment();
           tabFragment.setArguments(getIntent().getExtras());
           fm.beginTransaction().add(android.R.id.content, tabFragment).commit();
        }
	}

	public static class CreateResultFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_create_channel_result, container, false);
            
            TopView topView = (TopView)v.findViewById(R.id.topView);
            topView.selectView(TopView.VIEW_BACK);
            topView.setTitle("创建频道");
            
            View backBtn = v.findViewById(R.id.backBtn);
            backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Common.finish(getActivity());
				}
			});
            
            String channelName = getArguments().getString("channelName");
            TextView title = (TextView) v.findViewById(R.id.title);
            // The channel name is shown with a success suffix.
            title.setText(channelName+"创建成功");

            TextView enterChannel = (TextView) v.findViewById(R.id.tab_label);
            enterChannel.setText("进入频道");

            //图标
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
			int channelType = getArguments().getInt("channelType");
			int resIcon = Const.getChannelIcon(channelType);
			icon.setImageResource(resIcon);
 
            TextView title2 = (TextView) v.findViewById(R.id.tab_content);
            title2.setText(channelName);

            TextView desc = (TextView) v.findViewById(R.id.tab_show);
            String channelDesc = getArguments().getString("channelDesc");
            desc.setText(channelDesc);

            enterChannel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The arguments are read again at click time, and the channel type is passed
					// boxed as an Integer.
					String channelId = getArguments().getString("channelId");
					String channel_name = getArguments().getString("channelName");
					int channelType = getArguments().getInt("channelType");
					try {
						ContentListActivity.ShowActivity(getActivity(), channelId, channel_name, Integer.valueOf(channelType));
						// The result screen closes after the content list is opened; if opening
						// fails, the exception is only logged and the screen stays.
						Common.finish(getActivity());
	                } catch (Exception e) {
	                    FZLog.e("iws", "Login json转换错误 e:" + e);
	                }
				}
			});

            return v;
        }
	}
}
