/*
 * Tests the two screens that Pron hands off to. End is started for a result once a dictionary's
 * last phrase is answered, and Adv is started after a number of questions counted from the iA
 * preference. Each test builds Pron with the pron helper, answers with PronTest's say and next,
 * and builds the next screen from the intent Pron started. It then passes that screen's result
 * back to Pron with receiveResult and checks whether Pron restarts, moves on or closes.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** End after a finished dictionary and Adv every IADV-th question, both started by Pron. */
@RunWith(RobolectricTestRunner.class)
public class EndAdvTest {

    /** Pron on List's row "Знакомство" (dic101, five phrases) with the given progress. */
    static Pron pron(String score, String point) {
        // Mirrors the extras a List row sends: each key has the deplus prefix and each value is a
        // string. setup runs the full lifecycle before the activity is returned.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Pron.class);
        String[][] ex = {{"NAME_DIC", "Знакомство"}, {"SOURCE_DIC", "dic101.xml"}, {"MAXWORDS", "5"},
                {"POINT", point}, {"SCORE", score}, {"ANSWER", ""}, {"FLAG", "0"}, {"N", "0"}, {"GSTAR", "1"},
                {"PERCENT", "0"}, {"TYPE_DIC", "101"}, {"POS_WDL", "0"}};
        for (String[] e : ex) in.putExtra("deplus" + e[0], e[1]);
        return Robolectric.buildActivity(Pron.class, in).setup().get();
    }

    @Test
    public void finishedDictionaryShowsEndAndRestarts() {
        // Point 4 with score 33330 leaves only the fifth digit short of 3, so one right answer
        // finishes the dictionary.
        Pron p = pron("33330", "4");
        PronTest.say(p, PronTest.phrase(p));
        PronTest.next(p);
        Intent toEnd = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(End.class.getName(), toEnd.getComponent().getClassName());

        End end = Robolectric.buildActivity(End.class, toEnd).setup().get();
        assertEquals("Знакомство", PronTest.text(end, R.id.TextViewZag));
        assertEquals("Словарь пройден!", PronTest.text(end, R.id.TextViewPhrase));
        assertEquals("+5 фраз в разделе «Произношение»", PronTest.text(end, R.id.TextViewFinalScore));
        // in portrait the phrase row is TableRow3, and it gets the screen's listener
        assertTrue(((View) end.findViewById(R.id.TextViewPhrase).getParent()).hasOnClickListeners());
        // TextViewAnswer1 asks for confirmation. The positive button, once the looper has run,
        // finishes End with deplusFLAG 1.
        end.findViewById(R.id.TextViewAnswer1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(end.isFinishing());
        Intent result = shadowOf(end).getResultIntent();
        assertEquals("1", result.getStringExtra("deplusFLAG"));

        // Given that result, Pron restarts the dictionary in place: the score string resets to
        // 00000, the microphone shows again and Pron stays open.
        shadowOf(p).receiveResult(toEnd, shadowOf(end).getResultCode(), result);
        assertEquals("00000", p.scr);
        assertEquals("Знакомство", PronTest.text(p, R.id.TextViewZag));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imageMic).getVisibility());
        assertTrue(!p.isFinishing());
    }

    @Test
    public void everyTenthQuestionShowsAdvThenTheNextQuestion() {
        // iA at 9 puts adCounter at 10 after the first answered question, and the Next after the
        // second question starts Adv.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iA", 9).commit();
        Pron p = pron("00000", "0");
        PronTest.say(p, PronTest.phrase(p));
        PronTest.next(p);                      // the tenth question
        assertEquals(10, p.adCounter);
        PronTest.say(p, PronTest.phrase(p));
        PronTest.next(p);
        Intent toAdv = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Adv.class.getName(), toAdv.getComponent().getClassName());
        // an entry of res/xml/advlist.xml, picked at random
        String id = toAdv.getStringExtra("deplusADV_ARG3");
        String url = toAdv.getStringExtra("deplusADV_ARG2");
        // ADV_ARG3 must be one of the two ids; the id and the store URL serve as the failure
        // messages.
        assertTrue(id, id.equals("1") || id.equals("2"));
        assertTrue(url, url.startsWith("https://play.google.com/store/apps/details?id=ru.ixrotor.deplus"));

        Adv adv = Robolectric.buildActivity(Adv.class, toAdv).setup().get();
        assertEquals("Реклама", PronTest.text(adv, R.id.TextViewZag));
        // Adv shows ARG1 with its square brackets removed.
        assertEquals(toAdv.getStringExtra("deplusADV_ARG1").replace("[", "").replace("]", ""),
                PronTest.text(adv, R.id.TextViewAdv));
        adv.findViewById(R.id.TextViewAnswer1).performClick();
        Intent browser = shadowOf(adv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        adv.findViewById(R.id.TextViewAnswer3).performClick();
        assertTrue(adv.isFinishing());

        // Read before the result so the test can tell that a new question was drawn after Adv
        // returns; adCounter then restarts at 2 and stage at 0.
        String before = p.Words[p.wordIndex][4];
        shadowOf(p).receiveResult(toAdv, shadowOf(adv).getResultCode(), null);
        assertEquals(2, p.adCounter);
        assertEquals(0, p.stage);
        assertTrue(!PronTest.phrase(p).equals(before));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imageMic).getVisibility());
    }

    @Test
    public void endClosesTheTrainerAndLinksOutAdvOffersTheFullVersion() {
        Pron p = pron("33330", "4");
        PronTest.say(p, PronTest.phrase(p));
        PronTest.next(p);
        Intent toEnd = shadowOf(p).getNextStartedActivityForResult().intent;
        // built again while End is open: it closes instead of opening a second End
        Pron again = pron("33330", "4");
        assertTrue(again.isFinishing());
        // Besides closing itself, the second Pron must start no activity.
        assertEquals(null, shadowOf(again).getNextStartedActivityForResult());

        End end = Robolectric.buildActivity(End.class, toEnd).setup().get();
        end.findViewById(R.id.TextViewAnswer2).performClick();
        String link = shadowOf(end).getNextStartedActivity().getDataString();
        // End's second button opens one of two app links, so either string resource passes.
        assertTrue(link, link.equals(end.getString(R.string.APP_LINK_THIS)) || link.equals(end.getString(R.string.APP_LINK_NEXT)));
        end.findViewById(R.id.TextViewAnswer3).performClick();
        assertEquals("0", shadowOf(end).getResultIntent().getStringExtra("deplusFLAG"));
        shadowOf(p).receiveResult(toEnd, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        // deplusFLAG 0 from End's third button makes Pron finish instead of restarting.
        assertTrue(p.isFinishing());

        // Adv is built by hand here with its own ARG2 URL; the confirmed second button is still
        // expected to open the APP_LINK_NEXT resource.
        Intent toAdv = new Intent(p, Adv.class).putExtra("deplusADV_ARG1", "[Полная версия]")
                .putExtra("deplusADV_ARG2", "https://play.google.com/store/apps/details?id=ru.ixrotor.deplus.pro")
                .putExtra("deplusADV_ARG3", "1");
        Adv adv = Robolectric.buildActivity(Adv.class, toAdv).setup().get();
        adv.findViewById(R.id.TextViewAnswer2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(adv.getString(R.string.APP_LINK_NEXT), shadowOf(adv).getNextStartedActivity().getDataString());
    }
}
