/*
 * Drives the story player activity under Robolectric. Each test opens a lesson of the "Daily Life"
 * list, with its audio file either created beforehand in external storage or fetched over HTTP. It
 * then clicks the player's controls and checks the playback state through the instance that
 * PlayService2.getInstance returns, along with the dialogs, notifications and text spans shown.
 * The static helpers folder, downloaded, open, playing and text are also called from RulesTest and
 * WordLookupTest, so a change to what they create or return reaches those tests too.
 */
package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrofen.englishstoriesaudio.model.Lesson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

public class PlayerTest extends AppTest {
    static File folder() {
        // Lesson audio of the "Daily Life" list is looked for under this folder of external
        // storage, and tests that need a lesson already fetched put its file here.
        return new File(Environment.getExternalStorageDirectory(), "com.lanrofen.englishstoriesaudio/Daily_Life");
    }

    /**
     * Marks a lesson of "Daily Life" as downloaded, as the player leaves it.
     */
    static File downloaded(String audioFileName) throws Exception {
        folder().mkdirs();
        File audio = new File(folder(), audioFileName);
        // createNewFile returns false when the file already exists, so calling this twice for the
        // same name in one test fails here rather than quietly reusing the file.
        assertTrue(audio.createNewFile());
        return audio;
    }

    /**
     * Opens the player on a small lesson of "Daily Life", its audio already downloaded or not.
     */
    static PlayAudioStoryActivity open(int row, boolean downloaded) throws Exception {
        Intent intent = lessonIntent(row);
        if (downloaded) {
            // The file name is read from the lesson carried in the intent, so the file created
            // matches the one the player looks for; an empty file is enough for test one to see
            // playback start.
            downloaded(((Lesson) intent.getSerializableExtra("lesson")).getAudioFileName());
        }
        // setup takes the activity through create, start and resume, so a lesson whose file exists
        // is already playing when this returns.
        return Robolectric.buildActivity(PlayAudioStoryActivity.class, intent).setup().get();
    }

    static boolean playing() {
        // The activity and the service built in the notification test act on this same instance,
        // so it reflects whatever the last of them did.
        return PlayService2.getInstance().isPlaying();
    }

