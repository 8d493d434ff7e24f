/*
 * Drives the account screens end to end under Robolectric: phone and password login, SMS login,
 * registration, password recovery and reset, and the profile editor for avatar, gender, names,
 * school and grade. Every test taps, types and picks on the real activities and fragments, then
 * waits with idleUntil until a toast, a finishing screen, a dialog or a view's text shows the
 * result. The app talks to the test server inherited from AppTestCase, which also records the SMS
 * codes the tests read back and can hold one path's answer until it is released. The helpers at
 * the bottom are shared by all tests and keep no state between them. Some tests then read the
 * stored user from UserManager and the profile from the server itself, to prove the change left
 * the device.
 */
package com.teldeto.tianyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teldeto.tianyi.fragment.SmsLoginFragment;
import com.teldeto.tianyi.fragment.UserLoginFragment;
import com.teldeto.tianyi.fragment.RetrievePwdStepOneFragment_v2;
import com.teldeto.tianyi.fragment.RetrievePwdStepTwoFragment_v2;
import com.teldeto.tianyi.ui.AgreementActivity;
import com.teldeto.tianyi.ui.ChoiceAreaActivity;
import com.teldeto.tianyi.ui.ChoiceGradeActivity;
import com.teldeto.tianyi.ui.ChoiceSchoolActivity;
import com.teldeto.tianyi.ui.EditNameActivity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.MineInfoActivity;
import com.teldeto.tianyi.ui.mode_login_register.LoginActivity;
import com.teldeto.tianyi.ui.mode_login_register.RegisterActivity;
import com.teldeto.tianyi.ui.mode_login_register.RetrievePwdActivity;
import com.teldeto.tianyi.ui.mode_login_register.SettingPassWordActivity;
import com.teldeto.tianyi.widget.EmptyLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Log in, register, reset the password and edit the profile, through the real screens. */
public class AccountJobsTest extends AppTestCase {

    /**
     * The first two tries must be refused on the device: ten digits fail the phone-number check
     * and a three-character password fails the 6-20 rule. Only the wrong password reaches the
     * server, which rejects it without closing the screen; the right one logs in as the seed user,
     * uid 1.
     */
    @Test
    public void logInWithPhoneAndPassword() {
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        View page = fragment(login, UserLoginFragment.class).getView();
        type(page, R.id.et_username, "1380000000");
        type(page, R.id.et_sms_code_or_password, "123456");
        tap(page, R.id.btn_login);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_username, "13800000000");
        type(page, R.id.et_sms_code_or_password, "123");
        tap(page, R.id.btn_login);
        assertEquals("密码为6-20位字符", ShadowToast.getTextOfLatestToast());
        // No dialog was opened earlier in this test, so a null latest dialog shows that neither
        // refusal put up the wait dialog of a request.
        assertNull("refused before any request", ShadowDialog.getLatestDialog());
        // An empty password field must turn the login button off, rather than let a tap fail with
        // a toast.
        type(page, R.id.et_sms_code_or_password, "");
        assertFalse(page.findViewById(R.id.btn_login).isEnabled());

        // The server's refusal arrives asynchronously, so the toast is polled for instead of read
        // at once.
        type(page, R.id.et_sms_code_or_password, "654321");
        tap(page, R.id.btn_login);
        toastSays("用户名或密码错误");
        assertFalse(login.isFinishing());

