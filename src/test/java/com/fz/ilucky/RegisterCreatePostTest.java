package com.fz.ilucky;

import static com.fz.ilucky.ChannelTest.next;
import static com.fz.ilucky.CreateChannelTest.openCreate;
import static com.fz.ilucky.CreateChannelTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.CreateChannelActivity;
import com.fz.ilucky.community.CreateResultActivity;
import com.fz.ilucky.model.CMContentModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A new user registers, creates a channel, posts to it and finds the post in the channel's list. */
public class RegisterCreatePostTest extends AppTest {

    @Test
    public void registerCreateAChannelAndPostToIt() throws Exception {
        RegisterNewStep1Activity step1 = Robolectric.buildActivity(RegisterNewStep1Activity.class).setup().get();
        ((EditText) step1.findViewById(R.id.etMobile)).setText("13900000009");
        step1.findViewById(R.id.submitBtn).performClick();
        settle(() -> shadowOf(step1).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toStep2 = shadowOf(step1).getNextStartedActivityForResult();
        RegisterNewStep2Activity step2 = Robolectric.buildActivity(RegisterNewStep2Activity.class, toStep2.intent).setup().get();
        ((EditText) step2.findViewById(R.id.codeEt)).setText(backend.lastSmsCode("13900000009"));
        step2.findViewById(R.id.submitBtn).performClick();
        settle(step2::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
        assertEquals("13900000009", LuckyApplication.mobile);

        CreateChannelActivity create = openCreate();
        page(create).findViewById(R.id.createBtn).performClick();
        page(create).findViewById(R.id.community_tuwen).performClick();
        View form = page(create);
        ((EditText) form.findViewById(R.id.channel_name)).setText("新人报到");
        form.findViewById(R.id.addImageIcon).performClick();
        pickPicture(create);
        form.findViewById(R.id.createBtn).performClick();
        settle(create::isFinishing);
        CreateResultActivity result = next(create, CreateResultActivity.class);
        result.findViewById(R.id.tab_label).performClick();
        ContentListActivity channel = next(result, ContentListActivity.class);
        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> rows(list) > 0);

        channel.findViewById(R.id.picIcon).performClick();
        pickPicture(channel);
        ((EditText) channel.findViewById(R.id.etMessage)).setText("大家好，我是新来的");
        CMContentModel post = PostTest.send(channel);
        assertEquals("大家好，我是新来的", post.text);
        assertEquals("新人报到", post.channelName);
        assertEquals(1, rows(list)); // the channel now holds just this post
    }
}
