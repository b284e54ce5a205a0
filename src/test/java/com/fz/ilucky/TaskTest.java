package com.fz.ilucky;

import static com.fz.ilucky.ChannelAwardTest.back;
import static com.fz.ilucky.ChannelAwardTest.next;
import static com.fz.ilucky.ChannelAwardTest.indexOf;
import static com.fz.ilucky.ChannelAwardTest.openChannel;
import static com.fz.ilucky.ChannelAwardTest.row;
import static com.fz.ilucky.QAVoteTest.createChannel;
import static com.fz.ilucky.QAVoteTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.TaskEditActivity;
import com.fz.ilucky.community.TaskNewActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.JsonToMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App-download tasks: creating one and paying it, editing and topping it up, and finishing an installed one. */
public class TaskTest extends AppTest {

    static String post(String url, String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(url, p);
    }

    /** A paid task of one lucky bag per share (0.40 yuan), two bags, in a new task channel of the signed-in user. */
    @SuppressWarnings("unchecked")
    static int paidTask(String channel, String pkg) throws Exception {
        String id = String.valueOf(createChannel(channel, 9));
        String image = backend.url() + "oss/seed/photo1.png";
        Map<String, Object> order = (Map<String, Object>) JsonToMap.toMap(post(ApiAddressHelper.getCommunityTaskAdd(), "channelId", id,
                "taskType", "1", "appName", "好玩游戏", "appUrlAndroid", backend.url() + "static/update-1.1.apk", "appAndroidPKGName", pkg,
                "taskName", "下载并打开", "bagType", "2", "number", "1", "totalNumber", "2", "iconFile", image, "imageFile", image)).get("detail");
        post(ApiAddressHelper.getPaymentPay(), "tradeNo", (String) order.get("tradeNo"), "amount", "0.8", "payMode", "0");
        return Integer.parseInt(id);
    }

    /** Opens the owner's menu of the task channel once it knows the task's state, and taps the item. */
    static void menu(ContentListActivity channel, String item) {
        waitFor(() -> {
            channel.findViewById(R.id.topRightBtn).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            boolean shown = find(d.getWindow().getDecorView(), item) != null;
            if (!shown) d.dismiss();
            return shown;
        });
        tap(item);
    }

    @Test
    public void anOwnerCreatesAndPaysATaskThatShowsInTheChannel() throws Exception {
        login("13800000001", "123456");
        int id = createChannel("下载有奖", 9);
        ContentListActivity channel = openChannel(id, "下载有奖", 9);
        menu(channel, "创建任务");
        TaskNewActivity task = next(TaskNewActivity.class);
        waitFor(() -> "下载应用".equals(((TextView) task.findViewById(R.id.taskType1Text)).getText().toString()));
        ((EditText) task.findViewById(R.id.appNameEdit)).setText("好玩游戏");
        ((EditText) task.findViewById(R.id.appUrlAndroidEdit)).setText("http://example.com/game.apk");
        ((EditText) task.findViewById(R.id.appAndroidPKGNameEdit)).setText("com.example.game");
        picture(task, task.findViewById(R.id.iconImage));
        picture(task, task.findViewById(R.id.imageImage));
        ((EditText) task.findViewById(R.id.taskNameEdit)).setText("下载并打开");
        ((EditText) task.findViewById(R.id.numberEdit)).setText("1");
        ((EditText) task.findViewById(R.id.totalNumberEdit)).setText("2");
        assertEquals("8.00元", ((TextView) task.findViewById(R.id.totalMoneyText)).getText().toString());
        task.findViewById(R.id.submit_button).performClick();
        payFromBalance(task);
        back(channel, task);

        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> indexOf(list, m -> m.viewType == 9) >= 0);
        CMContentModel card = (CMContentModel) row(list, indexOf(list, m -> m.viewType == 9));
        assertEquals("2", card.remainCount);
        assertEquals("http://example.com/game.apk", card.androidDownloadUrl);
    }

    @Test
    public void theOwnerEditsTheTaskAndAddsBags() throws Exception {
        login("13800000002", "123456");
        int id = paidTask("做任务", "com.example.edit");
        ContentListActivity channel = openChannel(id, "做任务", 9);
        menu(channel, "修改任务");
        TaskEditActivity edit = next(TaskEditActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.taskNameEdit);
        waitFor(() -> "下载并打开".equals(name.getText().toString()));
        assertEquals("2", ((TextView) edit.findViewById(R.id.remainNumberText)).getText().toString());
        name.setText("下载后注册");
        edit.findViewById(R.id.topRightBtn).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) edit.findViewById(R.id.addNumberEdit)).setText("1");
        assertEquals("0.40元", ((TextView) edit.findViewById(R.id.addNumberTotalMoneyText)).getText().toString());
        edit.findViewById(R.id.addNumberPayBtn).performClick();
        payFromBalance(edit);
        waitFor(edit::isFinishing);

        edit = Robolectric.buildActivity(TaskEditActivity.class, edit.getIntent()).setup().get();
        TextView total = (TextView) edit.findViewById(R.id.totalNumberText);
        waitFor(() -> "3".equals(total.getText().toString()));
        assertEquals("下载后注册", ((EditText) edit.findViewById(R.id.taskNameEdit)).getText().toString());
    }

    @Test
    public void anInstalledTaskIsFinishedWhenTheAppComesToTheForeground() throws Exception {
        login("13800000001", "123456");
        int id = paidTask("装应用", "com.example.done");
        String taskId = String.valueOf(backend.store.contents.values().stream()
                .filter(c -> c.channelId == id && c.f.containsKey("taskId")).findFirst().get().f.get("taskId"));
        login("13800000002", "123456");
        post(ApiAddressHelper.getCommunityTaskJoin(), "taskId", taskId, "userId", String.valueOf(LuckyApplication.id));
        double before = backend.store.users.get((int) LuckyApplication.id).balance;
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.done";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(List.of(process));
        c.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        c.restart().start().resume();
        waitFor(() -> backend.store.users.get((int) LuckyApplication.id).balance > before);
        assertEquals(before + 0.4, backend.store.users.get((int) LuckyApplication.id).balance, 0.001);
    }

    @Test
    public void aTaskNeedsAWholePlatformAndAnIcon() {
        login("13800000001", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskNewActivity.class).putExtra("channelId", "101");
        TaskNewActivity task = Robolectric.buildActivity(TaskNewActivity.class, open).setup().get();
        ((EditText) task.findViewById(R.id.appNameEdit)).setText("好玩游戏");
        ((EditText) task.findViewById(R.id.appUrlAndroidEdit)).setText("http://example.com/game.apk");
        task.findViewById(R.id.submit_button).performClick();
        assertEquals("须保证安卓或ios至少一个平台的下载地址及包名正确填写", ShadowToast.getTextOfLatestToast());
        ((EditText) task.findViewById(R.id.appAndroidPKGNameEdit)).setText("com.example.game");
        task.findViewById(R.id.submit_button).performClick();
        assertEquals("请选择应用icon", ShadowToast.getTextOfLatestToast());
    }
}
