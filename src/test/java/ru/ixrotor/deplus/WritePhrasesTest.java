/*
 * Drives WritePhrases, where the learner builds a German phrase by tapping its words in order. The
 * tests go from List's section 3 through right and wrong answers, the review of a wrong answer and
 * the long-press choices and settings, to what List, dl3.xml and tconfig3.xml keep. tap finds a
 * word's place in TextViewPhrase's laid-out text and sends a touch there, words gives the expected
 * order of the current phrase, and next taps next and then waits out the one-second pause on taps.
 * Dictionaries and list files come from WriteWordsTest helpers or are written by the test itself.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.deplus.WriteWordsTest.file;
import static ru.ixrotor.deplus.WriteWordsTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measure, so a tap's place maps to its word
public class WritePhrasesTest {

    static void idle() {
        // idleFor moves the main looper's clock on by 20 ms and runs what falls due, so the posted
        // layout and click work is done before and after each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps each word on the word line by its place in the text, as a finger would. */
    static void tap(WritePhrases p, String... words) {
        TextView tv = p.findViewById(R.id.TextViewPhrase);
        for (String word : words) {
            idle();
            // Words are runs without spaces or no-break spaces. The loop stops at the first run
            // equal to the word; if there is none, m.start() throws.
            Matcher m = Pattern.compile("[^\\s\\u00a0]+").matcher(tv.getText());
            while (m.find() && !m.group().equals(word)) { }
            // c is a character in the middle of the word, so the tap lands inside it rather than
            // on an edge: "heißt" starting at 4 gives 4 + 5/2 = 6.
            int c = m.start() + word.length() / 2;
            Layout l = tv.getLayout();
            int line = l.getLineForOffset(c);
            // x is the middle of that character's span plus the left padding, and y is the middle
            // of its line plus the top padding, both in the view's own coordinates; real measures
            // need the native graphics mode.
            float x = (l.getPrimaryHorizontal(c) + l.getPrimaryHorizontal(c + 1)) / 2 + tv.getTotalPaddingLeft();
            float y = (l.getLineTop(line) + l.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
            long t = SystemClock.uptimeMillis();
            // Down and up at the same instant and place make a plain tap, not a long press.
            tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }

    /** The words of the current phrase as the word line shows them. */
    static String[] words(WritePhrases p) {
        // Column 4 is the phrase. Lowercasing it, dropping . , : ; ! ? and splitting on spaces
        // gives the word line's form, e.g. "Wie heißt du?" becomes wie, heißt, du.
        return p.Words[p.currentIndex][4].toLowerCase().replaceAll("[.,:;!?]", "").split(" ");
    }

    @Test
    public void trainsFromListAndReturnsItsState() throws Exception {
        // dl3.xml gets three rows, passed the score 20000 through writeList.
        WriteWordsTest.writeList("dl3.xml", new String[][] {{"Знакомство", "dic101.xml", "101"},
                {"В кафе", "dic102.xml", "102"}, {"Дом и семья", "dic1.xml", "1"}}, "20000");
        Intent section = new Intent().putExtra("deplusSECTION", "3");
        ActivityController<List> listCtl = Robolectric.buildActivity(List.class, section).setup();
        List list = listCtl.get();
        ListView rows = list.findViewById(R.id.list);
        shadowOf(rows).performItemClick(0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WritePhrases.class.getName(), started.intent.getComponent().getClassName());
        // List is paused and stopped before WritePhrases runs, as it would be under it.
        listCtl.pause().stop();

        // The first phrase has two stars, so no card: its words show at once.
        WritePhrases p = Robolectric.buildActivity(WritePhrases.class, started.intent).setup().get();
        assertEquals("Знакомство", text(p, R.id.TextViewZag));
        assertEquals("Как тебя зовут?", text(p, R.id.TextViewQuestion));
        tap(p, "wie", "heißt", "du");
        assertEquals("Wie heißt du?", text(p, R.id.TextViewAnswer));
        // The first digit of 20000 goes from 2 to 3, checked as 30000 below, and one phrase of
        // five (maxwords 5) gives 20%.
        assertEquals("20%", text(p, R.id.TextViewFinalScore));

        // The next phrase is new: a card first, then its words, put together wrong.
        next(p);
        String phrase = p.Words[p.currentIndex][4];
        // The first next shows the new phrase's card, headed by the German phrase; the second
        // shows its words and asks the text in column 5.
        assertTrue(text(p, R.id.TextViewQuestion).startsWith(phrase));
        next(p);
        String question = text(p, R.id.TextViewQuestion);
        assertEquals(p.Words[p.currentIndex][5], question);
        String[] w = words(p);
        String first = w[0];
        // Swapping the first two words builds an order that differs from the phrase, so the answer
        // is wrong and next stays shown.
        w[0] = w[1];
        w[1] = first;
        tap(p, w);
        String wrong = String.join(" ", w);
        assertEquals(wrong, text(p, R.id.TextViewAnswer));
        assertTrue(p.findViewById(R.id.TextViewNext).isShown());
        // This is the index the wrong phrase is expected at in dl3.xml.
        String point = "" + p.currentIndex;

        p.findViewById(R.id.imageBack).performClick();
        assertTrue(p.isFinishing());
        // RESULT_OK is given here together with WritePhrases' own result intent.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        listCtl.restart().resume();
        TextView percent = rows.getAdapter().getView(0, null, rows).findViewById(R.id.text3);
        assertEquals("20%", percent.getText().toString());
        String dl3 = new String(Files.readAllBytes(file("dl3.xml").toPath()), "UTF-8");
        // The row's attributes follow in this order, one per line, with point at the wrong phrase
        // and score 30000.
        assertTrue(dl3, dl3.contains("name_dic=\"Знакомство\"\n source_dic=\"dic101.xml\"\n maxwords=\"5\"\n point=\""
                + point + "\"\n score=\"30000\""));
        assertTrue(dl3, dl3.contains(" percent=\"20\"\n type_dic=\"101\""));

        // Started again with no dictionary name, it resumes from tconfig3.xml at the same phrase.
        WritePhrases p2 = Robolectric.buildActivity(WritePhrases.class,
                new Intent().putExtra("deplusNAME_DIC", "")).setup().get();
        assertEquals("Знакомство", text(p2, R.id.TextViewZag));
        // The question and the wrong answer come back from tconfig3.xml.
        assertEquals(question, text(p2, R.id.TextViewQuestion));
        assertEquals(wrong, text(p2, R.id.TextViewAnswer));
    }

    /** Next (see WriteWordsTest.next); taps on words within a second of it are not read, so the test waits. */
    static void next(WritePhrases p) throws Exception {
        WriteWordsTest.next(p);
        Thread.sleep(1000);
    }

    @Test
    public void wrongAnswerKeepsRightWordsAndItsRetryEarnsNoStar() throws Exception {
        WritePhrases p = Robolectric.buildActivity(WritePhrases.class,
                WriteWordsTest.row("Знакомство", "dic101.xml", "101", "20000")).setup().get();
        // The first two words are tapped in swapped order.
        tap(p, "heißt", "wie", "du");
        assertEquals("heißt wie du", text(p, R.id.TextViewAnswer));
        next(p);
        // On next, only the word already in its right place, du, stays; each wrong one becomes "_"
        // for the learner to fill.
        assertEquals("_ _ du", text(p, R.id.TextViewAnswer));
        tap(p, "wie", "heißt");
        assertEquals("Wie heißt du?", text(p, R.id.TextViewAnswer));
        // The retry earns no star, and the score stays 20000.
        assertEquals(View.GONE, p.findViewById(R.id.imageStar1).getVisibility());
        assertEquals("20000", shadowOf(p).getResultIntent().getStringExtra("deplusSCORE"));
    }

    @Test
    public void longPressOnWordsLearnsAgainOrMarksLearned() throws Exception {
        WritePhrases p = Robolectric.buildActivity(WritePhrases.class,
                WriteWordsTest.row("В кафе", "dic102.xml", "102", "10000")).setup().get();
        // A long press on the word line opens a dialog with three buttons.
        p.findViewById(R.id.TextViewPhrase).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button sets the phrase back, so 10000 becomes 00000, and its card is shown
        // again.
        assertEquals("00000", shadowOf(p).getResultIntent().getStringExtra("deplusSCORE"));
        assertTrue(text(p, R.id.TextViewQuestion).startsWith("Ich möchte einen Kaffee."));
        next(p);
        p.findViewById(R.id.TextViewPhrase).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button marks it learned: the answer is filled in and the first digit
        // becomes 3.
        assertEquals("Ich möchte einen Kaffee.", text(p, R.id.TextViewAnswer));
        assertEquals("30000", shadowOf(p).getResultIntent().getStringExtra("deplusSCORE"));
    }

    @Test
    public void shiftedWordLineTakesBackOnlyWrongWords() throws Exception {
        // With sdvigwords on, the word line is expected to drop the words placed right.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("sdvigwords", true).commit();
        WritePhrases p = Robolectric.buildActivity(WritePhrases.class,
                WriteWordsTest.row("В кафе", "dic102.xml", "102", "20000")).setup().get();
        tap(p, "möchte", "ich", "einen", "kaffee");
        next(p);
        // The blanks are the same as before, but the word line keeps only the two words still to
        // tap.
        assertEquals("_ _ einen kaffee", text(p, R.id.TextViewAnswer));
        assertEquals(2, text(p, R.id.TextViewPhrase).trim().split("\\s+").length);
        tap(p, "ich", "möchte");
        assertEquals("Ich möchte einen Kaffee.", text(p, R.id.TextViewAnswer));
    }

    @Test
    public void idiomShowsItsMeaningWithTheRightAnswer() throws Exception {
        // The first entry is an idiom whose transcription_word holds its meaning, and four plain
        // phrases follow so the file has five entries.
        StringBuilder dic = new StringBuilder("<words><word deutsch_word=\"\" transcription_word=\"держать кулаки\""
                + " part_of_speech=\"idiom\" russian_word=\"\" deutsch_phrase=\"Ich drücke dir die Daumen.\""
                + " russian_phrase=\"Желаю удачи.\" transcription_phrase=\"\"/>");
        for (int i = 1; i < 5; i++) {
            dic.append("<word deutsch_word=\"\" transcription_word=\"\" part_of_speech=\"\" russian_word=\"\""
                    + " deutsch_phrase=\"Das ist gut " + i + ".\" russian_phrase=\"Это хорошо.\" transcription_phrase=\"\"/>");
        }
        Files.write(file("Idiome.xml").toPath(), (dic + "</words>").getBytes("UTF-8"));
        WritePhrases p = Robolectric.buildActivity(WritePhrases.class,
                WriteWordsTest.row("Idiome", "Idiome.xml", "0", "20000")).setup().get();
        tap(p, "ich", "drücke", "dir", "die", "daumen");
        assertEquals("Ich drücke dir die Daumen.", text(p, R.id.TextViewAnswer));
        // After the right answer, the meaning from transcription_word heads TextViewTrans.
        assertTrue(text(p, R.id.TextViewTrans).startsWith("держать кулаки"));
    }

    @Test
    public void phraseOfOneWordOrAlikeWordsIsAskedWithoutHanging() throws Exception {
        // No order of such words differs from the solution, so the shuffle must not wait for one
        // (checked first on its own, so a fault fails here rather than hanging below).
        WritePhrases p = Robolectric.buildActivity(WritePhrases.class,
                WriteWordsTest.row("Знакомство", "dic101.xml", "101", "20000")).setup().get();
        // The order 1, 0 is set for two alike words, "Ja" and "ja".
        p.Phrase.clear();
        p.Phrase.add(1);
        p.Phrase.add(0);
        p.ansrTmp = new String[] {"Ja", "ja"};
        p.maxwords = 2;
        // CheckPhrase is expected to return false for this swapped order of alike words.
        assertFalse(p.CheckPhrase());
        // remove(0) with an int picks the index overload, leaving only 0 for the one-word case.
        p.Phrase.remove(0);
        p.ansrTmp = new String[] {"Hallo!"};
        p.maxwords = 1;
        assertFalse(p.CheckPhrase());

        StringBuilder dic = new StringBuilder("<words>");
        // Five short phrases; the first, "Hallo!", has one word and, with the score 20000, shows
        // its words at once.
        for (String phrase : new String[] {"Hallo!", "Ja ja.", "Das ist gut.", "Wie geht's?", "Bis bald."}) {
            dic.append("<word deutsch_word=\"\" transcription_word=\"\" part_of_speech=\"\" russian_word=\"\""
                    + " deutsch_phrase=\"").append(phrase).append("\" russian_phrase=\"Фраза.\" transcription_phrase=\"\"/>");
        }
        Files.write(file("Kurz.xml").toPath(), (dic + "</words>").getBytes("UTF-8"));
        p = Robolectric.buildActivity(WritePhrases.class, WriteWordsTest.row("Kurz", "Kurz.xml", "0", "20000")).setup().get();
        tap(p, "hallo");
        // A single tap completes the phrase and answers it right.
        assertEquals("Hallo!", text(p, R.id.TextViewAnswer));
    }
}
