package com.fz.ilucky;

import static com.fz.ilucky.ChannelTest.item;
import static com.fz.ilucky.ChannelTest.openChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.VideoRecordActivity;
import com.fz.ilucky.community.VideoSendActivity;
import com.fz.ilucky.model.CMContentModel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Posting to a channel: text with emoji, a picture, a voice note, a video, a song and a movie. */
public class PostTest extends AppTest {

    @Before
    public void signIn() {
        login("13800000002", "123456");
    }

    /** Sends what the composer holds and waits for the user's post to head the channel's list. */
    static CMContentModel send(ContentListActivity a) {
        ListView list = listOf(a, R.id.contentListview);
        a.findViewById(R.id.btSend).performClick();
        settle(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        try {
            settle(() -> newest(list) != null && String.valueOf(LuckyApplication.id).equals(newest(list).userId));
        } catch (AssertionError e) {
            String rows = "";
            for (int i = 0; i < rows(list); i++) rows += " [" + item(list, i).viewType + " " + item(list, i).userId + " " + item(list, i).text + "]";
            throw new AssertionError("no post of user " + LuckyApplication.id + " heads the list:" + rows);
        }
        return newest(list);
    }

    /** The newest post of the list (after the channel's card, if it has one). */
    static CMContentModel newest(ListView list) {
        for (int i = 0; i < rows(list); i++) {
            if (item(list, i).viewType != 19) return item(list, i);
        }
        return null;
    }

    @Test
    public void textWithAnEmoji() {
        ContentListActivity a = openChannel("闲聊", 1);
        a.findViewById(R.id.TxtIcon).performClick();
        GridView faces = (GridView) a.findViewById(R.id.gvTextIconList);
        assertEquals(android.view.View.VISIBLE, faces.getVisibility());
        faces.performItemClick(null, 0, 0);
        EditText text = (EditText) a.findViewById(R.id.etMessage);
        String face = text.getText().toString();
        assertTrue(face.startsWith("["));
        text.append("今天真开心");
        assertEquals(face + "今天真开心", send(a).text);
    }

    @Test
    public void aPictureGoesUpAndShowsInThePost() throws Exception {
        ContentListActivity a = openChannel("随手拍", 2);
        a.findViewById(R.id.picIcon).performClick();
        pickPicture(a);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.lvImagePreviewPanel).getVisibility());
        CMContentModel post = send(a);
        assertTrue(post.imageUrl, post.imageUrl.startsWith(backend.url() + "oss/"));
        assertEquals("64", String.valueOf(post.imageWidth));
    }

    @Test
    public void aVoiceNoteIsRecordedAndSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        ContentListActivity a = openChannel("语音聊天", 7);
        a.findViewById(R.id.micIcon).performClick();
        android.view.View record = a.findViewById(R.id.btRecord);
        assertEquals(android.view.View.VISIBLE, record.getVisibility());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1200); // hold for more than a second
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.lvImagePreviewPanel).getVisibility());
        CMContentModel post = send(a);
        assertEquals("1", post.mediaType);
        assertTrue(post.mediaDlUrl, post.mediaDlUrl.startsWith(backend.url() + "oss/"));
    }

    @Test
    public void aVideoIsRecordedAndSent() throws Exception {
        ContentListActivity a = openChannel("小视频", 8);
        a.findViewById(R.id.videoRecoderIcon).performClick();
        tap("录制视频");
        ShadowActivity.IntentForResult toRecorder = shadowOf(a).getNextStartedActivityForResult();
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, toRecorder.intent).setup().get();
        recorder.findViewById(R.id.record_video_start).performClick();
        // the device's recorder writes the file while the camera runs
        File video = new File(Environment.getExternalStorageDirectory(), "iLucky/video/iluckyVideoRecord.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        recorder.findViewById(R.id.record_video_start).performClick();
        ShadowActivity.IntentForResult toSend = shadowOf(recorder).getNextStartedActivityForResult();
        VideoSendActivity sender = Robolectric.buildActivity(VideoSendActivity.class, toSend.intent).setup().get();
        sender.findViewById(R.id.video_send_ok_btn).performClick();
        shadowOf(recorder).receiveResult(toSend.intent, shadowOf(sender).getResultCode(), shadowOf(sender).getResultIntent());
        assertTrue(recorder.isFinishing());
        shadowOf(a).receiveResult(toRecorder.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        CMContentModel post = send(a);
        assertEquals("2", post.mediaType);
        assertTrue(post.mediaDlUrl, post.mediaDlUrl.startsWith(backend.url() + "oss/"));
    }

    @Test
    public void aSongFoundInTheCatalogue() {
        ContentListActivity a = openChannel("好歌分享", 3);
        a.findViewById(R.id.musicIcon).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(a).getNextStartedActivityForResult();
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.topSearchEditText)).setText("林小北");
        search.findViewById(R.id.searchBtn).performClick();
        ListView songs = (ListView) search.findViewById(R.id.channellist);
        settle(() -> songs.getAdapter().getCount() - songs.getHeaderViewsCount() - songs.getFooterViewsCount() == 2);
        songs.performItemClick(null, songs.getHeaderViewsCount() + 1, 0);
        shadowOf(a).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        CMContentModel post = send(a);
        assertEquals("回家的路", post.mediaName);
        assertEquals("林小北", post.mediaPersion);
    }

    @Test
    public void aMovieFoundInTheCatalogue() {
        ContentListActivity a = openChannel("电影推荐", 4);
        a.findViewById(R.id.movieSelectIcon).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(a).getNextStartedActivityForResult();
        SearchMovieActivity search = Robolectric.buildActivity(SearchMovieActivity.class, toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.topSearchEditText)).setText("夏日");
        search.findViewById(R.id.searchBtn).performClick();
        ListView movies = (ListView) search.findViewById(R.id.channellist);
        settle(() -> rows(movies) == 2);
        ((com.fz.ilucky.view.MyListView) movies).onScrollStateChanged(movies, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        long end = System.currentTimeMillis() + 2000;
        settle(() -> System.currentTimeMillis() > end);
        assertEquals(2, rows(movies));
        movies.performItemClick(null, movies.getHeaderViewsCount(), 0);
        shadowOf(a).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        CMContentModel post = send(a);
        assertEquals("夏日旅程", post.mediaName);
        assertEquals("张远", post.mediaDirectors);
    }

    @Test
    public void theComposerRefusesWhatItCannotSend() throws Exception {
        ContentListActivity text = openChannel("闲聊", 1);
        text.findViewById(R.id.btSend).performClick();
        assertEquals("文字不能为空", ShadowToast.getTextOfLatestToast());

        ContentListActivity picture = openChannel("随手拍", 2);
        ((EditText) picture.findViewById(R.id.etMessage)).setText("没有图");
        picture.findViewById(R.id.btSend).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentListActivity voice = openChannel("语音聊天", 7);
        voice.findViewById(R.id.micIcon).performClick();
        android.view.View record = voice.findViewById(R.id.btRecord);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, voice.findViewById(R.id.lvImagePreviewPanel).getVisibility());
    }
}
