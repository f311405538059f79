/*
 * Robolectric tests play the matching game by sending synthetic finger drags across its draw view
 * between items of the left and right lists. They check the sounds played, the lines drawn, and
 * the dialogs and screens that follow a finished activity. A @Before hook keeps every
 * ShadowMediaPlayer the app creates, and sounds() turns these into the sound files played since
 * its last call. Drags aim at the on-screen centres of item pictures converted into the draw
 * view's coordinates, and painted lines are counted by drawing the view into a shadowed canvas.
 * The "is_item_purchased" flag decides what follows the last activity: the lock dialog or the exit
 * dialog.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.funracecaractivitygames.activities.BaseActivity;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.ModuleActivity;
import com.prirara.funracecaractivitygames.activities.matchingActivity.MatchingActivity;
import com.prirara.funracecaractivitygames.dialogs.LevelCompleteDialog;
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MatchingGameTest {

    /**
     * Filled by the create listener, emptied by each sounds() call.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordSounds() {
        // Every sound file plays 100 ms; each MediaPlayer the app makes is kept to see what it played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void aNewUserMatchesThePairsByDrawingAndGoesOnToTheNextActivity() throws Exception {
        ModuleActivity module = moduleScreen();
        // Position 0 of the matching module's list opens its first activity.
        item(module.findViewById(R.id.list_horizontal), 0).performClick();
        MatchingActivity game = Launcher.open(Launcher.nextStarted(module));
        assertEquals("Match 1", title(game));
        game.findViewById(R.id.muteUnMuteIv).performClick(); // sound on

        // A line in empty space is silent; a wrong pair buzzes and matches nothing.
        View draw = game.findViewById(R.id.draw_view);
        int bottom = draw.getHeight() - 2;
        // A bottom-edge drag, 2 px in from the sides, runs through empty space below the items.
        swipe(draw, new int[] {1, bottom}, new int[] {draw.getWidth() - 2, bottom});
        assertEquals(List.of(), sounds());
        drawLine(game, "1 + 1", "3");
        assertEquals(List.of("wrongBuzzer.mp3"), sounds());
        // A wrong pair leaves nothing painted.
        assertEquals(0, lines(draw));

        drawLine(game, "1 + 1", "2");
        assertEquals(List.of("rightBuzzer.mp3"), sounds());
        assertEquals(1, lines(draw));
        // No dialog shows until every pair is matched.
        assertNull(dialog(game));
        drawLine(game, "1 + 1", "2"); // a matched item starts no line
        assertEquals(List.of(), sounds());
        drawLine(game, "2 + 1", "3");
        drawLine(game, "4", "2 + 2"); // right to left
        assertEquals(List.of("rightBuzzer.mp3", "rightBuzzer.mp3", "rightBuzzer.mp3"), sounds());
        // Earlier lines stay painted, one per matched pair.
        assertEquals(3, lines(draw));

        assertTrue(dialog(game) instanceof LevelCompleteDialog);
        // The right button starts the next activity and finishes this one.
        tap(dialog(game), R.id.btn_level_complete_right);
        Intent next = Launcher.nextStarted(game);
        assertTrue(game.isFinishing());
        assertEquals("Match 2", title(Launcher.open(next)));
    }

    @Test
    public void leftButtonReplaysAndAfterTheLastActivityOnlyAPayingUserGoesOnWithoutTheLock() throws Exception {
        ModuleActivity module = moduleScreen();
        // Position 2 is the last matching activity in the manifest.
        MatchingActivity last = play(module, 2);
        matchAll(last);
        // The left button restarts the same activity.
        tap(dialog(last), R.id.btn_level_complete_left);
        Intent replay = Launcher.nextStarted(last);
        assertTrue(last.isFinishing());
        MatchingActivity again = Launcher.open(replay);
        assertEquals("Match 3", title(again));

        matchAll(again);
        tap(dialog(again), R.id.btn_level_complete_right);
        // After the last activity, a user who has not paid gets the lock dialog and no new screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(dialog(again) instanceof LevelLockDialog);

        // A paying user gets only the exit dialog after the last activity.
        SharedPrefManager.Companion.getInstance(module).setBooleanForKey("is_item_purchased", true);
        MatchingActivity paid = play(module, 2);
        matchAll(paid);
        tap(dialog(paid), R.id.btn_level_complete_right);
        // Answering yes to the exit dialog finishes the game with no next screen.
        answerExit(true);
        assertTrue(paid.isFinishing());
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    /** The matching module's list, reached from the launcher through the main screen. */
    private static ModuleActivity moduleScreen() throws Exception {
        MainActivity main = Launcher.open(Launcher.launchSplash());
        // Position 2 of the main carousel is the matching module.
        item(main.findViewById(R.id.list_horizontal), 2).findViewById(R.id.itemIv).performClick();
        return Launcher.open(Launcher.nextStarted(main));
    }

    /** Opens the shipped matching activity at a position, as ModuleActivity's list does. */
    private static MatchingActivity play(ModuleActivity module, int position) throws Exception {
        // Passes the manifest's matching activity list, as ModuleActivity's own list does.
        MatchingActivity.Companion.navigateToMe(module, "Module/matching/", position,
                BaseActivity.Companion.moduleManifest("matching", module).getActivityMatchingModules());
        return Launcher.open(Launcher.nextStarted(module));
    }

    /** Draws each left item "a + b" to the right item of its sum. */
    private static void matchAll(Activity game) throws InterruptedException {
        // Only visible left rows are iterated. Each label "a + b" is matched to the label of its
        // decimal sum, e.g. "2 + 1" goes to "3"; a label of another form would fail parseInt.
        RecyclerView lefts = game.findViewById(R.id.recyclerAlphabet);
        for (int i = 0; i < lefts.getChildCount(); i++) {
            String[] sum = label(lefts.getChildAt(i)).split(" \\+ ");
            drawLine(game, label(lefts.getChildAt(i)), String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1])));
        }
    }

    /** A finger drag on DrawView from the middle of one item's picture to another's. */
    private static void drawLine(Activity game, String from, String to) throws InterruptedException {
        View draw = game.findViewById(R.id.draw_view);
        swipe(draw, point(draw, card(game, from)), point(draw, card(game, to)));
    }

    /** DOWN, MOVE halfway, UP: x/y local to the view, raw on screen, as the system delivers them. */
    private static void swipe(View draw, int[] a, int[] b) throws InterruptedException {
        // Each event is made with screen coordinates and then moved back by the view's origin, so
        // getX/getY are local and the raw values stay on screen. Example: origin (0, 100) and
        // local point (10, 20) give an event at (10, 120), offset back to (10, 20).
        int[] origin = new int[2];
        draw.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        // The midpoint uses integer division, e.g. x from 1 to 8 gives a middle x of 4.
        int[][] points = {a, {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2}, b};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events share the down time t and follow each other 50 ms apart.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50L, actions[i], points[i][0] + origin[0], points[i][1] + origin[1], 0);
            e.offsetLocation(-origin[0], -origin[1]);
            draw.dispatchTouchEvent(e);
            // Each event is recycled after dispatch, as MotionEvent.obtain requires.
            e.recycle();
        }
        idle();
    }

    /** The middle of a row's picture in DrawView's coordinates. */
    private static int[] point(View draw, View row) throws InterruptedException {
        View picture = row.findViewById(R.id.iv_row_matching);
        // Pictures load in the background; one has its size once it is in.
        for (int i = 0; i < 300 && picture.getWidth() == 0; i++) idle();
        assertTrue("laid out", picture.getWidth() > 0 && picture.getHeight() > 0);
        int[] p = new int[2];
        int[] d = new int[2];
        picture.getLocationOnScreen(p);
        draw.getLocationOnScreen(d);
        // The picture's offset from the draw view plus half its size, e.g. a 100x80 picture 40 px
        // right of the view's origin and at the same height gives (90, 40).
        return new int[] {p[0] - d[0] + picture.getWidth() / 2, p[1] - d[1] + picture.getHeight() / 2};
    }

    /** The row of the item with this label, in either list. */
    private static View card(Activity game, String label) {
        // The left list is searched first, then the right; only visible children are checked, so
        // an item scrolled out of view raises "no item".
        for (int id : new int[] {R.id.recyclerAlphabet, R.id.recyclerAnimal}) {
            RecyclerView list = game.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (label.equals(label(list.getChildAt(i)))) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tv_row_matching)).getText().toString();
    }

    private static String title(Activity game) {
        return ((TextView) game.findViewById(R.id.textViewMatchingActivity)).getText().toString();
    }

    /** How many lines DrawView paints. */
    private static int lines(View draw) {
        // The bitmap matches the view's size, which must be non-zero for createBitmap; the shadow
        // canvas counts the drawLine calls the view makes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888));
        draw.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Both the level-complete and the lock dialog are looked up under this tag; null when
        // neither is added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Matching Activity");
    }

    private static void tap(DialogFragment dialog, int button) throws InterruptedException {
        // requireDialog throws when the fragment has no dialog.
        dialog.requireDialog().findViewById(button).performClick();
        idle();
    }

    private static void answerExit(boolean yes) throws InterruptedException {
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit prompt must already be showing when this is called.
        assertTrue(exit.isShowing());
        exit.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Names of the sound files played since the last call. */
    private List<String> sounds() {
        List<String> names = new ArrayList<>();
        File assets = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Assets");
        for (ShadowMediaPlayer p : players) {
            for (String name : new String[] {"click.mp3", "rightBuzzer.mp3", "wrongBuzzer.mp3"}) {
                // A player still only PREPARED is skipped, so only players taken past preparing
                // count. Each is identified by comparing its data source with the file of that
                // name under the app's "Assets" directory in its files dir.
                if (p.getState() != ShadowMediaPlayer.State.PREPARED && p.getDataSource().equals(
                        DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(assets, name))))) names.add(name);
            }
        }
        // Clearing makes the next call report only players created after this one.
        players.clear();
        return names;
    }

    private static View item(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() throws InterruptedException {
        // Moves the looper clock 500 ms, then sleeps 20 ms of real time for work done off the main
        // thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(20);
    }
}
