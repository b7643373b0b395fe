/*
 * Drives the multiple-choice activity Tests: from List's section 7, through right and wrong picks
 * and the pause after a right pick, to the End screen, its mistake review and the restore from
 * tconfig7.xml. choice finds a radio button by comparing its text with the right answer in Words.
 * settle waits for greentask and then runs the main looper. tests builds Tests directly with the
 * extras List sends. Scores are strings with one digit per question, checked in the activity, in
 * the result List receives and in dl7.xml.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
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

    /**
     * The five answer buttons in screen order; the built-in check expects all five to be visible.
     */
    static final int[] BUTTONS = {R.id.RadioButton01, R.id.RadioButton02, R.id.RadioButton03,
            R.id.RadioButton04, R.id.RadioButton05};

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The radio button showing the right answer (right = true) or the first wrong one. */
    static RadioButton choice(Tests t, boolean right) {
        for (int id : BUTTONS) {
            RadioButton b = t.findViewById(id);
            // Column 1 of the row at point is the right answer. The first button whose text equals
            // it (right) or differs from it (wrong) is returned; if none matches, the loop ends
            // and the error is thrown.
            if (b.getText().toString().equals(t.Words[t.point][1]) == right) return b;
        }
        throw new AssertionError("no such answer");
    }

    /** Waits out the pause after a right answer and lets Tests move on. */
    static void settle(Tests t) throws Exception {
        // get() blocks until greentask has finished its pause, and idle then runs what it posted,
        // so the next question is on screen.
        t.greentask.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fromListRightThenWrongBackToListAndResume() throws Exception {
        ActivityController<List> lc = Robolectric.buildActivity(List.class,
                new Intent().putExtra("deplusSECTION", "7")).setup();
        List list = lc.get();
        ListView rows = list.findViewById(R.id.list);
        // Row 0 is clicked with a fresh row view, so List starts Tests for result with the first
        // test.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Tests.class.getName(), started.intent.getComponent().getClassName());

        Tests t = Robolectric.buildActivity(Tests.class, started.intent).setup().get();
        assertEquals("Тест 1", text(t, R.id.TextViewZag));
        assertEquals("___ Haus ist groß.", text(t, R.id.TextViewQuestion));

        choice(t, true).performClick();
        // One right answer of four questions gives 25%, and dl7.xml later holds the score 1000 for
        // it.
        assertEquals("25%", text(t, R.id.TextViewFinalScore));
        assertEquals(View.VISIBLE, t.findViewById(R.id.TextViewFinalScore).getVisibility());
        settle(t);
        String second = text(t, R.id.TextViewQuestion);
        assertTrue(!second.equals("___ Haus ist groß."));
        // No button is checked after moving on, so a choice does not carry over to the new
        // question.
        assertEquals(-1, ((RadioGroup) t.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

        RadioButton wrong = choice(t, false);
        wrong.performClick();
        // A wrong pick turns its text red, shows the toast and leaves the 25% unchanged.
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals("Неверно. Выберите другой ответ.", ShadowToast.getTextOfLatestToast());
        assertEquals("25%", text(t, R.id.TextViewFinalScore));

        // Back ends Tests; List is then paused and stopped, gets the result by hand and is brought
        // back as after a real return.
        t.findViewById(R.id.imageBack).performClick();
        lc.pause().stop();
        shadowOf(list).receiveResult(started.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        lc.restart().start().resume();
        rows = list.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("25%", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        String dl7 = new String(Files.readAllBytes(new File(list.getFilesDir(), "dl7.xml").toPath()), "UTF-8");
        // Besides score 1000 and percent 25, the row keeps n="1"; the file text is the failure
        // message.
        assertTrue(dl7, dl7.contains("score=\"1000\"") && dl7.contains("percent=\"25\"") && dl7.contains("n=\"1\""));

        // started again without a test name: the question and the wrong choice come back from tconfig7.xml
        Tests again = Robolectric.buildActivity(Tests.class,
                new Intent(RuntimeEnvironment.getApplication(), Tests.class).putExtra("deplusNAME_DIC", "")).setup().get();
        assertEquals("Тест 1", text(again, R.id.TextViewZag));
        // The restored screen shows the second question again, with the wrong choice checked and
        // still red.
        assertEquals(second, text(again, R.id.TextViewQuestion));
        RadioGroup group = again.findViewById(R.id.radioGroup1);
        RadioButton checked = again.findViewById(group.getCheckedRadioButtonId());
        assertEquals(wrong.getText().toString(), checked.getText().toString());
        assertEquals(Color.RED, checked.getCurrentTextColor());
    }

    @Test
    public void everyBuiltInTestHasFourQuestionsWithFiveAnswers() {
        // Each built-in test from 1 to 7 is built from its test<N>.xml with score 0000 at point 0,
        // so a broken file fails here.
        for (int type = 1; type <= 7; type++) {
            Tests t = tests("Тест " + type, "test" + type + ".xml", "" + type, "0000", "0");
            for (int q = 0; q < 4; q++) {
                assertTrue(t.Words[q][0].length() > 0);
                // Column 0 is the question and columns 1 to 5 are the answers; the message
                // type/question/answer points at the empty cell.
                for (int a = 1; a <= 5; a++) assertTrue(type + "/" + q + "/" + a, t.Words[q][a].length() > 0);
            }
            for (int id : BUTTONS) assertEquals(View.VISIBLE, t.findViewById(id).getVisibility());
        }
    }

    @Test
    public void mistakesAreReviewedAfterTheEnd() throws Exception {
        // Score 1120 at point 3 puts Tests on its last question, so one right pick ends the test
        // and End is started with deplusFLAG "3".
        Tests t = tests("Тест 2", "test2.xml", "2", "1120", "3");
        choice(t, true).performClick();
        settle(t);
        Intent toEnd = shadowOf(t).getNextStartedActivityForResult().intent;
        assertEquals("3", toEnd.getStringExtra("deplusFLAG"));
        End end = Robolectric.buildActivity(End.class, toEnd).setup().get();
        assertEquals("Тест 2", text(end, R.id.TextViewZag));
        // End reports three of four right at the first try and offers a review of the mistakes.
        assertEquals("3 из 4 верно с первой попытки", text(end, R.id.TextViewFinalScore));
        assertEquals("Повторить ошибки", text(end, R.id.TextViewAnswer1));
        end.findViewById(R.id.TextViewAnswer1).performClick();
        // Choosing the review sets deplusFLAG "2" in End's result.
        assertEquals("2", shadowOf(end).getResultIntent().getStringExtra("deplusFLAG"));

        // Handing End's result back sends Tests to question 2, whose digit in 1120 is the 2.
        shadowOf(t).receiveResult(toEnd, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        assertEquals(2, t.point);                       // the question answered with a mistake
        assertEquals("Er ___ ein Buch.", text(t, R.id.TextViewQuestion));
        choice(t, true).performClick();
        settle(t);
        toEnd = shadowOf(t).getNextStartedActivityForResult().intent;
        // After the review the test ends with flag "0" and the score 1111: the reviewed 2 became
        // 1, and so did the last question's 0 from the earlier right pick.
        assertEquals("0", toEnd.getStringExtra("deplusFLAG"));
        assertEquals("1111", t.scr);
    }

    @Test
    public void emptyDownloadedAdListGoesOnToTheNextQuestion() throws Exception {
        // An empty advlist.xml in the files dir gives Tests an ad list with no entries.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "advlist.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><advlist></advlist>".getBytes("UTF-8"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iA", 10).commit();
        Tests t = tests("Тест 1", "test1.xml", "1", "0000", "0");
        String first = text(t, R.id.TextViewQuestion);
        choice(t, true).performClick();
        settle(t);                                      // the ad turn, with no ad to show
        // The ad turn starts no activity, iA reads 11 and the next question is shown.
        assertEquals(null, shadowOf(t).getNextStartedActivityForResult());
        assertEquals(11, t.iA);
        assertTrue(!text(t, R.id.TextViewQuestion).equals(first));
    }

    /** Tests with the extras List sends for a row of dl7.xml. */
    static Tests tests(String name, String source, String type, String score, String point) {
        // Each extra is put under "deplus" plus its key, e.g. deplusSCORE, and MAXWORDS 4 matches
        // the four questions of each built-in test.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Tests.class);
        String[][] ex = {{"NAME_DIC", name}, {"SOURCE_DIC", source}, {"MAXWORDS", "4"}, {"POINT", point},
                {"SCORE", score}, {"ANSWER", ""}, {"STATUS", "1"}, {"FLAG", "0"}, {"N", "0"}, {"GSTAR", "1"},
                {"PERCENT", "0"}, {"TYPE_DIC", type}, {"POS_WDL", "0"}};
        for (String[] e : ex) in.putExtra("deplus" + e[0], e[1]);
        return Robolectric.buildActivity(Tests.class, in).setup().get();
    }
}