    static String text(PlayAudioStoryActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void lessonOpensWithItsTextAndPlaysWhenDownloaded() throws Exception {
        PlayAudioStoryActivity player = open(0, true);
        assertEquals("Tom wakes up early. He drinks a cup of tea. Then he walks to work.", text(player, R.id.content));
        assertEquals("The Early Bird", player.getSupportActionBar().getTitle());
        assertTrue(playing());
        // Times are shown as minutes and seconds with the fraction dropped (83450 ms gives "01:23"
        // in RulesTest), so "00:05" means a reported duration from 5000 up to 5999 ms.
        assertEquals("00:05", text(player, R.id.timeTotal));
    }

    @Test
    public void playDownloadsTheAudioWithProgressThenPlaysIt() throws Exception {
        // Lesson 1 has no file yet, so opening it must not start playback; the Play click below is
        // what triggers the download.
        PlayAudioStoryActivity player = open(1, false);
        assertFalse(playing());
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);

        player.findViewById(R.id.start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Notification id 2 carries download progress, apart from id 1, which the playback service
        // uses in the foreground.
        assertEquals("Download in progress", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));

        // The download runs off the main thread, so the test polls until playback begins instead
        // of asserting straight after the click.
        waitFor(() -> playing());
        // Equal lengths with the served source file show the whole body was saved, not a cut-off
        // copy.
        assertEquals(new File("stubs/server/data/files/lost-key.wav").length(), new File(folder(), "lost-key.wav").length());
        // A .nomedia file in the folder keeps Android's media scanner from listing the lesson
        // audio.
        assertTrue(new File(folder(), ".nomedia").exists());
        assertEquals("Download complete", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadAndNoNetworkAreReported() throws Exception {
        // A server that drops the connection in the middle of the audio.
        HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Headers with length 0 start a chunked body; 1000 bytes are sent and flushed, then the
        // handler throws so the connection closes mid-body and the client sees a cut-off download.
        dropping.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        dropping.start();
        Intent intent = lessonIntent(1);
        Lesson lesson = (Lesson) intent.getSerializableExtra("lesson");
        // Port 0 above lets the system pick a free port, read back here so the lesson's address
        // points at this server.
        lesson.setAudioUrl("http://127.0.0.1:" + dropping.getAddress().getPort() + "/lost-key.wav");
        // As on a device: a missing file can't be opened, and a player that isn't prepared can't start.
        File audio = new File(folder(), "lost-key.wav");
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getAbsolutePath()), new IOException("no file"));
        // With ASSERT, a call on a player in the wrong state fails the test instead of being
        // ignored.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        PlayAudioStoryActivity player = Robolectric.buildActivity(PlayAudioStoryActivity.class, intent.putExtra("lesson", lesson)).setup().get();
        player.findViewById(R.id.start).performClick();
        // The next lesson downloads while this one fails; it plays, and the failure is told once.
        player.findViewById(R.id.im_next).performClick();
        waitFor(() -> playing());
        dropping.stop(0);
        // The partial file must be gone after the failure, or a later open would take it for a
        // finished download.
        assertFalse(audio.exists());
        // Exactly one AlertDialog with this message: the failure is reported once even though the
        // next lesson's download ran at the same time.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "Error loading source.".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).count());

        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the player sees being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Nothing in this test created lesson 0's file, so Play has to fetch it and hits the
        // offline check.
        PlayAudioStoryActivity offline = Robolectric.buildActivity(PlayAudioStoryActivity.class, intentFor(0)).setup().get();
        offline.findViewById(R.id.start).performClick();
        // The offline message is shown in a ProgressDialog, not an AlertDialog.
        assertEquals("Check your network connection!...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    static Intent intentFor(int row) {
        // The lesson comes straight from the fragment's smallLessonList, with the list name "Daily
        // Life", the row as "pos" and "flagback" 0, which are the extras the player is opened with
        // here.
        return new Intent(RuntimeEnvironment.getApplication(), PlayAudioStoryActivity.class)
                .putExtra("lesson", com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryNho.smallLessonList.get(row))
                .putExtra("tenbaihoclon", "Daily Life").putExtra("pos", row).putExtra("flagback", 0);
    }

    @Test
    public void playPauseResumeSeekAndRepeat() throws Exception {
        PlayAudioStoryActivity player = open(0, true);
        View start = player.findViewById(R.id.start);
        // Opening a lesson whose file exists already plays it, so this first click pauses and the
        // second one resumes.
        start.performClick();
        assertFalse(playing());
        start.performClick();
        assertTrue(playing());

        SeekBar seekBar = player.findViewById(R.id.seekBar1);
        seekBar.setProgress(2500);
        // setProgress from code does not reach the activity's seek handling, so
        // onStopTrackingTouch is called as a finished drag would; idle then runs the posted label
        // update, and 2500 ms reads "00:02".
        player.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, PlayService2.getInstance().getPlayer().getCurrentPosition());
        assertEquals("00:02", text(player, R.id.time));

        CheckBox repeat = player.findViewById(R.id.playback);
        // Repeat starts checked, and the media player's looping follows the checkbox.
        assertTrue(repeat.isChecked());
        assertTrue(PlayService2.getInstance().getPlayer().isLooping());
        repeat.performClick();
        assertFalse(PlayService2.getInstance().getPlayer().isLooping());
        assertTrue(player.getSharedPreferences("isLoop", 0).getBoolean("checked", false));
    }

