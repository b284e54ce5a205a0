package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.adapter.community.im.ConversationDetailAdapter;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.PicturePreviewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lling.photopicker.PhotoPickerActivity;
import com.sprite.imageutil.CropImageActivity;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A private chat: ConversationDetailActivity against the backend replacement. */
public class ConversationTest extends AppTest {

    static final String USER1 = "10001", USER2 = "10002", USER3 = "10003";

    /** Each test starts from the seed, with an SD card in the device (voice notes are recorded there). */
    @Before
    public void freshBackendAndSdCard() {
        backend.stop();
        backend = Backend.start(0);
        pointAppAtBackend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The device's media store, which Robolectric lacks: a camera's output file is scanned to itself. */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Sends a message as the signed-in user through the app's request (community/message/send). */
    static void send(String to, String type, String message, String... more) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("toUserId", to);
        p.put("userId", String.valueOf(LuckyApplication.id));
        p.put("type", type);
        p.put("message", message);
        for (int i = 0; i + 1 < more.length; i += 2) p.put(more[i], more[i + 1]);
        HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(ApiAddressHelper.getCommunityMessageSend(), p);
    }

    /** Opens the chat with peer as ConversationDetailActivity.show builds it. */
    static ConversationDetailActivity openChat(String peer, String nickName) {
        Bundle b = new Bundle();
        b.putString("sender", peer);
        b.putString("nickName", nickName);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationDetailActivity.class).putExtras(b);
        return Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().get();
    }

    static ListView list(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.mListview)).getRefreshableView();
    }

    static ConversationDetailAdapter adapter(Activity chat) {
        return (ConversationDetailAdapter) list(chat).getAdapter();
    }

    static int rows(Activity chat) {
        return adapter(chat).getCount();
    }

    static ConversationDetailModel item(Activity chat, int i) {
        return adapter(chat).getItem(i);
    }

    /** The bubble the list shows for row i (laid out as the screen shows it). */
    static View row(Activity chat, int i) {
        ListView l = list(chat);
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 20000);
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    static void longPress(Activity chat, int i) {
        row(chat, i).findViewById(R.id.messageLayout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void textWithEmojiReachesThePeer() {
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER2, "阿星");
        EditText edit = (EditText) chat.findViewById(R.id.edittext);
        edit.setText("你好");
        chat.findViewById(R.id.faceBtn).performClick();
        GridView faces = (GridView) chat.findViewById(R.id.faceGridView);
        assertEquals(View.VISIBLE, faces.getVisibility());
        faces.performItemClick(null, 0, 0);
        String typed = edit.getText().toString();
        assertTrue(typed.length() > 2);
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> rows(chat) == 1 && edit.getText().length() == 0);
        assertEquals(typed, item(chat, 0).message);

        login("13800000002", "123456"); // the chat list row that opens it: MessageTabTest
        ConversationDetailActivity peer = openChat(USER1, "小福");
        waitFor(() -> rows(peer) == 1);
        TextView bubble = (TextView) row(peer, 0).findViewById(R.id.messageText);
        assertEquals(typed, bubble.getText().toString());
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, typed.length(), ImageSpan.class).length);
    }

    @Test
    public void heldVoiceNoteIsSentAndPlays() throws Exception {
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER3, "路人甲");
        chat.findViewById(R.id.voiceIcon).performClick();
        View record = chat.findViewById(R.id.recordBtn);
        assertEquals(View.VISIBLE, record.getVisibility());
        touch(record, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recordStatusLayout).getVisibility());
        Thread.sleep(1100);
        touch(record, MotionEvent.ACTION_UP, 10);
        waitFor(() -> rows(chat) == 1);
        ConversationDetailModel voice = item(chat, 0);
        assertEquals("2", voice.type);
        assertEquals("2", voice.duration);
        assertTrue(voice.media.startsWith(backend.url() + "oss/"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(voice.media)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(chat, 0).findViewById(R.id.messageLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter(chat).voicePlayer.isPlaying());
    }

    @Test
    public void voiceNoteSlidUpOrTooShortIsNotSent() throws Exception {
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER3, "路人甲");
        chat.findViewById(R.id.voiceIcon).performClick();
        View record = chat.findViewById(R.id.recordBtn);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(1100);
        touch(record, MotionEvent.ACTION_UP, -80);
        assertEquals(View.GONE, chat.findViewById(R.id.recordStatusLayout).getVisibility());

        touch(record, MotionEvent.ACTION_DOWN, 10);
        touch(record, MotionEvent.ACTION_UP, 10);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows(chat));
    }

    @Test
    public void photoIsCroppedSentAndOpensPreview() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER2, "阿星");
        chat.findViewById(R.id.moreBtn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.moreLayout).getVisibility());

        chat.findViewById(R.id.captrueImageLayout).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(png("photo.png")).renameTo(new File(photo.getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(android.R.id.button1).performClick();
        shadowOf(chat).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> rows(chat) == 1 && "3".equals(item(chat, 0).type));
        String url = item(chat, 0).media;
        assertTrue(url.startsWith(backend.url() + "oss/"));

        row(chat, 0).findViewById(R.id.imageView).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringExtra("url"));

        chat.findViewById(R.id.pickImageLayout).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(png("gallery.png"));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        assertEquals(CropImageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void luckyBagOpensFudaiAndABagCardOpensTheBag() {
        login("13800000002", "123456");
        send(USER1, "1", "", "fdComment", "恭喜发财", "fdUrl", backend.url() + "luckybag/page?id=1");
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER2, "阿星");
        waitFor(() -> rows(chat) == 1);
        assertEquals("恭喜发财", ((TextView) row(chat, 0).findViewById(R.id.messageText)).getText().toString());
        row(chat, 0).findViewById(R.id.messageLayout).performClick();
        Intent bag = shadowOf(chat).getNextStartedActivity();
        assertEquals(OpenPackageActivity.class.getName(), bag.getComponent().getClassName());

        chat.findViewById(R.id.fudaiLayout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult fudai = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FudaiActivity.class.getName(), fudai.intent.getComponent().getClassName());
        assertEquals(106, fudai.requestCode);
        assertEquals(USER2, fudai.intent.getStringExtra("messageToUserId"));
        Robolectric.buildActivity(FudaiActivity.class, fudai.intent).setup();
    }

    @Test
    public void pullDownLoadsOlderMessagesUntilNoneAreLeft() {
        login("13800000002", "123456");
        for (int i = 1; i <= 25; i++) send(USER1, "0", "第" + i + "条");
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER2, "阿星");
        waitFor(() -> rows(chat) == 20);
        assertEquals("第6条", item(chat, 0).message);
        PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.mListview);
        pull.setRefreshing();
        waitFor(() -> rows(chat) == 25);
        assertEquals("第1条", item(chat, 0).message);
        assertEquals("第25条", item(chat, 24).message);
        pull.setRefreshing();
        waitFor(() -> { pull.setRefreshing(); return "没有记录了".equals(ShadowToast.getTextOfLatestToast()); });
        assertEquals(25, rows(chat));
    }

    @Test
    public void longPressCopiesRemovesAndRevokes() {
        login("13800000002", "123456");
        send(USER1, "0", "对方的话");
        login("13800000001", "123456");
        send(USER2, "0", "复制我");
        send(USER2, "0", "撤回我");
        send(USER2, "0", "删除我");
        ConversationDetailActivity chat = openChat(USER2, "阿星");
        waitFor(() -> rows(chat) == 4);

        longPress(chat, 0);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        longPress(chat, 1);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("复制", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clip.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(chat, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> "8".equals(item(chat, 2).type));
        assertEquals("你撤回了一条消息", ((TextView) row(chat, 2).findViewById(R.id.messageText)).getText().toString());

        longPress(chat, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> rows(chat) == 3);

        login("13800000002", "123456");
        ConversationDetailActivity peer = openChat(USER1, "小福");
        waitFor(() -> rows(peer) == 4);
        assertEquals("\"小福\"撤回了一条消息", ((TextView) row(peer, 2).findViewById(R.id.messageText)).getText().toString());
        assertEquals("删除我", item(peer, 3).message);
    }

    @Test
    public void imMessageBroadcastReloadsTheOpenChat() {
        login("13800000001", "123456");
        ConversationDetailActivity chat = openChat(USER2, "阿星");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login("13800000002", "123456");
        send(USER1, "0", "在吗");
        login("13800000001", "123456");
        assertEquals(0, rows(chat));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_IM_MESSAGE").putExtra("sender", USER2).putExtra("nickName", "阿星"));
        waitFor(() -> rows(chat) == 1);
        assertEquals("在吗", item(chat, 0).message);
    }
}
