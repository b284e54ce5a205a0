/*
 * First step of channel creation: a grid of channel-type tiles where a tap records the chosen type
 * code, logs the choice and moves the host to its second page. The fragment must be hosted by
 * CreateChannelActivity, because onClick casts getActivity() to that class.
 */
package com.fz.ilucky.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fz.ilucky.R;
import com.fz.ilucky.utils.Const;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;

public class ChooseFragment extends Fragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every tile registered here has a matching case in onClick; a tile without a case would
		// fall through to the default code.
		View v = inflater.inflate(R.layout.fragment_create_channel_choose, container, false);
		v.findViewById(R.id.community_daka).setOnClickListener(this);
		v.findViewById(R.id.community_tuwen).setOnClickListener(this);
		v.findViewById(R.id.community_youxi).setOnClickListener(this);
		
		v.findViewById(R.id.community_wenzi).setOnClickListener(this);
		v.findViewById(R.id.community_yinyue).setOnClickListener(this);
		v.findViewById(R.id.community_dianying).setOnClickListener(this);
		
		v.findViewById(R.id.community_shipin).setOnClickListener(this);
		v.findViewById(R.id.community_task).setOnClickListener(this);
		v.findViewById(R.id.community_qa).setOnClickListener(this);
		v.findViewById(R.id.community_vote).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		// Starts at 0, the same code the community_daka tile sets, so a view id not listed below
		// also selects that code.
		int nType = 0;
		
		switch (v.getId()) {
		case R.id.community_daka:
			nType = 0;
			break;

		case R.id.community_tuwen:
			nType = 2;
			break;
			
		case R.id.community_youxi:
			nType = 7;
			break;
			
		case R.id.community_wenzi:
			nType = 1;
			break;
			
		case R.id.community_yinyue:
			nType = 3;
			break;
			
		case R.id.community_dianying:
			nType = 4;
			break;
			
		case R.id.community_shipin:
			nType = 8;
			break;
			
		case R.id.community_task:
			nType = 9;
			break;
		case R.id.community_qa:
			nType = 10;
			break;
		case R.id.community_vote:
			nType = 11;
			break;
		default:
			break;
		}
		
		// Logs the click with the title Const gives for the chosen code, before the host is told
		// about it.
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_createchannel_select,null, null, null, new String[]{"频道类型："+Const.getChannelTitle(nType)});
		
		((CreateChannelActivity)getActivity()).setChannelType(nType);
		((CreateChannelActivity)getActivity()).setPage(2);
	}

}
