/*
 * Exercises the List activity, which shows one section's dictionaries from a per-section file such
 * as dl2.xml, starts a trainer for a tapped row and stores what the trainer returns. The helpers
 * open a section by its string extra, render one row through the adapter, write and read files in
 * the app's files directory, and build a trainer's result intent. The tests cover each section's
 * built-in rows, storing a result, and adding a dictionary from a prepared buffer file and
 * deleting it by long tap. They also cover escaping of special characters, merging an older saved
 * list with newer built-in rows and a trainer config, and a non-numeric font size.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** List: a section's dictionaries, what a trainer returns, adding and deleting a dictionary. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * The section travels as a string extra; setup() runs create, start and resume, so the list is
     * filled on return.
     */
    static ActivityController<List> open(int section) {
        Intent in = new Intent().putExtra("deplusSECTION", "" + section);
        return Robolectric.buildActivity(List.class, in).setup();
    }

    static ListView lv(Activity a) {
        return a.findViewById(R.id.list);
    }

    /**
     * Builds the view for position pos through the adapter with no recycled view, and returns the
     * text of one of its TextViews.
     */
    static String row(Activity a, int pos, int id) {
        View v = lv(a).getAdapter().getView(pos, null, lv(a));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The item_dl element of dictionary name in the app's file, e.g. dl2.xml. */
    static String item(String file, String name) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String s = new String(Files.readAllBytes(new File(c.getFilesDir(), file).toPath()), "UTF-8");
        // The match starts at the name_dic attribute, so attributes written before it are left
        // out, and the element must be self-closing because the end is the next "/>"; an absent
        // name gives "".
        int i = s.indexOf("name_dic=\"" + name + "\"");
        return i < 0 ? "" : s.substring(i, s.indexOf("/>", i));
    }

    /**
     * Overwrites the named file in the files directory with UTF-8 text; try-with-resources closes
     * the stream even when the write fails.
     */
    static void write(String file, String text) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), file))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * A trainer's result intent in which only row position, point, score and percent vary; every
     * other extra is fixed.
     */
    static Intent result(String pos, String point, String score, String percent) {
        return new Intent().putExtra("deplusPOS_WDL", pos).putExtra("deplusPOINT", point)
                .putExtra("deplusSCORE", score).putExtra("deplusANSWER", "").putExtra("deplusSTATUS", "")
                .putExtra("deplusFLAG", "0").putExtra("deplusN", "0").putExtra("deplusGSTAR", "1")
                .putExtra("deplusPERCENT", percent).putExtra("deplusENLOG", "");
    }

    /**
     * Message of the most recently shown AlertDialog, used to check which notice List gave.
     */
    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sectionsShowTheirBuiltInRows() {
        // Each entry holds the section number, the first row's name, its word-count text and the
        // number of rows.
        String[][] first = {
            {"1", "Дом и семья", "5 слов", "4"},
            {"2", "Дом и семья", "5 слов", "4"},
            {"3", "Знакомство", "5 фраз", "3"},
            {"4", "Дом и семья", "5 слов", "4"},
            {"5", "Знакомство", "5 фраз", "3"},
            {"6", "Знакомство", "5 фраз", "3"},
            {"7", "Тест 1", "4 задания", "7"}};
        for (String[] s : first) {
            List list = open(Integer.parseInt(s[0])).get();
            // The section number is the failure message, so a mismatch names its section.
            assertEquals(s[0], Integer.parseInt(s[3]), lv(list).getAdapter().getCount());
            assertEquals(s[1], row(list, 0, R.id.text1));
            assertEquals(s[2], row(list, 0, R.id.text2));
            assertEquals("0%", row(list, 0, R.id.text3));
        }
    }

    @Test
    public void trainerGetsTheRowAndItsResultIsStored() throws Exception {
        ActivityController<List> c = open(2);
        List list = c.get();
        // Position 1 of section 2 is "Еда"; the started intent must name WriteWords and carry the
        // row's name, score, type and position.
        lv(list).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WriteWords.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Еда", started.intent.getStringExtra("deplusNAME_DIC"));
        assertEquals("00000", started.intent.getStringExtra("deplusSCORE"));
        assertEquals("2", started.intent.getStringExtra("deplusTYPE_DIC"));
        assertEquals("1", started.intent.getStringExtra("deplusPOS_WDL"));

        // The result has point 2, a score with two '3' digits and 40 percent for row "1".
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result("1", "2", "33000", "40"));
        // pause and then resume run before dl2.xml and the row are read, so both are checked after
        // the activity comes back to the front.
        c.pause().resume();

        String saved = item("dl2.xml", "Еда");
        assertTrue(saved, saved.contains("point=\"2\"") && saved.contains("score=\"33000\"")
                && saved.contains("percent=\"40\""));
        assertEquals("40%", row(list, 1, R.id.text3));
        // Row 0 must stay at 0%, showing the result reached only the row named by POS_WDL.
        assertEquals("0%", row(list, 0, R.id.text3));
    }

    @Test
    public void addedDictionaryIsDeletedByLongTapBuiltInIsNot() throws Exception {
        // Three words in tempdicfrombuffer.xml; the "[!buffer!]" argument below makes List build
        // the dictionary from them, as the "3 слова" row checks.
        write("tempdicfrombuffer.xml", "<words>"
                + "<word deutsch_word=\"Hund\" russian_word=\"собака\"/>"
                + "<word deutsch_word=\"Katze\" russian_word=\"кошка\"/>"
                + "<word deutsch_word=\"Maus\" russian_word=\"мышь\"/></words>");
        ActivityController<List> c = open(2);
        List list = c.get();
        list.findViewById(R.id.imagePlus).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddDic.class.getName(), add.intent.getComponent().getClassName());
        // AddDic's answer is the new name followed by the "[!buffer!]" marker.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK,
                new Intent().putExtra("deplusARG_ADDDIC", "Tiere[!buffer!]"));
        assertEquals(list.getString(R.string.message53), dialogText());
        c.pause().resume();
        // The added dictionary is listed first, before the built-in rows.
        assertEquals("Tiere", row(list, 0, R.id.text1));
        assertEquals("3 слова", row(list, 0, R.id.text2));
        // It is recorded in dl6.xml with type_dic "0", though it was added from section 2.
        assertTrue(item("dl6.xml", "Tiere").contains("type_dic=\"0\""));

        // A long tap on built-in row 1 only shows message35; the last check confirms the built-in
        // rows stay.
        lv(list).getOnItemLongClickListener().onItemLongClick(lv(list), null, 1, 1);
        assertEquals(list.getString(R.string.message35), dialogText());

        lv(list).getOnItemLongClickListener().onItemLongClick(lv(list), null, 0, 0);
        assertTrue(dialogText().contains("\"Tiere\""));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, so the deletion is done
        // before the files are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Every section file from dl1.xml to dl6.xml must lose the entry, and the word file
        // Tiere.xml must be gone.
        for (int n = 1; n <= 6; n++) assertEquals("dl" + n, "", item("dl" + n + ".xml", "Tiere"));
        assertFalse(new File(list.getFilesDir(), "Tiere.xml").exists());
        assertEquals("Дом и семья", row(open(2).get(), 0, R.id.text1));
    }

    @Test
    public void addedWordsWithAmpersandAndQuoteAreSavedReadably() throws Exception {
        // The entities decode to an ampersand and quotes, so the saved Spiel.xml must escape them
        // again for a parser to return the same text.
        write("tempdicfrombuffer.xml", "<words><word deutsch_word=\"Katz &amp; Maus\""
                + " russian_word=\"&quot;кошки-мышки&quot;\"/></words>");
        List list = open(2).get();
        list.findViewById(R.id.imagePlus).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("deplusARG_ADDDIC", "Spiel[!buffer!]"));
        assertEquals(list.getString(R.string.message53), dialogText());
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(new FileInputStream(new File(list.getFilesDir(), "Spiel.xml")), "UTF-8");
        // The first nextTag reaches the root element and the second reaches the first word
        // element.
        p.nextTag();
        p.nextTag();
        assertEquals("Katz & Maus", p.getAttributeValue(null, "deutsch_word"));
        assertEquals("\"кошки-мышки\"", p.getAttributeValue(null, "russian_word"));
    }

    /**
     * Builds one item_dl element with point, answer, status, flag, n, gstar and enlog fixed; only
     * the arguments vary.
     */
    static String dl2(String name, String src, String max, String score, String percent, String type) {
        return "<item_dl name_dic=\"" + name + "\" source_dic=\"" + src + "\" maxwords=\"" + max
                + "\" point=\"0\" score=\"" + score + "\" answer=\"\" status=\"\" flag=\"0\" n=\"0\""
                + " gstar=\"1\" percent=\"" + percent + "\" type_dic=\"" + type + "\" enlog=\"\"/>";
    }

    @Test
    public void savedListTakesNewBuiltInRowsAndTrainerConfig() throws Exception {
        // An older dl2.xml: one added dictionary and one built-in with progress; the bundled list
        // has three more. tconfig2.xml holds a trainer's later state of "Город".
        write("dl2.xml", "<dl>" + dl2("Моё", "Моё.xml", "2", "33", "100", "0")
                + dl2("Еда", "dic2.xml", "5", "33000", "40", "2") + "</dl>");
        write("tconfig2.xml", "<config><options name_dic=\"Город\" source_dic=\"dic3.xml\" maxwords=\"5\""
                + " point=\"3\" score=\"33300\" answer=\"\" letters=\"\" flag=\"0\" n=\"0\" gstar=\"1\""
                + " percent=\"60\" type_dic=\"3\" enlog=\"\" pos_wdl=\"3\"/></config>");
        List list = open(2).get();
        // Expected order: the added "Моё" first, then the four built-in rows; "Еда" keeps 40% and
        // "Город" takes 60% from tconfig2.xml.
        String[] names = {"Моё", "Дом и семья", "Еда", "Город", "Время"};
        String[] percents = {"100%", "0%", "40%", "60%", "0%"};
        assertEquals(5, lv(list).getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], row(list, i, R.id.text1));
            assertEquals(names[i], percents[i], row(list, i, R.id.text3));
        }
        // The trainer's later score from tconfig2.xml is also written back into dl2.xml.
        assertTrue(item("dl2.xml", "Город").contains("score=\"33300\""));
    }

    @Test
    public void addedRowAfterABuiltInRowIsKeptWhenNewBuiltInRowsComeIn() throws Exception {
        // Both section files list the added "Моё" after a built-in row, and the items in dl1.xml
        // lack point and score.
        write("dl2.xml", "<dl>" + dl2("Еда", "dic2.xml", "5", "33000", "40", "2")
                + dl2("Моё", "Моё.xml", "2", "33", "100", "0") + "</dl>");
        write("dl1.xml", "<dl><item_dl name_dic=\"Еда\" source_dic=\"dic2.xml\" maxwords=\"5\""
                + " percent=\"40\" type_dic=\"2\"/><item_dl name_dic=\"Моё\" source_dic=\"Моё.xml\""
                + " maxwords=\"2\" percent=\"100\" type_dic=\"0\"/></dl>");
        String[] names = {"Моё", "Дом и семья", "Еда", "Город", "Время"};
        // In sections 1 and 2 the merged list has "Моё" first and five rows, and "Еда" keeps its
        // 40% at position 2.
        for (int s = 1; s <= 2; s++) {
            List list = open(s).get();
            assertEquals("section " + s, 5, lv(list).getAdapter().getCount());
            for (int i = 0; i < 5; i++) assertEquals(names[i], row(list, i, R.id.text1));
            assertEquals("40%", row(list, 2, R.id.text3));
        }
    }

    @Test
    public void tapAndLongTapTakeTheShownRowWhenAnEarlierRowIsSkipped() throws Exception {
        // "Пусто" has no words, so it is not listed and "Моё" is the first row shown.
        write("dl2.xml", "<dl>" + dl2("Пусто", "Пусто.xml", "0", "", "0", "0")
                + dl2("Моё", "Моё.xml", "2", "00", "0", "0") + "</dl>");
        ActivityController<List> c = open(2);
        List list = c.get();
        assertEquals("Моё", row(list, 0, R.id.text1));
        // Shown position 0 must map to "Моё", not to the skipped "Пусто".
        lv(list).performItemClick(null, 0, 0);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("Моё", started.getStringExtra("deplusNAME_DIC"));
        // The POS_WDL the trainer received is echoed back, so the result lands on the same stored
        // entry.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK,
                result(started.getStringExtra("deplusPOS_WDL"), "1", "33", "50"));
        c.pause().resume();
        assertTrue(item("dl2.xml", "Моё").contains("percent=\"50\""));
        assertEquals("50%", row(list, 0, R.id.text3));

        // A long tap at shown position 0 also means "Моё"; after confirming, only that entry goes
        // and "Пусто" stays with maxwords 0.
        lv(list).getOnItemLongClickListener().onItemLongClick(lv(list), null, 0, 0);
        assertTrue(dialogText().contains("\"Моё\""));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", item("dl2.xml", "Моё"));
        assertTrue(item("dl2.xml", "Пусто").contains("maxwords=\"0\""));
    }

    @Test
    public void nonNumericFontSizeDoesNotCrashTheList() {
        // A font size that does not parse as a number; List must still open and show the section 2
        // header.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("font_size", "big").commit();
        List list = open(2).get();
        assertEquals(list.getString(R.string.sectionmessage2),
                ((TextView) list.findViewById(R.id.TextViewZag)).getText().toString());
    }
}
