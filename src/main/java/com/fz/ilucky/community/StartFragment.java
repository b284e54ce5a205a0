/*
 * Shows the first step of channel creation, and its button logs the click and moves the host
 * activity to page 1.
 */
package com.fz.ilucky.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fz.ilucky.R;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;

public class StartFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_create_channel_start,
				container, false);

		Button btn = (Button) v.findViewById(R.id.createBtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCreateChannelNext();
			}
		});

		return v;
	}

	/**
	 * The host must be a CreateChannelActivity; the cast fails for any other activity.
	 */
	private void showCreateChannelNext() {
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_createchannel_create);
		((CreateChannelActivity) getActivity()).setPage(1);
	}

}
