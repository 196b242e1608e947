package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.lanrofen.englishstoriesaudio.model.Lesson;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server in stubs/, which ApiUrls points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static StubServer server;

    @Before
    public void pointAppAtStubServer() throws Exception {
        if (server == null) {
            server = new StubServer(0, Paths.get("stubs/server/data"));
        }
        ApiUrls.LIST_DVD_URL = server.lessonUrl();
        ApiUrls.TRANSLATE_URL = server.translateUrl();
        // Every audio file plays for five seconds on Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        AdRequest.LOADED.clear();
        ConsentInformation.getInstance(null).setConsentStatus(ConsentStatus.UNKNOWN);
        // The service's lesson outlives a test, as it outlives a screen.
        PlayService2.setup(null, null, null, null, 0, new Lesson());
    }

    /**
     * Starts the app as its launcher does and waits for the first category's big lessons.
     */
    static MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null);
        return activity;
    }

    /**
     * A view of the lesson screen in flContent: the big lessons' grid or the small lessons' list.
     */
    static <T extends View> T view(MainActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        return screen == null || screen.getView() == null ? null : screen.getView().<T>findViewById(id);
    }

    static RecyclerView list(MainActivity activity) {
        return view(activity, R.id.recy_listlesson);
    }

    static void tap(MainActivity activity, int position) throws Exception {
        waitFor(() -> list(activity) != null && list(activity).findViewHolderForAdapterPosition(position) != null);
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Taps a big lesson in the grid and waits for its small lessons.
     */
    static RecyclerView openBigLesson(MainActivity activity, int position) throws Exception {
        tap(activity, position);
        waitFor(() -> list(activity).getLayoutManager() instanceof LinearLayoutManager
                && !(list(activity).getLayoutManager() instanceof GridLayoutManager));
        return list(activity);
    }

    /**
     * Opens the player on a small lesson of the first big lesson, as a tap on its row does.
     */
    static Intent lessonIntent(int row) throws Exception {
        MainActivity activity = startApp();
        openBigLesson(activity, 0);
        tap(activity, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A second stub server whose menu and app link are empty.
     */
    static StubServer emptyServer() throws Exception {
        Path data = Files.createTempDirectory("empty");
        Files.createFile(data.resolve("categories.tsv"));
        Files.createFile(data.resolve("link.txt"));
        return new StubServer(0, data);
    }

    /**
     * Runs the main looper until the condition holds; background loads need real time.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }
}
