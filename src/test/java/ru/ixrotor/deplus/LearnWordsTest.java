/*
 * Drives the LearnWords trainer through Robolectric as a user would, by tapping views and reading
 * the question, the choices and the tconfig1.xml file that the trainer writes. The helpers find a
 * visible right or wrong choice by comparing each slot's choice_word with the current word index
 * i. step makes one tap, closes an Adv screen at once and returns End's intent once End is
 * started. One test runs from List through a whole dictionary to End and back. The other sets
 * preferences, passes a prepared session through extras, and checks help, the menu and the guard
 * against a second start.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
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
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class LearnWordsTest {
    /**
     * Prefix of every intent extra key the activities exchange, e.g. "deplusSCORE_EN".
     */
    static final String T = "deplus";

    /**
     * Text of the TextView with this id; a view of another type fails the test with a
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a file from the activity's private files directory as UTF-8; a missing file throws and
     * fails the test.
     */
    static String file(Activity a, String name) throws Exception {
        return new String(Files.readAllBytes(new File(a.getFilesDir(), name).toPath()), "UTF-8");
    }

    // The screen as the user sees it: the question and the visible choices.
    static String screen(LearnWords lw) {
        StringBuilder s = new StringBuilder(text(lw, R.id.TextViewQuestion));
        // ANSWER_IDS is read in order, so two screens match only when the same choices stand in
        // the same places; hidden choices are skipped.
        for (int id : LearnWords.ANSWER_IDS)
            if (lw.findViewById(id).getVisibility() == View.VISIBLE) s.append('|').append(text(lw, id));
        return s.toString();
    }

    /**
     * Returns the id of the first visible answer view among the six slots whose word is (right) or
     * is not (wrong) the current one, where a slot is right when choice_word[k] equals lw.i.
     */
    static int choice(LearnWords lw, boolean right) {
        for (int k = 0; k < 6; k++)
            if ((lw.choice_word[k] == lw.i) == right && lw.findViewById(LearnWords.ANSWER_IDS[k]).getVisibility() == View.VISIBLE)
                return LearnWords.ANSWER_IDS[k];
        // Reached when no visible slot fits, which fails the calling test.
        throw new AssertionError("no such choice");
    }

    // One tap as a user: "Далее" after an answer or on a card, else the right choice. Returns End's
    // intent once End starts; an ad is closed at once.
    static Intent step(LearnWords lw) {
        boolean next = lw.findViewById(R.id.TableRow5).getVisibility() == View.VISIBLE;
        lw.findViewById(next ? R.id.TextViewNext : choice(lw, true)).performClick();
        // Only activities started for a result are looked at; null means this tap started none and
        // the trainer stays on screen.
        IntentForResult started = shadowOf(lw).getNextStartedActivityForResult();
        if (started == null) return null;
        if (started.intent.getComponent().getClassName().equals(End.class.getName())) return started.intent;
        // Any other started screen must be Adv, and handing back RESULT_OK with its own intent
        // returns control to LearnWords.
        assertEquals(Adv.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(lw).receiveResult(started.intent, Activity.RESULT_OK, null);
        return null;
    }

    /**
     * Builds the extras LearnWords reads at start: value k goes under T plus KEYS[k] in upper
     * case, so the array must not be longer than KEYS. Only the two score strings vary; they sit
     * at positions 4 and 5 and are five digits each.
     */
    static Intent session(String scoreEn, String scoreRu) {
        String[] v = {"Дом и семья", "dic1.xml", "5", "0", scoreEn, scoreRu, "1", "0", "1", "0", "1", "0", "1", "0",
                "1", "0", "1", "0", "0", "0", "1", "1", "0", "0", "0", "1", "0"};
        Intent in = new Intent();
        for (int k = 0; k < v.length; k++) in.putExtra(T + LearnWords.KEYS[k].toUpperCase(), v[k]);
        return in;
    }

    @Test
    public void learnFromListResumeAndReachEnd() throws Exception {
        // The section is passed as the string "1", and tapping position 0 starts the trainer for a
        // result.
        ActivityController<List> lc = Robolectric.buildActivity(List.class, new Intent().putExtra(T + "SECTION", "1")).setup();
        List list = lc.get();
        ListView lv = list.findViewById(R.id.list);
        lv.performItemClick(null, 0, 0);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // 111 is the request code List uses here; the same started intent is handed back later
        // together with the result.
        assertEquals(111, started.requestCode);
        // List is paused while LearnWords is on top, so its later resume behaves like a real
        // return.
        lc.pause();

        LearnWords lw = Robolectric.buildActivity(LearnWords.class, started.intent).setup().get();
        assertEquals("Дом и семья", text(lw, R.id.TextViewZag));
        // A new word opens as its card; "Далее" asks it.
        assertEquals(View.VISIBLE, lw.findViewById(R.id.imageCard).getVisibility());
        lw.findViewById(R.id.TextViewNext).performClick();
        assertEquals(View.GONE, lw.findViewById(R.id.imageCard).getVisibility());

        // A wrong choice is marked and gives no score, not even after the right one.
        int wrong = choice(lw, false);
        lw.findViewById(wrong).performClick();
        // After a wrong tap, tconfig1.xml shows n="1" and a _color of "2"; tapping the same wrong
        // view again must leave n at 1.
        String conf = file(lw, "tconfig1.xml");
        assertTrue(conf.contains(" n=\"1\"") && conf.contains("_color=\"2\""));
        lw.findViewById(wrong).performClick();
        assertTrue(file(lw, "tconfig1.xml").contains(" n=\"1\""));
        lw.findViewById(choice(lw, true)).performClick();
        conf = file(lw, "tconfig1.xml");
        // A right answer that follows a mistake leaves both scores at all zeros and sets flag to
        // 1.
        assertTrue(conf.contains("score_en=\"00000\"") && conf.contains("score_ru=\"00000\"") && conf.contains(" flag=\"1\""));

        // Right answers at once raise the scores until the first word is learned both ways.
        for (int k = 0; k < 200 && text(lw, R.id.TextViewFinalScore).isEmpty(); k++) assertNull(step(lw));
        // With five words in the dictionary, one word learned both ways gives 1/5 = 20%.
        assertEquals("20%", text(lw, R.id.TextViewFinalScore));
        // The result intent LearnWords set is what List will receive; its SCORE_EN is kept so it
        // can be found in dl1.xml.
        Intent result = shadowOf(lw).getResultIntent();
        assertEquals("20", result.getStringExtra(T + "PERCENT"));
        String scoreEn = result.getStringExtra(T + "SCORE_EN");

        // Back in List: the row and dl1.xml hold what LearnWords returned.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The row is read only after resume so that it reflects the received result.
        lc.resume();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("20%", ((TextView) row.findViewById(R.id.text3)).getText().toString());
        assertTrue(file(list, "dl1.xml").contains("score_en=\"" + scoreEn + "\""));

        // With no dictionary passed, the same screen comes back from tconfig1.xml.
        String before = screen(lw);
        lw.finish();
        lw = Robolectric.buildActivity(LearnWords.class, new Intent()).setup().get();
        // Same question and same visible choices in the same order are expected.
        assertEquals(before, screen(lw));

        // Every word learned: End, and its FLAG "1" starts the dictionary again.
        Intent end = null;
        // Capped at 300 taps; step returns End's intent as soon as End is started.
        for (int k = 0; k < 300 && end == null; k++) end = step(lw);
        assertNotNull(end);
        // The intent to End carries FLAG "0" and the dictionary name, and LearnWords has already
        // set a 100 percent result.
        assertEquals("0", end.getStringExtra(T + "FLAG"));
        assertEquals("Дом и семья", end.getStringExtra(T + "NAME_DIC"));
        assertEquals("100", shadowOf(lw).getResultIntent().getStringExtra(T + "PERCENT"));
        End endScreen = Robolectric.buildActivity(End.class, end).setup().get();
        // End's text counts the five newly learned words.
        assertTrue(text(endScreen, R.id.TextViewFinalScore).contains("+5 слов теперь знаете"));
        endScreen.findViewById(R.id.TextViewAnswer1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first answer on End opens a confirmation; idling the main looper runs what the
        // positive button posted before End's result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // End's result goes back to LearnWords under End's own intent, after which tconfig1.xml
        // holds zeroed scores and percent 0.
        shadowOf(lw).receiveResult(end, Activity.RESULT_OK, shadowOf(endScreen).getResultIntent());
        conf = file(lw, "tconfig1.xml");
        assertTrue(conf.contains("score_en=\"00000\"") && conf.contains("score_ru=\"00000\"") && conf.contains("percent=\"0\""));
    }

    @Test
    public void settingsEndGuardAndMenu() throws Exception {
        // German→Russian only, no cards: a word is learned at '3' in score_en alone.
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the LearnWords built on the next line sees both
        // settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type_of_lang", app.getString(R.string.lang_type1))
                .putString("type_of_test", app.getString(R.string.test_type1)).commit();
        // score_en "33332" has four digits at '3', so point is 4 and percent is 4/5 = 80%;
        // score_ru "00000" does not count in this mode.
        LearnWords lw = Robolectric.buildActivity(LearnWords.class, session("33332", "00000")).setup().get();
        assertEquals(View.GONE, lw.findViewById(R.id.imageCard).getVisibility());
        String conf = file(lw, "tconfig1.xml");
        assertTrue(conf.contains("point=\"4\"") && conf.contains("lang_now_en=\"1\"") && conf.contains("percent=\"80\""));

        // Help for a question is "1", settings open with flag "1".
        lw.findViewById(R.id.imageHelp).performClick();
        // Started intents are read in the order of the taps, so Help's comes out before the menu's
        // Prefs start.
        assertEquals("1", shadowOf(lw).getNextStartedActivity().getStringExtra(T + "HELP_FLAG"));
        lw.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly for menu3 instead of tapping the shown item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu3));
        Intent prefs = shadowOf(lw).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), prefs.getComponent().getClassName());
        assertEquals("1", prefs.getStringExtra(T + "PREF_FLAG"));

        // One right answer brings the last digit to '3' for 100%, and the next step starts End.
        lw.findViewById(choice(lw, true)).performClick();
        assertEquals("100%", text(lw, R.id.TextViewFinalScore));
        assertNotNull(step(lw));
        // Started activities are queued on the shared application, so End's intent is cleared
        // here; otherwise the check on the new instance below would find it.
        shadowOf(app).clearNextStartedActivities();
        // End is open (endruning): a new start with everything learned closes itself.
        LearnWords again = Robolectric.buildActivity(LearnWords.class, new Intent()).setup().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // Help while a card shows is "111" (a fresh session: tconfig1.xml of the same row would win).
        assertTrue(new File(lw.getFilesDir(), "tconfig1.xml").delete());
        // With test_type0 the new word opens as a card, as the next assertion checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type_of_test", app.getString(R.string.test_type0)).commit();
        lw = Robolectric.buildActivity(LearnWords.class, session("00000", "00000")).setup().get();
        assertEquals(View.VISIBLE, lw.findViewById(R.id.imageCard).getVisibility());
        lw.findViewById(R.id.imageHelp).performClick();
        assertEquals("111", shadowOf(lw).getNextStartedActivity().getStringExtra(T + "HELP_FLAG"));
        assertFalse(lw.isFinishing());
    }
}
