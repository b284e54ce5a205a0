package com.fz.ilucky;

import static com.fz.ilucky.ChannelAwardTest.back;
import static com.fz.ilucky.ChannelAwardTest.indexOf;
import static com.fz.ilucky.ChannelAwardTest.next;
import static com.fz.ilucky.ChannelAwardTest.openChannel;
import static com.fz.ilucky.ChannelAwardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.qavote.QANewActivity;
import com.fz.ilucky.community.qavote.VoteNewActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.JsonToMap;
import com.lling.photopicker.PhotoPickerActivity;
import com.sprite.imageutil.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Creating a Q&A (with a paid reward) and a vote (with picture options), then their cards in the channel. */
public class QAVoteTest extends AppTest {

    /** A new channel of the signed-in user, made as CreateChannelActivity makes it. */
    @SuppressWarnings("unchecked")
    static int createChannel(String name, int type) {
        backend.store.users.get((int) LuckyApplication.id).lastChannelCreated = 0; // the replacement allows one a day
        Map<String, String> p = new HashMap<String, String>();
        p.put("channelName", name);
        p.put("channelType", String.valueOf(type));
        p.put("channelDesc", name);
        String json = HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(ApiAddressHelper.getCreateChannelUrl(), p);
        return Integer.parseInt((String) ((Map<String, Object>) JsonToMap.toMap(json).get("detail")).get("channelId"));
    }

    /** Picks a picture as a person does: the tap opens the picker, a photo is chosen, the crop is confirmed. */
    static void picture(Activity screen, View tap) throws Exception {
        File photo = new File(screen.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", photo);
        tap.performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        shadowOf(screen).receiveResult(new Intent(screen, PhotoPickerActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", picked));
        CropImageActivity crop = next(CropImageActivity.class);
        crop.findViewById(android.R.id.button1).performClick();
        back(screen, crop);
    }

    /** The editor that the channel's publish button opens. */
    static <A extends Activity> A publish(ContentListActivity channel, Class<A> cls) {
        channel.findViewById(R.id.publishBtn).performClick();
        return next(cls);
    }

    static View option(Activity editor, int i) {
        return ((ViewGroup) editor.findViewById(R.id.optionLayout)).getChildAt(i);
    }

    @Test
    public void aRewardedQuestionIsPaidAndShowsAsACard() {
        login("13800000001", "123456");
        int id = createChannel("猜一猜", 10);
        ContentListActivity channel = openChannel(id, "猜一猜", 10);
        QANewActivity qa = publish(channel, QANewActivity.class);
        ((EditText) qa.findViewById(R.id.titleEdit)).setText("哪个是水果");
        ((EditText) qa.findViewById(R.id.descEdit)).setText("选出水果");
        qa.findViewById(R.id.tabRight).performClick();
        ((EditText) option(qa, 0).findViewById(R.id.descText)).setText("苹果");
        ((EditText) option(qa, 1).findViewById(R.id.descText)).setText("白菜");
        option(qa, 0).findViewById(R.id.checkBoxLayout).performClick();
        ((EditText) qa.findViewById(R.id.numberEdit)).setText("1");
        ((EditText) qa.findViewById(R.id.totalNumberEdit)).setText("2");
        assertEquals("8.00元", ((TextView) qa.findViewById(R.id.totalMoneyText)).getText().toString());
        qa.findViewById(R.id.submit_button).performClick();
        payFromBalance(qa);
        back(channel, qa);

        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> indexOf(list, m -> m.viewType == 10 && "1".equals(m.extendstatus)) >= 0);
        int at = indexOf(list, m -> m.viewType == 10);
        CMContentModel card = (CMContentModel) row(list, at);
        assertEquals(10, card.viewType);
        assertEquals("2", card.remainCount);
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + at, null, list);
        assertEquals("哪个是水果(单选)", ((TextView) view.findViewById(R.id.titleText)).getText().toString());
        assertEquals("苹果", ((TextView) view.findViewById(R.id.textDescText1)).getText().toString());
    }

    @Test
    public void aVoteWithPictureOptionsShowsAsACard() throws Exception {
        login("13800000002", "123456");
        int id = createChannel("投个票", 11);
        ContentListActivity channel = openChannel(id, "投个票", 11);
        VoteNewActivity vote = publish(channel, VoteNewActivity.class);
        ((EditText) vote.findViewById(R.id.titleEdit)).setText("哪张好看");
        ((EditText) vote.findViewById(R.id.descEdit)).setText("选一张");
        for (int i = 0; i < 2; i++) {
            View row = option(vote, i);
            picture(vote, row.findViewById(R.id.addImageLayout));
            waitFor(() -> row.findViewById(R.id.image).getVisibility() == View.VISIBLE);
            ((EditText) row.findViewById(R.id.descText)).setText("第" + (i + 1) + "张");
        }
        vote.findViewById(R.id.submit_button).performClick();
        back(channel, vote);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> indexOf(list, m -> m.viewType == 11) >= 0);
        CMContentModel card = (CMContentModel) row(list, indexOf(list, m -> m.viewType == 11));
        assertEquals(11, card.viewType);
        assertEquals("1", card.includePic);
        assertEquals(2, card.optionModelList.size());
        assertTrue(card.optionModelList.get(1).imageUrl.startsWith(backend.url() + "oss/"));
        assertEquals("第2张", card.optionModelList.get(1).itemDesc);
    }

    @Test
    public void aQuestionNeedsARightAnswerAndTwoOptions() {
        login("13800000001", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QANewActivity.class).putExtra("channelId", "101");
        ActivityController<QANewActivity> c = Robolectric.buildActivity(QANewActivity.class, open).setup();
        QANewActivity qa = c.get();
        ((EditText) qa.findViewById(R.id.titleEdit)).setText("哪个是水果");
        ((EditText) qa.findViewById(R.id.descEdit)).setText("选出水果");
        qa.findViewById(R.id.tabRight).performClick();
        ((EditText) option(qa, 0).findViewById(R.id.descText)).setText("苹果");
        ((EditText) option(qa, 1).findViewById(R.id.descText)).setText("白菜");
        qa.findViewById(R.id.submit_button).performClick();
        assertEquals("请选择正确选项", ShadowToast.getTextOfLatestToast());

        option(qa, 1).findViewById(R.id.delLayout).performClick();
        qa.findViewById(R.id.submit_button).performClick();
        assertEquals("最少选择2个选项", ShadowToast.getTextOfLatestToast());
    }
}
