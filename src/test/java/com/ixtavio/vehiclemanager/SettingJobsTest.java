/*
 * Robolectric tests that drive the settings screen and its child pages against a local backend
 * server started through Backend. One test toggles the notification sound switch across three
 * visits and checks the JPush default builder after each visit ends. Other tests open each text
 * page from a settings row, submit feedback, and cover both an unreachable server and empty input.
 * The private helpers confirm that a started page shows its fetched text, and close the settings
 * screen through its title back button.
 */
package com.ixtavio.vehiclemanager;

import static com.ixtavio.vehiclemanager.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.view.activity.AddAdviceActivity;
import com.ixtavio.vehiclemanager.view.activity.ContactActivity;
import com.ixtavio.vehiclemanager.view.activity.CountPriceActivity;
import com.ixtavio.vehiclemanager.view.activity.SettingActivity;
import com.ixtavio.vehiclemanager.view.activity.UserBookActivity;
import com.ixtavio.vehiclemanager.view.activity.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import server.BackendServer;

/** Settings: version, notification sound switch, the four text pages and advice. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * Account that adviceTextReachesServer logs in with; the server's record for it supplies the
     * UserId that the stored advice must carry.
     */
    private static final String RIDER = "13800000002";

    @Test
    public void settingsShowVersionAndKeepSoundSwitchAppliedOnLeaving() throws Exception {
        Backend.server();
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the builder first means any builder seen after a visit was installed by the
        // settings screen itself.
        JPushInterface.setDefaultPushNotificationBuilder(null);

        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("v" + version, text(first.get(), R.id.version_text));
        CheckBox voice = first.get().findViewById(R.id.voice_swtich_check);
        assertTrue(voice.isChecked());
        // A click on the row, not on the check box, toggles the switch; the sound starts on and is
        // turned off here.
        first.get().findViewById(R.id.setting_voice_layout).performClick();
        assertFalse(voice.isChecked());
        leave(first);
        // With sound off only vibration remains, so the flags equal DEFAULT_VIBRATE alone.
        assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);

        ActivityController<SettingActivity> second = Robolectric.buildActivity(SettingActivity.class).setup();
        voice = second.get().findViewById(R.id.voice_swtich_check);
        // A new activity shows the switch unchecked, so the choice is stored across visits rather
        // than held in the first activity.
        assertFalse(voice.isChecked());
        second.get().findViewById(R.id.setting_voice_layout).performClick();
        leave(second);
        BasicPushNotificationBuilder soundOn = JPushInterface.getDefaultPushNotificationBuilder();
        // With sound back on, both flags are set: DEFAULT_SOUND (1) OR DEFAULT_VIBRATE (2) gives
        // 3.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, soundOn.notificationDefaults);

        ActivityController<SettingActivity> third = Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(((CheckBox) third.get().findViewById(R.id.voice_swtich_check)).isChecked());
        leave(third);
        // Leaving without a change must keep the exact builder instance from the previous visit,
        // so assertSame is used instead of a flag comparison.
        assertSame(soundOn, JPushInterface.getDefaultPushNotificationBuilder());
    }

    @Test
    public void textPagesFetchTheirTextsAndShowThemAsHtml() {
        Backend.server();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertPage(settings, R.id.user_protocol_layout, UserProtocolActivity.class, "用户协议", "使用本服务即表示您同意");
        assertPage(settings, R.id.user_book_layout, UserBookActivity.class, "骑行帮助", "扫描车身二维码或输入车辆编号租车");
        assertPage(settings, R.id.count_price_layout, CountPriceActivity.class, "计价规则", "前10分钟按车辆的首段单价计费");
        assertPage(settings, R.id.contact_layout, ContactActivity.class, "客服电话：027-00000000", "服务时间：每天 8:00-22:00");
    }

    @Test
    public void unreachableServerShowsFailureAndOpensNothing() {
        BackendServer server = Backend.server();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AddAdviceActivity advice = Robolectric.buildActivity(AddAdviceActivity.class).setup().get();
        // Stopping the server only after both screens are set up means the failures come from the
        // click handlers' requests.
        server.stop();
        try {
            ShadowToast.reset();
            settings.findViewById(R.id.count_price_layout).performClick();
            // The request runs asynchronously, so the test polls for the failure toast instead of
            // checking right after the click.
            Backend.await(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(settings).getNextStartedActivity());

            ((EditText) advice.findViewById(R.id.add_advice_edit)).setText("车棚太少");
            advice.findViewById(R.id.confirm_btn).performClick();
            Backend.await(() -> "数据提交失败".equals(ShadowToast.getTextOfLatestToast()));
            // On a failed submit the screen stays open and the typed text is kept, so the user can
            // retry.
            assertFalse(advice.isFinishing());
            assertEquals("车棚太少", text(advice, R.id.add_advice_edit));
        } finally {
            // Runs even when an assertion fails, so the server stopped above does not stay
            // stopped.
            Backend.server();
        }
    }

    @Test
    public void adviceTextReachesServer() {
        BackendServer server = Backend.server();
        Backend.login(RIDER, "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.feedback_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AddAdviceActivity.class.getName(), intent.getComponent().getClassName());
        AddAdviceActivity advice = Robolectric.buildActivity(AddAdviceActivity.class, intent).setup().get();

        // The nanoTime suffix makes the text unique, so matching the last stored advice proves
        // this submission arrived.
        String content = "建议在图书馆门口增加停车点 " + System.nanoTime();
        ((EditText) advice.findViewById(R.id.add_advice_edit)).setText(content);
        advice.findViewById(R.id.confirm_btn).performClick();
        // The screen finishing is the signal that the server answered; the success toast is
        // checked after it.
        Backend.await(advice::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> advices = server.advices();
        assertEquals(content, advices.get(advices.size() - 1).get("Content"));
        // The stored UserId must match the id of the logged-in rider.
        assertEquals(server.user(RIDER).get("Id"), advices.get(advices.size() - 1).get("UserId"));
    }

    @Test
    public void emptyAdviceIsRefusedOnTheScreen() {
        BackendServer server = Backend.server();
        AddAdviceActivity advice = Robolectric.buildActivity(AddAdviceActivity.class).setup().get();
        int before = server.advices().size();
        // No await is needed here, because the empty check and its toast happen at once on the
        // click.
        advice.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(advice.isFinishing());
        // An unchanged count shows that nothing reached the server.
        assertEquals(before, server.advices().size());
    }

    private static void assertPage(SettingActivity settings, int entry, Class<? extends Activity> page,
                                   String heading, String body) {
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(entry).performClick();
        // Each page is started only after its text has been fetched, so the test waits, and peek
        // leaves the intent queued for the next line.
        Backend.await(() -> shadow.peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the next assertPage call on the same
        // settings screen sees only its own page.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        TextView content = shown.findViewById(R.id.content_text);
        assertEquals(View.VISIBLE, content.getVisibility());
        String text = content.getText().toString();
        assertTrue(text, text.startsWith(heading) && text.contains(body));
        // No '<' may remain, which shows the fetched text was rendered as HTML rather than shown
        // as raw markup.
        assertFalse(text, text.contains("<"));
    }

    private static void leave(ActivityController<SettingActivity> controller) {
        controller.get().findViewById(R.id.common_title_left_btn).performClick();
        // The back button must finish the activity before the lifecycle is torn down.
        assertTrue(controller.get().isFinishing());
        // Driving pause, stop and destroy by hand runs the leaving callbacks in which the sound
        // choice is applied to the push builder.
        controller.pause().stop().destroy();
    }
}
