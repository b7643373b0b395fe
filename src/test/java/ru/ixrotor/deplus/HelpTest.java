/*
 * Checks that Help shows the raw text chosen by the deplusHELP_FLAG extra: help0 from Main's menu,
 * theory files from List4's rows, and several flags that each map to a raw resource. Each check
 * reads the whole raw resource and compares it with TextViewHelp character for character.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static String raw(Activity a, int id) {
        try (Scanner s = new Scanner(a.getResources().openRawResource(id), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // resource as one token; an empty resource would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private static Help help(String flag) {
        // Only the flag is set, so the text Help shows depends on that extra alone.
        Intent intent = new Intent().putExtra("deplusHELP_FLAG", flag);
        return Robolectric.buildActivity(Help.class, intent).setup().get();
    }

    private static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.TextViewHelp)).getText().toString();
    }

    @Test
    public void helpFromMainMenuAndTheoryFromList4() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu1));
        Help help = Robolectric.buildActivity(Help.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(raw(help, R.raw.help0), shown(help));
        assertEquals("Справка", ((TextView) help.findViewById(R.id.TextViewZag)).getText().toString());

        main.findViewById(R.id.LinearLayoutRow9).performClick();
        List4 list4 = Robolectric.buildActivity(List4.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list4.findViewById(R.id.list3);
        // List4 has twelve rows; row 2, counted from 0, opens theory3.
        assertEquals(12, rows.getCount());
        shadowOf(rows).performItemClick(2);
        Help theory = Robolectric.buildActivity(Help.class, shadowOf(list4).getNextStartedActivity()).setup().get();
        assertEquals(raw(theory, R.raw.theory3), shown(theory));
        assertTrue(shown(theory).startsWith(list4.getString(R.string.sectionmessage903)));

        theory.findViewById(R.id.imageBack).performClick();
        assertTrue(theory.isFinishing());
    }

    @Test
    public void theoryOpensWithAnEmptyFontSize() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("font_size", "").commit();
        // Built without an intent and with an empty font_size, List4 must still open and show its
        // header.
        List4 list4 = Robolectric.buildActivity(List4.class).setup().get();
        assertEquals("Теория", ((TextView) list4.findViewById(R.id.TextViewZag)).getText().toString());
    }

    @Test
    public void eachFlagShowsItsOwnText() {
        // R ids of theory1..12 are not in number order (theory10 comes after theory1), so each one is checked.
        String[] flags = {"85", "87", "99", "901", "910", "911", "912"};
        int[] texts = {R.raw.help85, R.raw.help87, R.raw.help99, R.raw.theory1, R.raw.theory10, R.raw.theory11,
                R.raw.theory12};
        for (int i = 0; i < flags.length; i++) {
            Help help = help(flags[i]);
            // The flag is the assertion message, so a failure names the flag that showed the wrong
            // text.
            assertEquals(flags[i], raw(help, texts[i]), shown(help));
        }
    }
}
