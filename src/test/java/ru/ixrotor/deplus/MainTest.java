/*
 * Builds Main and checks where its rows and menu lead: the first seven rows start List with
 * sections "1" to "7", the last three start List3, List4 and FullVersion, menu items 1 to 4 start
 * Help, GoodTTS, Prefs and List, and item 5 finishes Main.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Row ids in screen order; among the first seven, index i maps to section i + 1.
     */
    private static final int[] ROWS = {R.id.LinearLayoutRow1, R.id.LinearLayoutRow2, R.id.LinearLayoutRow3,
            R.id.LinearLayoutRow4, R.id.LinearLayoutRow5, R.id.LinearLayoutRow6, R.id.LinearLayoutRow7,
            R.id.LinearLayoutRow8, R.id.LinearLayoutRow9, R.id.LinearLayoutRow10};

    @Test
    public void rowsAndMenuStartEveryScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The header and the tenth row's label are checked before any tap.
        assertEquals("Немецкий плюс", ((TextView) main.findViewById(R.id.TextViewZag)).getText().toString());
        assertEquals("Полная версия", ((TextView) main.findViewById(R.id.TextViewAnswer10)).getText().toString());

        // Each click is followed at once by reading the next started intent, so each check takes
        // the start of that row.
        for (int i = 0; i < 7; i++) {
            main.findViewById(ROWS[i]).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(List.class.getName(), started.getComponent().getClassName());
            assertEquals("" + (i + 1), started.getStringExtra("deplusSECTION"));
        }
        Class<?>[] others = {List3.class, List4.class, FullVersion.class};
        for (int i = 7; i < 10; i++) {
            main.findViewById(ROWS[i]).performClick();
            assertEquals(others[i - 7].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Class<?>[] items = {Help.class, GoodTTS.class, Prefs.class, List.class};
        int[] ids = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4};
        for (int i = 0; i < ids.length; i++) {
            // The listener of the same popup is called directly for each item instead of reopening
            // the menu.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(ids[i]));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(items[i].getName(), started.getComponent().getClassName());
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu5));
        assertTrue(main.isFinishing());
    }
}
