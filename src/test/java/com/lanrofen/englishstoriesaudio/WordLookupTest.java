/*
 * Covers the dictionary features of the player and its ad requests. Tapping a word of the story
 * pauses playback, looks the word up for the language pair saved in the "DialogDictActivity"
 * preferences, and shows a popup that can speak it; closing the popup resumes playback. The
 * floating button opens DialogDictActivity, and each ad request passed to loadAd is recorded in
 * AdRequest.LOADED, where its network extras are checked.
 */
package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WordLookupTest extends AppTest {

    @Test
    public void tappedWordPausesShowsItsMeaningAndSpeaksIt() throws Exception {
        int vietnamese = Arrays.asList(DialogDictActivity.langCodes).indexOf("en-vi");
        // The pair is saved before the player opens, so the lookup translates into Vietnamese.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("DialogDictActivity", 0).edit().putInt("pos", vietnamese).commit();
        PlayAudioStoryActivity player = PlayerTest.open(0, true);
        Spanned story = ((EditText) player.findViewById(R.id.content)).getText();
        int tea = story.toString().indexOf("tea");
        // Each word has its own ClickableSpan, and exactly one covers "tea".
        ClickableSpan[] word = story.getSpans(tea, tea + 3, ClickableSpan.class);
        assertEquals(1, word.length);

        // Calling the span's onClick acts as a tap on the word.
        word[0].onClick(player.findViewById(R.id.content));
        assertFalse(PlayerTest.playing());
        // The popup appears only after the lookup answers off the main thread, so the test waits
        // for a dialog holding the title view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvVocTitle) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("tea trà", ((TextView) popup.findViewById(R.id.tvVocTitle)).getText().toString());
        popup.findViewById(R.id.imgPlay).performClick();
        assertEquals("tea", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        popup.dismiss();
        // idle runs what the dismissal posted before checking that playback resumed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerTest.playing());

        // A word the server refuses is reported, and playback goes on.
        story.getSpans(0, 3, ClickableSpan.class)[0].onClick(player.findViewById(R.id.content));
        assertFalse(PlayerTest.playing());
        waitFor(() -> "The text cannot be translated".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal shows a toast, and playback resumes with no popup to close.
        assertTrue(PlayerTest.playing());
    }

    @Test
    public void floatingDictionaryButtonOpensTheDictionary() throws Exception {
        PlayAudioStoryActivity player = PlayerTest.open(0, true);
        View button = player.findViewById(R.id.draggable_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move between them count as a click, not a
        // drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(DialogDictActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAdLoadsAndNonPersonalizedRequestsCarryNpa() throws Exception {
        // The status is set before the player opens, so every request it builds sees
        // NON_PERSONALIZED.
        ConsentInformation.getInstance(null).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        PlayAudioStoryActivity player = PlayerTest.open(0, true);
        // Each load fails through a post to the main looper, and the banner is hidden once its
        // failure arrives.
        waitFor(() -> player.findViewById(R.id.adView).getVisibility() == View.GONE);
        // LOADED holds every request passed to loadAd; each must carry "npa" set to "1" in its
        // AdMobAdapter extras.
        assertTrue(AdRequest.LOADED.size() >= 2);
        for (AdRequest request : AdRequest.LOADED) {
            assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
    }
}
