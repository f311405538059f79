package zztmpquizcheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.prirara.funracecaractivitygames.R;
import com.prirara.funracecaractivitygames.activities.BaseActivity;
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankActivity;
import com.prirara.funracecaractivitygames.activities.quizModule.LearnAndQuizActivity;
import com.prirara.funracecaractivitygames.adapter.ImageViewAdapter;
import com.prirara.funracecaractivitygames.models.ModuleCategory;
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory;
import java.io.File;
import java.nio.file.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class QuizSmokeTmpTest {
    Context ctx;

    @Before public void copy() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        final Path src = Paths.get("src/main/content/mathAddition");
        final Path dst = ctx.getFilesDir().toPath();
        Files.walk(src).forEach(p -> {
            try {
                Path t = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    String num(android.app.Activity a) { return ((TextView) a.findViewById(R.id.tv_question_number)).getText().toString(); }

    void tapAnswer(android.app.Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_answers);
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void quiz() {
        ModuleQuizCategory m = BaseActivity.Companion.moduleQuizCategory("quiz", "quiz", ctx).get(0);
        Intent in = new Intent(ctx, LearnAndQuizActivity.class);
        in.putExtra("arg_quiz_category", m.getQuizCategories().get(0));
        in.putExtra("arg_quiz_type", 2);
        LearnAndQuizActivity a = Robolectric.buildActivity(LearnAndQuizActivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View next = a.findViewById(R.id.btn_quiz_next);
        System.out.println("Q " + num(a) + " next=" + next.isEnabled() + " prev=" + a.findViewById(R.id.btn_quiz_prev).isEnabled());
        tapAnswer(a, 1);
        System.out.println("after answer next=" + next.isEnabled());
        next.performClick(); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Q " + num(a) + " next=" + next.isEnabled() + " prev=" + a.findViewById(R.id.btn_quiz_prev).isEnabled());
        tapAnswer(a, 1);
        next.performClick(); shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("result: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("review type=" + a.getQuizType() + " Q " + num(a) + " next=" + next.isEnabled());
        // scores
        Intent s = new Intent(ctx, LearnAndQuizActivity.class);
        s.putExtra("arg_quiz_category", m.getQuizCategories().get(0));
        s.putExtra("arg_quiz_type", 3);
        Robolectric.buildActivity(LearnAndQuizActivity.class, s).setup();
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("scores: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
    }

    @Test public void blank() {
        ModuleCategory mc = BaseActivity.Companion.moduleCategory("blank", "blank", ctx);
        Intent in = new Intent(ctx, FillInTheBlankActivity.class);
        in.putExtra("arg_model", mc); in.putExtra("arg_position", 0); in.putExtra("arg_quiz_type", 2);
        FillInTheBlankActivity a = Robolectric.buildActivity(FillInTheBlankActivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View next = a.findViewById(R.id.btn_next);
        TextView sentence = a.findViewById(R.id.tv_blank_sentence);
        EditText et = a.findViewById(R.id.et_blank_answer);
        System.out.println("blank: " + sentence.getText() + " next=" + next.isEnabled());
        et.setText("3");
        System.out.println("typed next=" + next.isEnabled());
        next.performClick(); shadowOf(Looper.getMainLooper()).idle();
        ImageViewAdapter ad = (ImageViewAdapter) ((RecyclerView) a.findViewById(R.id.rv_timeline)).getAdapter();
        System.out.println("timeline " + ad.getMImageList() + " active=" + ad.getActiveQuestion() + " now: " + sentence.getText() + " next=" + next.isEnabled());
        et.setText("wrong");
        next.performClick(); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("timeline " + ad.getMImageList() + " active=" + ad.getActiveQuestion());
        System.out.println("dialogs: " + a.getSupportFragmentManager().getFragments());
    }
}
