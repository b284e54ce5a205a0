package com.fz.ilucky.widget.smoothemotionkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Input bar whose buttons switch between the soft keyboard and panels (emoji, more...). A
 * subclass inflates its views in inflateView and registers each panel with add2ShowViewList and
 * each button with add2MappingMap; a tap on a registered button shows its panel in place of the
 * keyboard, a second tap goes back to the keyboard.
 */
public abstract class BaseSoftInputLayout extends LinearLayout implements View.OnClickListener {

	private List<View> showViewList = new ArrayList<View>();
	private Map<View, View> mappingMap = new HashMap<View, View>();

	public BaseSoftInputLayout(Context context) {
		super(context);
		init();
	}

	public BaseSoftInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseSoftInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		inflateView();
	}

	protected abstract void inflateView();

	protected abstract View getContainer();

	protected abstract View getFrame();

	public abstract EditText getEditText();

	protected abstract View getBtnKeyBoard();

	protected void add2ShowViewList(View panel) {
		showViewList.add(panel);
	}

	/**
	 * @param id the button's key in the subclass; panels are found by the button view itself
	 */
	protected void add2MappingMap(View btn, int id, View panel) {
		mappingMap.put(btn, panel);
		btn.setOnClickListener(this);
	}

	/** Hides every panel and the soft keyboard. */
	public void hideKeyBoardView() {
		hidePanels();
		hideSoftInput();
	}

	@Override
	public void onClick(View v) {
		View panel = mappingMap.get(v);
		if (panel != null && panel.getVisibility() != View.VISIBLE) {
			hideSoftInput();
			hidePanels();
			panel.setVisibility(View.VISIBLE);
		} else if (panel != null) {
			hidePanels();
			EditText editText = getEditText();
			editText.requestFocus();
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(editText, 0);
		}
	}

	private void hidePanels() {
		for (View view : showViewList) {
			view.setVisibility(View.GONE);
		}
	}

	private void hideSoftInput() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
	}
}
