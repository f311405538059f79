/*
 * Robolectric tests of the main screen reached from the splash launcher: its module carousel and
 * the games each module opens, the dialog showing a full title, a mute icon shared with module
 * screens, and the exit confirmation on back. The helpers scroll a list to a position and let the
 * looper settle so that the row's view holder is bound. They also wait, within a limit, for
 * pictures that Glide loads in the background, and check which activity a tap started. Mute state
 * is checked both through SharedPrefManager's "is_background_music" flag and through the colour at
 * the centre of the icon's bitmap.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.ModuleActivity;
import com.prirara.funracecaractivitygames.activities.matchingActivity.MatchingActivity;
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity;
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter;
import com.prirara.funracecaractivitygames.models.CarouselModel;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application context, used for string lookups and SharedPrefManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherListsTheModulesAndEachListOpensItsGame() throws Exception {
        MainActivity main = Launcher.open(Launcher.launchSplash());
        // The adapter holds five items, though only the first four titles are checked.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.list_horizontal)).getAdapter().getItemCount());
        String[] titles = {"Addition Quiz", "Fill In The Blank", "Match The Sums", "Bonus Matching"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = row(main, i).findViewById(R.id.itemTextViewTitle);
            assertEquals(titles[i], title.getText().toString());
        }
        assertEquals(Color.parseColor("#0D47A1"), ((TextView) row(main, 0).findViewById(R.id.itemTextViewTitle)).getCurrentTextColor());
        // Each lock is read after the row's own picture has loaded, so a null lock drawable means
        // unlocked rather than not yet loaded.
        for (int i = 0; i < 3; i++) assertNull(lock(main, i).getDrawable());
        assertTrue(shows(lock(main, 3)));  // the manifest's locked "Bonus Matching"

        // Quiz module: the learn button of category row 1 opens the second category's question
        // file.
        ModuleActivity quiz = openModule(main, 0);
        row(quiz, 1).findViewById(R.id.btn_quiz_category_learn).performClick();
        LearnAndQuizActivity learn = Launcher.open(started(quiz, LearnAndQuizActivity.class));
        assertEquals("Module/quiz/questions/add-2.json", learn.quizCategory().getQuestionsPath());

        ModuleActivity blank = openModule(main, 1);
        row(blank, 1).findViewById(R.id.btn_quiz_category_learn).performClick();
        // The fill-in-the-blank screen gets the tapped row through "arg_position"; the default -1
        // would show a missing extra.
        assertEquals(1, started(blank, FillInTheBlankActivity.class).getIntExtra("arg_position", -1));

        // Every matching activity of the list opens, the third too: matching locks only after the last one.
        ModuleActivity matching = openModule(main, 2);
        row(matching, 2).performClick();
        MatchingActivity match = Launcher.open(started(matching, MatchingActivity.class));
        // Row position 2 carries the title "Match 3".
        assertEquals("Match 3", ((TextView) match.findViewById(R.id.textViewMatchingActivity)).getText().toString());
    }

    @Test
    public void titleTapShowsTheWholeTitle() throws Exception {
        MainActivity main = Launcher.open(Launcher.launchSplash());
        row(main, 1).findViewById(R.id.itemTextViewTitle).performClick();
        // The dialog's message is the row's full title.
        assertEquals("Fill In The Blank", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A row that showed an untitled item shows the title of the item it is bound to next.
        RecyclerView list = main.findViewById(R.id.list_horizontal);
        GeneralModuleAdapter adapter = (GeneralModuleAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        CarouselModel item = (CarouselModel) adapter.getMArrayList().get(1);
        // Only the model changes here; the row is rebound by hand below instead of being notified
        // through the adapter.
        item.setItemText("");
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.itemTextViewTitle).getVisibility());
        // Rebinding the same holder to position 0 checks that binding sets the title view visible
        // again rather than leaving it GONE.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.itemTextViewTitle).getVisibility());
    }

    @Test
    public void muteIconFollowsTheSettingWhereverItWasSwitched() throws Exception {
        // Built with an ActivityController instead of Launcher.open so the test can stop and
        // restart the main screen as the module screen covers it.
        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, Launcher.launchSplash()).setup();
        MainActivity main = screen.get();
        SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(context);
        ImageView mute = main.findViewById(R.id.iv_mute);
        // Music starts off, and the main screen shows the red mute icon.
        assertFalse(prefs.getBooleanByKey("is_background_music"));
        assertTrue(isRed(mute));

        // Sound on from a module screen; back on the main screen its icon says so, and a tap mutes.
        ModuleActivity module = openModule(main, 0);
        // The main screen goes to the stopped state it would be in behind the module screen.
        screen.pause().stop();
        module.findViewById(R.id.iv_mute).performClick();
        assertTrue(prefs.getBooleanByKey("is_background_music"));
        assertFalse(isRed(module.findViewById(R.id.iv_mute)));
        // Returning runs restart, start and resume; the icon must then match the flag switched on
        // the module screen.
        screen.restart().start().resume();
        assertFalse(isRed(mute));
        mute.performClick();
        assertFalse(prefs.getBooleanByKey("is_background_music"));
        assertTrue(isRed(mute));
    }

    @Test
    public void backOnTheMainScreenAsksBeforeClosing() throws Exception {
        MainActivity main = Launcher.open(Launcher.launchSplash());
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.exit_dialoge_message, context.getString(R.string.app_name)),
                shadowOf(ask).getMessage().toString());
        // The negative answer only dismisses the dialog and leaves the main screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the dialog click posts before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /**
     * Ten rounds of 100 ms of looper time and 20 ms of real sleep: 1 s of looper time, about 200
     * ms of real time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits (bounded) for an image that Glide loads in the background. */
    private static boolean shows(ImageView view) throws InterruptedException {
        // Up to 100 settle calls, roughly 20 s of real sleep, before reporting that no drawable
        // arrived.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) settle();
        return view.getDrawable() != null;
    }

    private static View row(Activity screen, int position) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.list_horizontal);
        // Scrolling and then settling lays out and binds the row; without it
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The lock of a carousel row, once the row's own picture has loaded. */
    private static ImageView lock(Activity screen, int position) throws InterruptedException {
        View row = row(screen, position);
        assertTrue(shows(row.findViewById(R.id.itemIv)));
        return row.findViewById(R.id.lock);
    }

    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // The next started intent from Launcher.nextStarted, checked against the expected activity
        // class before it is returned.
        Intent next = Launcher.nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps a module's picture on the main screen and shows the list it opens. */
    private static ModuleActivity openModule(MainActivity main, int position) throws Exception {
        row(main, position).findViewById(R.id.itemIv).performClick();
        // The intent must target ModuleActivity before the module screen is opened from it.
        return Launcher.open(started(main, ModuleActivity.class));
    }

    /** The shipped mute icon is a red cross, the unmute icon a green circle. */
    private static boolean isRed(ImageView view) throws InterruptedException {
        assertTrue(shows(view));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is sampled; the red channel being higher than the green one tells
        // the two icons apart.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > Color.green(pixel);
    }
}
