/*
 * Robolectric tests that start the app from its splash, open the fill-in-the-blank module at
 * position 1 of the main list, and play its levels through the row buttons. A level's intent is
 * passed through a Parcel before the level screen is built from it. The tests check the question
 * text, the timeline images, when Next is enabled, and the scores stored in PowerPreference under
 * "key_score_quiz". They also check the level-complete dialog, the text handed to the share
 * chooser, and the lock on the third level. Each test starts from a fresh app, so the stored
 * scores and the copied module files belong to that test alone.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.preference.PowerPreference;
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity;
import com.prirara.funracecaractivitygames.adapter.ImageViewAdapter;
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog;
import com.prirara.funracecaractivitygames.models.QuizScoreModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fill in the blank: a level played from the launcher, in quiz and learn mode. */
@RunWith(RobolectricTestRunner.class)
public class FillInTheBlankTest {

    /**
     * The tag under which the level screen adds both its level-complete dialog and its level-lock
     * dialog.
     */
    private static final String DIALOG = "Fill In The Blank Activity";

    /** Launcher -> main screen -> the "blank" module; returns its level list screen. */
    private static Activity openBlankModule() throws Exception {
        Activity main = Launcher.open(Launcher.launchSplash());
        // Position 1 of the main list is the fill-in-the-blank module.
        tap(row(main, R.id.list_horizontal, 1, R.id.itemIv));
        // nextStarted polls until the tap has started the module screen, or fails after its time
        // runs out.
        return Launcher.open(Launcher.nextStarted(main));
    }

    /** Taps a row button of the level list and returns the screen it opens. */
    private static FillInTheBlankActivity openLevel(Activity module, int level, int button) throws Exception {
        tap(row(module, R.id.list_horizontal, level, button));
        // Through a Parcel, as the system hands the intent over.
        Parcel parcel = Parcel.obtain();
        // An extra that can't be written to a Parcel fails here, and the screen is built from the
        // copy read back rather than the original intent.
        Launcher.nextStarted(module).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Launcher.open(Intent.CREATOR.createFromParcel(parcel));
    }

    private static View row(Activity activity, int list, int position, int id) {
        RecyclerView rv = activity.findViewById(list);
        rv.scrollToPosition(position);
        // Idle after the scroll so the holder is bound; otherwise findViewHolderForAdapterPosition
        // can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A user's tap: fails on a hidden or disabled view. */
    private static void tap(View view) {
        // The assertion also fails when the click reaches no listener.
        assertTrue(shadowOf(view).checkedPerformClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_blank_answer)).setText(text);
        // Idle so anything the text change posts has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // With no dialog under the tag, requireView is called on null and the test fails there.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.requireView();
    }

