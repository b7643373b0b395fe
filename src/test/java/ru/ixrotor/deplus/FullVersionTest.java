/*
 * Checks the full-version offer reached from Main's LinearLayoutRow10. Its four texts come from
 * fixed string resources, Go opens APP_LINK_NEXT in a viewer, and its menu leads to the progress
 * list for section 1. A Main built afterwards must still show the offer row.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

    @Test
    public void offerStoreLinkAndProgressMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.LinearLayoutRow10).performClick();
        FullVersion full = Robolectric.buildActivity(FullVersion.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // views and texts are parallel arrays: entry i of one is compared with entry i of the
        // other.
        int[] views = {R.id.TextViewZag, R.id.TextViewS1, R.id.TextViewS5, R.id.TextViewGo};
        int[] texts = {R.string.sectionmessage10, R.string.message111, R.string.message116, R.string.message121};
        for (int i = 0; i < views.length; i++) {
            assertEquals(full.getString(texts[i]), ((TextView) full.findViewById(views[i])).getText().toString());
        }

        full.findViewById(R.id.TextViewGo).performClick();
        Intent store = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent carries APP_LINK_NEXT as its data, with the ACTION_VIEW action.
        assertEquals(full.getString(R.string.APP_LINK_NEXT), store.getDataString());

        full.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu1));
        Intent progress = shadowOf(full).getNextStartedActivity();
        assertEquals(List.class.getName(), progress.getComponent().getClassName());
        assertEquals("1", progress.getStringExtra("deplusSECTION"));
        // Opening progress from here also sets startprogressfrommain in default preferences, which
        // the test reads back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(full).getBoolean("startprogressfrommain", false));

        // The free build stays free: a new start still offers the full version.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.LinearLayoutRow10).getVisibility());
    }
}
