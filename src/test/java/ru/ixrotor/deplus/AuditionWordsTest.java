/*
 * Exercises AuditionWords from outside. Each test opens it either through List with request code
 * 114 or with a start intent built by hand, types answers, and checks the shown text, the stars
 * and the progress saved in dl4.xml and tconfig4.xml. Speech goes through Main.mTTS when a test
 * sets it and through a new TextToSpeech when it is null. Robolectric's TextToSpeech shadow
 * records what is spoken. Each score string has five digits, matching MAXWORDS 5.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowTextToSpeech;

/** Section 4: List starts AuditionWords, which speaks a German word and checks the typed translation. */
@RunWith(RobolectricTestRunner.class)
public class AuditionWordsTest {

    /**
     * The application context whose files dir write and read use; it is the same dir the
     * activities read and write.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fromListRightAndWrongBackToListThenResumes() throws Exception {
        // the first built-in dictionary, its first word one step from learned
        write("dl4.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<dl>\n<item_dl name_dic=\"Дом и семья\""
                + " source_dic=\"dic1.xml\" maxwords=\"5\" point=\"0\" score=\"20000\" answer=\"\" status=\"\""
                + " flag=\"0\" n=\"0\" gstar=\"1\" percent=\"0\" type_dic=\"1\" enlog=\"\"/>\n</dl>\n");
        // A TextToSpeech with no listener; its shadow records spoken text, and the trainer must
        // speak "Haus", the first word, on start.
        Main.mTTS = new TextToSpeech(app, null);
        ActivityController<List> lc = Robolectric.buildActivity(List.class,
                new Intent(app, List.class).putExtra("deplusSECTION", "4")).setup();
        List list = lc.get();
        ListView lv = list.findViewById(R.id.list);
        lv.performItemClick(null, 0, 0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(114, started.requestCode);
        AuditionWords a = Robolectric.buildActivity(AuditionWords.class, started.intent).setup().get();
        assertTrue(shadowOf(Main.mTTS).getSpokenTextList().contains("Haus"));

        // The answer is typed with spaces and a capital letter, yet it counts as right and is
        // shown trimmed and in lower case. The score's first digit then goes from 2 to 3, lighting
        // the third star and showing 20%, one word of five.
        answer(a, "  Дом ");
        assertEquals("дом", text(a, R.id.TextViewAnswer));
        ImageView star3 = a.findViewById(R.id.imageStar3);
        assertEquals(View.VISIBLE, star3.getVisibility());
        assertEquals(R.drawable.ic_star_on, shadowOf(star3.getDrawable()).getCreatedFromResId());
        assertEquals("20%", text(a, R.id.TextViewFinalScore));

        // Next brings up a dialog; its negative button is pressed and the looper idled before the
        // second word is answered with "nein", which is shown as typed and marked wrong.
        a.findViewById(R.id.TextViewNext).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(a, "nein");
        assertEquals("nein", text(a, R.id.TextViewAnswer));
        assertTrue(text(a, R.id.TextViewTrans), text(a, R.id.TextViewTrans).startsWith("Неверно"));

        // Back finishes the trainer, and its result reaches List between pause and resume. The row
        // and dl4.xml must then hold 20%, score 30000 and the last answer typed.
        a.findViewById(R.id.imageBack).performClick();
        assertTrue(a.isFinishing());
        lc.pause();
        shadowOf(list).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        lc.resume();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("20%", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        String dl4 = read("dl4.xml");
        assertTrue(dl4, dl4.contains("score=\"30000\"") && dl4.contains("percent=\"20\"") && dl4.contains("answer=\"nein\""));

        // started again without a dictionary: the last session comes back from tconfig4.xml
        AuditionWords r = Robolectric.buildActivity(AuditionWords.class,
                new Intent(app, AuditionWords.class).putExtras(new Bundle())).setup().get();
        assertEquals("Дом и семья", text(r, R.id.TextViewZag));
        assertEquals("nein", text(r, R.id.TextViewAnswer));
        assertTrue(read("tconfig4.xml").contains("score=\"30000\""));
    }

    @Test
    public void withoutMainVoiceTheWordIsSpokenThroughSpeaker() {
        // With Main.mTTS null the trainer makes its own voice; the installer entry gives
        // ACTION_INSTALL_TTS_DATA a match in the package manager.
        Main.mTTS = null;
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "tts.engine";
        installer.activityInfo.name = "tts.engine.Install";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
        AuditionWords a = Robolectric.buildActivity(AuditionWords.class, start("0", "00000")).setup().get();

        // The trainer first asks for a voice-data check. Answering CHECK_VOICE_DATA_PASS lets it
        // go on, and tapping imageAudition speaks the word and then its example phrase on the
        // newest TextToSpeech instance.
        IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        a.findViewById(R.id.imageAudition).performClick();
        assertEquals("[Haus, Das Haus ist groß.]",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().toString());
    }

    @Test
    public void twoMissesGiveHintsThenTheAnswerWithoutAPoint() throws Exception {
        Main.mTTS = new TextToSpeech(app, null);
        // Point 3 selects "ребёнок". The first miss shows "р" plus six blanks, the second every
        // other letter (р, б, н, к), and TextViewTrans is clicked before each new try. The right
        // answer is accepted with е for ё and in any case, but gives no star, and the score stays
        // 00000.
        AuditionWords a = Robolectric.buildActivity(AuditionWords.class, start("3", "00000")).setup().get();
        answer(a, "дитя");
        assertTrue(text(a, R.id.TextViewTrans), text(a, R.id.TextViewTrans).contains("р _ _ _ _ _ _"));
        a.findViewById(R.id.TextViewTrans).performClick();
        answer(a, "ребята");
        assertTrue(text(a, R.id.TextViewTrans), text(a, R.id.TextViewTrans).contains("р _ б _ н _ к"));
        a.findViewById(R.id.TextViewTrans).performClick();
        answer(a, "Ребенок");   // right now (ё as е, any case), but after misses
        assertEquals("ребёнок", text(a, R.id.TextViewAnswer));
        assertEquals(View.GONE, a.findViewById(R.id.imageStar1).getVisibility());
        assertTrue(read("tconfig4.xml").contains("score=\"00000\""));
    }

    @Test
    public void lastWordLearnedOpensEndAndItsRestartStartsOver() throws Exception {
        Main.mTTS = new TextToSpeech(app, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tts_prompt", false).commit();
        // Point 4 with score 33332 is the last of five words, one step from learned. A right
        // answer makes 100%, so Next opens End with FLAG "0", the dictionary name and a "+5 слов"
        // summary instead of a new word.
        AuditionWords a = Robolectric.buildActivity(AuditionWords.class, start("4", "33332")).setup().get();
        answer(a, "стол");
        assertEquals("100%", text(a, R.id.TextViewFinalScore));
        a.findViewById(R.id.TextViewNext).performClick();
        IntentForResult end = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(End.class.getName(), end.intent.getComponent().getClassName());
        assertEquals("0", end.intent.getStringExtra("deplusFLAG"));
        assertEquals("Дом и семья", end.intent.getStringExtra("deplusNAME_DIC"));
        assertTrue(end.intent.getStringExtra("deplusPLUS").contains("+5 слов теперь узнаёте на слух"));

        // When End answers with FLAG "1", the dictionary starts over: tconfig4.xml returns to
        // 00000 and the trainer returns deplusPERCENT "0".
        shadowOf(a).receiveResult(end.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("deplusFLAG", "1"));
        assertTrue(read("tconfig4.xml").contains("score=\"00000\""));
        assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("deplusPERCENT"));
    }

    @Test
    public void emptyDownloadedAdListGoesOnToTheNextWord() throws Exception {
        // An empty advlist.xml with iA at 10: after a right answer, Next reaches the ad turn and
        // adCounter rises to 11. With nothing to show, wordIndex moves off 0 and the input field
        // is visible again.
        write("advlist.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><advlist></advlist>");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iA", 10).putBoolean("tts_prompt", false).commit();
        Main.mTTS = new TextToSpeech(app, null);
        AuditionWords a = Robolectric.buildActivity(AuditionWords.class, start("0", "00000")).setup().get();
        answer(a, "дом");
        a.findViewById(R.id.TextViewNext).performClick();   // the ad turn, with no ad to show
        assertEquals(11, a.adCounter);
        assertTrue(a.wordIndex != 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.EditText1).getVisibility());
    }

    /**
     * The array holds key/value pairs; each key gets the "deplus" prefix, and every value, numbers
     * included, is passed as a string. POINT picks the word and SCORE holds the per-word digits.
     */
    Intent start(String point, String score) {
        Intent in = new Intent(app, AuditionWords.class);
        String[] ex = {"NAME_DIC", "Дом и семья", "SOURCE_DIC", "dic1.xml", "MAXWORDS", "5", "POINT", point, "SCORE", score,
                "ANSWER", "", "STATUS", "", "FLAG", "0", "N", "0", "GSTAR", "1", "PERCENT", "0", "TYPE_DIC", "1", "POS_WDL", "0"};
        for (int i = 0; i < ex.length; i += 2) in.putExtra("deplus" + ex[i], ex[i + 1]);
        return in;
    }

    /**
     * Types the answer and presses TextViewCheck, the way every answer in these tests is checked.
     */
    static void answer(AuditionWords a, String s) {
        ((EditText) a.findViewById(R.id.EditText1)).setText(s);
        a.findViewById(R.id.TextViewCheck).performClick();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes UTF-8 text into the files dir, replacing any existing file, so a test can seed
     * dl4.xml or advlist.xml before the activity starts.
     */
    void write(String name, String s) throws Exception {
        try (FileOutputStream o = new FileOutputStream(new File(app.getFilesDir(), name))) {
            o.write(s.getBytes("UTF-8"));
        }
    }

    /**
     * Reads a files-dir file back as UTF-8 for the progress checks.
     */
    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
    }
}
