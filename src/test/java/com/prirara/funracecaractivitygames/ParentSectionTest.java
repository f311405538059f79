/*
 * Robolectric tests for the parental gate and the parent section, with static helpers that
 * LoginTest reuses to reach the section and idle the looper. The gate is a ParentalLockDialog
 * fragment tagged "Parental Lock", opened from the main screen's parent button. rightAnswer parses
 * its "a x b" question and multiplies, and answer types text and confirms it. The section's
 * buttons are checked by the intents they start and by how stored purchase and review flags change
 * their labels and targets.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.funracecaractivitygames.activities.BaseActivity;
import com.prirara.funracecaractivitygames.activities.WebViewActivity;
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity;
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity;
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParentSectionTest {

    /**
     * Expected text of the share intent.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.prirara.mathaddition";

    /**
     * Five rounds of 100 ms of looper time with 10 ms real sleeps, 500 ms of looper time in all.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Taps the main screen's parent button (the main screen reached from the launcher) and returns the gate. */
    static ParentalLockDialog openGate(BaseActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_parent_section).performClick();
        idle();
        // The cast succeeds on null too, so a gate that never opened shows up as a null return.
        return (ParentalLockDialog) main.getSupportFragmentManager().findFragmentByTag("Parental Lock");
    }

    static void answer(ParentalLockDialog gate, String text) throws InterruptedException {
        ((EditText) gate.requireView().findViewById(R.id.et_parental_answer)).setText(text);
        gate.requireView().findViewById(R.id.btn_parental_ok).performClick();
        idle();
    }

    /** The product the gate's question asks for, as a grown-up works it out. */
    static String rightAnswer(ParentalLockDialog gate) {
        String q = ((TextView) gate.requireView().findViewById(R.id.tv_parental_question)).getText().toString();
        // Takes the first "digits x digits" in the question, e.g. "7 x 8" gives "56".
        Matcher m = Pattern.compile("(\\d+) x (\\d+)").matcher(q);
        // The question text is the failure message when no product is found.
        assertTrue(q, m.find());
        return String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)));
    }

    /** From the launcher through the gate into the parent section. */
    static ParentSectionActivity openParentSection() throws Exception {
        BaseActivity main = Launcher.open(Launcher.launchSplash());
        ParentalLockDialog gate = openGate(main);
        answer(gate, rightAnswer(gate));
        return Launcher.open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Returns the intent the tap started, or null when it started none, for instance when it
     * opened a dialog.
     */
    private static Intent tap(BaseActivity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void gateRefusesEmptyAndWrongAnswersAndLetsTheRightOneIn() throws Exception {
        BaseActivity main = Launcher.open(Launcher.launchSplash());
        ParentalLockDialog gate = openGate(main);
        View wrong = gate.requireView().findViewById(R.id.tv_parental_wrong);
        // The wrong-answer notice is hidden until an answer is refused.
        assertEquals(View.GONE, wrong.getVisibility());

        answer(gate, "");
        assertEquals(View.VISIBLE, wrong.getVisibility());
        // Appending "1" always gives a different number, e.g. "56" becomes "561", so this answer
        // is wrong but not empty.
        answer(gate, rightAnswer(gate) + "1");
        assertTrue(gate.getDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        answer(gate, rightAnswer(gate));
        // The right answer removes the gate fragment before the section starts.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Parental Lock"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ParentSectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachParentButtonOpensItsScreenOrIntent() throws Exception {
        ParentSectionActivity parent = openParentSection();

        // Rate us: without Play the in-app review fails and the store page opens.
        Intent rate = tap(parent, R.id.btnRateUs);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.prirara.mathaddition", rate.getDataString());

        Intent share = tap(parent, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the actual send intent as EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        // Feedback asks first; "yes" composes the e-mail from the template.
        assertNull(tap(parent, R.id.btnFeedback));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The e-mail intent also arrives wrapped in a chooser.
        Intent mail = ((Intent) shadowOf(parent).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Issue/Feedback – Math Addition (com.prirara.mathaddition)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the body is checked, because the device line depends on the
        // environment.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App: Math Addition (com.prirara.mathaddition)\nVersion: 2.3 (13)\nDevice: "));

        int[] buttons = {R.id.btnViewAll, R.id.btnFollowUs, R.id.btnPrivacy};
        String[] urls = {"https://www.kidsgames.example/apps-bundles/apps-listing-android.html",
                "https://www.kidsgames.example/follow-us", "https://www.kidsgames.example/privacy-policy-2/"};
        // Keeps the last button's intent, the privacy page, to open below.
        Intent web = null;
        for (int i = 0; i < buttons.length; i++) {
            web = tap(parent, buttons[i]);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra(WebViewActivity.ARG_URL));
            assertEquals("Back", web.getStringExtra(WebViewActivity.ARG_BACK_TITLE));
        }
        WebViewActivity page = Launcher.open(web);
        assertEquals("Back", ((TextView) page.findViewById(R.id.tv_web_back)).getText().toString());
        // The shadow WebView records the last URL loaded.
        assertEquals(urls[2], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        Intent login = tap(parent, R.id.btnLogin);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets its mode as the LOGIN ordinal under "arg_type".
        assertEquals(LoginActivity.LoginType.LOGIN.ordinal(), login.getIntExtra("arg_type", -1));
    }

    @Test
    public void purchasedAndReviewedStateChangesLoginAndRateButtons() throws Exception {
        ParentSectionActivity parent = openParentSection();
        SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(parent);
        prefs.setBooleanForKey("is_item_purchased", true);
        prefs.setBooleanForKey("is_in_app_reviewed", true);
        // Reopened from the same intent so the new screen reads the flags just stored.
        parent = Launcher.open(parent.getIntent());

        Button rate = parent.findViewById(R.id.btnRateUs);
        assertFalse(rate.isEnabled());
        assertEquals("Rated", rate.getText().toString());
        // Once purchased, the view-all button is hidden and the login button takes its label and
        // opens a web page instead of the login screen.
        assertEquals(View.GONE, parent.findViewById(R.id.btnViewAll).getVisibility());
        Button login = parent.findViewById(R.id.btnLogin);
        assertEquals("View All Apps", login.getText().toString());
        Intent web = tap(parent, R.id.btnLogin);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }
}