    @Test
    public void notificationPausesClearsAndReopensThePlayer() throws Exception {
        PlayAudioStoryActivity player = open(0, true);
        // The service intent the activity started is replayed into a fresh PlayService2, since
        // Robolectric does not run started services by itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        PlayService2 service = Robolectric.buildService(PlayService2.class, started).create().startCommand(0, 1).get();
        // Id 1 is the playback notification, apart from id 2 used for download progress.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Pause", notification.actions[0].title);
        assertEquals("Clear", notification.actions[1].title);

        Intent pause = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // The same Pause intent toggles: delivered once it pauses, delivered again at 183 it
        // resumes; start ids 2, 3 and 4 rise as the system's would.
        Robolectric.buildService(PlayService2.class, pause).create().startCommand(0, 2);
        assertFalse(playing());
        Robolectric.buildService(PlayService2.class, pause).create().startCommand(0, 3);
        assertTrue(playing());

        Intent clear = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        PlayService2 cleared = Robolectric.buildService(PlayService2.class, clear).create().startCommand(0, 4).get();
        // Clear both stops the service itself and ends playback.
        assertTrue(shadowOf(cleared).isStoppedBySelf());
        assertFalse(playing());

        // Tapping the notification opens the player again on the lesson that was playing.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        PlayAudioStoryActivity reopened = Robolectric.buildActivity(PlayAudioStoryActivity.class, tap).setup().get();
        assertEquals("Tom wakes up early. He drinks a cup of tea. Then he walks to work.", text(reopened, R.id.content));
        reopened.onBackPressed();
        // Back from a player opened from the notification leads to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The story's only coloured run, which must be red.
     */
    static String redText(PlayAudioStoryActivity player) {
        Spanned text = ((EditText) player.findViewById(R.id.content)).getText();
        ForegroundColorSpan[] red = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one ForegroundColorSpan: more than one would mean an earlier sentence's
        // highlight was left behind.
        assertEquals(1, red.length);
        assertEquals(Color.RED, red[0].getForegroundColor());
        // The span's run is returned as text, including any trailing space up to where the next
        // sentence starts.
        return text.subSequence(text.getSpanStart(red[0]), text.getSpanEnd(red[0])).toString();
    }

    @Test
    public void currentSentenceIsRed() throws Exception {
        PlayAudioStoryActivity player = open(0, true);
        // idleFor moves the main looper's clock; with tags at 0.5, 2 and 3.5 s (see RulesTest),
        // 2500 ms falls in the second sentence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("He drinks a cup of tea. ", redText(player));

        // 2500 + 1500 = 4000 ms, past the 3.5 s tag, so the third sentence is now the only red
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Then he walks to work.", redText(player));

        // A header tag before the times leaves each sentence on its own time.
        Intent intent = lessonIntent(1);
        Lesson lesson = (Lesson) intent.getSerializableExtra("lesson");
        // The "[ti:...]" tag carries no time, so the player must skip it; 2500 ms still lands on
        // lesson 1's second sentence.
        lesson.setContent("[ti:The Lost Key]" + lesson.getContent());
        downloaded(lesson.getAudioFileName());
        PlayAudioStoryActivity withHeader = Robolectric.buildActivity(PlayAudioStoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("She looks under the bed. ", redText(withHeader));
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() throws Exception {
        Intent intent = lessonIntent(0);
        downloaded("early-bird.wav");
        // The first lesson's audio is here already, so its address is never needed.
        ((Lesson) intent.getSerializableExtra("lesson")).setAudioUrl("http://127.0.0.1:1/early-bird.wav");
        PlayAudioStoryActivity player = Robolectric.buildActivity(PlayAudioStoryActivity.class, intent).setup().get();
        // Back on row 0 wraps round to the last lesson of the list.
        player.findViewById(R.id.im_back).performClick();
        assertEquals("A Rainy Day", player.getSupportActionBar().getTitle());
        assertEquals("It rains all day. The children play inside. They read a good book.", text(player, R.id.content));
        // That lesson has no file here, so it plays only once its download completes.
        waitFor(() -> playing());

        // Next from the last row wraps to row 0, whose file exists, so it plays at once without
        // waiting.
        player.findViewById(R.id.im_next).performClick();
        assertEquals("The Early Bird", player.getSupportActionBar().getTitle());
        assertTrue(playing());

        // Offline, Next can't fetch the next lesson; back online, Play fetches that lesson's audio and plays it.
        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Next now moves to row 1, which has no file and cannot be fetched offline.
        player.findViewById(R.id.im_next).performClick();
        assertEquals("Check your network connection!...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        player.findViewById(R.id.start).performClick();
        // Back online, the test waits for both playback and the fetched file of lesson 1.
        waitFor(() -> playing() && new File(folder(), "lost-key.wav").exists());
    }

    @Test
    public void zoomKeepsTextSizeWithinBoundsAndTogglesColours() throws Exception {
        PlayAudioStoryActivity player = open(0, true);
        EditText content = player.findViewById(R.id.content);
        // scaledDensity turns the text size in pixels back into sp for the checks below.
        float scale = player.getResources().getDisplayMetrics().scaledDensity;
        shadowOf(player).clickMenuItem(R.id.itemZoom);
        android.app.Dialog zoom = ShadowDialog.getLatestDialog();
        // Forty clicks go well past the top, so the size shows the upper clamp of 50 sp.
        for (int i = 0; i < 40; i++) {
            zoom.findViewById(R.id.btnzoomin).performClick();
        }
        assertEquals(50f, content.getTextSize() / scale, 0.01);
        // Fifty clicks down go past the bottom, so the size stops at 5 sp.
        for (int i = 0; i < 50; i++) {
            zoom.findViewById(R.id.btnzoomout).performClick();
        }
        assertEquals(5f, content.getTextSize() / scale, 0.01);

        // The colour button toggles between this grey and black.
        zoom.findViewById(R.id.btnChangeColor).performClick();
        assertEquals(Color.rgb(162, 168, 155), content.getCurrentTextColor());
        zoom.findViewById(R.id.btnChangeColor).performClick();
        assertEquals(Color.BLACK, content.getCurrentTextColor());
    }

    @Test
    public void ringingCallPausesThePlayer() throws Exception {
        PlayAudioStoryActivity player = open(0, true);
        TelephonyManager telephony = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state through the shadow reaches the app's phone state handling
        // straight away, so the pause is checked without idling the looper.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(playing());
    }
}
