/*
 * Shows a list of users with avatar, nickname, a chief marker and a new-user tip, plus one of
 * three sets of count fields chosen by LIST_TYPE. getView only attaches a recycled ViewHolder and
 * records its position; ViewHolder.config then reads that position's string map through getItem
 * and binds every view. The three icon drawables are loaded once in the constructor and shared by
 * all rows, and tapping an avatar opens the user's profile.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MentorshipListAdappter extends BaseListAdapter<Map<String, String>> {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions headOptions;
    /**
     * Must be set before the list draws: 1 shows totalGetTimes with the lingqu icon, 2 shows
     * remainderDays, 3 shows totalGetTimes with the fagei icon plus today's earnings, and any
     * other value, including the default 0, changes none of those three views.
     */
    public int LIST_TYPE;//选择列表显示哪些字段：1、2、3
    public ListView listView;

    public MentorshipListAdappter(Context context, ListView listView) {
        super(context);
        this.listView = listView;
        headOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.avatar_default).showImageOnLoading(R.drawable.avatar_default)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(0)
                .cacheOnDisk(true).build();

        // Loaded once here, so every row reuses the same drawables instead of fetching them on
        // each bind.
        lingquDrawable = getContext().getResources().getDrawable(R.drawable.lingqu);
        fageiDrawable = getContext().getResources().getDrawable(R.drawable.fagei);
        tab_tip_red = getContext().getResources().getDrawable(R.drawable.tab_tip_red);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_mentorship_list, null);

            viewHolder = new ViewHolder();

            viewHolder.headIconUrl = ((ImageView) convertView.findViewById(R.id.headIconUrl));
            viewHolder.isChiefText = ((TextView) convertView.findViewById(R.id.isChiefText));
            viewHolder.nicknameText = ((TextView) convertView.findViewById(R.id.nicknameText));
            viewHolder.remainderDaysText = ((TextView) convertView.findViewById(R.id.remainderDaysText));
            viewHolder.totalGetTimesText = ((TextView) convertView.findViewById(R.id.totalGetTimesText));
            viewHolder.allTodayAmountText = ((TextView) convertView.findViewById(R.id.allTodayAmountText));


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // config fetches its item by this position, so it must be set before config runs; a
        // recycled holder still carries the position of its previous item until then.
        viewHolder.position = position;

        viewHolder.config();

        return convertView;
    }
    Drawable lingquDrawable;
    Drawable fageiDrawable;
    Drawable tab_tip_red;

    /**
     * Holds one row's views and the position it is bound to; config does all the binding.
     */
    class ViewHolder {
        int position;

        ImageView headIconUrl;
        TextView isChiefText;
        TextView nicknameText;
        TextView remainderDaysText;
        TextView totalGetTimesText;
        TextView allTodayAmountText;


        public void config() {

            final Map<String, String> data = (Map<String, String>) MentorshipListAdappter.this.getItem(position);


            final String userId = data.get("userId");
            final String nickName = data.get("nickName");
            String remainderDays = data.get("remainderDays");
            String totalGetTimes = data.get("totalGetTimes");
            String allTodayAmount = data.get("allTodayAmount");
            String isChief = data.get("isChief");
            String isNew = data.get("isNew");

            // Each numbered case sets the visibility of all three text views, so a recycled row
            // shows only the fields of the current type.
            switch (LIST_TYPE) {
                case 1:
                    remainderDaysText.setVisibility(View.GONE);
                    totalGetTimesText.setVisibility(View.VISIBLE);
                    allTodayAmountText.setVisibility(View.GONE);
                    totalGetTimesText.setText(totalGetTimes);
                    totalGetTimesText.setCompoundDrawablesWithIntrinsicBounds(lingquDrawable, null, null, null);

                    break;
                case 2:
                    remainderDaysText.setVisibility(View.VISIBLE);
                    totalGetTimesText.setVisibility(View.GONE);
                    allTodayAmountText.setVisibility(View.GONE);
                    // remainderDays "7" shows as "7 天后出师"; a null value is printed by
                    // String.format as "null".
                    remainderDaysText.setText(String.format("%s 天后出师",remainderDays));
                    break;
                case 3:
                    remainderDaysText.setVisibility(View.GONE);
                    totalGetTimesText.setVisibility(View.VISIBLE);
                    allTodayAmountText.setVisibility(View.VISIBLE);
                    totalGetTimesText.setCompoundDrawablesWithIntrinsicBounds(fageiDrawable, null, null, null);
                    totalGetTimesText.setText(totalGetTimes);
                    try {
                        // "1.5" shows as "今日收益 1.50(元)". A missing or non-numeric value
                        // clears the text.
                        double allTodayAmountDouble = Double.parseDouble(allTodayAmount);
                        allTodayAmountText.setText(String.format("今日收益 %.2f(元)", allTodayAmountDouble));
                    }catch (Exception e){
                        allTodayAmountText.setText("");
                    }

                    break;
                default:
                    break;
            }

            // Only isNew equal to "1" adds the red tip to the right of the nickname; the else
            // branch clears it so a recycled row does not keep it.
            if(StringUtils.isNotEmpty(isNew) && "1".equals(isNew)){
                nicknameText.setCompoundDrawablesWithIntrinsicBounds(null, null, tab_tip_red, null);
            }else{
                nicknameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            nicknameText.setText(nickName);
            // INVISIBLE keeps the marker's space in the layout when isChief is not "1".
            isChiefText.setVisibility("1".equals(isChief)?View.VISIBLE:View.INVISIBLE);
            imageLoader.displayImage("" +data.get("userHeadUrl"), headIconUrl, headOptions);
            // userId and nickName are final locals captured on each bind; a null or empty userId
            // makes the tap do nothing.
            headIconUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(StringUtils.isNotEmpty(userId)){
                        UserInfoActivity.showActivity(context, userId, nickName);
                    }
                }
            });
        }
    }


}
