/*
 * Robolectric tests drive the word-writing trainer from outside. Helpers seed the app's XML files,
 * build the extras a list row sends, read the letter grid and tap its cells by letter. One test
 * goes from the section list into WriteWords and back. It checks the returned result and the list
 * file the app rewrites, then starts the trainer again with no dictionary name to see it resume.
 * The other tests launch WriteWords directly with row extras and cover wrong-answer retries, the
 * long-press reveal, the shifted-grid preference, and a word whose letters can only be shuffled
 * into itself.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WriteWordsTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Names resolve under the application's files directory; the list and dictionary files seeded
     * here are read from there by List and WriteWords in these tests.
     */
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** The app's list file of a section with the built-in rows, the first one with the given score. */
    static void writeList(String name, String[][] rows, String score0) throws Exception {
        // Every row gets maxwords 5, point 0 and gstar 1; only row 0 takes score0, and the others
        // get "00000".
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<dl>\n");
        for (int r = 0; r < rows.length; r++) {
            s.append("<item_dl name_dic=\"").append(rows[r][0]).append("\" source_dic=\"").append(rows[r][1])
                    .append("\" maxwords=\"5\" point=\"0\" score=\"").append(r == 0 ? score0 : "00000")
                    .append("\" answer=\"\" status=\"\" flag=\"0\" n=\"0\" gstar=\"1\" percent=\"0\" type_dic=\"")
                    .append(rows[r][2]).append("\" enlog=\"\"/>\n");
        }
        // Attributes go on one line separated by spaces, while the app's own rewrite puts each on
        // its own line, so the first test's newline-separated match proves the app rewrote the
        // file.
        Files.write(file(name).toPath(), (s + "</dl>\n").getBytes("UTF-8"));
    }

    /** The extras List sends for a row of its section 2 or 3 (WriteWords or WritePhrases). */
    static Intent row(String name, String source, String type, String score) {
        // Keys are the list file's attributes in upper case plus POS_WDL, each stored as a String
        // under a "deplus" prefix.
        String[][] ex = {{"NAME_DIC", name}, {"SOURCE_DIC", source}, {"MAXWORDS", "5"}, {"POINT", "0"},
                {"SCORE", score}, {"ANSWER", ""}, {"STATUS", ""}, {"FLAG", "0"}, {"N", "0"}, {"GSTAR", "1"},
                {"PERCENT", "0"}, {"TYPE_DIC", type}, {"ENLOG", ""}, {"POS_WDL", "0"}};
        Intent in = new Intent();
        for (String[] e : ex) in.putExtra("deplus" + e[0], e[1]);
        return in;
    }

    /**
     * With "sdvigletters" set, used letters leave the grid, so after "St" of a six-letter word the
     * result has length 4.
     */
    static String grid(WriteWords w) {
        GridView g = w.findViewById(R.id.gridView1);
        StringBuilder s = new StringBuilder();
        for (int p = 0; p < g.getAdapter().getCount(); p++) s.append(g.getAdapter().getItem(p));
        return s.toString();
    }

    /** Taps the grid cells that spell the given letters, each on a cell not used yet. */
    static void write(WriteWords w, String letters) {
        GridView g = w.findViewById(R.id.gridView1);
        for (char c : letters.toCharArray()) {
            // Each search starts at position 0 and taps the first cell whose item equals the
            // letter, so a repeated letter's second tap lands on the same position unless that
            // cell's item changed after the first tap.
            int p = 0;
            while (!g.getAdapter().getItem(p).equals(String.valueOf(c))) p++;
            // The position doubles as the id, and no view is passed.
            g.performItemClick(null, p, p);
        }
    }

    /** Next; its first press shows a one-time hint, whose button goes on. */
    static void next(Activity a) {
        a.findViewById(R.id.TextViewNext).performClick();
        // The latest dialog can be one opened earlier in the test, so isShowing keeps a closed
        // dialog from being pressed again.
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (hint != null && hint.isShowing()) hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets work queued by the clicks finish before the caller reads any views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trainsFromListAndReturnsItsState() throws Exception {
        writeList("dl2.xml", new String[][] {{"Дом и семья", "dic1.xml", "1"}, {"Еда", "dic2.xml", "2"},
                {"Город", "dic3.xml", "3"}, {"Время", "dic4.xml", "4"}}, "20000");
        Intent section = new Intent().putExtra("deplusSECTION", "2");
        // setup() runs create, start and resume, so the list has read dl2.xml before a row is
        // tapped.
        ActivityController<List> listCtl = Robolectric.buildActivity(List.class, section).setup();
        List list = listCtl.get();
        ListView rows = list.findViewById(R.id.list);
        shadowOf(rows).performItemClick(0);
        // The recorded intent is used below both to launch WriteWords and to hand its result back
        // to the list.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WriteWords.class.getName(), started.intent.getComponent().getClassName());
        listCtl.pause().stop();

        // The first word has two stars, so no card: the grid shows at once.
        WriteWords w = Robolectric.buildActivity(WriteWords.class, started.intent).setup().get();
        assertEquals("Дом и семья", text(w, R.id.TextViewZag));
        assertEquals("дом", text(w, R.id.TextViewQuestion));
        write(w, "Haus");
        assertEquals("H a u s", text(w, R.id.TextViewAnswer));
        assertEquals("Слово выучено!", text(w, R.id.TextViewZag));
        // The expected 20% matches one learned word out of the row's maxwords of 5.
        assertEquals("20%", text(w, R.id.TextViewFinalScore));

        // Next word: the first press shows a one-time hint, its button goes on. A new word shows
        // as a card first, then it is written wrong.
        next(w);
        String question = text(w, R.id.TextViewQuestion);
        // After the hint, the new word's card contains Words[i][0]; the next press turns the card
        // into the question, which is Words[i][3].
        assertTrue(question, question.contains(w.Words[w.i][0]));
        w.findViewById(R.id.TextViewNext).performClick();
        String word = w.Words[w.i][0];
        question = text(w, R.id.TextViewQuestion);
        assertEquals(w.Words[w.i][3], question);
        // Moving the first letter to the end gives a different word unless all its letters are
        // equal; for example, "Hund" becomes "undH".
        String wrong = word.substring(1) + word.charAt(0);
        write(w, wrong);
        // replace("", " ") puts a space around every character, and trim drops the outer two, so
        // "undH" reads "u n d H".
        assertEquals(wrong.replace("", " ").trim(), text(w, R.id.TextViewAnswer));
        assertTrue(w.findViewById(R.id.TextViewNext).isShown());
        // The current word index is expected back in the list file as point.
        String point = "" + w.i;

        w.findViewById(R.id.imageBack).performClick();
        assertTrue(w.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the finished
        // trainer's result intent is passed to the list by hand.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        listCtl.restart().resume();
        TextView percent = rows.getAdapter().getView(0, null, rows).findViewById(R.id.text3);
        assertEquals("20%", percent.getText().toString());
        String dl2 = new String(Files.readAllBytes(file("dl2.xml").toPath()), "UTF-8");
        assertTrue(dl2, dl2.contains("name_dic=\"Дом и семья\"\n source_dic=\"dic1.xml\"\n maxwords=\"5\"\n point=\""
                + point + "\"\n score=\"30000\""));
        assertTrue(dl2, dl2.contains(" percent=\"20\"\n type_dic=\"1\""));

        // Started again with no dictionary name, it resumes from tconfig2.xml at the same word.
        Intent again = new Intent().putExtra("deplusNAME_DIC", "");
        // Only an empty NAME_DIC is sent, so every shown value must come from what the trainer
        // saved when it finished.
        WriteWords w2 = Robolectric.buildActivity(WriteWords.class, again).setup().get();
        assertEquals("Дом и семья", text(w2, R.id.TextViewZag));
        assertEquals(question, text(w2, R.id.TextViewQuestion));
        assertEquals(wrong.replace("", " ").trim(), text(w2, R.id.TextViewAnswer));
    }

    @Test
    public void wrongAnswerKeepsRightLettersAndItsRetryEarnsNoStar() {
        WriteWords w = Robolectric.buildActivity(WriteWords.class, row("Дом и семья", "dic1.xml", "1", "20000")).setup().get();
        // H and a land in place, while s and u are swapped.
        write(w, "Hasu");
        assertEquals("H a s u", text(w, R.id.TextViewAnswer));
        next(w);
        // Only the wrong letters go back to the grid; a tap on the answer takes back only letters of this try.
        assertEquals("H a _ _", text(w, R.id.TextViewAnswer));
        // Only the two wrong letters, s and u, are offered again.
        assertEquals(2, grid(w).length());
        write(w, "u");
        assertEquals("H a u _", text(w, R.id.TextViewAnswer));
        // The first tap takes back the u written in this try; the second finds nothing more from
        // this try, so the kept "a" stays.
        w.findViewById(R.id.TextViewAnswer).performClick();
        w.findViewById(R.id.TextViewAnswer).performClick();
        assertEquals("H a _ _", text(w, R.id.TextViewAnswer));
        write(w, "us");
        assertEquals("H a u s", text(w, R.id.TextViewAnswer));
        assertEquals("дом", text(w, R.id.TextViewQuestion));
        // The retry completes the word, but no star is shown and the returned score stays at its
        // starting 20000.
        assertEquals(View.GONE, w.findViewById(R.id.imageStar1).getVisibility());
        assertEquals("20000", shadowOf(w).getResultIntent().getStringExtra("deplusSCORE"));
    }

    @Test
    public void longPressMarksWordLearnedAndShiftedGridMapsTaps() {
        WriteWords w = Robolectric.buildActivity(WriteWords.class, row("Еда", "dic2.xml", "2", "10000")).setup().get();
        GridView g = w.findViewById(R.id.gridView1);
        // A long press on any cell opens a dialog whose positive button reveals the whole word.
        g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B r o t", text(w, R.id.TextViewAnswer));
        assertEquals("Слово выучено!", text(w, R.id.TextViewZag));
        // The revealed word moves the score from 10000 to 30000.
        assertEquals("30000", shadowOf(w).getResultIntent().getStringExtra("deplusSCORE"));

        // With "sdvigletters" used letters leave the grid, so a tap's place counts only the letters left.
        PreferenceManager.getDefaultSharedPreferences(w).edit().putBoolean("sdvigletters", true).commit();
        w = Robolectric.buildActivity(WriteWords.class, row("Город", "dic3.xml", "3", "20000")).setup().get();
        write(w, "St");
        // Two of six slots are filled, and only the four unused letters stay in the grid.
        assertEquals("S t _ _ _ _", text(w, R.id.TextViewAnswer));
        assertEquals(4, grid(w).length());
        write(w, "raße");
        assertEquals("Слово выучено!", text(w, R.id.TextViewZag));
        assertEquals("30000", shadowOf(w).getResultIntent().getStringExtra("deplusSCORE"));
    }

    @Test
    public void wordOfOneRepeatedLetterIsAskedWithoutHanging() throws Exception {
        // No order of "aa" differs from the word, so the shuffle must not wait for one (checked
        // first on its own, so a fault fails here rather than hanging below).
        WriteWords w = Robolectric.buildActivity(WriteWords.class, row("Дом и семья", "dic1.xml", "1", "20000")).setup().get();
        // The current word becomes "aa", and Letters becomes the reversed order [1, 0], which
        // spells "aa" again.
        w.Words[w.i][0] = "aa";
        w.Letters.clear();
        w.Letters.add(1);
        w.Letters.add(0);
        assertFalse(w.CheckLetters());

        // "aa" comes first among five words, each with "слово" as its Russian side and the other
        // fields empty.
        StringBuilder dic = new StringBuilder("<words>");
        for (String word : new String[] {"aa", "Ball", "Hund", "Katze", "Maus"}) {
            dic.append("<word deutsch_word=\"").append(word).append("\" transcription_word=\"\" part_of_speech=\"\""
                    + " russian_word=\"слово\" deutsch_phrase=\"\" russian_phrase=\"\" transcription_phrase=\"\"/>");
        }
        Files.write(file("Gleich.xml").toPath(), (dic + "</words>").getBytes("UTF-8"));
        w = Robolectric.buildActivity(WriteWords.class, row("Gleich", "Gleich.xml", "0", "20000")).setup().get();
        // The grid holds just two "a" cells, so "aa" is the word asked first.
        assertEquals("aa", grid(w));
        write(w, "aa");
        assertEquals("a a", text(w, R.id.TextViewAnswer));
        assertEquals("Слово выучено!", text(w, R.id.TextViewZag));
    }
}
