/*
 * List adapter for the content-detail screen that maps each item's viewType to a view-holder
 * class, inflates a row through it, and binds the item by calling config. It inherits data
 * handling, visible-row refresh and voice/music playback from CMContentListAdapter, and its
 * getView uses the same type-to-holder mapping as the base class.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fz.ilucky.utils.FZLog;

public class CMContentDetailAdapter extends CMContentListAdapter {

    public CMContentDetailAdapter(Context context, ListView listView){
        super(context,listView);

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long a = System.currentTimeMillis();
        CMBaseViewHolder holder = null;
        int type = this.getItemViewType(position);
        // A new holder is built when there is no recycled view. When the adapter is on the home
        // tab (homeTabFragment set), row 0 is also rebuilt on every call instead of being rebound.
        if(convertView==null || (isHome() && position==0)){
            // Any type without a case, such as 15, falls to default and gets
            // CMChannelContentViewHolder, the holder that types 2 and 6 also use.
            switch (type) {
                case 21:    //广告位
                    holder = new CMBannerViewHolder(getContext(),this,position);
                    break;
                case 0: //签到
                    holder = new CMChannelContentCheckinViewHolder(getContext(),this,position);
                    break;
                case 1: //文本
                    holder = new CMChannelContentTextViewHolder(getContext(),this,position);
                    break;
                case 2: //图片
                    holder = new CMChannelContentViewHolder(getContext(),this,position);
                    break;
                case 3: //音频
                    holder = new CMChannelContentMusicViewHolder(getContext(),this,position);
                    break;
                case 4: // 视频
                    holder = new CMChannelContentMovieViewHolder(getContext(),this,position);
                    break;
                case 5: // 活动视频
                    holder = new CMChannelContentPackageViewHolder(getContext(),this,position);
                    break;
                case 6: //最新活动家图片
                    holder = new CMChannelContentViewHolder(getContext(),this,position);
                    break;
                case 7: //游戏
                    holder = new CMChannelContentGameViewHolder(getContext(),this,position);
                    break;
                case 8: //视频
                    holder = new CMChannelContentVideoViewHolder(getContext(),this,position);
                    break;
                case 9: //悬赏任务
                    holder = new CMChannelContentTaskViewHolder(getContext(),this,position);
                    break;
                case 10: //问答
                    holder = new CMChannelContentQAViewHolder(getContext(),this,position);
                    break;
                case 11: //投票
                    holder = new CMChannelContentVoteViewHolder(getContext(),this,position);
                    break;
                case 19: //频道描述
                    holder = new CMChannelContentChannelInfoViewHolder(getContext(),this,position);
                    break;
                case 20: //空内容
                    holder = new CMEmptyMsgViewHolder(getContext(),this,position);
                    break;
                case 22: //按钮栏
                    holder = new CMOperateBarViewHolder(getContext(),this,position);
                    break;
                case 23: //频道
                    holder = new CMChannelViewHolder(getContext(),this,position);
                    break;
                case 24: //线下活动
                    holder = new CMActivityViewHolder(getContext(),this,position);
                    break;
                default: //默认
                    holder = new CMChannelContentViewHolder(getContext(),this,position);
                    break;
            }
            holder.position = position;
            convertView = holder.inflaterContentView();
            // The holder is stored as the tag so that recycled views can be rebound in the else
            // branch and the base adapter's visible-row refresh can find it.
            convertView.setTag(holder);
        }else{
            holder = (CMBaseViewHolder)convertView.getTag();
            // A recycled view may now show a different item, so the position is updated before
            // config reads the data.
            holder.position = position;
        }

        // Both new and recycled holders are bound here, so every call refreshes the row's content.
        holder.config();
        long b = System.currentTimeMillis();

        // Logs how many milliseconds this row took to build or rebind, tagged with its view type.
        FZLog.i("wanglibo", "create view time", type + "--------------" + (b - a));
        return convertView;
    }
}
