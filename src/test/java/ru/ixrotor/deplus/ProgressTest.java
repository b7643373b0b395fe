/*
 * Tests Progress together with List: a training result is stored for section 2, Progress writes
 * progress to a document, loading that document restores the earlier row, and restoring the
 * automatic copy returns to the state before the load. Document picking is simulated by
 * registering streams for one content URI on the shadow content resolver and handing the result
 * intent back by hand. The helpers reuse ListTest's open, row and item, and apply passes
 * Progress's result to List, which answers with a dialog.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Progress: save to a document, load it back into List's rows, restore the automatic copy. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /** Trains a little in section 2: WriteWords hands back row 1 ("Еда") with this score. */
    static void train(String score, String percent) {
        ActivityController<List> c = ListTest.open(2);
        List list = c.get();
        ListTest.lv(list).performItemClick(null, 1, 1);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, ListTest.result("1", "1", score, percent));
        // pause and resume make List show the stored result before its row is checked.
        c.pause().resume();
        assertEquals(percent + "%", ListTest.row(list, 1, R.id.text3));
    }

    /** Main's menu → List of section 1 → Progress; returns List and the started Progress request. */
    static ShadowActivity.IntentForResult openProgress(List[] list) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The menu item is chosen through onOptionsItemSelected with a RoboMenuItem, and the List
        // it starts is built from that intent.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_progress));
        // list is an out-parameter: slot 0 receives the List, so the caller keeps it for apply.
        list[0] = Robolectric.buildActivity(List.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return shadowOf(list[0]).getNextStartedActivityForResult();
    }

    /** Progress's answer handed back to List; returns List's message. */
    static String apply(List list, ShadowActivity.IntentForResult request, Progress p) {
        // Progress must have set RESULT_OK before its result intent is handed to List.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        return ListTest.dialogText();
    }

    /** Row "Еда" of a fresh section-2 List, and whether dl2.xml holds the first training's score. */
    static String eda() throws Exception {
        // E.g. "40% true" means the row shows 40% and dl2.xml still holds score 33000.
        return ListTest.row(ListTest.open(2).get(), 1, R.id.text3) + " " + ListTest.item("dl2.xml", "Еда").contains("33000");
    }

    @Test
    public void saveLoadAndRestoreProgress() throws Exception {
        train("33000", "40");
        List[] list = new List[1];
        ShadowActivity.IntentForResult request = openProgress(list);
        assertEquals(Progress.class.getName(), request.intent.getComponent().getClassName());

        Progress p = Robolectric.buildActivity(Progress.class, request.intent).setup().get();
        p.findViewById(R.id.TextViewAnswer1).performClick();
        Intent create = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("deplus.progress", create.getStringExtra(Intent.EXTRA_TITLE));
        // The shadow resolver maps this URI to the in-memory stream, so the bytes Progress writes
        // end up in saved.
        Uri uri = Uri.parse("content://docs/deplus.progress");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(p.getContentResolver()).registerOutputStream(uri, saved);
        shadowOf(p).receiveResult(create, Activity.RESULT_OK, new Intent().setData(uri));
        String file = saved.toString("UTF-8");
        // The saved text splits into eight pieces on the marker and includes the stored score of
        // "Еда".
        assertEquals(8, file.split("\\[!deplus-progress!\\]").length);
        assertTrue(file.contains("score=\"33000\""));

        // Training again to 100% makes the later load visible as a change back.
        train("33333", "100");

        p = Robolectric.buildActivity(Progress.class, request.intent).setup().get();
        p.findViewById(R.id.TextViewAnswer2).performClick();
        // Load goes through a chooser whose wrapped intent is ACTION_OPEN_DOCUMENT.
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The same URI now reads back the saved bytes.
        shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(saved.toByteArray()));
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(p.getString(R.string.message79), apply(list[0], request, p));
        // Row and file are back to the saved 40% and 33000.
        assertEquals("40% true", eda());

        // Loading left dl1copy.xml behind, the copy that restore reads.
        assertTrue(new File(p.getFilesDir(), "dl1copy.xml").exists());
        p = Robolectric.buildActivity(Progress.class, request.intent).setup().get();
        // Restore first asks for confirmation with a message starting with message137.
        p.findViewById(R.id.TextViewAnswer3).performClick();
        assertTrue(ListTest.dialogText().startsWith(p.getString(R.string.message137)));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the confirmed restore before its result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(p.getString(R.string.message82), apply(list[0], request, p));
        // The copy held the state from before the load, so the row shows 100% and 33000 is gone
        // from dl2.xml.
        assertEquals("100% false", eda());
    }

    @Test
    public void nothingToLoadOrRestoreIsReported() {
        // A Progress with no extras; with no dl1copy.xml in this test's files, restore reports
        // message139.
        Progress p = Robolectric.buildActivity(Progress.class).setup().get();
        p.findViewById(R.id.TextViewAnswer3).performClick();
        assertEquals(p.getString(R.string.message139), ListTest.dialogText());

        List list = ListTest.open(1).get();
        // List gets Progress answers directly: "[!buffer!]" gives message80 and "[!copy!]" gives
        // message83.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_progress));
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("deplusARG_PROGRESS", "[!buffer!]"));
        assertEquals(p.getString(R.string.message80), ListTest.dialogText());
        shadowOf(list).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("deplusARG_PROGRESS", "[!copy!]"));
        assertEquals(p.getString(R.string.message83), ListTest.dialogText());
    }
}
