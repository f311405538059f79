/*
 * Drives the quiz screens through Robolectric the way a user taps them: each test opens the main
 * screen through Launcher, taps a module and then a button on one of its rows, and checks the
 * activity that the tap started. Rows and answers are reached by measuring and laying out a
 * RecyclerView so that its view holders exist. Every click that may post work is followed by
 * idling the main looper, so the screen has settled before the next assertion. Whether an answer
 * is right is read from its view's ColorDrawable background and compared with three fixed colour
 * constants.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.ModuleActivity;
import com.prirara.funracecaractivitygames.activities.QuestionsActivity;
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity;
import com.prirara.funracecaractivitygames.models.QuizModuleItem;
import com.prirara.funracecaractivitygames.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The quiz as a new user plays it, from the launcher with the shipped content. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Opaque ARGB backgrounds compared against an answer view's ColorDrawable; RIGHT, WRONG and
     * NEUTRAL must equal the colours the quiz screen paints, or every review and learn assertion
     * fails.
     */
    private static final int RIGHT = 0xFF8BC34A;
    private static final int WRONG = 0xFFEF5350;
    private static final int NEUTRAL = 0xFFFFFFFF;

    /**
     * Trace: answer index 1 is right on the first question and wrong on the second, so the result
     * reads 1/2. Review replays both questions read-only, Done finishes the screen, and Scores
     * then lists one saved line.
     */
    @Test
    public void quizOfTwoQuestionsGivesOneOfTwoThenReviewAndScores() throws Exception {
        ModuleActivity quizzes = openModule(0);
        // The class check matters because text and answer below look up views that only this
        // screen's layout has.
        LearnAndQuizActivity quiz = openRow(quizzes, 1, R.id.btn_quiz_category_quiz); // "Add 2"
        assertEquals(LearnAndQuizActivity.class, quiz.getClass());

        assertEquals("1/2", text(quiz, R.id.tv_question_number));
        assertEquals("2 + 2 = ?", text(quiz, R.id.tv_question));
        // On a fresh first question neither navigation button can be used.
        assertFalse(quiz.findViewById(R.id.btn_quiz_prev).isEnabled());
        assertFalse(quiz.findViewById(R.id.btn_quiz_next).isEnabled()); // waits for an answer
        answer(quiz, 1).performClick(); // "4", right
        assertTrue(quiz.findViewById(R.id.btn_quiz_next).isEnabled());
        // click idles the looper, so the counter and question text already show question two.
        click(quiz, R.id.btn_quiz_next);

        assertEquals("2/2", text(quiz, R.id.tv_question_number));
        assertEquals("3 + 2 = ?", text(quiz, R.id.tv_question));
        answer(quiz, 1).performClick(); // "6", wrong
        click(quiz, R.id.btn_quiz_next);

        // Next on the last question shows a result dialog instead of a third question; its message
        // is right answers over total, here one of two.
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1/2", shadowOf(result).getMessage().toString());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Review
        // Idling lets whatever the Review button posted run before the screen is read again.
        idle();

        // Review starts again at the first question and shows the user's answers against the right ones.
        assertEquals("1/2", text(quiz, R.id.tv_question_number));
        // The user picked the right answer on question one, so only index 1 is marked RIGHT and
        // the other answer stays NEUTRAL.
        assertEquals(RIGHT, color(answer(quiz, 1)));
        assertEquals(NEUTRAL, color(answer(quiz, 0)));
        click(quiz, R.id.btn_quiz_next);
        assertEquals("3 + 2 = ?", text(quiz, R.id.tv_question));
        // On question two the right answer, index 0, is RIGHT and the user's pick, index 1, is
        // WRONG.
        assertEquals(RIGHT, color(answer(quiz, 0)));
        assertEquals(WRONG, color(answer(quiz, 1)));
        answer(quiz, 0).performClick(); // taps do nothing in review
        // The colours are unchanged after the tap, so review mode ignores answer taps.
        assertEquals(WRONG, color(answer(quiz, 1)));
        click(quiz, R.id.btn_quiz_next);
        // Next on the last reviewed question brings back the result dialog with the same 1/2.
        result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1/2", shadowOf(result).getMessage().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Done
        idle();
        assertTrue(quiz.isFinishing());

        // The quiz's score is kept (once: the review adds none) and listed by the row's Scores.
        openRow(quizzes, 1, R.id.btn_quiz_category_scores);
        // Only the end of the line is checked, because the text before the two spaces is not
        // asserted; having no newline means exactly one line was listed.
        String listed = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(listed, listed.endsWith("  1/2"));
        assertFalse(listed, listed.contains("\n"));
    }

    /**
     * Previous on the first question is ignored, and going back to an answered question restores
     * its selection.
     */
    @Test
    public void previousAtTheFirstQuestionStaysPutAndAnswersAreKept() throws Exception {
        LearnAndQuizActivity quiz = openRow(openModule(0), 1, R.id.btn_quiz_category_quiz);
        click(quiz, R.id.btn_quiz_prev);
        assertEquals("1/2", text(quiz, R.id.tv_question_number));
        assertEquals("2 + 2 = ?", text(quiz, R.id.tv_question));

        // Index 2 is picked only so there is a choice to find again; whether it is right does not
        // matter here.
        answer(quiz, 2).performClick();
        click(quiz, R.id.btn_quiz_next);
        assertTrue(quiz.findViewById(R.id.btn_quiz_prev).isEnabled());
        click(quiz, R.id.btn_quiz_prev);
        assertEquals("1/2", text(quiz, R.id.tv_question_number));
        assertTrue(answer(quiz, 2).isSelected()); // the earlier choice is still shown
        // A kept answer counts as given, so Next is enabled again, while Previous is disabled back
        // on the first question.
        assertTrue(quiz.findViewById(R.id.btn_quiz_next).isEnabled());
        assertFalse(quiz.findViewById(R.id.btn_quiz_prev).isEnabled());
    }

    @Test
    public void learnShowsTheRightAnswerAndALockedRowOnlySaysWhy() throws Exception {
        ModuleActivity quizzes = openModule(0);
        LearnAndQuizActivity learn = openRow(quizzes, 0, R.id.btn_quiz_category_learn); // "Add 1"
        // The image view is VISIBLE on the first learn question and GONE on the second, so its
        // visibility follows each question.
        assertEquals("1 + 1 = ?", text(learn, R.id.tv_question));
        assertEquals(View.VISIBLE, learn.findViewById(R.id.iv_question).getVisibility());
        assertEquals(RIGHT, color(answer(learn, 1)));
        assertEquals(NEUTRAL, color(answer(learn, 0)));
        // Learn marks the right answer at once, so Next needs no tap on an answer first.
        assertTrue(learn.findViewById(R.id.btn_quiz_next).isEnabled()); // no answer needed
        click(learn, R.id.btn_quiz_next);
        assertEquals(View.GONE, learn.findViewById(R.id.iv_question).getVisibility());

        // Row 3 is locked by user.json: its buttons open nothing and its lock says why.
        RecyclerView.ViewHolder locked = row(quizzes, R.id.list_horizontal, 2);
        // Both buttons are clicked before a single idle, so an activity started by either one
        // would show up in getNextStartedActivity.
        locked.itemView.findViewById(R.id.btn_quiz_category_quiz).performClick();
        locked.itemView.findViewById(R.id.btn_quiz_category_learn).performClick();
        idle();
        assertNull(shadowOf(quizzes).getNextStartedActivity());
        locked.itemView.findViewById(R.id.lock).performClick();
        // Clicking the lock shows the full-version message as a toast.
        assertEquals(quizzes.getString(R.string.ErrorMessageCannotAccessFullVersion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelTwoQuizButtonOpensItsLinkedQuiz() throws Exception {
        // In module 1, row 1's quiz button starts QuestionsActivity and carries the QuizModuleItem
        // as a serializable extra.
        ModuleActivity blanks = openModule(1);
        row(blanks, R.id.list_horizontal, 1).itemView.findViewById(R.id.btn_quiz_category_quiz).performClick();
        Intent intent = Launcher.nextStarted(blanks);
        assertEquals(QuestionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Add 2", ((QuizModuleItem) intent.getSerializableExtra(Constants.EXTRA_QUIZ_MODULE_MODEL)).getQuizName());

        // Index 1 on "2 + 2" and index 0 on "3 + 2" are both right, so the result is 2/2.
        LearnAndQuizActivity quiz = Launcher.open(intent);
        assertEquals("2 + 2 = ?", text(quiz, R.id.tv_question));
        answer(quiz, 1).performClick();
        click(quiz, R.id.btn_quiz_next);
        assertEquals("3 + 2 = ?", text(quiz, R.id.tv_question));
        answer(quiz, 0).performClick();
        click(quiz, R.id.btn_quiz_next);
        assertEquals("2/2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** From the launcher, taps module [position] of the main screen. */
    private static ModuleActivity openModule(int position) throws Exception {
        // Each call begins with a fresh Launcher.launchSplash and opens the MainActivity that its
        // intent names.
        MainActivity home = Launcher.open(Launcher.launchSplash());
        // The click on a row's itemIv starts the module screen, which nextStarted then returns.
        row(home, R.id.list_horizontal, position).itemView.findViewById(R.id.itemIv).performClick();
        return Launcher.open(Launcher.nextStarted(home));
    }

    /**
     * The return type is inferred, so the result holds only when the clicked button started a
     * LearnAndQuizActivity.
     */
    private static LearnAndQuizActivity openRow(Activity list, int position, int button) throws Exception {
        row(list, R.id.list_horizontal, position).itemView.findViewById(button).performClick();
        return Launcher.open(Launcher.nextStarted(list));
    }

    /**
     * Measures and lays out the list at 1080 by 20000 pixels before looking up the holder, so rows
     * are bound even though no frame is drawn; a row outside that area would give null.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Answers are rows of rv_answers, and each row's tv_answer both takes the tap and carries the
     * background colour.
     */
    private static TextView answer(Activity quiz, int index) {
        return row(quiz, R.id.rv_answers, index).itemView.findViewById(R.id.tv_answer);
    }

    /**
     * A background that is not a ColorDrawable throws ClassCastException, so the test fails
     * instead of comparing a wrong colour.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs the messages it posted, so the assertions that follow see the
     * new state.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs the tasks due on the main looper at the current fake time; tasks delayed beyond it are
     * not reached.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
