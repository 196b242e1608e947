package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryBig;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Covers MainActivity itself: loading categories and opening the first, the error path and an
 * empty menu, the help and link menu items, and the rating dialog shown on back from the first
 * screen.
 */
public class MainActivityTest extends AppTest {

    @Test
    public void startListsCategoriesAndOpensTheFirst() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ListView list = activity.findViewById(R.id.lvDvd);
        waitFor(() -> list.getAdapter() != null);
        // The stub menu has three categories, and the first, Short Stories with id 1, opens by
        // itself.
        assertEquals(3, list.getAdapter().getCount());
        FragmentListLessonAudioStoryBig big = (FragmentListLessonAudioStoryBig) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals("Short Stories", big.getArguments().getString("tenmenu"));
        assertEquals(1, big.getArguments().getInt("id"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // One start counts one launch in the AppRater preferences.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void serverErrorIsShownAndAnEmptyMenuEndsLoading() throws Exception {
        // Port 1 refuses the connection, so the presenter reports showError.
        ApiUrls.LIST_DVD_URL = "http://127.0.0.1:1/danhsachdvd.php";
        MainActivity failed = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "The story list could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());

        // Its categories file is empty, so no category is opened, yet loading still ends with the
        // progress bar hidden.
        StubServer empty = emptyServer();
        ApiUrls.LIST_DVD_URL = empty.lessonUrl();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.flContent));
        // This server is started only for this test, so it is stopped here.
        empty.stop();
    }

    @Test
    public void helpShowsTheRenderedHelpText() throws Exception {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.itemHelp);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The help intent is used to build the screen directly, so that its rendered text can be
        // read.
        HowToLearn screen = Robolectric.buildActivity(HowToLearn.class, help).setup().get();
        String text = ((TextView) screen.findViewById(R.id.tvhelp)).getText().toString();
        assertTrue(text.contains("How to learn"));
        // The help text is rendered from markup, so no raw tags remain.
        assertFalse(text.contains("<b>"));
        assertEquals("Help", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void linkMenuOpensTheAppLinkFromTheServer() throws Exception {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.itemLink);
        // The link is loaded in the background, so the test waits for the started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanrofen.englishstoriesaudio", link.getDataString());
    }

    @Test
    public void backOnTheFirstScreenAsksForARating() throws Exception {
        MainActivity quitting = startApp();
        // No back stack and a closed drawer lead to the rating dialog.
        quitting.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the rating finishes the activity.
        assertTrue(quitting.isFinishing());

        MainActivity rating = startApp();
        rating.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores dontshowagain and opens the store page for the app.
        assertTrue(rating.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        assertEquals("market://details?id=com.lanrofen.englishstoriesaudio", shadowOf(rating).getNextStartedActivity().getDataString());
    }
}
