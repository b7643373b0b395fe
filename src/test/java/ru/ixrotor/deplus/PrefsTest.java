/*
 * Opens Prefs with a "deplusPREF_FLAG" extra and checks which preference keys each flag loads. tap
 * finds a preference's row in the screen's root adapter by key and clicks that list position. The
 * first test comes from Main's menu, turns on dark mode, closes Prefs through customPref, then
 * resumes Main and checks night colors.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * A null flag leaves the extra out entirely.
     */
    static Prefs open(String flag) {
        Intent in = new Intent();
        if (flag != null) in.putExtra("deplusPREF_FLAG", flag);
        return Robolectric.buildActivity(Prefs.class, in).setup().get();
    }

    // A tap on the screen's row of this key, as the user makes it.
    static void tap(Prefs prefs, String key) {
        // Idling first lets pending main-thread work run before the adapter is read; the
        // instanceof check skips rows that are not Preference objects.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = prefs.getPreferenceScreen().getRootAdapter();
        for (int k = 0; k < rows.getCount(); k++)
            if (rows.getItem(k) instanceof Preference && key.equals(((Preference) rows.getItem(k)).getKey())) {
                // The adapter index is used as the list position, and the click goes through the
                // ListView as a user tap would.
                prefs.getListView().performItemClick(null, k, k);
                return;
            }
        // Reached when no row has the key, which fails the test.
        throw new AssertionError("no row " + key);
    }

    @Test
    public void darkFromMainSettingsMakesMainNight() {
        ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
        Main main = mc.get();
        main.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu3));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("3", started.getStringExtra("deplusPREF_FLAG"));
        // Main is paused while Prefs is on top, so its later resume is a real return.
        mc.pause();

        Prefs prefs = Robolectric.buildActivity(Prefs.class, started).setup().get();
        tap(prefs, "dark");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("dark", false));
        tap(prefs, "customPref");
        assertTrue(prefs.isFinishing());

        // After resume, Main's header row and first answer must use the night colors.
        mc.resume();
        int night = main.getResources().getColor(R.color.HeaderBgColorNight);
        assertEquals(night, ((ColorDrawable) main.findViewById(R.id.TableRow1).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.MainTxtColorNight),
                ((android.widget.TextView) main.findViewById(R.id.TextViewAnswer1)).getCurrentTextColor());
    }

    @Test
    public void eachFlagOpensItsKeys() {
        // Keys found under every flag; each table entry pairs a flag with the keys that
        // findPreference must return.
        String common = "dark font_size customPref ";
        String sound = "prefs_quiet prefs_sound_effect ";
        String[][] flags = {
                {"1", common + sound + "pronunciation transcription type_of_test type_of_lang"},
                {"2", common + sound + "pronunciation mininterface"},
                {"21", common + sound + "pronunciation transcription card mininterface sdvigletters bottom_size"},
                {"22", common + sound + "pronunciation transcription card mininterface sdvigwords bottom_size"},
                {"23", common + sound + "pronunciation transcription mininterface"},
                {"3", common + sound},
                {"4", common + sound + "pronunciation mininterface bottom_size"},
                {"41", common},
                {"5", common + sound + "pronunciation mininterface"},
                {"99", common + sound + "type_of_lang"}}; // an unknown number shows preferences1
        for (String[] f : flags) {
            Prefs prefs = open(f[0]);
            for (String key : f[1].trim().split(" ")) assertNotNull(f[0] + ": " + key, prefs.findPreference(key));
        }
        // Without the flag nothing is loaded, and the screen still opens.
        assertNull(open(null).getPreferenceScreen());
    }
}
