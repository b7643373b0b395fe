/*
 * Drives the dictionary-adding screens end to end under Robolectric. List opens AddDic, which
 * takes a dictionary from one of three places: the system document picker, text typed into
 * DicEdit, or a file chosen in FileDialog. AddDic hands its answer back to List, which reports
 * through an alert and shows the new dictionary once resumed. Results are relayed by hand, either
 * with receiveResult or by calling onActivityResult with request code 173, so each step sees the
 * exact intent the previous one set. Typed and picked text reaches List through
 * tempdicfrombuffer.xml in the files dir.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddDicTest {

    /**
     * A valid word dictionary with three entries, each holding both word attributes and both
     * phrase attributes; one test removes a single attribute from it to make an invalid file.
     */
    static final String WORDS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<words>\n"
            + "<word deutsch_word=\"Hemd\" russian_word=\"рубашка\" deutsch_phrase=\"Das [Hemd] ist neu.\" russian_phrase=\"Рубашка новая.\"/>\n"
            + "<word deutsch_word=\"Hose\" russian_word=\"брюки\" deutsch_phrase=\"Die [Hose] ist blau.\" russian_phrase=\"Брюки синие.\"/>\n"
            + "<word deutsch_word=\"Schuh\" russian_word=\"ботинок\" deutsch_phrase=\"Der [Schuh] ist alt.\" russian_phrase=\"Ботинок старый.\"/>\n"
            + "</words>\n";

    /**
     * Builds and sets up a List for one section, passed as the string extra deplusSECTION, so 2
     * becomes "2". List here is the app's activity, which is why java.util.List is always written
     * out in full.
     */
    static ActivityController<List> list(int section) {
        return Robolectric.buildActivity(List.class, new Intent().putExtra("deplusSECTION", "" + section)).setup();
    }

    // Name and word count of each row of a section's list.
    static java.util.List<String> rows(List list) {
        ListView lv = list.findViewById(R.id.list);
        java.util.List<String> r = new ArrayList<>();
        // Each row is built fresh from the adapter with no convert view and read as "name /
        // count", for example "Tiere / 3 слова".
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            r.add(((TextView) v.findViewById(R.id.text1)).getText() + " / " + ((TextView) v.findViewById(R.id.text2)).getText());
        }
        return r;
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Starts the activity the given one asked for, as the app joins them.
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNext takes the intent off the shadow's queue, so it can be taken only once. The class
        // check fails the test if a different screen was asked for, and the new activity is built
        // from that very intent so it gets the same extras.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // WritePhrasesTest.tap measures the word line
    public void exampleTypedInDicEditReachesEverySectionAndTheTrainers() throws Exception {
        // The plus icon of section 2 must ask for AddDic with request code 173 and
        // deplusARG_ADDDIC "1".
        ActivityController<List> c2 = list(2);
        List l2 = c2.get();
        l2.findViewById(R.id.imagePlus).performClick();
        // Peeking leaves the intent queued for next() below while keeping a reference for the
        // receiveResult call further down.
        IntentForResult toAdd = shadowOf(l2).peekNextStartedActivityForResult();
        assertEquals(173, toAdd.requestCode);
        assertEquals("1", toAdd.intent.getStringExtra("deplusARG_ADDDIC"));
        AddDic add = next(l2, AddDic.class);

        // TextViewAnswer2 leads to DicEdit; its intent is peeked for the same reason.
        add.findViewById(R.id.TextViewAnswer2).performClick();
        IntentForResult toEdit = shadowOf(add).peekNextStartedActivityForResult();
        DicEdit edit = next(add, DicEdit.class);
        ((EditText) edit.findViewById(R.id.editText1)).setText("Kleidung");
        // The example is cut out of editText2's hint, from the start of "<words>" through the end
        // of "</words>"; 8 is added because that is the length of "</words>".
        String hint = ((EditText) edit.findViewById(R.id.editText2)).getHint().toString();
        ((EditText) edit.findViewById(R.id.editText2)).setText(hint.substring(hint.indexOf("<words>"), hint.indexOf("</words>") + 8));
        edit.findViewById(R.id.textView3).performClick();
        assertTrue(edit.isFinishing());
        // Only the name travels in the extra, followed by the [!buffer!] marker; the list reads
        // the text itself from tempdicfrombuffer.xml, as listRefusesMixedOrMissingDictionary
        // relies on.
        assertEquals("Kleidung[!buffer!]", shadowOf(edit).getResultIntent().getStringExtra("deplusARG_DICEDIT"));

        // Results are relayed in the app's order: DicEdit's to AddDic, which must then finish, and
        // then AddDic's own result to List, which must show message53.
        shadowOf(add).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(add.isFinishing());
        shadowOf(l2).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(l2.getString(R.string.message53), message());
        // Rows are read only after a pause and resume of the list, the point at which the new
        // dictionary is expected to show.
        c2.pause().resume();
        assertEquals("Kleidung / 1 слово", rows(l2).get(0));
        // Every section from 1 to 6 lists the example first; only the name and the count 1 are
        // checked, not the word after the count.
        for (int s = 1; s <= 6; s++) {
            assertTrue("section " + s, rows(list(s).get()).get(0).startsWith("Kleidung / 1 "));
        }

        ((ListView) l2.findViewById(R.id.list)).performItemClick(null, 0, 0);
        WriteWords ww = next(l2, WriteWords.class);
        assertEquals("Kleidung", text(ww, R.id.TextViewZag));
        String q = text(ww, R.id.TextViewQuestion);
        assertTrue(q, q.contains("дом") && !q.contains("null"));

        // In section 3 the example's phrase opens as a card, then its words are put together.
        List l3 = list(3).get();
        ((ListView) l3.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Section 3 opens the phrase first. After WritePhrasesTest.next, the question is the
        // Russian phrase, and tapping the words in lower case must still rebuild the capitalised,
        // punctuated German phrase and set deplusSCORE to "1".
        WritePhrases wp = next(l3, WritePhrases.class);
        WritePhrasesTest.next(wp);
        assertEquals("Дом большой.", text(wp, R.id.TextViewQuestion));
        WritePhrasesTest.tap(wp, "das", "haus", "ist", "groß");
        assertEquals("Das Haus ist groß.", text(wp, R.id.TextViewAnswer));
        assertEquals("1", shadowOf(wp).getResultIntent().getStringExtra("deplusSCORE"));
    }

    @Test
    public void phraseFileFromDocumentPickerGoesToPhraseSectionsOnly() throws Exception {
        // AddDic is built without extras; TextViewAnswer1 must launch the system picker with
        // ACTION_OPEN_DOCUMENT.
        AddDic add = Robolectric.buildActivity(AddDic.class).setup().get();
        add.findViewById(R.id.TextViewAnswer1).performClick();
        IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        String phrases = "<words>\n<word deutsch_phrase=\"Wie spät ist es?\" russian_phrase=\"Который час?\"/>\n"
                + "<word deutsch_phrase=\"Es regnet.\" russian_phrase=\"Идёт дождь.\"/>\n</words>\n";
        // The shadow content resolver serves this URI. Its last segment, Wetter.xml, comes back
        // with the [!file!] marker, and the stream's bytes are copied unchanged into
        // tempdicfrombuffer.xml.
        Uri uri = Uri.parse("content://ru.test.docs/document/Wetter.xml");
        shadowOf(add.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(phrases.getBytes(StandardCharsets.UTF_8)));
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(add.isFinishing());
        Intent answer = shadowOf(add).getResultIntent();
        assertEquals("Wetter.xml[!file!]", answer.getStringExtra("deplusARG_ADDDIC"));
        assertEquals(phrases, new String(Files.readAllBytes(
                new File(add.getFilesDir(), "tempdicfrombuffer.xml").toPath()), StandardCharsets.UTF_8));

        ActivityController<List> c3 = list(3);
        // Section 3 gets AddDic's answer directly through onActivityResult with code 173, and must
        // report message54.
        c3.get().onActivityResult(173, Activity.RESULT_OK, answer);
        assertEquals(add.getString(R.string.message54), message());
        c3.pause().resume();
        // The entries hold only phrase attributes, so the dictionary shows in section 3 as
        // "Wetter", without ".xml", with a count of 2 phrases; section 2 does not list it first.
        assertEquals("Wetter / 2 фразы", rows(c3.get()).get(0));
        assertFalse(rows(list(2).get()).get(0).startsWith("Wetter"));
    }

    @Test
    public void dicEditRefusesEmptyNameOrText() {
        // Both fields are required: text without a name gives message45, and a name with empty
        // text gives message46. In either case DicEdit stays open and no buffer file is written.
        DicEdit edit = Robolectric.buildActivity(DicEdit.class).setup().get();
        ((EditText) edit.findViewById(R.id.editText2)).setText(WORDS);
        edit.findViewById(R.id.textView3).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.message45), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) edit.findViewById(R.id.editText1)).setText("Leer");
        ((EditText) edit.findViewById(R.id.editText2)).setText("");
        edit.findViewById(R.id.textView3).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.message46), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(new File(edit.getFilesDir(), "tempdicfrombuffer.xml").exists());
    }

    @Test
    public void fileDialogWalksIntoFolderAndChoosesXmlFile() throws Exception {
        AddDic add = Robolectric.buildActivity(AddDic.class).setup().get();
        // A small tree under the cache dir, dics/Wörter, holding an .xml file and a .txt file,
        // exercises folder navigation, a non-ASCII name and the suffix filter.
        File root = new File(add.getCacheDir(), "dics");
        File sub = new File(root, "Wörter");
        sub.mkdirs();
        Files.write(new File(sub, "Tiere.xml").toPath(), WORDS.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sub, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // A one-element array lets the anonymous listener hand the chosen file back to the test.
        final File[] chosen = new File[1];
        FileDialog dialog = new FileDialog(add, root);
        dialog.setFileEndsWith(".xml");
        dialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                chosen[0] = file;
            }
        });
        dialog.showDialog();

        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The root shows only ".." and the folder, so item 1 opens Wörter.
        assertEquals("[.., Wörter]", java.util.Arrays.toString(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(1);
        // The looper is idled before the latest dialog is read again, so the folder listing is on
        // screen; notes.txt is left out by the ".xml" filter.
        shadowOf(Looper.getMainLooper()).idle();
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[.., Tiere.xml]", java.util.Arrays.toString(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(1);
        assertEquals(new File(sub, "Tiere.xml"), chosen[0]);

        ActivityController<List> c4 = list(4);
        // Section 4 receives the chosen path with the [!path!] marker; once resumed, the list
        // counts 3 words, one for each WORDS entry.
        c4.get().onActivityResult(173, Activity.RESULT_OK, new Intent().putExtra("deplusARG_ADDDIC", chosen[0] + "[!path!]"));
        c4.pause().resume();
        assertEquals("Tiere / 3 слова", rows(c4.get()).get(0));
    }

    @Test
    public void listRefusesMixedOrMissingDictionary() throws Exception {
        ActivityController<List> c2 = list(2);
        java.util.List<String> before = rows(c2.get());
        // The same [!buffer!] answer is sent twice. The first call must give message50; the
        // second, sent after a buffer with a broken entry is written, must give message49.
        Intent answer = new Intent().putExtra("deplusARG_ADDDIC", "Gemischt[!buffer!]");
        c2.get().onActivityResult(173, Activity.RESULT_OK, answer);
        assertEquals(c2.get().getString(R.string.message50), message());

        // A word entry followed by one without a word pair is neither a word nor a phrase dictionary.
        Files.write(new File(c2.get().getFilesDir(), "tempdicfrombuffer.xml").toPath(), WORDS.replace(
                " russian_word=\"брюки\"", "").getBytes(StandardCharsets.UTF_8));
        c2.get().onActivityResult(173, Activity.RESULT_OK, answer);
        assertEquals(c2.get().getString(R.string.message49), message());
        c2.pause().resume();
        // Neither refusal adds a row, so the list matches what it showed before.
        assertEquals(before, rows(c2.get()));
    }
}
