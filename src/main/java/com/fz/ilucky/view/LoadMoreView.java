/*
 * A list footer that inflates the morebtn layout into itself. It exposes two switches: one swaps
 * the label between a loading text and a tap-to-load-more prompt, and one shows or collapses the
 * whole control.
 */
package com.fz.ilucky.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.R;

/**
 * 加载更多控件
 * **/
public class LoadMoreView extends LinearLayout{
	private LayoutInflater inflater = null;
	private Context context = null;

	/** 加载更多按钮文字 **/
	private TextView moreTv;

	/**
	 * 加载更多控件
	 * 
	 * @param context
	 */
	public LoadMoreView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Both constructors call this. Either setter used before it would fail, because moreTv
		// stays null until the layout is inflated.
		inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the layout as children, so binderView is this
		// LinearLayout and moreTv is found among its descendants.
		View binderView = inflater.inflate(
				R.layout.morebtn, this);
		moreTv = (TextView)binderView.findViewById(R.id.moreTv);
	}

	/**
	 * true shows the loading text and false restores the prompt. Only the label changes;
	 * clickability is left as it is.
	 */
	public void setBtnLoadingStyle(boolean flag){
		if(flag){
			moreTv.setText("加载中...");
		}else{
			moreTv.setText("点击加载更多");
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden footer takes no space in its parent.
	 */
	public void setVisible(boolean isVisible){
		if(isVisible){
			this.setVisibility(LinearLayout.VISIBLE);
		}else{
			this.setVisibility(LinearLayout.GONE);
		}
	}
}