        type(page, R.id.et_sms_code_or_password, "123456");
        tap(page, R.id.btn_login);
        finishes(login);
        loggedInAs(1);
    }

    /**
     * A number the server has never seen logs in by SMS code, and the account it gets must be new,
     * not the seed user.
     */
    @Test
    public void logInWithSmsCodeMakesAnAccountForANewNumber() {
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        View page = fragment(login, SmsLoginFragment.class).getView();
        String phone = "13612345678";
        type(page, R.id.et_username, phone);
        tap(page, R.id.tv_obtain_sms_code);
        TextView obtain = (TextView) page.findViewById(R.id.tv_obtain_sms_code);
        // The code button turns off on the tap itself, before any answer from the server.
        assertFalse(obtain.isEnabled());
        idleUntil(codeSentTo(phone), 5000);
        // Right after sending, the countdown reads 60 or 59 seconds, depending on whether one tick
        // has already passed.
        assertTrue(obtain.getText().toString().matches("(60|59)秒"));
        // The code is read from the server's record for this number, so the test never has to know
        // it in advance.
        type(page, R.id.et_sms_code_or_password, server.lastSmsCode(phone));
        tap(page, R.id.btn_login);
        finishes(login);
        // Passing -1 skips the uid check inside loggedInAs; the returned uid must then differ from
        // the seed user's 1.
        assertNotEquals(1, loggedInAs(-1));
    }

    /**
     * Runs in two passes: first an already registered number, which sends the user back to log in,
     * then a new number taken through the code, avatar, name and password steps to the main
     * screen.
     */
    @Test
    public void registerThenTheAppLogsInAndShowsTheMainScreen() throws Exception {
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        tap(fragment(login, UserLoginFragment.class).getView(), R.id.tv_register);
        RegisterActivity register = launch(nextStarted(login, 2000));
        // a number already registered: offered to log in instead, and the login tabs get it
        type(register, R.id.et_username, "13800000000");
        // For a registered number the code request answers with a dialog instead of a code; its
        // positive button closes the register screen.
        click(register, R.id.tv_obtain_sms_code);
        idleUntil(dialogShown(), 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        idleFor(100);
        assertTrue(register.isFinishing());
        // Every registered-number broadcast sent so far must be limited to this app's package, so
        // no other app receives the phone number.
        for (Intent told : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.gn100.action.REGISTERED_PHONE_NUMBER".equals(told.getAction())) {
                assertEquals("only this app hears the number", register.getPackageName(), told.getPackage());
            }
        }
        // Both login tabs must now show the number the register screen handed back.
        assertEquals("13800000000", text(fragment(login, SmsLoginFragment.class).getView(), R.id.et_username));
        assertEquals("13800000000", text(fragment(login, UserLoginFragment.class).getView(), R.id.et_username));

        tap(fragment(login, UserLoginFragment.class).getView(), R.id.tv_register);
        register = launch(nextStarted(login, 2000));
        String phone = "13655556666";
        type(register, R.id.et_username, phone);
        click(register, R.id.tv_obtain_sms_code);
        idleUntil(codeSentTo(phone), 5000);
        type(register, R.id.et_sms_code_or_password, server.lastSmsCode(phone));
        click(register, R.id.btn_next);
        // A correct code moves on to the password-setting screen, which may take up to 5000 ms to
        // start.
        SettingPassWordActivity setting = launch(nextStarted(register, 5000));
        // an avatar can be picked, but the server takes one only from a logged-in user
        pickAvatar(setting, R.id.setting_picture);
        toastSays("头像修改失败");
        // The name field drops the space as it is set, so "小 明" is shown as "小明".
        type(setting, R.id.et_name, "小 明");
        assertEquals("小明", text(setting, R.id.et_name));
        // The space check comes before the length check: "abc 123" fails for its space, then the
        // five-character "abc12" fails for being too short.
        type(setting, R.id.et_password, "abc 123");
        click(setting, R.id.btn_complete);
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());
        type(setting, R.id.et_password, "abc12");
        click(setting, R.id.btn_complete);
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        type(setting, R.id.et_password, "abc123");
        click(setting, R.id.btn_complete);
        Intent main = nextStarted(setting, 5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The new account's uid is unknown in advance, so only the login state, the token and the
        // broadcast are checked, and the username is compared with the phone.
        loggedInAs(-1);
        assertEquals(phone, UserManager.getInstance().readUser().username);
    }

    @Test
    public void loginTabsShareTheNumberAfterTheScreenIsRecreated() {
        // setup() runs create, start and resume. recreate() then builds a new activity with new
        // fragments, so the number must still pass between the tabs of the rebuilt screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.recreate();
        type(fragment(login.get(), SmsLoginFragment.class).getView(), R.id.et_username, "13800000000");
        // Switching tabs by their visible title is what copies the number into the password tab.
        tapText(login.get().findViewById(R.id.tab_layout), "账号密码登录");
        assertEquals("13800000000", text(fragment(login.get(), UserLoginFragment.class).getView(), R.id.et_username));
    }

    /**
     * The agreement page must load from the test server's base URL, and that URL must answer HTTP
     * 200 outside the WebView too.
     */
    @Test
    public void readTheUserAgreementFromTheRegisterScreen() throws Exception {
        RegisterActivity register = launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        click(register, R.id.tv_agreement);
        AgreementActivity agreement = launch(nextStarted(register, 2000));
        // The shadow WebView only records the URL; fetching it here proves the page really exists
        // on the server.
        String url = shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url.startsWith(server.getBaseUrl()));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
    }

    /**
     * Covers both ways into the password screens: from the login tabs with the title "找回密码?" and
     * from the profile with the title "重置密码". The new password must work for a later login.
     */
    @Test
    public void recoverThePasswordFromTheLoginTabsThenResetItFromTheProfile() {
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        View userPage = fragment(login, UserLoginFragment.class).getView();
        type(userPage, R.id.et_username, "13800000000");
        // The number typed on the login tab must be carried into step one's field.
        tap(userPage, R.id.tv_retrieve_pass_word);
        RetrievePwdActivity retrieve = launch(nextStarted(login, 2000));
        stepOne(retrieve, "13800000000", "找回密码?");
        View two = fragment(retrieve, RetrievePwdStepTwoFragment_v2.class).getView();
        // Step two refuses a password with a space before it makes any request.
        type(two, R.id.et_new_password, "new pass");
        tap(two, R.id.btn_retrieve);
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());
        type(two, R.id.et_new_password, "newpass1");
        tap(two, R.id.btn_retrieve);
        finishes(retrieve);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // As for registration, any recovery broadcast must be limited to this app's package.
        for (Intent told : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.gn100.action.RETRIEVE_PWD_SUCCESS".equals(told.getAction())) {
                assertEquals("only this app hears the number", retrieve.getPackageName(), told.getPackage());
            }
        }
        // After the reset the SMS tab shows the number too. userPage is still the password tab of
        // the same login screen, so it can be used again.
        assertEquals("13800000000", text(fragment(login, SmsLoginFragment.class).getView(), R.id.et_username));
        type(userPage, R.id.et_sms_code_or_password, "newpass1");
        tap(userPage, R.id.btn_login);
        finishes(login);
        loggedInAs(1);

        MineInfoActivity profile = launch(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        // The profile fills in from the server asynchronously; the phone number showing marks that
        // the load has finished.
        idleUntil(shows(profile, R.id.phone_number, "13800000000"), 5000);
        click(profile, R.id.bt_reset);
        stepOne((RetrievePwdActivity) launch(nextStarted(profile, 2000)), "13800000000", "重置密码");
    }

    /**
     * Step two must still work after the activity is rebuilt between steps, so the fragment is
     * looked up again on the new instance.
     */
    @Test
    public void resetThePasswordAfterThePageIsRecreated() {
        ActivityController<RetrievePwdActivity> retrieve = retrievePage("13800000000");
        stepOne(retrieve.get(), "13800000000", "找回密码?");
        retrieve.recreate();
        View two = fragment(retrieve.get(), RetrievePwdStepTwoFragment_v2.class).getView();
        type(two, R.id.et_new_password, "newpass1");
        tap(two, R.id.btn_retrieve);
        finishes(retrieve.get());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each answer is held on the server until the screen is destroyed, so it arrives with no live
     * activity behind it.
     */
    @Test
    public void answersThatArriveAfterThePasswordPageIsLeft() {
        // a code refused for an unknown number
        ActivityController<RetrievePwdActivity> retrieve = retrievePage("13911112222");
        server.hold("interface/user/sendcode");
        tap(fragment(retrieve.get(), RetrievePwdStepOneFragment_v2.class).getView(), R.id.tv_request_verify);
        retrieve.pause().stop().destroy();
        server.release("interface/user/sendcode");
        // The refusal is still shown as a toast after the screen has gone.
        toastSays("该手机号未注册");
        // a right code checked
        retrieve = retrievePage("13800000000");
        View one = fragment(retrieve.get(), RetrievePwdStepOneFragment_v2.class).getView();
        tap(one, R.id.tv_request_verify);
        idleUntil(codeSentTo("13800000000"), 5000);
        type(one, R.id.et_verify, server.lastSmsCode("13800000000"));
        server.hold("interface/user/checkcode");
        tap(one, R.id.btn_retrieve);
        // The wait dialog is captured before destroy, because it must be closed by the late
        // answer, not by the screen's teardown.
        final Dialog wait = ShadowDialog.getLatestDialog();
        retrieve.pause().stop().destroy();
        server.release("interface/user/checkcode");
        idleUntil(() -> !wait.isShowing(), 5000);
    }

    /**
     * Builds the password screen as the login tab would start it, with the phone number and the
     * recovery title as extras, and runs it up to resumed.
     */
    private static ActivityController<RetrievePwdActivity> retrievePage(String phone) {
        return Robolectric.buildActivity(RetrievePwdActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RetrievePwdActivity.class).putExtra("EXTRA_KEY_PHONE_NUMBER", phone)
                .putExtra("SETTING_PASS_WORD_TITLE", "找回密码?")).setup();
    }

    /** Step one of the password screens: the phone and title shown, a code asked for and checked. */
    private void stepOne(RetrievePwdActivity retrieve, String phone, String title) {
        // Checks the extras arrived in step one, asks for a code, waits for the server to record
        // it, types it in and submits.
        View one = fragment(retrieve, RetrievePwdStepOneFragment_v2.class).getView();
        assertEquals(phone, text(one, R.id.et_username));
        assertEquals(title, text(one, R.id.tv_center));
        tap(one, R.id.tv_request_verify);
        idleUntil(codeSentTo(phone), 5000);
        type(one, R.id.et_verify, server.lastSmsCode(phone));
        tap(one, R.id.btn_retrieve);
        // Step two is page 1 of the pager; the check is polled because the page only changes after
        // the server accepts the code.
        final ViewPager pager = (ViewPager) retrieve.findViewById(R.id.viewpager);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        }, 5000);
    }

    /**
     * Avatar, gender and both name fields are changed in turn, and each change is checked on
     * screen and then on the server.
     */
    @Test
    public void myProfileAvatarGenderAndNames() throws Exception {
        // The first three assertions describe the seed user's profile as the server sends it.
        MineInfoActivity profile = openProfile();
        assertEquals("男", text(profile, R.id.tv_gender));
        assertEquals("北京市第一〇一中学", text(profile, R.id.tv_school));
        assertEquals("高一", text(profile, R.id.tv_grade));

        File picked = pickAvatar(profile, R.id.head_img);
        toastSays("更换成功");
        // The server's large avatar URL must return exactly the bytes of the picked file, so the
        // upload sent the file unchanged.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), get(UserManager.getInstance().readUser().large));

        click(profile, R.id.tv_gender);
        Dialog genders = ShadowDialog.getLatestDialog();
        ((NumberPicker) genders.findViewById(R.id.np_gender)).setValue(1);
        genders.findViewById(R.id.bt_ok).performClick();
        toastSays("保存成功");
        assertEquals("女", text(profile, R.id.tv_gender));
        // The saved gender is checked in the server's JSON, not just on the screen.
        assertTrue(profileOnServer().contains("\"sex\":\"女\""));
        click(profile, R.id.tv_gender);
        // Reopening the dialog must start at the value just saved.
        assertEquals("current value preselected", 1,
                ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_gender)).getValue());

        // Nickname and real name share the same editor activity. Leading and trailing spaces are
        // trimmed on save, so " 小明 " comes back as "小明".
        for (int field : new int[]{R.id.tv_nickname, R.id.tv_name}) {
            click(profile, field);
            Intent edit = nextStarted(profile, 1000);
            EditNameActivity editor = launch(edit);
            type(editor, R.id.et_name, " 小明 ");
            click(editor, R.id.tv_save);
            finishes(editor);
            // The editor runs as its own launched activity, so its result code and intent are
            // handed back to the profile by hand.
            shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            assertEquals("小明", text(profile, field));
        }
        String saved = profileOnServer();
        assertTrue(saved.contains("\"nickName\":\"小明\""));
        assertTrue(saved.contains("\"realName\":\"小明\""));
    }

    @Test
    public void takeAnAvatarPhotoWithTheCamera() throws Exception {
        MineInfoActivity profile = openProfile();
        // External storage must read as mounted, or the photo choice is not expected to reach the
        // camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(profile, R.id.head_img);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent camera = nextStarted(profile, 1000);
        // The camera intent must grant write permission on its output Uri; without it a separate
        // camera app could not store the photo.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // the camera app writes its picture through the Uri it was handed
        try (OutputStream out = profile.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A blank 128x128 RGB image is written as the photo.
            ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result carries no data, so the screen has to find the photo through the output Uri
        // it kept itself.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(profile, 1000);
        // The crop request's data path is where the photo was stored. Copying it to the crop's
        // output stands in for a crop app that changes nothing.
        File photo = new File(crop.getData().getPath());
        Files.copy(photo.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        toastSays("更换成功");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(UserManager.getInstance().readUser().large));
    }

    /**
     * The profile is rebuilt while the camera is open, and the camera's result is then delivered
     * to the new instance.
     */
    @Test
    public void profileRecreatedWhileTheCameraIsOpen() throws Exception {
        logIn("13800000000", "123456");
        ActivityController<MineInfoActivity> profile = Robolectric.buildActivity(MineInfoActivity.class).setup();
        idleUntil(shows(profile.get(), R.id.phone_number, "13800000000"), 5000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(profile.get(), R.id.head_img);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent camera = nextStarted(profile.get(), 1000);
        profile.recreate();
        // After recreation exactly one receiver is registered for "get_address_school", so the old
        // instance's receiver was unregistered.
        assertEquals("the new screen's address receiver only", 1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("get_address_school")).size());
        shadowOf(profile.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // The new instance still starts the crop on a photo file, so the photo path was kept
        // across recreation.
        assertTrue(nextStarted(profile.get(), 1000).getData().getPath().contains("gn100_photo_"));
    }

    /**
     * Walks province, city and district, then the school list with its letter headers and
     * quick-index bar, and ends on a primary school that clears the grade.
     */
    @Test
    public void chooseMySchool() throws Exception {
        MineInfoActivity profile = openProfile();
        click(profile, R.id.tv_school);
        ChoiceAreaActivity area = launch(nextStarted(profile, 1000));
        ListView places = (ListView) area.findViewById(R.id.lv_city);
        // Tapping the city tab before its level has loaded must not leave it, or the "not
        // district" tab, turned off for good.
        click(area, R.id.tv_city);
        pick(places, "天津市");
        pick(places, "市辖区");
        // tabs tapped or turned off before their level could load take taps again once it can
        assertTrue(area.findViewById(R.id.tv_city).isEnabled() && area.findViewById(R.id.tv_not_district).isEnabled());
        click(area, R.id.tv_province);
        pick(places, "北京市");
        pick(places, "市辖区");
        // After going back to Beijing and its city, the list shows Beijing's 16 districts, not
        // Tianjin's.
        assertEquals("Beijing's districts", 16, places.getAdapter().getCount());
        click(area, R.id.tv_city);
        pick(places, "市辖区");
        pick(places, "海淀区");
        // A chosen district moves on to the school list, with names and ids joined by commas in
        // province, city, district order.
        Intent next = nextStarted(area, 1000);
        assertEquals("北京市,市辖区,海淀区", next.getStringExtra("city"));
        assertEquals("11,1101,110108", next.getStringExtra("address_id"));
        ChoiceSchoolActivity choice = launch(next);
        final ListView schools = (ListView) choice.findViewById(R.id.lv_school_list);
        // The school list loads from the server; four rows mark the load as done.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schools.getChildCount() == 4;
            }
        }, 5000);
        // Each row's letter header adds its letter if visible and "-" if hidden, so "BH-Z" means
        // the third row starts no new letter.
        String headers = "";
        for (int i = 0; i < 4; i++) {
            View header = schools.getChildAt(i).findViewById(R.id.tv_index);
            headers += header.getVisibility() == View.VISIBLE ? text(header, 0) : "-";
        }
        assertEquals("BH-Z", headers);
        View bar = choice.findViewById(R.id.tv_quick);
        // The touch sits halfway into the third of 26 equal bands of the bar. With a height of
        // 2600 that is y = 250, in band 2, which the test expects to be C.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 26, 0));
        ViewGroup side = (ViewGroup) bar.getParent();
        // The view just after the bar shows the letter touched.
        assertEquals("C", text(side.getChildAt(side.indexOfChild(bar) + 1), 0));
        // The first school listed after C is row 1, which is selected.
        assertEquals("the first school after C", 1, schools.getSelectedItemPosition());

        // The middle-school tab lists the seed user's school first; the primary tab's third row is
        // the one picked.
        click(choice, R.id.tv_middle_school);
        assertEquals("北京市第一〇一中学", text(schools.getChildAt(0), R.id.tv_item_school));
        click(choice, R.id.tv_Primary);
        schools.getChildAt(2).findViewById(R.id.tv_item_school).performClick();
        finishes(choice);
        assertEquals("黄庄小学", text(profile, R.id.tv_school));
        // Changing the school empties the grade, both on screen and in the saved profile.
        assertEquals("", text(profile, R.id.tv_grade));
        String saved = profileOnServer();
        // The saved JSON is the failure message, so a failed check shows what the server held.
        assertTrue(saved, saved.contains("\"school\":\"黄庄小学\"") && saved.contains("\"grade\":\"\""));
    }

    @Test
    public void chooseMyGrade() throws Exception {
        MineInfoActivity profile = openProfile();
        click(profile, R.id.tv_grade);
        Intent choose = nextStarted(profile, 1000);
        ChoiceGradeActivity grades = launch(choose);
        // For this seed profile the primary-grade block is hidden.
        assertEquals(View.GONE, grades.findViewById(R.id.ll_primary).getVisibility());
        click(grades, R.id.tv_grade_11);
        finishes(grades);
        shadowOf(profile).receiveResult(choose, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        assertEquals("高二", text(profile, R.id.tv_grade));
        // The grade id "3002" is what the server must store for "高二".
        assertTrue(profileOnServer().contains("\"gradeId\":\"3002\""));
    }

    /**
     * A token the server no longer accepts must leave the profile screen in error state 1.
     */
    @Test
    public void anEndedSessionShowsTheProfileError() throws Exception {
        logIn("13800000000", "123456");
        get(server.getBaseUrl() + "interface/user/logout?token=" + AppContext.getInstance().getConfig("user.token"));
        MineInfoActivity profile = launch(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        final EmptyLayout empty = (EmptyLayout) profile.findViewById(R.id.empty_layout);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getErrorState() == 1;
            }
        }, 5000);
    }

    // ------------------------------------------------------------------ helpers

    private static void logIn(String phone, String password) {
        // Logs in through the password tab and waits for the login screen to finish; it checks
        // nothing else.
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        View page = fragment(login, UserLoginFragment.class).getView();
        type(page, R.id.et_username, phone);
        type(page, R.id.et_sms_code_or_password, password);
        tap(page, R.id.btn_login);
        finishes(login);
    }

    /** Logs in the seed user and opens Mine's profile screen once it shows the server's answer. */
    private static MineInfoActivity openProfile() {
        logIn("13800000000", "123456");
        MineInfoActivity profile = launch(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        // Waiting for the phone number means the profile fields hold the server's data before any
        // test reads them.
        idleUntil(shows(profile, R.id.phone_number, "13800000000"), 5000);
        return profile;
    }

    /** The profile the server holds, as another device would read it. */
    private String profileOnServer() throws Exception {
        // Uses the token the app stored, so it reads the same account the app is signed in to.
        return new String(get(server.getBaseUrl() + "interface/user/info?token="
                + AppContext.getInstance().getConfig("user.token")), StandardCharsets.UTF_8);
    }

    /**
     * Reads the whole body of a GET request into memory and closes the stream when done.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Taps the row of a list that shows the text. */
    private static void pick(ListView list, String name) {
        // Runs pending main-thread work first so the list holds the rows of the latest level.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position, so rows that are not on screen are
            // found too; id 0 means the row itself is the TextView.
            if (name.equals(text(list.getAdapter().getView(i, null, list), 0))) {
                // Clicking starts the next level, and the idle lets that step run before the next
                // pick.
                shadowOf(list).performItemClick(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test with the text that was looked for.
        throw new AssertionError("no row " + name);
    }

    /** Picks a picture from the gallery through the screen's avatar and crops it; returns the file. */
    private static File pickAvatar(Activity screen, int avatar) throws Exception {
        // Writes a blank 128x128 PNG to the cache directory to be the gallery's picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(screen.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB), "png", picked);
        click(screen, avatar);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = nextStarted(screen, 1000);
        // The gallery's answer carries the file's Uri as data, as a picker would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(screen, 1000);
        // Copying the file to the crop output stands in for a crop app, so the screen then uploads
        // the same bytes that were picked.
        Files.copy(picked.toPath(), new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        return picked;
    }

    /**
     * Clicks the first view under the root whose text matches, then runs the main looper so the
     * click's work is done; no match throws from get(0).
     */
    private static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * True once a dialog has been created and is still showing.
     */
    private static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    /**
     * Polls a TextView's text for an exact match, for screens that fill in after a server answer.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        };
    }

    /** The text a view shows; id 0: the view itself. */
    private static String text(View root, int id) {
        // With id 0 the root itself must be the TextView; any other id is looked up under the
        // root.
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    /**
     * Searches the whole window, so views inside fragments are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * True as soon as the server holds any code for the number.
     */
    private Callable<Boolean> codeSentTo(final String phone) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(phone) != null;
            }
        };
    }

    /** Asserts the app holds a logged-in user with a token and told the others; returns its uid. */
    private static int loggedInAs(int uid) {
        // A uid of zero or less skips the uid check, for accounts whose uid is not known in
        // advance.
        UserManager users = UserManager.getInstance();
        assertTrue(users.isLoggedIn());
        if (uid > 0) {
            assertEquals(uid, users.getUid());
        }
        assertFalse(AppContext.getInstance().getConfig("user.token").isEmpty());
        boolean told = false;
        // Every broadcast sent in the test counts, so a single USER_CHANGE is enough for the
        // check.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.gn100.action.USER_CHANGE".equals(i.getAction());
        }
        assertTrue("USER_CHANGE broadcast", told);
        return users.getUid();
    }

    /**
     * Polls for up to 5000 ms until the activity starts to finish, for example after a server
     * answer closes it.
     */
    private static void finishes(final Activity activity) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 5000);
    }

    /**
     * Only the latest toast is compared, so a later toast with other text hides an earlier match.
     */
    private static void toastSays(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * Sets the text at once, without keystrokes, then returns without running the looper.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then runs all pending main-thread work, so errors and toasts from the click can be
     * checked right away.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
