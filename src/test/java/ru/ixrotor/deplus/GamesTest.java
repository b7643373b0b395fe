/*
 * Plays the games list reached from Main's LinearLayoutRow8. Each test opens List3, starts a game
 * from a row and closes its intro dialog, then answers. Arithmetica is answered by parsing the
 * last text spoken by Main.mTTS and tapping digits on its grid; Basis is answered by looking up
 * the shown translation in the dicbasis XML resource. The header count and the game5score and
 * game7score preferences show whether an answer scored, survived a reopening, or was cleared by a
 * restart.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Opened fresh before each test; startRow builds every game from the intents it starts.
     */
    private List3 list3;
    private SharedPreferences prefs;

    /**
     * Each test enters through Main as a user would; prefs are the default preferences that hold
     * the game scores.
     */
    @Before
    public void openGamesFromMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.LinearLayoutRow8).performClick();
        list3 = Robolectric.buildActivity(List3.class, shadowOf(main).getNextStartedActivity()).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(list3);
    }

    /**
     * Clicks the row, builds the game from the intent List3 started, and closes the intro if it is
     * showing. On a later start the latest dialog can be one already closed, and the isShowing
     * check then leaves it alone.
     */
    private <T extends Activity> T startRow(int row, Class<T> game) {
        ListView rows = list3.findViewById(R.id.list2);
        shadowOf(rows).performItemClick(row);
        T activity = Robolectric.buildActivity(game, shadowOf(list3).getNextStartedActivity()).setup().get();
        // First start: the intro dialog; its button closes it.
        AlertDialog intro = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (intro.isShowing()) {
            intro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The button click posts its work, so the looper is idled before the game is used.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Arithmetica: the engine speaks "7 plus 3"; the answer is typed on the grid "1234567890#".
    private static int spokenResult(GameArithmetica game) {
        // Reads the last spoken text as number, operator words, number; the lazy middle group
        // stops at the space before the second number. The operator is compared with message106 to
        // message108, and anything else is taken as division, which is integer: 12 and 5 give 2.
        Matcher m = Pattern.compile("(\\d+) (\\D+?) (\\d+)").matcher(shadowOf(Main.mTTS).getLastSpokenText());
        m.find();
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
        String op = m.group(2);
        if (op.equals(game.getString(R.string.message106))) return a + b;
        if (op.equals(game.getString(R.string.message107))) return a - b;
        if (op.equals(game.getString(R.string.message108))) return a * b;
        return a / b;
    }

    private static void type(GameArithmetica game, int number) {
        GridView grid = game.findViewById(R.id.gridView1);
        // Clicks each digit and then # at its index in Letters: 40 taps 4, 0 and #.
        for (char c : (number + "#").toCharArray()) {
            shadowOf(grid).performItemClick(GameArithmetica.Letters.indexOf(c));
        }
    }

    // Basis: the question is a translation from dicbasis; the answer is its phrase.
    private static String phraseFor(Activity a, String translation) throws Exception {
        // Scans dicbasis for the first start tag whose translation attribute equals the question
        // and returns its phrase attribute. With no match the test fails and names the
        // translation.
        XmlResourceParser xml = a.getResources().getXml(R.xml.dicbasis);
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && translation.equals(xml.getAttributeValue(null, "translation"))) {
                return xml.getAttributeValue(null, "phrase");
            }
        }
        throw new AssertionError("no phrase for " + translation);
    }

    private static void answer(GameBasis game, String phrase) {
        // The keyboard is tapped first, so the answer goes through the typed path and not the
        // microphone.
        game.findViewById(R.id.TextViewKeyboard).performClick();
        ((EditText) game.findViewById(R.id.EditText1)).setText(phrase);
        game.findViewById(R.id.TextViewCheck).performClick();
    }

    /**
     * Both games add one to the header count on a right answer and keep it on a wrong one; the
     * totals land in game5score and game7score.
     */
    @Test
    public void eachGameFromItsRowScoresRightAndNotWrong() throws Exception {
        assertEquals(list3.getString(R.string.sectionmessage8), text(list3, R.id.TextViewZag));

        GameArithmetica arithmetica = startRow(0, GameArithmetica.class);
        assertEquals("Арифметика", text(arithmetica, R.id.TextViewZag));
        type(arithmetica, spokenResult(arithmetica));
        assertEquals("Арифметика (1)", text(arithmetica, R.id.TextViewZag));
        arithmetica.findViewById(R.id.TextViewNext).performClick();
        // One more than the right result is never right.
        type(arithmetica, spokenResult(arithmetica) + 1);
        assertEquals("Арифметика (1)", text(arithmetica, R.id.TextViewZag));
        assertEquals(1, prefs.getInt("game5score", -1));

        GameBasis basis = startRow(1, GameBasis.class);
        assertEquals("Базовые фразы", text(basis, R.id.TextViewZag));
        answer(basis, phraseFor(basis, text(basis, R.id.TextViewQuestion)));
        assertEquals("Базовые фразы (1)", text(basis, R.id.TextViewZag));
        basis.findViewById(R.id.TextViewNext).performClick();
        // The wrong answer comes by speech recognition.
        String right = phraseFor(basis, text(basis, R.id.TextViewQuestion));
        basis.findViewById(R.id.imageMicrophone).performClick();
        Intent listen = shadowOf(basis).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The recognizer result is a single word that is not the phrase. The screen then shows the
        // right phrase and prompt message76, and the score does not rise.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("falsch")));
        shadowOf(basis).receiveResult(listen, Activity.RESULT_OK, heard);
        assertEquals(right, text(basis, R.id.TextViewAnswer1));
        assertEquals(basis.getString(R.string.message76), text(basis, R.id.TextViewPrompt));
        assertEquals("Базовые фразы (1)", text(basis, R.id.TextViewZag));
        assertEquals(1, prefs.getInt("game7score", -1));
    }

    @Test
    public void gamesOpenWithAnEmptyFontSize() {
        // An empty font_size must not stop List3 from opening; here it is built without an intent.
        prefs.edit().putString("font_size", "").commit();
        List3 games = Robolectric.buildActivity(List3.class).setup().get();
        assertEquals(games.getString(R.string.sectionmessage8), text(games, R.id.TextViewZag));
    }

    @Test
    public void arithmeticaScoreSurvivesReopeningAndRestartClearsIt() {
        GameArithmetica first = startRow(0, GameArithmetica.class);
        type(first, spokenResult(first));
        first.findViewById(R.id.TextViewNext).performClick();

        // A second start reads the saved score back into the header.
        GameArithmetica again = startRow(0, GameArithmetica.class);
        assertEquals("Арифметика (1)", text(again, R.id.TextViewZag));
        again.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu4));
        AlertDialog restart = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.message105), shadowOf(restart).getMessage().toString());
        // Confirming the restart clears both the header count and game5score.
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Арифметика", text(again, R.id.TextViewZag));
        assertEquals(0, prefs.getInt("game5score", -1));
    }

    @Test
    public void arithmeticaReleasesTheLastSoundBeforeTheNext() {
        // Every media source reports a 600 ms length and no preparation delay, so the shadow
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // Choosing item2 of the sound-effect list makes answers play through game.mediaPlayer.
        prefs.edit().putString("prefs_sound_effect", list3.getString(R.string.array_sound_effect_item2)).commit();
        GameArithmetica game = startRow(0, GameArithmetica.class);
        type(game, spokenResult(game));
        MediaPlayer first = game.mediaPlayer;
        game.findViewById(R.id.TextViewNext).performClick();
        type(game, spokenResult(game) + 1);
        // Once the next answer's sound is set up, the first player must be in the released END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void basisGivesNoScoreForAPhraseOnceMissed() throws Exception {
        GameBasis basis = startRow(1, GameBasis.class);
        String question = text(basis, R.id.TextViewQuestion);
        answer(basis, "falsch");
        basis.findViewById(R.id.TextViewNext).performClick(); // the topic card
        basis.findViewById(R.id.TextViewNext).performClick(); // the same phrase again
        assertEquals(question, text(basis, R.id.TextViewQuestion));
        answer(basis, phraseFor(basis, question));
        assertEquals("Базовые фразы", text(basis, R.id.TextViewZag));
        // A phrase missed once scores nothing when it is later answered right.
        assertEquals(0, prefs.getInt("game7score", -1));
    }
}
