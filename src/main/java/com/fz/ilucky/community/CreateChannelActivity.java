/*
 * Runs a three-page channel-creation flow. Three fragments share one container, and one at a time
 * is shown according to pageIndex: 0 is the start page, 1 the choose page and 2 the create page. A
 * channel type already known from the intent skips straight to the create page. Fragments are
 * reused by tag after the activity is recreated, and the page, the type and the create page's own
 * state are saved with the instance state. Photos go from the picker to Crop, and the cropped
 * image is handed to CreateFragment.
 */
package com.fz.ilucky.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.view.TopView;
import com.lling.photopicker.PhotoPickerActivity;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;

public class CreateChannelActivity extends BaseActivity implements
		View.OnClickListener {
	StartFragment mStartFragment;
	ChooseFragment mChooseFragment;
	CreateFragment mCreateFragment;
	/**
	 * -1 means no type has been chosen yet; any other value forces showPage onto page 2.
	 */
	int channelType = -1;
	int pageIndex = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageIndex", pageIndex);
		outState.putInt("channelType", channelType);
		// Only the create page adds its own state; the other two pages save nothing beyond the
		// index and the type.
		if (pageIndex == 2) {
			mCreateFragment.onSaveInstanceStateOverride(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pageIndex = savedInstanceState.getInt("pageIndex", pageIndex);
		channelType = savedInstanceState.getInt("channelType", channelType);
		showPage();
		// Runs after showPage so the page is selected first; the create fragment gets the bundle
		// whatever page was saved.
		mCreateFragment.onRestoreInstanceStateOverride(savedInstanceState);
	}

	@Override
	protected void IntentInit() {
		Intent intent = getIntent();
		// The type is -1 when the extras carry no "channelType".
		channelType = intent.getExtras().getInt("channelType", -1);
	}

	@Override
	protected void DataInit() {
	}

	@Override
	protected void Destroy() {
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_create_channel);
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_CREATE_CHANNEL);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Looking the fragments up by tag reuses the ones the fragment manager brought back after
		// recreation, instead of adding a second copy of each.
		mStartFragment = (StartFragment) getSupportFragmentManager()
				.findFragmentByTag("start");
		mChooseFragment = (ChooseFragment) getSupportFragmentManager()
				.findFragmentByTag("choose");
		mCreateFragment = (CreateFragment) getSupportFragmentManager()
				.findFragmentByTag("create");
		if (mStartFragment == null) {
			mStartFragment = new StartFragment();
			ft.add(R.id.realtabcontent, mStartFragment, "start");
		}
		if (mChooseFragment == null) {
			mChooseFragment = new ChooseFragment();
			ft.add(R.id.realtabcontent, mChooseFragment, "choose");
		}
		if (mCreateFragment == null) {
			mCreateFragment = new CreateFragment();
			ft.add(R.id.realtabcontent, mCreateFragment, "create");
		}
		// The add transaction is committed before showPage queues its hide and show transactions,
		// so those run after the fragments have been added.
		ft.commit();

		Button btnBack = (Button) findViewById(R.id.backBtn);
		btnBack.setOnClickListener(this);

		showPage();
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	/**
	 * Saving an index here has no lasting effect once a type is set, because showPage then resets
	 * pageIndex to 2.
	 */
	public void setPage(int index) {
		pageIndex = index;
		showPage();
	}

	/**
	 * Hides all three fragments, then shows the one for pageIndex. For example, with channelType 1
	 * and pageIndex 0, pageIndex becomes 2 and the create page is shown. An index outside 0 to 2
	 * leaves every page hidden.
	 */
	private void showPage() {
		// a preset channel type skips straight to the create page
		if (channelType != -1)
			pageIndex = 2;
		hideFragment(mStartFragment);
		hideFragment(mChooseFragment);
		hideFragment(mCreateFragment);
		switch (pageIndex) {
		case 0:
			showFragment(mStartFragment);
			break;
		case 1:
			showFragment(mChooseFragment);
			break;
		case 2:
			showFragment(mCreateFragment);
			// Posting delays setChannelType past the current pass of the main thread, so it runs
			// after the transactions just committed were queued.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mCreateFragment.setChannelType(channelType);
				}
			}, 1);
			break;
		}
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.show(fragment);
		// commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
		// after the state has been saved; showPage can run during restore or from setPage at any
		// time.
		ft.commitAllowingStateLoss();
	}

	public void hideFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.hide(fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void ViewListen() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			Common.finish(this);
			break;
		}
	}

	/**
	 * Unlike the detail screen, no ownership check is made here, so the picker always opens.
	 */
	public void openPicture() {
		PhotoPickerActivity.show(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 666:
			// picked photos: crop the first one
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> pathList = data
						.getStringArrayListExtra("picker_result");
				if (pathList != null && pathList.size() > 0) {
					Uri picUri = Uri.fromFile(new File(pathList.get(0)));
					Crop.of(picUri)
							.withMaxSize(LuckyApplication.pictureW,
									LuckyApplication.pictureH)
							.start(getActivity());
				}
			}
			break;
		case 6001:
			// cropped image: hand it to the create page
			if (resultCode == RESULT_OK) {
				if (data != null) {
					FZLog.e("sample_tag", "data=="
							+ String.valueOf(data.getParcelableExtra("output")));
					final Uri picUri = data.getParcelableExtra("output");
					// The fragment receives Crop.getOutput(data), not the local picUri read from
					// the same "output" extra.
					mCreateFragment.setPictureResult(Crop.getOutput(data));
				}
			}
			break;
		case 6002:
			if (resultCode == RESULT_OK) {
				// The 6002 and 6003 results both start a crop limited to the app's picture size
				// and fixed to a 4:3 aspect; 6002 reads from Crop's default output Uri, 6003 from
				// the returned intent's data.
				Crop.of(Crop.getDefaultExtraOutputUri(this))
						.withMaxSize(LuckyApplication.pictureW,
								LuckyApplication.pictureH).withAspect(4, 3)
						.start(this);
			}
			break;
		case 6003:
			if (resultCode == RESULT_OK && data != null) {
				Crop.of(data.getData())
						.withMaxSize(LuckyApplication.pictureW,
								LuckyApplication.pictureH).withAspect(4, 3)
						.start(this);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
