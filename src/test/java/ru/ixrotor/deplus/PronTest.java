/*
 * Drives the pronunciation activity Pron under Robolectric: from List's section 6 row, through
 * fake speech results, to the score that List and dl6.xml keep, and back again from tconfig6.xml.
 * The helpers tap the microphone and feed back a recognizer result, tap next and clear its hint,
 * and read the current phrase. Each test then checks the visible texts and fields of Pron after
 * each step.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Section 6: List opens Pron, the recognizer's answer is checked and scored, List and tconfig6.xml keep it. */
@RunWith(RobolectricTestRunner.class)
public class PronTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the microphone, checks the recognizer intent and hands back what it "heard". */
    static void say(Pron p, String heard) {
        p.findViewById(R.id.imageMic).performClick();
        // The click must start an activity for result, and its intent is read back so the same
        // intent can carry the answer into receiveResult.
        Intent rec = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, rec.getAction());
        assertEquals("de", rec.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Two candidates are returned, and the answer view is expected to show only the first,
        // exactly as heard.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(heard, "ignored")));
        shadowOf(p).receiveResult(rec, Activity.RESULT_OK, result);
    }

    /** Taps "Далее" and dismisses the one-time hint that comes with it. */
    static void next(Pron p) {
        p.findViewById(R.id.TextViewNext).performClick();
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The hint appears only on some taps, so a missing or already closed dialog is skipped;
        // idling afterwards runs what the click posted to the main looper.
        if (hint != null && hint.isShowing()) hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String phrase(Pron p) {
        // Column 4 of the row at wordIndex holds the German phrase the learner must say, e.g. "Ich
        // heiße Anna.".
        return p.Words[p.wordIndex][4];
    }

    @Test
    public void fromListRightThenWrongBackToListAndResume() throws Exception {
        ActivityController<List> lc = Robolectric.buildActivity(List.class,
                new Intent().putExtra("deplusSECTION", "6")).setup();
        List list = lc.get();
        ListView rows = list.findViewById(R.id.list);
        // Clicking row 0 with a freshly built row view is enough for List's item listener to start
        // Pron for the first dictionary.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Pron.class.getName(), started.intent.getComponent().getClassName());

        // Pron is built from the very intent List started, so it sees the same extras.
        Pron p = Robolectric.buildActivity(Pron.class, started.intent).setup().get();
        assertEquals("Знакомство", text(p, R.id.TextViewZag));
        assertTrue(text(p, R.id.TextViewQuestion).startsWith("Wie heißt du?"));

        // "wie heisst du" is counted right for "Wie heißt du?", so the check tolerates case, the
        // question mark and ss for ß.
        say(p, "wie heisst du");
        assertEquals("wie heisst du", text(p, R.id.TextViewAnswer));
        assertEquals("Фраза выучена!", text(p, R.id.TextViewZag));
        // The 20% agrees with the saved score checked below, 30000: one digit of five is set.
        assertEquals("20%", text(p, R.id.TextViewFinalScore));
        assertEquals(View.VISIBLE, p.findViewById(R.id.TextViewFinalScore).getVisibility());

        next(p);
        String second = phrase(p);
        // After next, a different phrase is current and the microphone is back for a new try.
        assertTrue(!second.equals("Wie heißt du?"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imageMic).getVisibility());
        say(p, "Guten Morgen");
        // A wrong answer sets TextViewTrans to "Неверно", while the answer view still shows what
        // was heard.
        assertEquals("Неверно", text(p, R.id.TextViewTrans));
        assertEquals("Guten Morgen", text(p, R.id.TextViewAnswer));

        // Back finishes Pron; its result code and intent are then handed to List by hand, since
        // Robolectric does not pass results between activities built separately.
        p.findViewById(R.id.imageBack).performClick();
        assertTrue(p.isFinishing());
        // List is paused and stopped before the result arrives, then restarted and resumed, in the
        // order a real return from Pron would take.
        lc.pause().stop();
        shadowOf(list).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        lc.restart().start().resume();
        rows = list.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        // A fresh view for row 0 is read, because the earlier one was built before the result.
        assertEquals("20%", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        String dl6 = new String(Files.readAllBytes(new File(list.getFilesDir(), "dl6.xml").toPath()), "UTF-8");
        // The file keeps the score as 30000 and the percent as 20; the file text is the failure
        // message, so a mismatch shows it.
        assertTrue(dl6, dl6.contains("score=\"30000\"") && dl6.contains("percent=\"20\""));

        // started again without a dictionary name: the session comes back from tconfig6.xml
        Pron again = Robolectric.buildActivity(Pron.class,
                new Intent(RuntimeEnvironment.getApplication(), Pron.class).putExtra("deplusNAME_DIC", "")).setup().get();
        // The restored session shows the second phrase and the earlier wrong answer, and stage 4,
        // the same stage a wrong answer leaves in the next test.
        assertEquals("Знакомство", text(again, R.id.TextViewZag));
        assertTrue(text(again, R.id.TextViewQuestion).startsWith(second));
        assertEquals("Guten Morgen", text(again, R.id.TextViewAnswer));
        assertEquals(4, again.stage);
    }

    @Test
    public void shortCancelledAndMissingRecognizer() {
        Pron p = EndAdvTest.pron("00000", "1");
        assertEquals("Ich heiße Anna.", phrase(p));
        p.findViewById(R.id.imageMic).performClick();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled recognizer with no data leaves stage at 0 and the microphone usable, so no
        // answer was taken.
        assertEquals(0, p.stage);
        assertEquals(View.VISIBLE, p.findViewById(R.id.imageMic).getVisibility());

        // a word missing at the end is wrong even though every said word matches
        say(p, "Ich heiße");
        assertEquals(4, p.stage);
        // scr stays "00000", so a wrong answer scores nothing.
        assertEquals("00000", p.scr);
        assertEquals("Неверно", text(p, R.id.TextViewTrans));

        // With activity checking on, Robolectric refuses to start an intent that no activity
        // answers, so the next tap finds no recognizer and Pron shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        p.findViewById(R.id.imageMic).performClick();
        assertEquals("Распознавание речи не поддерживается", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyDownloadedAdListGoesOnToTheNextCard() throws Exception {
        // An empty advlist.xml in the files dir gives Pron an ad list with no entries.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "advlist.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><advlist></advlist>".getBytes("UTF-8"));
        // With the preference "iA" at 10, the first next is the ad turn, and adCounter is then
        // expected at 11.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iA", 10).commit();
        Pron p = EndAdvTest.pron("00000", "0");
        String before = phrase(p);
        say(p, before);
        next(p);                               // the ad turn, with no ad to show
        assertEquals(11, p.adCounter);
        // With no ad to show, the next phrase is current and the microphone is visible again.
        assertTrue(!phrase(p).equals(before));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imageMic).getVisibility());
    }
}
