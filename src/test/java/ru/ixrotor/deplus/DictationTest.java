/*
 * Drives the dictation section under Robolectric. A row of List for section 5 starts Dictation for
 * a result, Dictation speaks the phrase through the static Main.mTTS, and each typed answer is
 * checked by tapping Check. The tests read progress back from three places: the per-phrase score
 * string in dl5.xml and the activity result, the session saved in tconfig5.xml, and the iA counter
 * in default SharedPreferences that decides when Adv appears. Files, preferences and a new
 * TextToSpeech are seeded before any activity is built, because Dictation speaks during setup.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Section 5: List starts Dictation, which speaks a German phrase and checks the typed one word by word. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {

    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Follows one session: the list row opens Dictation, a right answer lifts the first phrase to
     * learned, Next passes through Adv, and a wrong answer is shown. Back then returns to List,
     * and a new Dictation with empty extras restores the session.
     */
    @Test
    public void fromListRightAdvWrongBackToListThenResumes() throws Exception {
        // the first built-in phrase dictionary, its first phrase one step from learned
        write("dl5.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<dl>\n<item_dl name_dic=\"Знакомство\""
                + " source_dic=\"dic101.xml\" maxwords=\"5\" point=\"0\" score=\"20000\" answer=\"\" status=\"\""
                + " flag=\"0\" n=\"0\" gstar=\"1\" percent=\"0\" type_dic=\"101\" enlog=\"\"/>\n</dl>\n");
        // Starting iA at 10 lets the first Next lead to Adv; after Adv returns, the counter is
        // expected to be 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iA", 10).commit();  // the 10th phrase
        // Dictation speaks through this static field during setup, so it is replaced before any
        // activity is built; its shadow records the spoken texts checked below.
        Main.mTTS = new TextToSpeech(app, null);
        ActivityController<List> lc = Robolectric.buildActivity(List.class,
                new Intent(app, List.class).putExtra("deplusSECTION", "5")).setup();
        List list = lc.get();
        ListView lv = list.findViewById(R.id.list);
        lv.performItemClick(null, 0, 0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The row click must start an activity for result with request code 115. Its intent is
        // used to build Dictation and later to route the result back to List.
        assertEquals(115, started.requestCode);
        Dictation d = Robolectric.buildActivity(Dictation.class, started.intent).setup().get();
        assertTrue(shadowOf(Main.mTTS).getSpokenTextList().contains("Wie heißt du?"));
        // The question text stays hidden until an answer has been checked.
        assertEquals(View.GONE, d.findViewById(R.id.TextViewQuestion).getVisibility());

        answer(d, "wie HEISST du");   // case, ß and punctuation do not count
        assertEquals("Wie heißt du?", text(d, R.id.TextViewQuestion));
        assertEquals("Как тебя зовут?", text(d, R.id.TextViewPhrase));
        ImageView star3 = d.findViewById(R.id.imageStar3);
        // After the right answer the score goes from 20000 to 30000 (saved below); one of five
        // phrases at that level reads as 20%, here and on the list row.
        assertEquals(R.drawable.ic_star_on, shadowOf(star3.getDrawable()).getCreatedFromResId());
        assertEquals("20%", text(d, R.id.TextViewFinalScore));

        d.findViewById(R.id.TextViewNext).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog click posts its work to the main looper; idling runs that work so the Adv
        // start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult adv = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(Adv.class.getName(), adv.intent.getComponent().getClassName());
        shadowOf(d).receiveResult(adv.intent, Activity.RESULT_OK, null);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("iA", 0));

        answer(d, "Ich bin Anna");
        assertEquals("Неверно", text(d, R.id.TextViewTrans));
        assertEquals("Ich bin Anna", text(d, R.id.TextViewAnswer));

        d.findViewById(R.id.imageBack).performClick();
        assertTrue(d.isFinishing());
        // Pause, result, resume repeats List's return path in that order. The row is then rebuilt
        // through the adapter so that it shows the refreshed percent.
        lc.pause();
        shadowOf(list).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        lc.resume();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("20%", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        String dl5 = read("dl5.xml");
        // dl5.xml must hold the new score, the percent and the last answer; on failure the whole
        // file is the message.
        assertTrue(dl5, dl5.contains("score=\"30000\"") && dl5.contains("percent=\"20\"") && dl5.contains("answer=\"Ich bin Anna\""));

        // started again without a dictionary: the last session comes back from tconfig5.xml
        Dictation r = Robolectric.buildActivity(Dictation.class,
                new Intent(app, Dictation.class).putExtras(new Bundle())).setup().get();
        assertEquals("Знакомство", text(r, R.id.TextViewZag));
        assertEquals("Ich bin Anna", text(r, R.id.TextViewAnswer));
        assertEquals("Неверно", text(r, R.id.TextViewTrans));
    }

    /**
     * A correct beginning of the phrase must not pass, must leave the score string unchanged and
     * must hide the first star. The popup menu then opens this section's help and settings.
     */
    @Test
    public void aShortAnswerIsWrongThoughItsWordsAreRight() throws Exception {
        Main.mTTS = new TextToSpeech(app, null);
        // start builds the intent List would send, here at point 1 with every score digit 0; the
        // inline comment on the next answer gives that phrase.
        Dictation d = Robolectric.buildActivity(Dictation.class, start("1", "00000")).setup().get();
        answer(d, "Ich heiße");   // "Ich heiße Anna."
        Spanned shown = (Spanned) ((TextView) d.findViewById(R.id.TextViewAnswer)).getText();
        // Every colour span must be GreenDay, so each typed word matched, yet the verdict below
        // still marks the answer wrong.
        for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
            assertEquals(app.getResources().getColor(R.color.GreenDay), span.getForegroundColor());
        }
        assertEquals("Неверно", text(d, R.id.TextViewTrans));
        assertEquals(View.GONE, d.findViewById(R.id.imageStar1).getVisibility());
        String t = read("tconfig5.xml");
        // The session saved to tconfig5.xml keeps the score string unchanged and maxwords at 5.
        assertTrue(t, t.contains("score=\"00000\"") && t.contains("n=\"4\"") && t.contains("maxwords=\"5\""));

        // the menu opens this section's help and settings
        d.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each menu item is invoked through the listener the shadow captured; the started intents
        // carry the section flags 5 and 2.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu1));
        assertEquals("5", shadowOf(d).getNextStartedActivity().getStringExtra("deplusHELP_FLAG"));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu3));
        assertEquals("2", shadowOf(d).getNextStartedActivity().getStringExtra("deplusPREF_FLAG"));
    }

    /**
     * With the last phrase one step from learned, a right answer completes the dictionary and Next
     * opens End. End's restart result then resets the score and the percent.
     */
    @Test
    public void lastPhraseLearnedOpensEndAndItsRestartStartsOver() throws Exception {
        Main.mTTS = new TextToSpeech(app, null);
        // tts_prompt is turned off before the activity is built; Next is then expected to start
        // End directly, with no dialog to dismiss first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tts_prompt", false).commit();
        Dictation d = Robolectric.buildActivity(Dictation.class, start("4", "33332")).setup().get();
        answer(d, "freut mich");
        assertEquals("100%", text(d, R.id.TextViewFinalScore));
        d.findViewById(R.id.TextViewNext).performClick();
        IntentForResult end = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(End.class.getName(), end.intent.getComponent().getClassName());
        assertEquals("0", end.intent.getStringExtra("deplusFLAG"));
        assertEquals("Знакомство", end.intent.getStringExtra("deplusNAME_DIC"));
        assertTrue(end.intent.getStringExtra("deplusPLUS").contains("+5 фраз теперь пишете под диктовку"));

        // A result whose deplusFLAG is 1 restarts the dictionary: the saved score returns to 00000
        // and the result for List reports percent 0.
        shadowOf(d).receiveResult(end.intent, Activity.RESULT_OK, new Intent().putExtra("deplusFLAG", "1"));
        assertTrue(read("tconfig5.xml").contains("score=\"00000\""));
        assertEquals("0", shadowOf(d).getResultIntent().getStringExtra("deplusPERCENT"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.EditText1).getVisibility());
    }

    Intent start(String point, String score) {
        Intent in = new Intent(app, Dictation.class);
        // The array holds key and value pairs, read two at a time. Each key gets the deplus prefix
        // and each value is a string, so the array must have even length.
        String[] ex = {"NAME_DIC", "Знакомство", "SOURCE_DIC", "dic101.xml", "MAXWORDS", "5", "POINT", point, "SCORE", score,
                "ANSWER", "", "FLAG", "0", "N", "0", "GSTAR", "1", "PERCENT", "0", "TYPE_DIC", "101", "POS_WDL", "0"};
        for (int i = 0; i < ex.length; i += 2) in.putExtra("deplus" + ex[i], ex[i + 1]);
        return in;
    }

    /**
     * Puts the text into EditText1 and taps Check; the tests then read the outcome from the views.
     */
    static void answer(Dictation d, String s) {
        ((EditText) d.findViewById(R.id.EditText1)).setText(s);
        d.findViewById(R.id.TextViewCheck).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes UTF-8 bytes into the app's files directory, replacing any file of that name. read
     * decodes the same way, so Cyrillic values compare exactly.
     */
    void write(String name, String s) throws Exception {
        try (FileOutputStream o = new FileOutputStream(new File(app.getFilesDir(), name))) {
            o.write(s.getBytes("UTF-8"));
        }
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
    }
}
