/*
 * Binds message maps to list rows. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view tag, and on every call fills the title, time, body and a new/read
 * icon. For items whose msgType is "1" or "2" it also turns the sender's nickname into a link that
 * opens UserInfoActivity. It shows an extra label that opens ContentDetailActivity with ids parsed
 * from the item.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.UserInfoActivity;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageListAdapter extends BaseListAdapter<Map<String, Object>> {

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every value read from the map is cast to String, so a non-String value under any of
        // these keys throws ClassCastException.
        Map<String, Object> mapitem = (Map<String, Object>) this.getItem(position);
        // Only a freshly inflated row gets a holder here; a recycled convertView already carries
        // the holder created at its inflation in its tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = this.getInflater().inflate(R.layout.item_message_list, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.toView = (TextView) convertView.findViewById(R.id.toView);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        if (mapitem == null) {
            convertView = null;
        } else {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setText((String) mapitem.get("title"));

            // The pattern is the two characters backslash and n, not a newline, so a body holding
            // the literal text a\nb shows as ab.
            String msgReplaced = ((String) mapitem.get("message")).replace("\\n", "");
            holder.content.setText(msgReplaced);


            holder.time.setText((String) mapitem.get("time"));
            String isNew = (String) mapitem.get("isNew");
            if (StringUtils.isNotEmpty(isNew) && "1".equals(isNew)) {
                holder.icon.setImageResource(R.drawable.xinxiaoxi);
            } else {
                holder.icon.setImageResource(R.drawable.xinxiaoxi2);
            }

            // Hidden first on every bind so a recycled row that last showed a msgType 1 or 2 item
            // does not keep the label.
            holder.toView.setVisibility(View.GONE);

            String msgType = (String) mapitem.get("msgType");
            if (StringUtils.isNotEmpty(msgType) && ("1".equals(msgType) || "2".equals(msgType))) {
                holder.toView.setVisibility(View.VISIBLE);
                String msg = (String) mapitem.get("msg");
                final String userId = (String) mapitem.get("fromUid");
                final String nickName = (String) mapitem.get("fromUn");
                final String channelId = (String) mapitem.get("channelId");
                final String contentId = (String) mapitem.get("contentId");
                final String channelType = (String) mapitem.get("channelType");
                final String channelName = (String) mapitem.get("channelName");

                // For these types the body set above is replaced: the text becomes the nickname,
                // styled as a link, followed by the "msg" value.
                SpannableString spStr = new SpannableString(nickName);
                ClickableSpan clickSpan = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.rgb(0, 127, 0xff));//设置文字颜色
                        ds.setUnderlineText(true); //设置下划线
                    }

                    @Override
                    public void onClick(View widget) {

                        // Taps on a nickname whose sender id is empty or missing do nothing.
                        if (StringUtils.isNotEmpty(userId)) {
                            UserInfoActivity.showActivity(context, userId, nickName);
                        }

                    }
                };
                // The span covers the whole nickname, from 0 to its length; with
                // EXCLUSIVE_EXCLUSIVE the text appended right after it does not join the link.
                spStr.setSpan(clickSpan, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
                holder.content.setText(spStr);
                holder.content.append(msg);
                // Without a LinkMovementMethod the TextView does not route taps to the
                // ClickableSpan.
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());


                SpannableString toViewStr = new SpannableString("点击查看");

                clickSpan = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.rgb(0, 127, 0xff));//设置文字颜色
                        ds.setUnderlineText(true); //设置下划线
                    }

                    @Override
                    public void onClick(View widget) {
                        // A missing or non-numeric channel, type or content id makes parseInt
                        // throw, and the empty catch drops it, so the tap opens nothing.
                        try {
                            ContentDetailActivity.ShowActivityNewTask(context, Integer.parseInt(channelId), channelName, Integer.parseInt(channelType), Integer.parseInt(contentId));
                        } catch (Exception ex) {

                        }

                    }
                };
                // End index 4 equals the length of the four-character label, so the whole label is
                // clickable.
                toViewStr.setSpan(clickSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.toView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
                holder.toView.setText(toViewStr);
                holder.toView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView time;
        public TextView toView;
        public ImageView icon;
    }

}
