/*
 * Builds the chat input bar on top of BaseSoftInputLayout. inflateView attaches
 * chat_softinput_layout to this view and keeps the container, frame and edit text that the base
 * class reads back through its getters. It then wires the more panel and the face panel, pairing
 * each button with its panel through add2ShowViewList and add2MappingMap. Both buttons send clicks
 * to this layout's onClick. Tapping a face in the grid writes the face's name text into the edit
 * text and draws that text as an icon.
 */
package com.fz.ilucky.community.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.TextIconAdapter;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FaceUtil;
import com.fz.ilucky.widget.smoothemotionkeyboard.BaseSoftInputLayout;

/**
 * 该类定义了聊天界面中拥有的功能: 显示表情、显示更多功能按键
 * 
 */
public class ChatSoftInputLayout extends BaseSoftInputLayout {

    private View container;
    private View frame;
    private EditText editText;
    private Button btnSend;
    private View faceBtn;
    private GridView faceGridView;
    private View moreBtn;
    private LinearLayout moreLayout;
    /**
     * Kept by each constructor so the face click listener can load drawables from its resources.
     */
    private Context context;

    @TargetApi(11)
    public ChatSoftInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ChatSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatSoftInputLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void inflateView() {
        // The layout is attached to this view (attachToRoot true), so the returned view is this
        // layout and the lookups below search its children.
        View aboveView = LayoutInflater.from(getContext()).inflate(R.layout.chat_softinput_layout, this, true);
        container = aboveView.findViewById(R.id.container);
        frame = aboveView.findViewById(R.id.frame);
        editText = (EditText) aboveView.findViewById(R.id.edittext);
        setupMoreLayout(aboveView);
        setupfaceGridView(aboveView);
    }

    /**
     * 设置自定义功能键
     * 
     * @param root
     */
    private void setupMoreLayout(View root) {
        // more layout
        moreBtn = root.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);
        moreLayout = (LinearLayout) root.findViewById(R.id.moreLayout);
        add2ShowViewList(moreLayout);
        // Pairs moreBtn with moreLayout through the same two base-class calls the face panel uses;
        // the number is passed on as it stands.
        add2MappingMap(moreBtn, 18, moreLayout);
    }

    /**
     * 设置表情
     * 
     * @param root
     */
    private void setupfaceGridView(View root) {
        faceBtn = root.findViewById(R.id.faceBtn);
        faceBtn.setOnClickListener(this);
        faceGridView = (GridView) root.findViewById(R.id.faceGridView);
        final TextIconAdapter adapter = new TextIconAdapter(LuckyApplication.getInstance());
        faceGridView.setAdapter(adapter);
        faceGridView.setVisibility(View.GONE);
        faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FaceUtil.Face face = adapter.getItem(position);
                int selectionStart;
                int selectionEnd;
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                Editable editable = editText.getText();
                SpannableString span = new SpannableString("face");
                // Each icon is drawn as a 20dp square, converted to pixels for the screen density,
                // whatever the drawable's own size.
                int netImageSize = Common.dip2px(LuckyApplication.getInstance(), 20);
                Drawable drawable = context.getResources().getDrawable(face.resId);
                drawable.setBounds(0, 0, netImageSize, netImageSize);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // The face's full name stays in the text, so getText() returns plain names while
                // the ImageSpan only changes how that range looks. Example: with the caret at 3
                // and a name of length 4, the name goes in at 3 and the span covers 3 to 7; with 2
                // to 5 selected, those three chars are replaced and the span covers 2 to 6.
                if (selectionStart != selectionEnd) {
                    editable.replace(selectionStart, selectionEnd, face.fullName);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after a face out
                    // of its icon span.
                    editable.setSpan(imageSpan, selectionStart, selectionStart + face.fullName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    editable.insert(selectionStart, face.fullName);
                    editable.setSpan(imageSpan, selectionStart, selectionStart + face.fullName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
        add2ShowViewList(faceGridView);
        add2MappingMap(faceBtn, 16, faceGridView);
    }

    @Override
    protected View getContainer() {
        return container;
    }

    @Override
    protected View getFrame() {
        return frame;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    protected View getBtnKeyBoard() {
        // Returns null: this layout gives the base class no keyboard button.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Both faceBtn and moreBtn use this layout as their listener, so switching panels is left
        // to the base class.
        super.onClick(v);
    }
}