    private static String sharedText(Activity activity) {
        // The share goes out as a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void quizLevelFromLauncherScoresOneOfTwoAndStoresIt() throws Exception {
        Activity module = openBlankModule();
        FillInTheBlankActivity fitb = openLevel(module, 0, R.id.btn_quiz_category_quiz);

        // The first level is titled "Level 1" and holds two questions, so the timeline starts with
        // two neutral entries.
        assertEquals("Level 1", text(fitb, R.id.heading));
        assertTrue(text(fitb, R.id.tv_blank_question).startsWith("Tom has 2 apples and gets 1 more."));
        assertEquals("2 + 1 = ___", text(fitb, R.id.tv_blank_sentence));
        ImageViewAdapter timeline = (ImageViewAdapter) ((RecyclerView) fitb.findViewById(R.id.rv_timeline)).getAdapter();
        assertEquals(Arrays.asList("neutral.png", "neutral.png"), timeline.getMImageList());

        // "5" is wrong for 2 + 1, so the first entry turns wrong and the second question follows.
        type(fitb, "5");
        tap(fitb.findViewById(R.id.btn_next));
        assertEquals(Arrays.asList("wrong.png", "neutral.png"), timeline.getMImageList());
        assertEquals("2 + 2 = ___", text(fitb, R.id.tv_blank_sentence));
        // Spaces around the answer are ignored, so " 4 " counts as right.
        type(fitb, " 4 ");
        tap(fitb.findViewById(R.id.btn_next));
        assertEquals(Arrays.asList("wrong.png", "right.png"), timeline.getMImageList());

        View dialog = dialogView(fitb, DIALOG);
        assertEquals("1/2", ((TextView) dialog.findViewById(R.id.tv_level_complete_score)).getText().toString());
        QuizScoreModel[] stored = PowerPreference.getDefaultFile()
                .getObject("key_score_quiz", QuizScoreModel[].class, new QuizScoreModel[0]);
        assertEquals(1, stored.length);
        // The id is "score_Quiz" followed by the level's categoryId, the same key the Scores
        // button filters on.
        assertEquals("score_Quiz1", stored[0].getId());
        assertEquals(1, stored[0].getScore());
        assertEquals(2, stored[0].getTotal());

        // Share in the dialog hands the score to the share chooser.
        tap(dialog.findViewById(R.id.btn_level_complete_share));
        assertTrue(sharedText(fitb).endsWith("\nScore: 1/2"));

        // The level's Scores button lists the stored history.
        tap(row(module, R.id.list_horizontal, 0, R.id.btn_quiz_category_scores));
        AlertDialog scores = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(scores).getMessage().toString().endsWith("  1/2"));
    }

    @Test
    public void nextStaysDisabledUntilTheQuestionHasAnAnswer() throws Exception {
        FillInTheBlankActivity fitb = openLevel(openBlankModule(), 0, R.id.btn_quiz_category_quiz);
        View next = fitb.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        // Spaces alone count as no answer.
        type(fitb, "   ");
        assertFalse(next.isEnabled());
        type(fitb, "5");
        assertTrue(next.isEnabled());
        // Clearing the answer disables Next again.
        type(fitb, "");
        assertFalse(next.isEnabled());
    }

    @Test
    public void learnShowsTheAnswersAndItsDialogRestartsTheLevelAsAQuiz() throws Exception {
        FillInTheBlankActivity fitb = openLevel(openBlankModule(), 0, R.id.btn_quiz_category_learn);
        EditText answer = fitb.findViewById(R.id.et_blank_answer);
        // Learn mode fills in the answer and locks the field.
        assertEquals("3", answer.getText().toString());
        assertFalse(answer.isEnabled());
        tap(fitb.findViewById(R.id.btn_share));
        // Learn mode shares the sentence with its gap filled.
        assertTrue(sharedText(fitb).endsWith("Sentence:\n2 + 1 = 3"));

        // Two taps finish the level with no typing, because each answer is already filled in.
        tap(fitb.findViewById(R.id.btn_next));
        tap(fitb.findViewById(R.id.btn_next));
        View dialog = dialogView(fitb, DIALOG);
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.tv_level_complete_score)).getText().toString());
        // Learn mode stores no score, so the key stays absent and the null default comes back.
        assertNull(PowerPreference.getDefaultFile().getObject("key_score_quiz", QuizScoreModel[].class, null));

        // In learn mode the dialog's share button is relabelled as the way into the quiz.
        TextView takeQuiz = dialog.findViewById(R.id.btn_level_complete_share);
        assertEquals("Take the quiz", takeQuiz.getText().toString());
        tap(takeQuiz);
        Intent quiz = shadowOf(fitb).getNextStartedActivity();
        assertEquals(0, quiz.getIntExtra("arg_position", -1));
        // The same type value a quiz level passes on to its next level, so the level restarts as a
        // quiz.
        assertEquals(2, quiz.getIntExtra("arg_quiz_type", -1));
        // The learn screen finishes as the quiz starts.
        assertTrue(fitb.isFinishing());
    }

    @Test
    public void timelineRevisitsAnsweredQuestionsAndOpensOnlyTheActiveOne() throws Exception {
        FillInTheBlankActivity fitb = openLevel(openBlankModule(), 0, R.id.btn_quiz_category_quiz);
        // The second entry can't be opened before the first question is answered, so the sentence
        // stays on question one.
        tap(row(fitb, R.id.rv_timeline, 1, R.id.iv_timeline));
        assertEquals("2 + 1 = ___", text(fitb, R.id.tv_blank_sentence));
        // Quiz mode shares the sentence with its gap.
        tap(fitb.findViewById(R.id.btn_share));
        assertTrue(sharedText(fitb).endsWith("Sentence:\n2 + 1 = ___"));

        type(fitb, "5");
        tap(fitb.findViewById(R.id.btn_next));
        // An answered question can be revisited and shows the answer given.
        tap(row(fitb, R.id.rv_timeline, 0, R.id.iv_timeline));
        assertEquals("2 + 1 = ___", text(fitb, R.id.tv_blank_sentence));
        assertEquals("5", text(fitb, R.id.et_blank_answer));
        // The second entry is active now and opens with an empty answer.
        tap(row(fitb, R.id.rv_timeline, 1, R.id.iv_timeline));
        assertEquals("2 + 2 = ___", text(fitb, R.id.tv_blank_sentence));
        assertEquals("", text(fitb, R.id.et_blank_answer));
    }

    @Test
    public void dialogGoesToTheNextLevelReplaysAndStopsAtTheLockedOne() throws Exception {
        FillInTheBlankActivity fitb = openLevel(openBlankModule(), 0, R.id.btn_quiz_category_quiz);
        // Right answers and the dialog's right button start the next level, at position 1, still
        // as a quiz.
        Intent next = finishLevel(fitb, R.id.btn_level_complete_right, "3", "4");
        assertEquals(1, next.getIntExtra("arg_position", -1));
        assertEquals(2, next.getIntExtra("arg_quiz_type", -1));

        fitb = Launcher.open(next);
        assertEquals("Level 2", text(fitb, R.id.heading));
        Intent replay = finishLevel(fitb, R.id.btn_level_complete_replay, "5", "6");
        // Replay starts the same level again.
        assertEquals(1, replay.getIntExtra("arg_position", -1));

        // Level 3 is locked by user.json: Next shows the level lock instead.
        fitb = Launcher.open(replay);
        // Level 3 is locked, so the right button starts nothing and the lock dialog takes the same
        // tag.
        assertNull(finishLevel(fitb, R.id.btn_level_complete_right, "5", "6"));
        assertTrue(fitb.getSupportFragmentManager().findFragmentByTag(DIALOG) instanceof LevelLockDialog);
        // Each of the three finished quiz runs stored its own score entry.
        assertEquals(3, PowerPreference.getDefaultFile()
                .getObject("key_score_quiz", QuizScoreModel[].class, null).length);

        // A purchase (the test's own call) opens it; Replay on this last level plays it again.
        fitb.getBillingUtility().getOnPurchased().invoke();
        fitb = Launcher.open(shadowOf(fitb).getNextStartedActivity());
        assertEquals("Level 3", text(fitb, R.id.heading));
        // Replay on the last level returns its own position, 2.
        assertEquals(2, finishLevel(fitb, R.id.btn_level_complete_replay, "8", "9").getIntExtra("arg_position", -1));
    }

    @Test
    public void eachLevelRowShowsItsOwnButtonsWhateverTheLevelCount() throws Exception {
        Activity main = Launcher.open(Launcher.launchSplash());
        // The module's content with two levels, the second with its own button names.
        File file = new File(main.getFilesDir(), "Module/blank/blank.json");
        JSONObject content = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray levels = content.getJSONArray("categories");
        // Removing the third level leaves two.
        levels.remove(2);
        levels.getJSONObject(1).getJSONObject("configButton").put("buttonName", new JSONArray("[\"Read\",\"Marks\",\"Play\"]"));
        // The file is written before the module screen opens, so that screen reads the edited
        // content.
        Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));

        tap(row(main, R.id.list_horizontal, 1, R.id.itemIv));
        Activity module = Launcher.open(Launcher.nextStarted(main));
        // The first row keeps its default "Scores" label.
        assertEquals("Scores", ((TextView) row(module, R.id.list_horizontal, 0, R.id.btn_quiz_category_scores)).getText().toString());
        // Names map by order: the first name goes to learn and the third to quiz, so "Read" and
        // "Play" appear; "Marks" is not checked.
        assertEquals("Read", ((TextView) row(module, R.id.list_horizontal, 1, R.id.btn_quiz_category_learn)).getText().toString());
        assertEquals("Play", ((TextView) row(module, R.id.list_horizontal, 1, R.id.btn_quiz_category_quiz)).getText().toString());
    }

    @Test
    public void lockedLevelRowOpensNothingAndItsLockSaysWhy() throws Exception {
        Activity module = openBlankModule();
        // Row 2, the third level, shows its lock icon.
        View lock = row(module, R.id.list_horizontal, 2, R.id.lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // The latest dialog is kept so the check below can prove the buttons raised no new one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        for (int button : new int[] {R.id.btn_quiz_category_learn, R.id.btn_quiz_category_quiz, R.id.btn_quiz_category_scores}) {
            // A plain performClick, so a button that is disabled or hidden does not fail the loop
            // the way tap would.
            row(module, R.id.list_horizontal, 2, button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // None of the three buttons started a screen or showed a scores dialog.
        assertNull(shadowOf(module).getNextStartedActivity());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        tap(lock);
        // The lock icon itself explains that the full version is needed.
        assertEquals(module.getString(R.string.ErrorMessageCannotAccessFullVersion), ShadowToast.getTextOfLatestToast());
    }

    /** Answers both questions of a quiz level, taps a level-complete button, returns what it started. */
    private static Intent finishLevel(FillInTheBlankActivity fitb, int button, String first, String second) {
        type(fitb, first);
        tap(fitb.findViewById(R.id.btn_next));
        type(fitb, second);
        tap(fitb.findViewById(R.id.btn_next));
        // Passes only when both answers are right, so each caller must give the level's correct
        // answers.
        assertEquals("2/2", ((TextView) dialogView(fitb, DIALOG).findViewById(R.id.tv_level_complete_score)).getText().toString());
        tap(dialogView(fitb, DIALOG).findViewById(button));
        // Null when the chosen button starts nothing, as on a locked next level.
        return shadowOf(fitb).getNextStartedActivity();
    }
}
