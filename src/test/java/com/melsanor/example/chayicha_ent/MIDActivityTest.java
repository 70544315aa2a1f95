/*
 * Checks MIDActivity's main screen under Robolectric: the four bottom tabs and their panels, the
 * portal page in the web view with its progress bar, the buttons that dial or open web addresses,
 * and the back key. Each test gets a fresh activity from the field initializer, because JUnit
 * builds a new test instance for each test method. Started activities are read from the shadow's
 * queue, so each clickAndGetUrl takes exactly the intent its click produced.
 */
package com.melsanor.example.chayicha_ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MIDActivityTest {
    /**
     * TABS is paired with PANELS by index: the tab at position i shows the panel at position i.
     */
    private static final int[] TABS = { R.id.bottom_home_layout_ly, R.id.bottom_style_layout_ly,
            R.id.bottom_shopping_layout_ly, R.id.bottom_show_layout_ly };
    private static final int[] PANELS = { R.id.mid_118114, R.id.mid_tools, R.id.mid_unsaveID, R.id.mid_aboutus };

    private final MIDActivity activity = Testing.launch();

    private void assertTab(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            // Exactly the given tab is selected and exactly its panel is visible; the other three
            // are unselected and not visible.
            assertEquals(i == tab, activity.findViewById(TABS[i]).isSelected());
            assertEquals(i == tab, activity.findViewById(PANELS[i]).getVisibility() == View.VISIBLE);
        }
        // The saved-account panel stays gone on every tab, the account tab included, which shows
        // the login panel instead.
        assertEquals(View.GONE, activity.findViewById(R.id.mid_saveID).getVisibility());
    }

    private String clickAndGetUrl(int id) {
        activity.findViewById(id).performClick();
        // This pops the next started intent, so each call must follow a click that starts exactly
        // one activity.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void opensOnHomeTabLoadingThePortal() {
        // The title reports that the test device has no NFC adapter.
        assertEquals("查一查  --  未发现NFC设备", activity.getTitle().toString());
        assertTab(0);
        ImageView bu = activity.findViewById(R.id.bu_button);
        assertTrue(((AnimationDrawable) bu.getDrawable()).isRunning());
        WebView web = activity.findViewById(R.id.webkit);
        assertEquals("http://www.portal-site.example/", shadowOf(web).getLastLoadedUrl());
        // The first child is the bar that ProgressWebView adds in its constructor.
        View bar = ((ViewGroup) web).getChildAt(0);
        // The chrome client is driven by hand: 40 shows the bar at 40, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) bar).getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void eachTabShowsOnlyItsPanel() {
        // The loop ends on 0, so the move back to home is also checked after the other tabs.
        for (int tab : new int[] { 1, 2, 3, 0 }) {
            activity.findViewById(TABS[tab]).performClick();
            assertTab(tab);
        }
    }

    @Test
    public void buttonsDialAndOpenTheirAddresses() {
        activity.findViewById(R.id.call_118114).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:118114", call.getDataString());
        // Each click starts one activity, and only its data string is compared.
        assertEquals("market://details?id=com.melsanor.example.chayicha_ent", clickAndGetUrl(R.id.score_button));
        assertEquals("http://w.sina.cn/", clickAndGetUrl(R.id.weather_button));
        assertEquals("http://www.ctrip.com/", clickAndGetUrl(R.id.xiecheng_button));
        assertEquals("http://www.vendor-site.example/", clickAndGetUrl(R.id.aboutus_button));
        assertEquals("http://www.partner-one.example/Home/Appdown", clickAndGetUrl(R.id.cyzl_button));
        assertEquals("http://www.partner-two.example/publish/portal1/", clickAndGetUrl(R.id.mtjt_button));
        assertEquals("http://www.partner-three.example/index.html", clickAndGetUrl(R.id.tcsp_button));
        assertEquals("http://www.partner-four.example", clickAndGetUrl(R.id.gtjy_button));
        assertEquals("http://www.partner-five.example/", clickAndGetUrl(R.id.jsjj_button));
    }

    @Test
    public void backGoesBackInTheWebOnTheToolsTab() {
        WebView web = activity.findViewById(R.id.webkit);
        // Two history entries give the web view a page to go back to.
        shadowOf(web).pushEntryToHistory("http://www.portal-site.example/");
        shadowOf(web).pushEntryToHistory("http://www.portal-site.example/next");
        activity.findViewById(R.id.bottom_style_layout_ly).performClick();
        // On the tools tab, back is sent to the web view once, and no exit dialog opens.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backElsewhereAsksAndQuitsOnConfirm() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the click run before the check that the
        // process was killed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
