/*
 * Shows a four-page swipe guide with a row of four indicator images, and leaves with RESULT_OK
 * only through the button on the last page. initData must run before intiView, because setAdapter
 * reads the page count from mPageViews. The page-change listener swaps indicator images so the
 * selected page's indicator differs from the rest. The first Back key press is consumed, so Back
 * does not close the guide through this path.
 */
package com.fz.ilucky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fz.ilucky.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    ViewPager guidePages;
    List<View> mPageViews;
    ImageView page0;
    ImageView page1;
    ImageView page2;
    ImageView page3;
    List<ImageView> pageList;
    /**
     * Serves the pre-inflated views in mPageViews. Each view is also the key object for its page,
     * which is why isViewFromObject compares identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        // Removes exactly the view that instantiateItem added for the same position.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        // Returning null means no adapter state is kept when the pager saves its state.
        @Override
        public Parcelable saveState() {
            return null;
        }
    };

    /**
     * Slides the guide in from the bottom; a caller that needs the RESULT_OK set in guideFinish
     * uses the requestCode overload.
     */
    public static void action(Activity actvity) {
        Intent intent = new Intent();
        intent.setClass(actvity, GuideActivity.class);
        actvity.startActivity(intent);
        actvity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_none);
    }

    public static void action(Activity actvity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(actvity, GuideActivity.class);
        actvity.startActivityForResult(intent, requestCode);
        actvity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_none);
    }

    /**
     * The exit animation slides out to the bottom, mirroring the entry animation used in action.
     */
    private void guideFinish() {
        setResult(RESULT_OK);
        Common.finish(this);
        overridePendingTransition(R.anim.slide_none, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initData();
        intiView();
    }

    private void intiView() {
        page0 = (ImageView) findViewById(R.id.page0);
        page1 = (ImageView) findViewById(R.id.page1);
        page2 = (ImageView) findViewById(R.id.page2);
        page3 = (ImageView) findViewById(R.id.page3);
        pageList = new ArrayList<ImageView>();
        pageList.add(page0);
        pageList.add(page1);
        pageList.add(page2);
        pageList.add(page3);
        guidePages = (ViewPager) findViewById(R.id.guidePages);
        guidePages.setAdapter(pagerAdapter);
        guidePages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The loop runs over the indicators, not the pages, so a position only highlights
                // an indicator when both lists have matching sizes, four here.
                for (int i = 0; i < pageList.size(); i++) {
                    if (position == i) {
                        pageList.get(i).setImageResource(R.drawable.banner1);//选中状态
                    } else {
                        pageList.get(i).setImageResource(R.drawable.banner0);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initData() {
        mPageViews = new ArrayList<View>();
        // Page backgrounds are looked up by name, guide0 to guide3. A name that does not resolve
        // gives 0, which leaves the page without a background.
        for (int i = 0; i < 4; i++) {
            View view = View.inflate(this, R.layout.activity_guide_item, null);
            view.findViewById(R.id.guideImageView).setBackgroundResource(
                    this.getResources().getIdentifier("guide" + i, "drawable", this.getPackageName()));
            // Only the last page shows the enter button, making it the sole way out that sets a
            // result.
            if (i == 3) {
                Button enterBtn = (Button) view.findViewById(R.id.enterBtn);
                enterBtn.setVisibility(View.VISIBLE);
                enterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideFinish();
                    }
                });
            }
            mPageViews.add(view);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down of Back is swallowed; key-up events and repeated presses still
        // reach super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
