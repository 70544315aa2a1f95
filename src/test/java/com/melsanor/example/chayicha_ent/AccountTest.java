/*
 * Drives the login, registration, points and update-check screens under Robolectric against a
 * local web service. The service is started before each test from WebServiceStandIn.DATA and
 * installed as the HTTP proxy. Tests fill the phone and password fields and tap buttons, then wait
 * for the toast, dialog or view change each action ends in. The logged-in user is read from the
 * "userchayicha" shared preferences under "user". A test may stop the service midway to reach the
 * network-failure paths, or serve another data file through serve.
 */
package com.melsanor.example.chayicha_ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MEMBER = "13800138000";
    /**
     * This is the toast text the tests expect whenever the service cannot be reached.
     */
    private static final String NETWORK_ERROR = "网络连接异常，请检查网络连接";

    private WebServiceStandIn service;

    @Before
    public void startService() throws Exception {
        serve(Paths.get(WebServiceStandIn.DATA));
    }

    @After
    public void stopService() {
        // This stops whichever service the field holds last. The proxy system properties are then
        // cleared, so the next test in the same JVM starts without them.
        service.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serve(Path data) throws Exception {
        // The field is replaced without stopping the old service, so a test must stop it first, as
        // the update test does.
        service = new WebServiceStandIn(data);
        service.useAsProxy();
    }

    private static String user() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userchayicha", 0).getString("user", "");
    }

    private static void setUser(String tel) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userchayicha", 0).edit().putString("user", tel)
                .commit();
    }

    private static void submit(Activity a, String tel, String pw, int button) {
        ((EditText) a.findViewById(R.id.login_unsave_tel)).setText(tel);
        ((EditText) a.findViewById(R.id.login_unsave_pw)).setText(pw);
        a.findViewById(button).performClick();
    }

    // fills the form, taps the button and waits for the toast it ends in
    private static String toast(Activity a, String tel, String pw, int button) throws Exception {
        // The toast state is reset first; otherwise a toast from an earlier step would end the
        // wait at once.
        ShadowToast.reset();
        submit(a, tel, pw, button);
        Testing.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static MIDActivity accountTab() {
        MIDActivity a = Testing.launch();
        a.findViewById(R.id.bottom_shopping_layout_ly).performClick();
        return a;
    }

    private static void awaitLoggedIn(MIDActivity a, String tel, String points) throws Exception {
        // Waits until the user line names tel and the points line is filled. It then checks the
        // points, that the saved-account panel replaced the login panel, and that tel is stored.
        Testing.await(() -> Testing.text(a, R.id.user_id).equals("当前用户：" + tel)
                && Testing.text(a, R.id.user_jifen).length() > 0);
        assertEquals("当前积分：" + points, Testing.text(a, R.id.user_jifen));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mid_saveID).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mid_unsaveID).getVisibility());
        assertEquals(tel, user());
    }

    private static AlertDialog awaitDialog() throws Exception {
        // The wait passes once the latest alert dialog is no longer a progress dialog, that is,
        // once the request's progress dialog has given way to the answer.
        Testing.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void phoneAndPasswordAreCheckedBeforeAnyCall() throws Exception {
        // The account tab and Basic_loginActivity share the form ids, so one loop covers both
        // screens and both buttons.
        Activity[] screens = { accountTab(), Robolectric.setupActivity(Basic_loginActivity.class) };
        for (Activity a : screens) {
            for (int button : new int[] { R.id.login_unsave_login, R.id.login_unsave_save }) {
                assertEquals("电话号码格式不合法", toast(a, "", "", button));
                assertEquals("电话号码格式不合法", toast(a, "1380013800", "123456", button));
                // Ten digits fail the phone check; eleven digits with a five-character password
                // fail the password check.
                assertEquals("密码必须6位以上", toast(a, MEMBER, "12345", button));
            }
        }
        // No dialog of any kind appeared during these taps, which is how the test sees that no
        // request was sent.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginTellsWrongPasswordAndUnknownPhoneThenLogsIn() throws Exception {
        MIDActivity a = accountTab();
        assertEquals("密码错误", toast(a, MEMBER, "000000", R.id.login_unsave_login));
        assertEquals("该电话号码尚未注册，请点击注册", toast(a, "13900000000", "123456", R.id.login_unsave_login));
        submit(a, MEMBER, "123456", R.id.login_unsave_login);
        // The 230 points for MEMBER come from the service's data.
        awaitLoggedIn(a, MEMBER, "230");
    }

    @Test
    public void registerTellsRegisteredPhoneThenRegistersAndLogsIn() throws Exception {
        MIDActivity a = accountTab();
        assertEquals("该电话号码已经被注册，请使用注册时的密码进行登陆",
                toast(a, MEMBER, "000000", R.id.login_unsave_save));
        // Registering a new phone logs it in with 0 points.
        assertEquals("注册成功，自动登录", toast(a, "13900000001", "654321", R.id.login_unsave_save));
        awaitLoggedIn(a, "13900000001", "0");

        a.findViewById(R.id.out_of).performClick();
        // After logging out, the stored user is "123" and the login panel shows again.
        assertEquals("123", user());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mid_unsaveID).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mid_saveID).getVisibility());
        // The register button with a registered phone and its right password logs in instead of
        // failing.
        submit(a, MEMBER, "123456", R.id.login_unsave_save);
        awaitLoggedIn(a, MEMBER, "230");
    }

    @Test
    public void accountTabShowsThePointsOrThatTheyCannotBeHad() throws Exception {
        setUser(MEMBER);
        MIDActivity a = accountTab();
        awaitLoggedIn(a, MEMBER, "230");
        service.stop();
        a.findViewById(R.id.bottom_home_layout_ly).performClick();
        ((TextView) a.findViewById(R.id.user_jifen)).setText("");
        a.findViewById(R.id.bottom_shopping_layout_ly).performClick();
        awaitLoggedIn(a, MEMBER, "无法获取");
    }

    @Test
    public void pointsHistoryLoadsPageByPageToTheLast() throws Exception {
        setUser(MEMBER);
        MIDActivity mid = Testing.launch();
        mid.findViewById(R.id.look_jifen).performClick();
        Intent intent = shadowOf(mid).getNextStartedActivity();
        Save_my_idActivity a = Robolectric.buildActivity(Save_my_idActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.ListView01);
        Testing.await(() -> list.getAdapter() != null);
        // The first page holds 10 rows. Each row is a map keyed by text view name, holding the
        // date, event and signed points text.
        assertEquals(10, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("日期：2013-09-30", first.get("TextView_time"));
        assertEquals("事件：国庆签到", first.get("TextView_event"));
        assertEquals("积分：增加50", first.get("TextView_jifen"));
        assertEquals("积分：扣除30", ((Map<?, ?>) list.getAdapter().getItem(1)).get("TextView_jifen"));

        // the next page fails once, then the same page loads and the list stays at its first new row
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        service.stop();
        // Showing rows 0 to 9 of 10 reaches the end, and going idle asks for the next page while
        // the service is down.
        scroll.onScroll(list, 0, 10, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The progress dialog closing marks the failed request as finished.
        Testing.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // This starts a fresh service in the field; the stopped one is not reused.
        startService();
        // A second idle at the same scroll position retries the same page.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Testing.await(() -> list.getAdapter().getCount() == 12);
        assertEquals("事件：注册赠送", ((Map<?, ?>) list.getAdapter().getItem(11)).get("TextView_event"));
        // The selection moves to row 10, the first new row.
        assertEquals(10, list.getSelectedItemPosition());
        ShadowToast.reset();
        // Showing rows 2 to 11 of 12 is the end again. The toast is checked without waiting, so
        // the last-page notice must appear as soon as the idle call returns.
        scroll.onScroll(list, 2, 10, 12);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckComparesWithTheManifestVersion() throws Exception {
        MIDActivity a = Testing.launch();
        a.findViewById(R.id.updata_button).performClick();
        assertEquals("当前使用的已经是最新的版本", shadowOf(awaitDialog()).getMessage().toString());

        service.stop();
        // This data file holds only a version line above the manifest's version, so the same
        // button now offers an update.
        Path newer = Files.createTempFile("data", ".txt");
        Files.write(newer, "version 1.1\n".getBytes());
        serve(newer);
        // The first dialog is cleared so awaitDialog cannot return it.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.updata_button).performClick();
        AlertDialog update = awaitDialog();
        assertEquals("已经存在更新，点击确认进行下载", shadowOf(update).getMessage().toString());
        // Confirming starts an activity whose data is the package download address.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Testing.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("http://www.vendor-site.example/uploads/soft/130918/1_1510521431.apk",
                shadowOf(a).getNextStartedActivity().getDataString());

        service.stop();
        ShadowToast.reset();
        a.findViewById(R.id.updata_button).performClick();
        Testing.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(NETWORK_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void basicLoginClosesOnLoginAndOnRegister() throws Exception {
        Basic_loginActivity a = Robolectric.setupActivity(Basic_loginActivity.class);
        assertEquals("该电话号码尚未注册，请点击注册", toast(a, "13900000002", "123456", R.id.login_unsave_login));
        assertEquals("该电话号码已经被注册，请使用注册时的密码进行登陆",
                toast(a, MEMBER, "000000", R.id.login_unsave_save));
        assertEquals("注册成功，自动登录", toast(a, "13900000002", "123456", R.id.login_unsave_save));
        // Basic_loginActivity finishes itself after registering and stores the new phone.
        Testing.await(a::isFinishing);
        assertEquals("13900000002", user());

        Basic_loginActivity b = Robolectric.setupActivity(Basic_loginActivity.class);
        submit(b, MEMBER, "123456", R.id.login_unsave_login);
        Testing.await(b::isFinishing);
        assertEquals(MEMBER, user());

        // With the service down, the register button on a fresh screen reports the network error.
        service.stop();
        assertEquals(NETWORK_ERROR, toast(Robolectric.setupActivity(Basic_loginActivity.class), MEMBER, "123456",
                R.id.login_unsave_save));
    }
}
