/*
 * Walks the guided screen opened from Main's menu item menu2. Button1 plays a sample through a
 * MediaPlayer and reveals Button2, and later buttons reveal the steps after them; Button4 opens
 * the TTS_GOOGLE store link, and Back returns deplusGOODTTS_FLAG to the caller. Button visibility
 * is the state the tests follow.
 */
package ru.ixrotor.deplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.PopupMenu;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class GoodTTSTest {

    private Main main;
    private GoodTTS goodTTS;

    @Before
    public void openFromMainMenu() {
        // The sample sound (raw/sampletts) plays through Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.imageMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu2));
        // GoodTTS is built from the intent Main actually started, so it gets the same extras Main
        // sends.
        goodTTS = Robolectric.buildActivity(GoodTTS.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void tap(int id) {
        goodTTS.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return goodTTS.findViewById(id).getVisibility();
    }

    @Test
    public void exampleButtonSpeaksTheExample() {
        assertEquals(View.VISIBLE, visibility(R.id.Button1));
        assertEquals(View.GONE, visibility(R.id.Button2));
        tap(R.id.Button1);
        assertEquals(View.VISIBLE, visibility(R.id.Button2));
        tap(R.id.Button2);
        // Button2 speaks the TTS_Example string through the shared Main.mTTS.
        assertEquals(goodTTS.getString(R.string.TTS_Example), shadowOf(Main.mTTS).getLastSpokenText());
    }

    @Test
    public void sampleTappedAgainReleasesTheEarlierPlayer() {
        tap(R.id.Button1);
        MediaPlayer first = goodTTS.mediaPlayer;
        tap(R.id.Button1);
        // A second tap must release the first player and leave the new one started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(goodTTS.mediaPlayer).getState());
    }

    @Test
    public void installStepOpensStoreAndTellsCallerToRebuild() {
        tap(R.id.Button1);
        tap(R.id.Button2);
        assertEquals(View.VISIBLE, visibility(R.id.Button32));
        tap(R.id.Button32);
        assertEquals(View.VISIBLE, visibility(R.id.Button4));
        tap(R.id.Button4);
        Intent store = shadowOf(goodTTS).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(goodTTS.getString(R.string.TTS_GOOGLE), store.getDataString());
        assertEquals(View.VISIBLE, visibility(R.id.Button5));

        tap(R.id.imageBack);
        assertTrue(goodTTS.isFinishing());
        // Once the install step has been reached, Back finishes with deplusGOODTTS_FLAG 2.
        assertEquals("2", shadowOf(goodTTS).getResultIntent().getStringExtra("deplusGOODTTS_FLAG"));
    }
}
