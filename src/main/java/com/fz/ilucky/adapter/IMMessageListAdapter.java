/*
 * Lists chat conversations: each row shows a round avatar with an unread-count badge, the
 * partner's nickname, the time and a preview of the last message. Items are maps from
 * BaseListAdapter's getItem; getView binds them to a recycled ViewHolder, and getMessage turns the
 * message type into preview text, which is passed to Common.setFaceText for the row. Tapping the
 * avatar opens the user's profile.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.widget.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IMMessageListAdapter extends BaseListAdapter<Map<String, Object>> {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions headOptions;

    public IMMessageListAdapter(Context context) {
        super(context);
        headOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.avatar_default).showImageOnLoading(R.drawable.avatar_default)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(0)
                .cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_im_message_list, null);
            holder.headIconUrl = ((ImageView) convertView.findViewById(R.id.headIconUrl));
            holder.nickNameText = ((TextView) convertView.findViewById(R.id.nickNameText));
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.messageText = ((TextView) convertView.findViewById(R.id.messageText));
            // The badge is created once per inflated row and attached to its avatar, then shown or
            // hidden on each bind.
            holder.badge = new BadgeView(getContext(), holder.headIconUrl);
            holder.badge.setBadgeMargin(0, 3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> item = (Map) getItem(position);
        imageLoader.displayImage((String)item.get("headIconUrl"), holder.headIconUrl, headOptions);
        holder.nickNameText.setText((String)item.get("nickName"));
        String time = (String)item.get("createTime");
        // A missing createTime shows as empty text instead of leaving a recycled row's old time.
        holder.timeText.setText(time==null?"":time);

        // Stays 0 when unReadCount is missing or not a whole number, since the parse exception is
        // ignored; so "3" shows a badge reading 3, while null, "" or "abc" hide it.
        int unReadCount = 0;
        try {
            unReadCount = Integer.parseInt((String)item.get("unReadCount"));
        }catch (Exception e){

        }
        if(unReadCount>0){
            holder.badge.setText(String.valueOf(unReadCount));
            holder.badge.show();
        }else{
            holder.badge.hide();
        }
        final String userId = (String)item.get("userId");
        final String nickName = (String)item.get("nickName");
        holder.headIconUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty userId leaves the tap without effect; a new listener replaces
                // the previous one on every bind.
                if(StringUtils.isNotEmpty(userId)){
                    UserInfoActivity.showActivity(context, userId, nickName);
                }
            }
        });
        Common.setFaceText(getContext(), holder.messageText, getMessage(item));

        return convertView;
    }

    /**
     * Chooses the preview by the item's type: a fudai message puts the fudai tag before fdComment,
     * an actPackage message puts the same tag before message, and a revoke message becomes a
     * notice naming the sender, or addressing the reader when the sender is the current user. Any
     * other type, including a missing one, returns message unchanged.
     */
    private String getMessage(Map<String, Object> item) {
        String message = (String)item.get("message");
        if( ConversationDetailActivity.MsgType.fudai.getType().equals((String)item.get("type"))){
            message = String.format("[福袋]%s", (String)item.get("fdComment"));
        }else if( ConversationDetailActivity.MsgType.actPackage.getType().equals((String)item.get("type"))){
            message = String.format("[福袋]%s", (String)item.get("message"));
        }else if( ConversationDetailActivity.MsgType.revoke.getType().equals((String)item.get("type"))){
            // Both sides are compared as strings, so a userId of "42" matches when
            // String.valueOf(LuckyApplication.id) is "42".
            if(String.valueOf(LuckyApplication.id).equals((String)item.get("userId"))){
                message = "你撤回了一条消息";
            }else{
                message = String.format("\"%s\"撤回了一条消息", (String)item.get("nickName"));
            }

        }
        return message;
    }

    class ViewHolder{
        ImageView headIconUrl;
        TextView nickNameText;
        TextView timeText;
        TextView messageText;
        BadgeView badge;

    }

}
