/*
 * Drives the account screens under Robolectric against a test backend, the way a user would. Text
 * is typed into fields, views are clicked, and Backend.await polls a condition until the
 * asynchronous server answer has arrived. Screens are chained by next, which builds the activity
 * the current one started, and by back, which returns a finished screen's result to its opener.
 * The backend exposes its stored users and the last SMS code sent to each number, so tests read
 * verify codes and check saved fields directly. setUp leaves AccountManager logged out before each
 * test, and restartApp replays a process start to check what the app remembers.
 */
package com.ixtavio.vehiclemanager;

import static com.ixtavio.vehiclemanager.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountObserver;
import com.ixtavio.vehiclemanager.engine.account.AccountRequestObserver;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.GetVerifyCodeRequire;
import com.ixtavio.vehiclemanager.view.activity.AccountActivity;
import com.ixtavio.vehiclemanager.view.activity.AccountDetailActivity;
import com.ixtavio.vehiclemanager.view.activity.AccountEditActivity;
import com.ixtavio.vehiclemanager.view.activity.AuthenticationActivity;
import com.ixtavio.vehiclemanager.view.activity.ChangePhoneActivity;
import com.ixtavio.vehiclemanager.view.activity.ForgetPasswordActivity;
import com.ixtavio.vehiclemanager.view.activity.LoginActivity;
import com.ixtavio.vehiclemanager.view.activity.LongRentActivity;
import com.ixtavio.vehiclemanager.view.activity.RegisterActivity;
import com.ixtavio.vehiclemanager.view.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static so it survives JUnit creating a new instance for each test; every call of freshPhone
     * gives a number not handed out before in this run.
     */
    private static int nextPhone;
    private BackendServer server;

    @Before
    public void setUp() {
        // Fetched for each test; tests read verify codes and stored user fields from it.
        server = Backend.server();
        // AccountManager is a process-wide singleton, so without this a login from an earlier test
        // would carry over.
        if (AccountManager.instance().isLoginStatus()) AccountManager.instance().logout();
    }

    @Test
    public void registerFromLoginScreen() {
        String phone = freshPhone();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.register_text);
        ActivityController<RegisterActivity> register = next(login, RegisterActivity.class);
        Activity r = register.get();
        type(r, R.id.account_phone_edit, phone);
        click(r, R.id.get_verify_code_button);
        awaitToast("验证码已发送，请注意查收");
        // The verify code is not shown on screen. The toast only confirms sending, so the code
        // itself is read from the backend's SMS record.
        type(r, R.id.verify_code_edit, server.lastSmsCode(phone));
        type(r, R.id.password_edit, "pw1234");
        type(r, R.id.password_confirm_edit, "pw1234");
        type(r, R.id.school_name_edit, "示例理工大学");
        // The agreement box starts unticked, and registration is refused until it is ticked.
        click(r, R.id.register_check);
        click(r, R.id.register_button);
        // The register screen finishes once the server has accepted the registration.
        Backend.await(r::isFinishing);
        back(r, login);
        // The login screen is filled from the register screen's result, then logs in by itself and
        // finishes.
        assertEquals(phone, text(login.get(), R.id.account_phone_edit));
        assertEquals("pw1234", text(login.get(), R.id.account_password_edit));
        Backend.await(() -> login.get().isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, AccountManager.instance().getUserName());
        // The school typed by name is saved as an id; this name is expected to be the first
        // school, with id 1.
        assertEquals("1", server.user(phone).get("SchoolId"));
    }

    @Test
    public void registerRefusesIncompleteFormOrUntickedAgreement() throws Exception {
        String phone = freshPhone();
        Activity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.account_phone_edit, phone);
        click(r, R.id.get_verify_code_button);
        awaitToast("验证码已发送，请注意查收");
        String code = server.lastSmsCode(phone);
        type(r, R.id.password_edit, "pw1234");
        type(r, R.id.password_confirm_edit, "pw1234");
        type(r, R.id.school_name_edit, "示例理工大学");
        click(r, R.id.register_check);
        // The form is complete except for the verify code, so the first refusal is for the missing
        // code.
        click(r, R.id.register_button);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.verify_code_edit, code);
        // A confirmation that differs from the password by one character is refused next.
        type(r, R.id.password_confirm_edit, "pw12345");
        click(r, R.id.register_button);
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(r, R.id.password_confirm_edit, "pw1234");
        // This second click unticks the box ticked earlier, leaving only the agreement check to
        // fail.
        click(r, R.id.register_check);
        click(r, R.id.register_button);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        // Waits long enough for any stray request to be answered, then confirms that no user was
        // created and no new SMS code was issued.
        idle(300);
        assertNull(server.user(phone));
        assertEquals(code, server.lastSmsCode(phone));
        // Ticking the box again is all that is left; the same code is still accepted.
        click(r, R.id.register_check);
        click(r, R.id.register_button);
        Backend.await(r::isFinishing);
        assertNotNull(server.user(phone));
    }

    @Test
    public void logInFromHubThenAutoLogInAtNextStartThenLogOut() throws Exception {
        ActivityController<AccountActivity> hub = Robolectric.buildActivity(AccountActivity.class).setup();
        click(hub.get(), R.id.account_login_button);
        ActivityController<LoginActivity> login = next(hub, LoginActivity.class);
        type(login.get(), R.id.account_phone_edit, "13800000002");
        type(login.get(), R.id.account_password_edit, "654321");
        click(login.get(), R.id.account_login_button);
        // A wrong password is refused by the server and leaves nobody logged in.
        awaitToast("密码错误");
        assertFalse(AccountManager.instance().isLoginStatus());
        type(login.get(), R.id.account_password_edit, "123456");
        click(login.get(), R.id.account_login_button);
        Backend.await(() -> login.get().isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Resuming the hub makes it redraw the greeting for the logged-in user.
        hub.resume();
        assertEquals("Hi，李小红！", text(hub.get(), R.id.account_name_text));

        // After a simulated process restart, the saved account logs in again without any screen.
        restartApp();
        Backend.await(() -> AccountManager.instance().isLoginStatus());
        assertEquals("13800000002", AccountManager.instance().getUserName());

        hub = Robolectric.buildActivity(AccountActivity.class).setup();
        click(hub.get(), R.id.setting_layout);
        ActivityController<SettingActivity> setting = next(hub, SettingActivity.class);
        click(setting.get(), R.id.account_logout_button);
        // Logging out finishes the settings screen at once, so there is no server answer to wait
        // for.
        assertTrue(setting.get().isFinishing());
        assertFalse(AccountManager.instance().isLoginStatus());
        hub.resume();
        assertEquals("欢迎来到车辆管理~", text(hub.get(), R.id.account_name_text));
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.account_login_button).getVisibility());
        // Half a second gives an automatic login the chance to happen; none may happen after a
        // logout.
        restartApp();
        idle(500);
        assertFalse(AccountManager.instance().isLoginStatus());
    }

    @Test
    public void userDataThatCannotBeFetchedAtLogInOrAtTheHubLeavesNobodyLoggedIn() throws Exception {
        // Records the success flag and the user ID as they are at the moment onLogin is called.
        String[] told = new String[1];
        AccountObserver observer = new AccountObserver() {
            @Override
            public void onLogin(boolean success, String error) {
                told[0] = success + " " + AccountManager.instance().getUserID();
            }
        };
        AccountManager.instance().addObserver(observer);
        // Runs the queued main-looper tasks first, so the wait below only reacts to the login
        // answer.
        ShadowLooper.idleMainLooper();
        AccountManager.instance().login("13800000002", "123456");
        // The log-in answer waits on the main looper; the user data request sent after it finds no backend.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        // The wait happens while the backend is unreachable, so the user data request made after
        // the login answer fails.
        Backend.unreachable(() -> Backend.await(() -> told[0] != null));
        AccountManager.instance().removeObserver(observer);
        // The word false followed by an empty user ID: the failure is reported with nobody logged
        // in.
        assertEquals("false ", told[0]);
        assertFalse(AccountManager.instance().isLoginStatus());

        // The hub refreshes the user data when it opens.
        logIn("13800000002", "123456");
        // Opening the hub with the backend unreachable is expected to log the user out.
        Backend.unreachable(() -> {
            Robolectric.buildActivity(AccountActivity.class).setup();
            Backend.await(() -> !AccountManager.instance().isLoginStatus());
        });
        // After that logout, the user ID is the empty string, not null.
        assertEquals("", AccountManager.instance().getUserID());
    }

    @Test
    public void loginScreenRefusals() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits is one short of a mobile number, so the screen refuses it before sending
        // anything.
        type(login, R.id.account_phone_edit, "1380000000");
        type(login, R.id.account_password_edit, "123456");
        click(login, R.id.account_login_button);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.account_phone_edit, "13800000002");
        type(login, R.id.account_password_edit, "");
        click(login, R.id.account_login_button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No login request may have gone out for either refused form.
        idle(300);
        assertFalse(AccountManager.instance().isLoginStatus());
    }

    @Test
    public void hubHeaderEntriesAndRoundAvatar() throws Exception {
        // The hub after the last user logged out; then a user whose face is on the server logs in.
        logIn("13800000002", "123456");
        AccountManager.instance().logout();
        // Counts user data updates, so the test knows the hub's refresh on opening has finished
        // before checking the header.
        final int[] syncs = new int[1];
        AccountObserver counter = new AccountObserver() {
            @Override
            public void onUserInfoUpdate(boolean success) {
                syncs[0]++;
            }
        };
        AccountManager.instance().addObserver(counter);
        ActivityController<AccountActivity> hub = Robolectric.buildActivity(AccountActivity.class).setup();
        Backend.await(() -> syncs[0] > 0);
        AccountManager.instance().removeObserver(counter);
        Activity h = hub.get();
        assertEquals("欢迎来到车辆管理~", text(h, R.id.account_name_text));
        for (int id : new int[]{R.id.authentication_layout, R.id.message_layout, R.id.recharge_layout,
                R.id.vehicle_track_layout, R.id.consumption_record_layout, R.id.transfer_account_layout,
                R.id.vehicle_manage_layout}) {
            // Reset before each click so the assertion sees this click's toast, not the previous
            // one.
            ShadowToast.reset();
            click(h, id);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // No screen may start while logged out.
            assertNull(shadowOf(h).getNextStartedActivity());
        }

        String phone = newUser("示例理工大学");
        logIn(phone, "pw1234");
        String[] face = new String[1];
        // A 90 by 60 picture is uploaded as the new user's face; the callback's URL shows that the
        // upload finished.
        AccountManager.instance().uploadPhoto(picture(90, 60), new AccountRequestObserver() {
            @Override
            public void onUploadPhoto(String url, String error) {
                face[0] = url;
            }
        }, true);
        Backend.await(() -> face[0] != null);
        // Logging out leaves the hub showing the logged-out header while the face stays on the
        // server.
        AccountManager.instance().logout();

        // The saved account logs in while the hub is open, as at the app's start.
        AccountManager.instance().login(phone, "pw1234");
        ImageView avatar = (ImageView) h.findViewById(R.id.account_gravatar_image);
        // 60 is the shorter side of the 90 by 60 upload, which is the side a centred circular crop
        // keeps. The file name in the shadow description shows which file the displayed bitmap was
        // decoded from.
        Backend.await(() -> isRoundCopyOf(avatar, "Gravatar/gravatar.jpg", 60));
        // The greeting shows the phone number for a user with no real name saved.
        assertEquals("Hi，" + phone + "！", text(h, R.id.account_name_text));
        assertEquals(View.GONE, h.findViewById(R.id.account_login_button).getVisibility());
    }

    @Test
    public void forgottenPasswordThenLoggedInWithTheNewOne() {
        String phone = newUser("示例理工大学");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.forget_password_text);
        ActivityController<ForgetPasswordActivity> forget = next(login, ForgetPasswordActivity.class);
        Activity f = forget.get();
        type(f, R.id.account_phone_edit, phone);
        click(f, R.id.get_verify_code_button);
        // The code entry part appears only after the server has sent the code.
        Backend.await(() -> f.findViewById(R.id.validate_phone_layout).getVisibility() == View.VISIBLE);
        // The tip masks the middle of the number. For 13700000012, substring(7) is 0012, giving
        // 137****0012; the fixed 137 matches the prefix freshPhone always uses.
        assertEquals("验证码短信已经发送到137****" + phone.substring(7), text(f, R.id.verify_code_tip_text));
        type(f, R.id.verify_code_edit, server.lastSmsCode(phone));
        type(f, R.id.account_password_edit, "new888");
        click(f, R.id.commit_button);
        Backend.await(f::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        back(f, login);
        // The login screen receives the new password in the result and logs in with it.
        assertEquals("new888", text(login.get(), R.id.account_password_edit));
        Backend.await(() -> login.get().isFinishing());
        assertTrue(AccountManager.instance().isLoginStatus());
        assertEquals(phone, AccountManager.instance().getUserName());
    }

    @Test
    public void forgottenPasswordShowsServerRefusals() {
        String phone = newUser("示例理工大学");
        Activity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // A number that was never registered is refused when asking for a code, and the code entry
        // part stays hidden.
        type(f, R.id.account_phone_edit, freshPhone());
        click(f, R.id.get_verify_code_button);
        awaitToast("该手机号未注册");
        assertEquals(View.GONE, f.findViewById(R.id.validate_phone_layout).getVisibility());
        type(f, R.id.account_phone_edit, phone);
        click(f, R.id.get_verify_code_button);
        Backend.await(() -> f.findViewById(R.id.validate_phone_layout).getVisibility() == View.VISIBLE);
        // wrongCode guarantees a code different from the one just sent.
        type(f, R.id.verify_code_edit, wrongCode(phone));
        type(f, R.id.account_password_edit, "new888");
        click(f, R.id.commit_button);
        awaitToast("验证码错误");
        assertFalse(f.isFinishing());
        // Logging in with the first password still works, so the refused reset changed nothing.
        logIn(phone, "pw1234");
    }

    @Test
    public void profileViewAndEdit() throws Exception {
        String phone = newUser("示例理工大学");
        logIn(phone, "pw1234");
        ActivityController<AccountActivity> hub = Robolectric.buildActivity(AccountActivity.class).setup();
        click(hub.get(), R.id.account_gravatar_layout);
        ActivityController<AccountDetailActivity> detail = next(hub, AccountDetailActivity.class);
        Activity d = detail.get();
        assertEquals(phone, text(d, R.id.detail_phone_text));
        assertEquals("示例理工大学", text(d, R.id.detail_school_text));
        // The title bar's right button opens the edit screen.
        click(d, R.id.common_title_right_btn);
        ActivityController<AccountEditActivity> edit = next(detail, AccountEditActivity.class);
        Activity e = edit.get();
        type(e, R.id.detail_name_edit, "赵同学");
        type(e, R.id.detail_major_edit, "软件工程");
        click(e, R.id.detail_school_edit);
        // The school list is shown only after an asynchronous answer.
        Backend.await(() -> e.findViewById(R.id.choose_school_layout).getVisibility() == View.VISIBLE);
        AdapterView<?> schools = (AdapterView<?>) e.findViewById(R.id.choose_school_list);
        assertEquals("示例师范学院", schools.getAdapter().getItem(1));
        // Clicking position 1 picks the second school, whose server id is 2, as checked at the
        // end.
        schools.performItemClick(null, 1, 1);
        assertEquals("示例师范学院", text(e, R.id.detail_school_edit));
        // Two years before the current one; month 8 is September because DatePicker months count
        // from 0.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        click(e, R.id.detail_school_date_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, 8, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The effect of the date listener is flushed from the main looper before the field is
        // read.
        ShadowLooper.idleMainLooper();
        // Only the year of the picked date is shown and stored.
        assertEquals(String.valueOf(year), text(e, R.id.detail_school_date_edit));
        click(e, R.id.detail_gravatar_layout);
        click(e, R.id.pick_photo);
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The crop result arrives as an 80 by 80 bitmap in the data extra, which is why the avatar
        // is checked at size 80 below.
        Bitmap cropped = BitmapFactory.decodeFile(picture(80, 80).getPath());
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        click(e, R.id.common_title_right_btn);
        // Saving asks for confirmation in a dialog, and its confirm button sends the changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Backend.await(e::isFinishing);
        back(e, detail);
        assertEquals("修改个人信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("赵同学", text(d, R.id.detail_name_text));
        assertEquals("示例师范学院", text(d, R.id.detail_school_text));
        assertEquals(String.valueOf(year), text(d, R.id.detail_school_date_text));
        assertTrue(isRoundCopyOf((ImageView) d.findViewById(R.id.account_gravatar_image), "Gravatar/gravatar.jpg", 80));
        // The server record shows every edited field, with the school stored by id.
        Map<String, Object> user = server.user(phone);
        assertEquals("赵同学", user.get("TrueName"));
        assertEquals("软件工程", user.get("Major"));
        assertEquals("2", user.get("SchoolId"));
        assertEquals(String.valueOf(year), user.get("SchoolDate"));
        // The face field now holds the address of the uploaded image.
        assertTrue(user.get("Face").toString().startsWith("http://m.rental.example/upload/"));
    }

    @Test
    public void profileEditNeedsASchool() {
        String phone = newUser("某某大学");
        logIn(phone, "pw1234");
        Activity e = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        type(e, R.id.detail_name_edit, "钱同学");
        click(e, R.id.common_title_right_btn);
        // Confirming without a chosen school is refused on the screen. After a pause, the server's
        // name field is still empty and the screen stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals("", server.user(phone).get("TrueName"));
        assertFalse(e.isFinishing());
    }

    @Test
    public void changePhoneThenTheNewNumberIsTheUserName() throws Exception {
        String phone = newUser("示例理工大学");
        String newPhone = freshPhone();
        logIn(phone, "pw1234");
        ActivityController<AccountDetailActivity> detail = Robolectric.buildActivity(AccountDetailActivity.class).setup();
        click(detail.get(), R.id.change_phone_btn);
        ActivityController<ChangePhoneActivity> change = next(detail, ChangePhoneActivity.class);
        Activity c = change.get();
        // The current password is entered before the new number; both are needed to ask for a
        // code.
        type(c, R.id.account_password_edit, "pw1234");
        type(c, R.id.account_phone_edit, newPhone);
        click(c, R.id.get_verify_code_button);
        Backend.await(() -> c.findViewById(R.id.validate_phone_layout).getVisibility() == View.VISIBLE);
        // The code is the one sent to the new number, not to the old one.
        type(c, R.id.verify_code_edit, server.lastSmsCode(newPhone));
        click(c, R.id.commit_button);
        Backend.await(c::isFinishing);
        back(c, detail);
        assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(newPhone, text(detail.get(), R.id.detail_phone_text));
        // The account moves to the new number, and the old record is gone from the server.
        assertNull(server.user(phone));
        assertNotNull(server.user(newPhone));

        // The saved account now uses the new number, so a restart logs in under it.
        restartApp();
        Backend.await(() -> AccountManager.instance().isLoginStatus());
        assertEquals(newPhone, AccountManager.instance().getUserName());
    }

    @Test
    public void changePhoneRefusals() {
        String phone = newUser("示例理工大学");
        logIn(phone, "pw1234");
        Activity c = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        type(c, R.id.account_phone_edit, freshPhone());
        // Without a password the request is refused on the screen, so no wait is needed.
        click(c, R.id.get_verify_code_button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(c, R.id.account_password_edit, "wrong");
        click(c, R.id.get_verify_code_button);
        // A wrong password is refused by the server.
        awaitToast("密码错误");
        type(c, R.id.account_password_edit, "pw1234");
        String newPhone = freshPhone();
        // A second fresh number is used for the attempt that does get a code.
        type(c, R.id.account_phone_edit, newPhone);
        click(c, R.id.get_verify_code_button);
        Backend.await(() -> c.findViewById(R.id.validate_phone_layout).getVisibility() == View.VISIBLE);
        type(c, R.id.verify_code_edit, wrongCode(newPhone));
        click(c, R.id.commit_button);
        awaitToast("验证码错误");
        // Both refusals leave the account on its first number.
        assertNotNull(server.user(phone));
        assertEquals(phone, AccountManager.instance().getUserName());
    }

    @Test
    public void realNameAuthenticationPhotosThenUnderReview() throws Exception {
        String phone = newUser("示例理工大学");
        logIn(phone, "pw1234");
        ActivityController<AccountActivity> hub = Robolectric.buildActivity(AccountActivity.class).setup();
        click(hub.get(), R.id.authentication_layout);
        // The hub starts the authentication screen only after a server answer, so the test waits
        // for the started intent.
        Backend.await(() -> shadowOf(hub.get()).peekNextStartedActivity() != null);
        ActivityController<AuthenticationActivity> auth = next(hub, AuthenticationActivity.class);
        Activity a = auth.get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.photo_grid);
        // A camera that saved no picture adds nothing to send (a file that does not decode gives null, as on a phone).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Position 0 is the only cell at first, the one that adds a photo.
        grid.performItemClick(null, 0, 0);
        click(a, R.id.take_photo);
        Intent shot = shadowOf(a).getNextStartedActivity();
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera output file name must contain no colon.
        assertFalse(output.getLastPathSegment().contains(":"));
        // The camera returns no data and the file does not decode, so the grid still holds only
        // the add cell.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());
        // Twice, the last cell, which stays the add cell, opens the chooser, and a 120 by 80
        // gallery picture is returned by its file URI.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
            assertEquals(View.VISIBLE, a.findViewById(R.id.add_photo_layout).getVisibility());
            click(a, R.id.pick_photo);
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(120, 80))));
        }
        // Two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        click(a, R.id.common_title_right_btn);
        Backend.await(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = server.user(phone);
        // The server keeps the photo addresses as one comma-separated string, two entries here.
        assertEquals(2, user.get("UserPhoto").toString().split(",").length);
        // Status 1 marks the submission as awaiting approval, after which the hub refuses to open
        // the screen again.
        assertEquals(1, user.get("AuthenStatus"));
        hub.resume();
        click(hub.get(), R.id.authentication_layout);
        awaitToast("正在审核，请稍候");
        assertNull(shadowOf(hub.get()).getNextStartedActivity());
    }

    @Test
    public void longRentTermsApplyThenWaiting() {
        String phone = newUser("示例理工大学");
        logIn(phone, "pw1234");
        ActivityController<AccountActivity> hub = Robolectric.buildActivity(AccountActivity.class).setup();
        click(hub.get(), R.id.long_rent_layout);
        // The long rent screen is started only after a server answer.
        Backend.await(() -> shadowOf(hub.get()).peekNextStartedActivity() != null);
        ActivityController<LongRentActivity> rent = next(hub, LongRentActivity.class);
        Activity l = rent.get();
        assertTrue(text(l, R.id.content_text).startsWith("长租服务：完成实名认证的同学可申请"));
        click(l, R.id.long_rent_btn);
        awaitToast("请求已发出");
        // After applying, the button is replaced by the waiting notice.
        assertEquals(View.GONE, l.findViewById(R.id.long_rent_btn).getVisibility());
        assertEquals(View.VISIBLE, l.findViewById(R.id.long_rent_checking_text).getVisibility());
        // 1 is the server's applied status; before applying it is 0.
        assertEquals(1, server.user(phone).get("LongRentStatus"));
        // The screen is paused and finished by hand, as leaving it would do. The reopened screen
        // must show the waiting state loaded from the server.
        rent.pause();
        l.finish();
        hub.resume();
        click(hub.get(), R.id.long_rent_layout);
        Backend.await(() -> shadowOf(hub.get()).peekNextStartedActivity() != null);
        Activity again = next(hub, LongRentActivity.class).get();
        assertEquals(View.GONE, again.findViewById(R.id.long_rent_btn).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.long_rent_checking_text).getVisibility());
    }

    @Test
    public void longRentAfterLogoutAppliesForNobody() {
        String phone = newUser("示例理工大学");
        logIn(phone, "pw1234");
        // The hub still opens the long rent screen after logout, but applying from it is answered
        // with a user-not-found toast.
        AccountManager.instance().logout();
        ActivityController<AccountActivity> hub = Robolectric.buildActivity(AccountActivity.class).setup();
        click(hub.get(), R.id.long_rent_layout);
        Backend.await(() -> shadowOf(hub.get()).peekNextStartedActivity() != null);
        Activity l = next(hub, LongRentActivity.class).get();
        click(l, R.id.long_rent_btn);
        awaitToast("用户不存在");
        // The registered user's status is untouched, and the apply button stays visible for
        // another try.
        assertEquals(0, server.user(phone).get("LongRentStatus"));
        assertEquals(View.VISIBLE, l.findViewById(R.id.long_rent_btn).getVisibility());
    }

    // ---- helpers ----

    /** True when the view shows a round (square, circle-cut) copy of the given picture file. */
    private static boolean isRoundCopyOf(ImageView view, String file, int size) {
        Drawable drawable = view.getDrawable();
        // Any other drawable, including none, counts as not a round copy.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // The bitmap must be square at the expected size, and its shadow description must name the
        // file it was decoded from.
        return shown.getWidth() == size && shown.getHeight() == size
                && shadowOf(shown).getDescription().contains(file);
    }

    /** A picture file as a gallery or camera would leave it. */
    private static File picture(int width, int height) throws Exception {
        // A solid-colour PNG drawn with AWT, because the test runs on the desktop JVM.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        // Written into the app's cache directory under a unique name, so the app can read it
        // through a file URI.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(image, "png", file);
        return file;
    }

    private String newUser(String school) {
        String phone = freshPhone();
        // The verify code request is sent straight through AccountRequest. Its callback is empty
        // because the code is read from the backend instead.
        GetVerifyCodeRequire code = new GetVerifyCodeRequire() {
            @Override
            public void onGetVerifyCode(boolean success) {
            }
        };
        code.setPhoneNumber(phone);
        new AccountRequest().getMobileVerifyCode(code);
        Backend.await(() -> server.lastSmsCode(phone) != null);
        // Every user made here has the password pw1234, which the tests log in with.
        AccountManager.instance().register(phone, server.lastSmsCode(phone), "pw1234", school, "");
        // Returns only once the server holds the new user.
        Backend.await(() -> server.user(phone) != null);
        return phone;
    }

    private static void logIn(String phone, String password) {
        AccountManager.instance().login(phone, password);
        // login returns before the server answers; the wait ends when the user info carries the
        // phone number as its user name.
        Backend.await(() -> phone.equals(AccountManager.instance().getUserInfo().getUserName()));
    }

    /** A new process: the app's singletons start over and the application starts again. */
    private static void restartApp() throws Exception {
        // Clearing the private static singleton makes the next instance call build a fresh
        // AccountManager, as in a new process.
        Field instance = AccountManager.class.getDeclaredField("instanceObject");
        instance.setAccessible(true);
        instance.set(null, null);
        ((IxtavioApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    private String wrongCode(String phone) {
        // Returns a six-digit code certain to differ from the last one sent: 111111 if that was
        // 000000, otherwise 000000.
        return "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000";
    }

    private static String freshPhone() {
        // The counter is incremented first, so the first number is 13700000001; %04d keeps the
        // number at eleven digits up to the 9999th call.
        return String.format("1370000%04d", ++nextPhone);
    }

    /** Lets answers to anything sent arrive before checking that nothing was. */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only after the deadline, so this waits at least millis through
        // Backend.await rather than by sleeping.
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    private static void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset after a match, so a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on this thread.
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Follows the screen the current one started, pausing the current one as Android does. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // only once.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        // Building from the intent passes its extras on, and setup runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result to the screen that started it and brings that one back. */
    private static void back(Activity finished, ActivityController<?> to) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent serves as the request, and its result code and data are
        // delivered to the opener's onActivityResult.
        shadowOf(to.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Resuming afterwards lets the opener act on the result, as the login screen does by
        // logging in.
        to.resume();
    }
}
