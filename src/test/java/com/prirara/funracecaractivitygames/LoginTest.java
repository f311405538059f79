/*
 * Robolectric tests drive the login and register screens against a stub server, checking field
 * validation, the loading dialog, the answer the server gives, the login flags stored in
 * SharedPrefManager and the screen started afterwards. Before each test the shared stub server is
 * taken from Launcher and the parent section is reached through the parental gate. The helpers
 * then open the login screen, fill its fields and tap a button. They keep advancing the main
 * looper, with short real sleeps while the server answers, until the progress dialog closes and
 * any answer dialog shows.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.Membership.AlmostDoneActivity;
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity;
import com.prirara.funracecaractivitygames.activities.parent.ParentSectionActivity;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;
import com.prirara.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared stub server; markVerified and markPaid change the account state it reports, so later
     * logins in the same test get different answers.
     */
    private StubServer server;
    /**
     * Starting screen for every test: loginScreen taps its login button, and the register test
     * navigates from it.
     */
    private ParentSectionActivity parent;

    /**
     * Runs before each test, so every test begins on a freshly opened parent section.
     */
    @Before
    public void reachParentSection() throws Exception {
        server = Launcher.server();
        parent = ParentSectionTest.openParentSection();
    }

    /** The login screen as the parent section's login button opens it. */
    private LoginActivity loginScreen() throws Exception {
        // The click only records the intent; Launcher.open then builds the login activity from it.
        parent.findViewById(R.id.btnLogin).performClick();
        return Launcher.open(shadowOf(parent).getNextStartedActivity());
    }

    /**
     * Either field may be set to "" to exercise the screen's validation.
     */
    private static void fill(LoginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
    }

    /** Runs the main looper while the server answers, until the condition holds. */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        // At most 200 rounds, each moving the looper clock 50 ms and sleeping 20 ms, about 10 s of
        // looper time and 4 s of real time, before giving up.
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails with "timed out" when the condition still does not hold after the last round.
        assertTrue("timed out", done.get());
    }

    /**
     * The expected loader text is chosen by button: btnLogin expects loader_login, any other
     * button loader_register. Returns null when no AlertDialog is showing at the end, as when the
     * outcome is a toast or a new screen.
     */
    private static AlertDialog answerAfter(LoginActivity screen, int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals(screen.getString(button == R.id.btnLogin ? R.string.loader_login : R.string.loader_register),
                shadowOf((ProgressDialog) loading).getMessage().toString());
        await(() -> !loading.isShowing());
        ParentSectionTest.idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** The dialog's message, after tapping its OK as a user does. */
    private static String message(AlertDialog dialog) throws InterruptedException {
        // The text is read before OK is tapped, because the tap dismisses the dialog.
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ParentSectionTest.idle();
        return text;
    }

    @Test
    public void emptyEmailShowsItsErrorSendsNothingAndTypingClearsIt() throws Exception {
        LoginActivity login = loginScreen();
        fill(login, "", "secret");
        login.findViewById(R.id.btnLogin).performClick();
        ParentSectionTest.idle();

        TextView error = login.findViewById(R.id.tvEmailErrorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.error_email_required), error.getText().toString());
        // No progress dialog means validation stopped the request before it was sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        ((EditText) login.findViewById(R.id.etEmail)).setText("a");
        // One typed character hides the error again.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void registerThenLoginUnverifiedThenVerifiedAndPaid() throws Exception {
        // Register follows a purchase (MembershipActivity, see AdsAndPurchaseTest); opened as it does.
        LoginActivity.Companion.navigateToMe(parent, LoginActivity.LoginType.REGISTER.ordinal());
        LoginActivity register = Launcher.open(shadowOf(parent).getNextStartedActivity());
        ((EditText) register.findViewById(R.id.etFirstName)).setText("Ann");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Lee");
        fill(register, "ann@example.com", "secret");
        // The register answer dialog is not inspected; success is judged by the AlmostDoneActivity
        // intent that follows.
        answerAfter(register, R.id.btnRegister);
        Intent almostDone = shadowOf(register).getNextStartedActivity();
        assertEquals(AlmostDoneActivity.class.getName(), almostDone.getComponent().getClassName());
        AlmostDoneActivity done = Launcher.open(almostDone);
        done.findViewById(R.id.btn_almost_done_ok).performClick();
        // OK on the almost-done screen finishes it.
        assertTrue(done.isFinishing());

        LoginActivity login = loginScreen();
        fill(login, "ann@example.com", "wrong");
        // A wrong password gets the server's own text rather than a string resource.
        assertEquals("Invalid email or password", message(answerAfter(login, R.id.btnLogin)));

        fill(login, "ann@example.com", "secret");
        // The right password on an unverified account stops at the verification check.
        assertEquals(login.getString(R.string.email_not_verified), message(answerAfter(login, R.id.btnLogin)));

        server.markVerified("ann@example.com");
        // A verified but unpaid account stops at the payment check.
        assertEquals(login.getString(R.string.account_not_paid), message(answerAfter(login, R.id.btnLogin)));

        SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(login);
        // Nothing is stored by the failed attempts; both flags turn true only on a successful
        // login.
        assertFalse(prefs.getBooleanByKey("is_logged_in") || prefs.getBooleanByKey("is_item_purchased"));
        server.markPaid("ann@example.com");
        assertEquals(login.getString(R.string.login_successful), message(answerAfter(login, R.id.btnLogin)));
        assertTrue(prefs.getBooleanByKey("is_logged_in"));
        assertTrue(prefs.getBooleanByKey("is_item_purchased"));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so going back from the main screen does not
        // return to the login screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void noNetworkOrServerErrorGivesTheToast() throws Exception {
        LoginActivity login = loginScreen();
        fill(login, "ann@example.com", "secret");
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network counts as offline: the tap shows the check_internet toast and
        // starts no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.btnLogin).performClick();
        ParentSectionTest.idle();
        assertEquals(login.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The saved network info is restored so the next tap reaches the network check's other
        // branch.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Port 0 picks any free port; every path answers 500 with no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        // The app's requests go to the URL in this system property, here the failing server.
        System.setProperty("app.server.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            // null because the server error is reported as a toast, not as a dialog.
            assertNull(answerAfter(login, R.id.btnLogin));
            assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the server's port is released even when an assertion fails.
            failing.stop(0);
        }
    }
}
