package com.prirara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.funracecaractivitygames.R;
import com.prirara.funracecaractivitygames.activities.SplashActivity;
import com.prirara.stubserver.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric as its host would. It starts the server stand-in on
 * this machine, points the app at it, launches the launcher activity, lets its looper run until
 * the splash hands over, opens the screen it asked for and prints what that screen shows.
 * An example, not a test.
 */
public class StartExample {

    /**
     * Runs the app once in a Robolectric run, prints any failure traces and always stops the
     * server before exiting.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        // Set before JUnitCore runs Host, so the app started inside that run reads this server's
        // address.
        System.setProperty("app.server.url", server.url());
        try {
            // Failures are printed, not rethrown, so main still reaches the finally and the exit.
            for (Failure failure : JUnitCore.runClasses(Host.class).getFailures()) {
                System.out.println(failure.getTrace());
            }
        } finally {
            server.stop();
        }
        // Ends the process even if threads started during the run are still alive.
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() throws Exception {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // At most 600 rounds of 100 ms looper time, which is 60 s, the same as the splash's
            // extraction wait.
            for (int i = 0; i < 600 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The looper's clock is simulated; the real pause gives background threads time to
                // post their results.
                Thread.sleep(20);
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) throw new AssertionError("The splash did not hand over");
            Class<? extends Activity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(screen, next).setup().get();
            // One more second of looper time lets the list lay out its rows before they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Showing: " + main.getClass().getSimpleName());
            RecyclerView list = main.findViewById(R.id.list_horizontal);
            // Only rows attached to the list are printed, not every adapter item.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.itemTextViewTitle);
                if (title != null) System.out.println("  " + title.getText());
            }
        }
    }
}
