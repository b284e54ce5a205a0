/*
 * List adapter for community content models that picks a view holder for each item by its viewType
 * and can refresh single visible rows in place. Optional references to the hosting screens decide
 * the mode: homeTabFragment makes isHome true and contentDetailActivity makes isContentDetail
 * true. The adapter also owns a MediaPlayer for voice clips tracked by playItemId, and it works
 * with MusicService and MusicWindowManager so that starting voice stops music and starting music
 * stops voice. Row refreshes map a data index to a list position by adding the ListView header
 * count, then reach the holder through the child view's tag. onDestory releases the player.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.community.music.MusicWindowManager;
import com.fz.ilucky.main.HomeActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;

public class CMContentListAdapter extends BaseListAdapter<CMContentModel> {

    /**
     * Host references are set from outside. In this file only homeTabFragment and
     * contentDetailActivity are read, and only for their null state.
     */
    public ContentDetailActivity contentDetailActivity;
    public ContentListActivity contentListActivity;
    public HomeActivity.TabFragment homeTabFragment;
    public UserInfoActivity.TabFragment userInfoTabFragment;
    private ListView listView;
    private String channelId;//频道列表Id
    private String channelOwnerId;//频道列表频道创建者Id
    boolean isScrolling = false;//主页是否在滚动状态

    /**
     * Id of the item whose voice clip is loaded or playing. -1 means none, and onPrepared checks
     * for that value.
     */
    public long playItemId;
    /**
     * One shared player serves all rows; it is null after onDestory.
     */
    public MediaPlayer voicePlayer;
    public CMContentListAdapter(Context context,ListView listView){
        super(context);
        this.listView = listView;
        initVociePlayer();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelOwnerId() {
        return channelOwnerId;
    }

    public void setChannelOwnerId(String channelOwnerId) {
        this.channelOwnerId = channelOwnerId;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    public boolean isHome(){
        return homeTabFragment!=null;
    }
    public boolean isContentDetail(){
        return contentDetailActivity!=null;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        try {
            // Ids that are null or not numeric fall back to 0 because the exception is swallowed;
            // for example, "abc" gives 0, so such rows share one id.
            id = Long.parseLong(getItem(position).id);
        }catch(Exception ex){
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires this to be in the range 0 to getViewTypeCount() - 1, so every model's
        // viewType must lie between 0 and 24.
        return getItem(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 25;
    }

    private void loadBigImg(){

        // Walks only the rows currently on screen and asks each one with a holder tag to load its
        // head and big images.
        for(int i=0;i<listView.getChildCount();i++){
            View convertView = listView.getChildAt(i);
            CMBaseViewHolder holder = (CMBaseViewHolder)convertView.getTag();

            if(holder!=null){
                holder.loadHead();
                holder.loadBigimg();
            }
        }
    }

    /**
     * Compares the new model with the old one to choose the cheapest refresh: a full
     * notifyDataSetChanged when viewType changed, a full rebind of one row when only data changed,
     * or just the operation-layout refresh when same() reports no change.
     */
    public void replaceDataAndReloadData(int dataPostion,CMContentModel data){
        boolean dataChanged = false;
        boolean typeChanged = false;
        CMContentModel oldData = (CMContentModel)getItem(dataPostion);
        if(!data.same(oldData)){
            dataChanged = true;
            if(oldData.viewType!=data.viewType){
                typeChanged = true;
            }
        }
        replaceData(dataPostion, data);

        // Converts the data index to a ListView position; with one header view, data index 0 is
        // list position 1.
        int listItemPostion = dataPostion + listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // Off-screen rows need no refresh because getView binds the replaced model when they
        // scroll into view.
        if(listItemPostion>0 && listItemPostion>=firstVisiblePosition && listItemPostion<=lastVisiblePosition){
            if(dataChanged) {
                if (typeChanged) {
                    // A changed viewType needs a different holder and layout, which rebinding the
                    // existing row cannot provide.
                    notifyDataSetChanged();
                } else {
                    updateView(dataPostion);
                }
            }else{
                configOpLayout(dataPostion);
            }
        }
    }

    public void replaceDataAndReloadView(int index, CMContentModel data) {
        replaceData(index, data);
        updateView(index);
    }

    public void replaceDataAndConfigOpLayout(int index, CMContentModel data) {
        replaceData(index, data);
        configOpLayout(index);
    }

    /**
     * Refreshes the operation area of one visible row without rebuilding it; the child index is
     * the list position minus the first visible position, so list position 5 with 3 first visible
     * gives child 2.
     */
    public void configOpLayout(int dataPostion){
        int listItemPostion = dataPostion + listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        if (listItemPostion > 0 && listItemPostion >= firstVisiblePosition && listItemPostion <= lastVisiblePosition) {

            View convertView = listView.getChildAt(listItemPostion
                    - firstVisiblePosition);

            CMBaseViewHolder holder = (CMBaseViewHolder) convertView.getTag();

            if (holder != null) {
                holder.configData();
                holder.configOpLayout();
                // Image-type holders also reset their reward state, and QA and vote rows get a
                // full config because their operation state spans the whole row.
                if(holder instanceof  CMChannelContentViewHolder){
                    ((CMChannelContentViewHolder) holder).resetReward();
                }
                if(holder instanceof  CMChannelContentQAViewHolder || holder instanceof CMChannelContentVoteViewHolder){
                    holder.config();
                }
            }

        }
    }
    /**
     * Same position mapping as configOpLayout, but it reruns the holder's full config for that
     * row.
     */
    public void updateView(int dataPostion) {

        int listItemPostion = dataPostion + listView.getHeaderViewsCount();

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        if (listItemPostion > 0 && listItemPostion >= firstVisiblePosition && listItemPostion <= lastVisiblePosition) {

            View convertView = listView.getChildAt(listItemPostion
                    - firstVisiblePosition);

            CMBaseViewHolder holder = (CMBaseViewHolder) convertView.getTag();

            if (holder != null) {
                // 重置数据
                holder.config();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long a = System.currentTimeMillis();
        CMBaseViewHolder holder = null;
        int type = this.getItemViewType(position);
        // Rebuilds when there is no recycled view, and on the home tab rebuilds row 0 on every
        // call rather than rebinding it.
        if(convertView==null || (isHome() && position==0)){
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
                    holder =new CMChannelContentViewHolder(getContext(),this,position);
                    break;
                case 7: //游戏
                    holder = new CMChannelContentGameViewHolder(getContext(),this,position);
                    break;
                case 8: //拜年视频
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
            convertView.setTag(holder);
        }else{
            holder = (CMBaseViewHolder)convertView.getTag();
            holder.position = position;
        }
        holder.config();
        long b = System.currentTimeMillis();

        FZLog.i("wanglibo", "create view time", type + "--------------" + (b - a));
        return convertView;
    }
    /**
     * True only when MusicService is playing and its current item id equals this row's parsed id.
     */
    public boolean isMusicPlaying(int position){
        return MusicService.isPlaying() && MusicService.getPlayMusicItemId()==getItemId(position);
    }
    /**
     * Music is cancelled outright through MusicService rather than paused.
     */
    private void pauseMusic(){
        stopMusic();
    }

    public void stopMusic(){
        MusicService.cancelMusic(getContext());
    }
    /**
     * Voice is stopped first so that the two never play together. On home the music is played
     * under channel "0"; otherwise it uses the item's channelId.
     */
    public void startMusic(CMContentModel data,final int position){
        stopVoice();
        MusicWindowManager.getInstance(getContext()).playMusic(data,isHome()?"0":data.channelId);
    }
    public void updateViewByMusicItemId(long playMusicItemId){
        int postion = getPositionByItemId(playMusicItemId);
        updateView(postion);
    }

    /**
     * Sets up the shared player once per adapter; the listeners below keep playItemId and the row
     * UI in step with the player.
     */
    private void initVociePlayer(){
        playItemId = -1;
        voicePlayer = new MediaPlayer();
        voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // A clip starts only if playItemId is still set, so a stopVoice call during async
                // preparation stops the prepared clip from playing.
                if(playItemId != -1){
                    mp.start();
                }
            }
        });
        voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a clip finishes, playback state is cleared and the row is redrawn as idle.
                stopVoice();
            }
        });
        voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {


            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 结束动画
                stopVoice();
                // Returning false makes MediaPlayer also call the completion listener, so
                // stopVoice runs a second time after an error.
                return false;
            }
        });
    }
    public boolean isVoicePlaying(int position){
        // Becomes true as soon as playVoice assigns the id, while the clip is still preparing and
        // before any sound plays.
        return playItemId==getItemId(position);
    }
    /**
     * Order matters here. The previous clip is stopped and its row redrawn, then music is stopped,
     * then the new clip is prepared in the background and starts once the source is ready.
     */
    public void playVoice(int newPosition){
        stopVoice();
        pauseMusic();
        CMContentModel item = getItem(newPosition);
        String mediaUrl =item.mediaDlUrl;
        Uri uri = Uri.parse(mediaUrl);
        try {
            // The id is set before prepareAsync so that the onPrepared check lets this clip start.
            playItemId = getItemId(newPosition);
            voicePlayer.reset();
            voicePlayer.setDataSource(getContext(), uri);
            voicePlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Common.ShowInfo(getContext(), "播放失败");
            stopVoice();
        }
    }
    public void stopVoice() {
        // stop is called only while playing, which covers a clip that is still preparing or
        // already finished.
        if(voicePlayer.isPlaying()){
            voicePlayer.stop();
        }
        // The row is found from the old id before the id is cleared, so that row redraws in its
        // not-playing state.
        int postion = getPositionByItemId(playItemId);
        playItemId = -1;
        updateView(postion);
    }
    public void onDestory(){
        try {
            if (voicePlayer != null) {
                // After release the field is set to null; later voice calls need a non-null
                // player.
                voicePlayer.release();
                voicePlayer = null;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


    }

}
