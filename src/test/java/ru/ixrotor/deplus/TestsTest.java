package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Section 7: List opens Tests, a choice is checked and scored, List and tconfig7.xml keep it. */
@RunWith(RobolectricTestRunner.class)
public class TestsTest {

    static final int[] BUTTONS = {R.id.RadioButton01, R.id.RadioButton02, R.id.RadioButton03,
            R.id.RadioButton04, R.id.RadioButton05};

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The radio button showing the right answer (right = true) or the first wrong one. */
    static RadioButton choice(Tests t, boolean right) {
        for (int id : BUTTONS) {
            RadioButton b = t.findViewById(id);
            if (b.getText().toString().equals(t.Words[t.point][1]) == right) return b;
        }
        throw new AssertionError("no such answer");
    }

    /** Waits out the pause after a right answer and lets Tests move on. */
    static void settle(Tests t) throws Exception {
        t.greentask.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fromListRightThenWrongBackToListAndResume() throws Exception {
        ActivityController<List> lc = Robolectric.buildActivity(List.class,
                new Intent().putExtra("deplusSECTION", "7")).setup();
        List list = lc.get();
        ListView rows = list.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Tests.class.getName(), started.intent.getComponent().getClassName());

        Tests t = Robolectric.buildActivity(Tests.class, started.intent).setup().get();
        assertEquals("Тест 1", text(t, R.id.TextViewZag));
        assertEquals("___ Haus ist groß.", text(t, R.id.TextViewQuestion));

        choice(t, true).performClick();
        assertEquals("25%", text(t, R.id.TextViewFinalScore));
        assertEquals(View.VISIBLE, t.findViewById(R.id.TextViewFinalScore).getVisibility());
        settle(t);
        String second = text(t, R.id.TextViewQuestion);
        assertTrue(!second.equals("___ Haus ist groß."));
        assertEquals(-1, ((RadioGroup) t.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

        RadioButton wrong = choice(t, false);
        wrong.performClick();
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals("Неверно. Выберите другой ответ.", ShadowToast.getTextOfLatestToast());
        assertEquals("25%", text(t, R.id.TextViewFinalScore));

        t.findViewById(R.id.imageBack).performClick();
        lc.pause().stop();
        shadowOf(list).receiveResult(started.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        lc.restart().start().resume();
        rows = list.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("25%", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        String dl7 = new String(Files.readAllBytes(new File(list.getFilesDir(), "dl7.xml").toPath()), "UTF-8");
        assertTrue(dl7, dl7.contains("score=\"1000\"") && dl7.contains("percent=\"25\"") && dl7.contains("n=\"1\""));

        // started again without a test name: the question and the wrong choice come back from tconfig7.xml
        Tests again = Robolectric.buildActivity(Tests.class,
                new Intent(RuntimeEnvironment.getApplication(), Tests.class).putExtra("deplusNAME_DIC", "")).setup().get();
        assertEquals("Тест 1", text(again, R.id.TextViewZag));
        assertEquals(second, text(again, R.id.TextViewQuestion));
        RadioGroup group = again.findViewById(R.id.radioGroup1);
        RadioButton checked = again.findViewById(group.getCheckedRadioButtonId());
        assertEquals(wrong.getText().toString(), checked.getText().toString());
        assertEquals(Color.RED, checked.getCurrentTextColor());
    }
}
