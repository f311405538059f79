package com.prirara.funracecaractivitygames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prirara.funracecaractivitygames.activities.SplashActivity;
import com.prirara.stubserver.StubServer;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher, as a user does, and follows the screens it opens. */
public final class Launcher {

    private static StubServer server;
    private static Application servedApp;

    private Launcher() {
    }

    /**
     * The server stand-in of this test (each test has its own app), started on this machine and
     * set as the app's server ("app.server.url"), as the start example does.
     */
    public static StubServer server() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A new application means a new test. The old server is stopped and a fresh one started.
        if (server == null || servedApp != app) {
            if (server != null) server.stop();
            // Port 0 lets the system pick a free port.
            server = StubServer.start(0);
            servedApp = app;
            System.setProperty("app.server.url", server.url());
        }
        return server;
    }

    /** Launches the splash and returns the intent of the screen it hands over to. */
    public static Intent launchSplash() throws InterruptedException, IOException {
        server();
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Runs the main looper (and lets background work go on) until the activity starts another. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 600 rounds of 100 ms looper time and 20 ms real sleep each. That is 60 s of app
        // time and about 12 s of wall time before failing.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started no activity");
    }

    /** Creates and shows the activity that an intent names. */
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work posted during setup before the activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
