/*
 * Checks rules of the app apart from live playback. These are the player's mapping from a position
 * to its timed-text segment and its time format, the rate prompt's thresholds kept in the
 * "apprater" preferences, DataLoadTask's error reporting for three kinds of failure, and
 * MenuLoader's response to an answer without its list. The helpers findButton, ham and recordInto
 * serve these tests.
 */
package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.lanrofen.englishstoriesaudio.model.DvdType;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;
import com.lanrofen.englishstoriesaudio.remote.menu.MenuLoader;
import com.lanrofen.englishstoriesaudio.view.vocabulary.VocabularyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

public class RulesTest extends AppTest {

    @Test
    public void timedTextGivesTheSegmentOfEachPositionAndTimesAreFormatted() throws Exception {
        // The lesson is opened without its file, so no playback runs while the segment methods are
        // called.
        PlayAudioStoryActivity player = PlayerTest.open(0, false);
        // Tags at 0.5 s, 2 s and 3.5 s.
        assertEquals(0, player.getSegmentIndex(1000));
        // A position from one tag up to just before the next gives that tag's index: 2500 ms lies
        // between 2 s and 3.5 s, so 1.
        assertEquals(1, player.getSegmentIndex(2500));
        assertEquals(2, player.getSegmentIndex(4000));
        // A position exactly on a tag already belongs to it: 2000 ms gives 1, not 0.
        assertEquals(1, player.getSegmentIndex(2000));
        // A position before the first tag, 200 ms < 500 ms, still gives segment 0.
        assertEquals(0, player.getSegmentIndex(200));
        assertEquals(44, player.getCharOffset(1));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; hours appear unpadded only when the time
        // reaches an hour.
        assertEquals("1:02:05", player.formatTime(3725000));
        // 83450 ms is 83 s with the fraction dropped, so 1 min 23 s, with minutes padded to two
        // digits.
        assertEquals("01:23", player.formatTime(83450));
    }

    @Test
    public void rateOptionsComeFromTheThirdLaunchTwoDaysOnUntilAccepted() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Each MainActivity create adds one launch, so a count of 1 becomes 2 here, short of the
        // third launch.
        prefs.edit().putLong("launch_count", 1).putLong("date_firstlaunch", 1).commit();
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(ShadowDialog.getLatestDialog());

        // Half of Long.MAX_VALUE puts the first launch far in the future while leaving room to add
        // a span without overflowing a long; the count is now 3, but two days have not passed.
        prefs.edit().putLong("date_firstlaunch", Long.MAX_VALUE / 2).commit();
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(ShadowDialog.getLatestDialog());

        // With the first launch long past and the count now 4, the prompt appears with its three
        // choices.
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        Robolectric.buildActivity(MainActivity.class).create();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(findButton(options, "No, thanks") != null && findButton(options, "Later") != null);
        findButton(options, "Accept").performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        Robolectric.buildActivity(MainActivity.class).create();
        // The count stays 4 after one more create: once accepted, launches are no longer counted.
        assertEquals(4, prefs.getLong("launch_count", 0));
    }

    static Button findButton(Dialog dialog, String text) {
        ArrayList<android.view.View> found = new ArrayList<>();
        // findViewsWithText matches text case-insensitively and may match part of a label; the
        // first match is taken and cast to Button.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (Button) found.get(0);
    }

    static HashMap<String, String> ham(String value) {
        // The singleton map cannot be changed and the parameter wants a HashMap, so its entry is
        // copied into a new HashMap.
        return new HashMap<>(Collections.singletonMap("ham", value));
    }

    /**
     * Records each load's outcome: "success " and the answer, or "error".
     */
    static DataLoadTask.Callback recordInto(final List<String> outcomes) {
        return new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String response) {
                outcomes.add("success " + response);
            }

            @Override
            public void onError(String error) {
                outcomes.add("error");
            }
        };
    }

    @Test
    public void dataLoadFailsOnAnEmptyBodyAFailedConnectionAndABadUrl() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> errors = new ArrayList<>();
        DataLoadTask.Callback callback = recordInto(errors);
        StubServer empty = emptyServer();
        new DataLoadTask(app, empty.lessonUrl(), callback, Collections.singletonList(ham("LayLink"))).execute();
        // execute runs the load off the main thread, so each case waits until its callback has
        // recorded an outcome.
        waitFor(() -> errors.size() == 1);
        empty.stop();
        // A body with nothing in it is reported with the same toast as having no connection.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // Nothing listens on port 1, so the connection is refused.
        new DataLoadTask(app, "http://127.0.0.1:1/danhsachdvd.php", callback, Collections.singletonList(ham("LayLink"))).execute();
        waitFor(() -> errors.size() == 2);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());

        new DataLoadTask(app, "no-scheme", callback).execute();
        waitFor(() -> errors.size() == 3);
        // A URL without a scheme fails before any connection, and its exception message becomes
        // the toast.
        assertEquals("no protocol: no-scheme", ShadowToast.getTextOfLatestToast());
        // None of the three cases reached onSuccess.
        assertEquals(Collections.nCopies(3, "error"), errors);
    }

    @Test
    public void menuAnswerWithoutItsListShowsTheError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // LIST_DVD_URL is a static field, so the menu load reads this address, whose answer lacks
        // the list.
        ApiUrls.LIST_DVD_URL = server.translateUrl();
        new MenuLoader().loadMenu(app, new VocabularyView() {
            @Override
            public void showWords(List<DvdType> words) {
                calls.add("showWords");
            }

            @Override
            public void showError() {
                calls.add("showError");
            }

            @Override
            public void finishLoading() {
                calls.add("finishLoading");
            }
        });
        // Loads run one after another, so once this one is done the menu's answer has been handled.
        List<String> done = new ArrayList<>();
        new DataLoadTask(app, server.lessonUrl(), recordInto(done), Collections.singletonList(ham("LayLink"))).execute();
        waitFor(() -> done.size() == 1);
        // Only showError is called: the answer neither shows words nor finishes loading.
        assertEquals(Collections.singletonList("showError"), calls);
    }
}
