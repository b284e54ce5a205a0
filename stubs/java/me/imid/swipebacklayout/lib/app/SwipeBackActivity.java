// Stand-in for me.imid.swipebacklayout.lib.app.SwipeBackActivity (SwipeBackLayout library, not
// served by Maven Central), written from the project's callers: BaseActivity extends it, its screens
// call getSupportFragmentManager() (so it is a support-v4 FragmentActivity), it calls
// getSwipeBackLayout().setEnableGesture(boolean), and it overrides backEvent(), which a left-edge
// swipe calls.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
		mSwipeBackLayout.setSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onSwipeBack() {
				backEvent();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToDecor((ViewGroup) getWindow().getDecorView());
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	/** Leaves the screen; subclasses override it to hand back a result first. */
	public void backEvent() {
		finish();
	}
}
