/*
 * Plays a lesson's audio story and marks in red the part of the text being spoken, and lets the
 * user step through the shared lesson list in FragmentListLessonAudioStoryNho.smallLessonList.
 * onCreate reads the lesson from the intent and splits its "[mm:ss.xx]" tagged content into
 * parallel lists of times and texts. It then plays a file under storageDir, takes over the player
 * PlayService2 holds when the titles match, or waits for a tap to download. togglePlayPause,
 * playNext, playPrevious and the download task's completion share one MediaPlayer field, the
 * integer playState and currentIndex. While audio plays, a main-thread Handler reruns
 * progressUpdater every 500 ms to move the seek bar and recolor the current segment.
 */
package com.lanrofen.englishstoriesaudio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrofen.englishstoriesaudio.dict.DictionaryLookup;
import com.lanrofen.englishstoriesaudio.dict.LoadingStateListener;
import com.lanrofen.englishstoriesaudio.dict.TextViewStyler;
import com.lanrofen.englishstoriesaudio.dict.WordSelectionListener;
import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryNho;
import com.lanrofen.englishstoriesaudio.model.Lesson;
import com.lanrofen.englishstoriesaudio.network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlayAudioStoryActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, WordSelectionListener, LoadingStateListener {
    /**
     * lessonTitle is compared with PlayService2's title to tell whether a running player already
     * holds this lesson. audioFilePath is built as storageDir/lessonFolder/audioFileName wherever
     * it is assigned.
     */
    String lessonTitle, audioFileName, audioFilePath, lessonFolder;
    /**
     * baseUrl is put in front of audioFileName when a lesson has no URL of its own, and onCreate
     * switches it for "ListeningPracticeThroughDictation" files. fullText is all segments joined
     * without their tags, and it is the text that progressUpdater colors.
     */
    String audioUrl, baseUrl = "https://data.storyapp.example/audio/", fullText = "";
    /**
     * The lesson's own audio URL. The literal string "null" is handled the same as a null
     * reference wherever it is read.
     */
    String remoteUrl;

    /**
     * A new instance is made on each word selection, so this stays null until the first one.
     */
    @Nullable
    DictionaryLookup lookupHelper;

    SpannableString spannableString;

    MediaPlayer mediaPlayer;
    TextView currentTimeText, totalTimeText;

    /**
     * Parallel lists: index i pairs a start time in ms with the text that follows that tag.
     * parseTimedText replaces both lists rather than clearing them.
     */
    List<Long> segmentTimes = new ArrayList<>();
    List<String> segments;

    /**
     * playState is 0 when ready to start, 1 when playing and 2 when paused, and 4 takes the
     * prepare-and-start branch. segmentStart and segmentEnd bound the red span in fullText.
     * seekProgress holds the last seek bar value until the thumb is released. backFlag 1, the
     * intent default, makes back also open MainActivity.
     */
    int lessonCount, currentIndex, nextIndex, prevIndex, playState, currentSegmentIndex,
            backFlag, segmentStart, segmentEnd, seekProgress;
    /**
     * Non-null only while updates are scheduled. cancelProgressUpdates sets it to null, and
     * progressUpdater reposts itself only while it is non-null, which ends the loop.
     */
    private Handler progressHandler;
    /**
     * 0 means the touch on the dictionary button still counts as a tap, and 2 means it has become
     * a drag.
     */
    int dragState;
    ImageView backButton, playButton, nextButton;
    CheckBox repeatCheckBox;
    ProgressDialog progressDialog;
    /**
     * The player position from the latest tick, copied so the inner runnable reads the same value
     * the seek bar got.
     */
    long currentPositionMs;
    /**
     * Root folder on external storage. Each lesson gets a subfolder named from the intent's folder
     * extra.
     */
    String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.lanrofen.englishstoriesaudio";
    /**
     * downRawX and downRawY hold where the finger went down. touchOffsetX and touchOffsetY hold
     * the gap between the view's corner and the finger, so the view moves with the finger without
     * jumping.
     */
    float downRawX, downRawY, touchOffsetX, touchOffsetY;
    private ProgressDialog downloadDialog;
    /**
     * Set on the background thread by downloadFile, then read and cleared in onDownloadComplete on
     * the main thread.
     */
    private boolean downloadFailed;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private boolean ready;
    /**
     * Registered for call state changes in onCreate and unregistered in onDestroy.
     */
    private PhoneStateListener phoneCallListener = new PhoneCallListener();
    /**
     * Request code for the storage permission, matched again in onRequestPermissionsResult.
     */
    final int writeStorageRequestCode = 112;
    /**
     * Each tick copies the player position into the seek bar. When timed segments exist, it also
     * rebuilds the colored span over fullText.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentPositionMs = mediaPlayer.getCurrentPosition();
                if (segmentTimes.size() > 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (segmentTimes.size() > 0) {
                                contentText.setFocusable(true);
                                // Example: segments ["Hi. ", "Bye."] with times [0, 2500] at
                                // position 3000 ms give index 1. getCharOffset(1) is 4 + 4 = 8,
                                // and start is 8 - 4 = 4, so fullText[4, 8) turns red.
                                currentSegmentIndex = getSegmentIndex(currentPositionMs);
                                segmentEnd = getCharOffset(currentSegmentIndex);
                                // A new SpannableString is made on each tick, so only the current
                                // segment carries the red span.
                                spannableString = new SpannableString(fullText);
                                segmentStart = segmentEnd - segments.get(currentSegmentIndex).length();

                                Log.d("storyplayerUpdateTimeTask", "spannableString.length():" + spannableString.length() + " length2:" + segmentEnd + " startPos:" + segmentStart);
                                // Skips the recolor when the end offset runs past the text,
                                // because setSpan throws for a range outside the text.
                                if (spannableString.length() >= segmentEnd) {
                                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), segmentStart, segmentEnd, 0);
                                    contentText.setText(spannableString);

                                    // Selects the spoken segment in the EditText as well as
                                    // coloring it.
                                    contentText.setSelection(segmentStart, segmentEnd);

                                    // Styling is applied again because setText just replaced the
                                    // whole text.
                                    TextViewStyler.style(contentText, PlayAudioStoryActivity.this);
                                }
                            }
                        }
                    });
                }
                // The repost happens only while the handler exists, so a cancel ends the chain
                // after at most the tick in progress.
                if (progressHandler != null) {
                    progressHandler.postDelayed(this, 500);
                }
            }
        }
    };
    EditText contentText;
    SeekBar seekBar;
    float textSize = 16;
    boolean lightTheme = true;

    /**
     * Checks that the path exists, not its length or content.
     */
    private Boolean audioFileExists(String folder, String fileName) {
        File audioFile = new File(storageDir + "/" + folder + "/" + fileName);

        return audioFile.exists();
    }

    /**
     * Modal warning whose only button, OK, finishes the activity. If the dialog can't be shown,
     * the exception is logged and the activity stays open.
     */
    private void showErrorDialog(String message) {
        try {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(PlayAudioStoryActivity.this);
            errorDialog.setTitle("Warning");
            errorDialog.setCancelable(false); // force user to click answer
            errorDialog.setMessage(message);
            errorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });

            errorDialog.create().show();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Problem showing error dialog.", e);
        }
    }

    // Splits "[mm:ss.xx]text" content into timestamps and the text segments that follow them
    private void parseTimedText(String source) {
        segmentTimes = new ArrayList<Long>();
        segments = new ArrayList<String>();
        int tagStart;

        while (true) {
            // Each pass consumes one tag and its text, and text before the first "[" is dropped.
            // Example: "[00:01.50]Hi [00:03.00]there" gives times [1500, 3000] and segments ["Hi
            // ", "there"]. Content with no "[" leaves both lists empty.
            tagStart = source.indexOf("[");

            if (tagStart >= 0) {
                // The tag runs from the first "[" to the first "]" of what is left. This needs
                // that "]" to come after the "[".
                String tag = source.substring(tagStart, source.indexOf("]"));
                tag = tag.substring(1);
                if (tag != null || !tag.equals("")) {
                    // A tag with any lowercase letter, such as a header tag, is not a time. It
                    // takes the time before it (0 before the first), as its following text is
                    // still added as a segment, so index i always pairs a time with a text.
                    if (!tag.matches(".*[a-z].*")) {
                        segmentTimes.add(parseTimestamp(tag));
                    } else {
                        segmentTimes.add(segmentTimes.isEmpty() ? 0L : segmentTimes.get(segmentTimes.size() - 1));
                    }

                }

                // Cuts off the tag, so the text up to the next "[", or to the end, becomes this
                // tag's segment.
                source = source.substring(source.indexOf("]") + 1);

                int nextTag = source.indexOf("[");

                if (nextTag >= 0) {
                    segments.add(source.substring(0, nextTag));
                } else {
                    // The text after the last tag is the final segment, and adding it ends the
                    // loop.
                    segments.add(source);
                    break;
                }

            } else {
                break;
            }
        }
    }


    /**
     * Expects exactly "mm:ss.xx": minutes at positions 0-1, seconds at 3-4 and hundredths from 6
     * on. Example: "01:02.50" gives 60000 + 2000 + 500 = 62500 ms. A part that isn't a number
     * throws NumberFormatException, and parseTimedText doesn't catch it.
     */
    private long parseTimestamp(String tag) {
        //get minute
        long minute = Long.parseLong(tag.substring(0, 2));
        //get second
        long second = Long.parseLong(tag.substring(3, 5));
        //get hundredths of a second
        long hundredths = Long.parseLong(tag.substring(6));
        return minute * 60 * 1000 + second * 1000 + hundredths * 10;
    }

    /**
     * Moves to the next lesson and wraps from the last index to 0. Example: with lessonCount 5,
     * currentIndex 4 becomes 0. It then plays the stored file, or shows the text and downloads the
     * audio.
     */
    private void playNext() {
        cancelProgressUpdates();
        if (currentIndex == lessonCount - 1) {
            nextIndex = 0;
        } else {
            nextIndex = currentIndex + 1;
        }
        // Also resets to 0 when currentIndex was already past the end of the list.
        if (nextIndex > (lessonCount - 1)) {
            nextIndex = 0;
        }
        // The old audio stops before currentIndex changes, so the player never keeps running under
        // a new lesson's title.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        currentIndex = nextIndex;
        // A lesson without a URL falls back to baseUrl plus its audio file name.
        try {
            audioFileName = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getAudioFileName();
            remoteUrl = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getAudioUrl();
            if (remoteUrl == null || remoteUrl.equals("null")) {
                remoteUrl = baseUrl + audioFileName;
            }
            audioUrl = remoteUrl;
        } catch (IndexOutOfBoundsException ex) {
            // finish() only schedules the close, so the lines after this catch still run.
            finish();
            startActivity(new Intent(PlayAudioStoryActivity.this, MainActivity.class));
        }

        audioFilePath = storageDir + "/" + lessonFolder + "/" + audioFileName;

        // No stored file: the folder is created first, so the download has somewhere to write.
        if (!audioFileExists(lessonFolder, audioFileName)) {
            File folder = new File(storageDir + "/" + lessonFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Offline, the only result is a message dialog. The text and the player are left as
            // they were.
            if (!isNetworkAvailable()) {
                lessonTitle = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getTitle();
                progressDialog = new ProgressDialog(PlayAudioStoryActivity.this);
                progressDialog.setMessage("Check your network connection!...");
                progressDialog.show();
            } else {
                String lessonContent = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getContent();


                parseTimedText(lessonContent);
                // The old lesson's text is cleared first, so a lesson with no tags doesn't keep it
                // for the updater.
                fullText = "";
                StringBuilder mContent = new StringBuilder();
                if (segments.size() > 0) {
                    for (String part : segments) {
                        mContent.append(part);
                    }
                    fullText = mContent.toString();
                    contentText.setText(fullText);
                } else {
                    contentText.setText(lessonContent);
                }
                // playState 0 makes onDownloadComplete prepare and start the new file once the
                // download finishes.
                playState = 0;
                lessonTitle = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getTitle();
                AudioDownloadTask audioDownloadTask = new AudioDownloadTask(remoteUrl, audioFilePath, this);
                audioDownloadTask.execute(new String[0]);

            }
        } else {
            try {
                // reset() returns the player to its idle state, the only state in which
                // setDataSource is allowed after an earlier source or stop().
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                playState = 1;
                playButton.setImageResource(R.drawable.btn_pause);

                // The seek bar's max is set to the duration in ms, so its progress equals the
                // playback position.
                seekBar.setMax(mediaPlayer.getDuration());

            } catch (IllegalStateException ex) {
                // When prepare or start fails, the title, text and service are left as they were.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            lessonTitle = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getTitle();
            // PlayService2 is given the path, folder, player, index and lesson before
            // updateServiceState(true) starts the service.
            PlayService2.setup(PlayAudioStoryActivity.this, audioFilePath, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
            updateServiceState(true);

            // The total time comes from the seek bar's max, which was just set to the duration.
            totalTimeText.setText(formatTime(seekBar.getMax()));
            String lessonContent = FragmentListLessonAudioStoryNho.smallLessonList.get(nextIndex).getContent();


            parseTimedText(lessonContent);
            fullText = "";
            StringBuilder mContent = new StringBuilder();
            if (segments.size() > 0) {
                for (String part : segments) {
                    mContent.append(part);
                }
                fullText = mContent.toString();
                contentText.setText(fullText);
            } else {
                contentText.setText(lessonContent);
            }
            startProgressUpdates();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(lessonTitle);
        }
        TextViewStyler.style(contentText, this);
    }

    /**
     * Mirrors playNext but steps back, wrapping index 0 to lessonCount - 1. Example: with
     * lessonCount 5, 0 becomes 4. Its catch opens MainActivity without calling finish().
     */
    private void playPrevious() {
        cancelProgressUpdates();
        if (currentIndex == 0) {
            prevIndex = lessonCount - 1;
        } else {
            prevIndex = currentIndex - 1;
        }
        if (prevIndex > (lessonCount - 1)) {
            prevIndex = 0;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        currentIndex = prevIndex;
        try {
            audioFileName = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getAudioFileName();
            remoteUrl = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getAudioUrl();
            if (remoteUrl == null || remoteUrl.equals("null")) {
                remoteUrl = baseUrl + audioFileName;
            }
            audioUrl = remoteUrl;
        } catch (IndexOutOfBoundsException ex) {
            startActivity(new Intent(PlayAudioStoryActivity.this, MainActivity.class));
        }

        // The same path layout as in onCreate and playNext, so audioFileExists and the player read
        // the same file.
        audioFilePath = storageDir + "/" + lessonFolder + "/" + audioFileName;

        if (!audioFileExists(lessonFolder, audioFileName)) {
            File folder = new File(storageDir + "/" + lessonFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (!isNetworkAvailable()) {
                lessonTitle = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getTitle();
                progressDialog = new ProgressDialog(PlayAudioStoryActivity.this);
                progressDialog.setMessage("Check your network connection!...");
                progressDialog.show();
            } else {
                String lessonContent = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getContent();


                parseTimedText(lessonContent);
                fullText = "";
                StringBuilder mContent = new StringBuilder();
                if (segments.size() > 0) {
                    for (String part : segments) {
                        mContent.append(part);
                    }
                    fullText = mContent.toString();
                    contentText.setText(fullText);
                } else {
                    contentText.setText(lessonContent);
                }
                // Starting from 0 lets the download's completion start this lesson's audio.
                playState = 0;
                lessonTitle = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getTitle();
                AudioDownloadTask audioDownloadTask = new AudioDownloadTask(remoteUrl, audioFilePath, this);
                audioDownloadTask.execute(new String[0]);

            }
        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                playState = 1;
                playButton.setImageResource(R.drawable.btn_pause);

                seekBar.setMax(mediaPlayer.getDuration());
                startProgressUpdates();
            } catch (IllegalStateException ex) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            lessonTitle = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getTitle();
            PlayService2.setup(PlayAudioStoryActivity.this, audioFilePath, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
            updateServiceState(true);

            totalTimeText.setText(formatTime(seekBar.getMax()));
            String lessonContent = FragmentListLessonAudioStoryNho.smallLessonList.get(prevIndex).getContent();


            // The text is rebuilt after playback has started, so the first tick colors the new
            // lesson's segments.
            parseTimedText(lessonContent);
            fullText = "";
            StringBuilder mContent = new StringBuilder();
            if (segments.size() > 0) {
                for (String part : segments) {
                    mContent.append(part);
                }
                fullText = mContent.toString();
                contentText.setText(fullText);
            } else {
                contentText.setText(lessonContent);
            }
            startProgressUpdates();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(lessonTitle);
        }
        TextViewStyler.style(contentText, this);
    }

    /**
     * The play button's single entry point. With no stored file, it stops any playing service
     * player, makes the folder and a .nomedia marker, and downloads. With the file, it steps
     * playState: 0 starts or takes over, 1 pauses into 2, 2 resumes into 1, and 4 prepares and
     * starts.
     */
    private void togglePlayPause() {

        if (!audioFileExists(lessonFolder, audioFileName)) {
            if (PlayService2.getInstance().getPlayer() != null && PlayService2.getInstance().getPlayer().isPlaying()) {
                PlayService2.getInstance().getPlayer().stop();
                updateServiceState(false);
            }
            File folder = new File(storageDir + "/" + lessonFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // An empty .nomedia file makes Android's media scanner skip the folder, so lesson
            // audio doesn't show up in music apps.
            File nomedia = new File(folder, "/.nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!isNetworkAvailable()) {
                progressDialog = new ProgressDialog(PlayAudioStoryActivity.this);
                progressDialog.setMessage("Check your network connection!...");
                progressDialog.show();
            } else {
                // Uses audioUrl, which onCreate, playNext and playPrevious set.
                AudioDownloadTask audioDownloadTask = new AudioDownloadTask(audioUrl, audioFilePath, this);
                audioDownloadTask.execute(new String[0]);
                // Set while the download runs, so its completion takes the start branch.
                playState = 0;
            }
        } else {

            // Resets an index past the end to 0 before it reads smallLessonList.
            if (currentIndex >= lessonCount) {
                currentIndex = 0;
            }
            if (playState == 0) {//inital state of mediaplayer(ready to play)
                String title = PlayService2.getInstance().getTitle();
                // When the titles match, PlayService2's player already holds this lesson, so only
                // the state is set to playing without a restart.
                if (!lessonTitle.equals(title)) {
                    if (PlayService2.getInstance().getPlayer() != null && PlayService2.getInstance().getPlayer().isPlaying()) {
                        PlayService2.getInstance().getPlayer().stop();
                        updateServiceState(false);
                    }
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(audioFilePath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        playState = 1;
                        playButton.setImageResource(R.drawable.btn_pause);

                        seekBar.setMax(mediaPlayer.getDuration());
                        startProgressUpdates();
                        PlayService2.setup(PlayAudioStoryActivity.this, audioFilePath, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
                        updateServiceState(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    playState = 1;
                }

            }//pause state(stopped)
            else if (playState == 1) {
                // After the pause, updateServiceState(false) stops the service and cancels the
                // updater the line before had scheduled, so the seek bar stays where playback
                // paused.
                mediaPlayer.pause();
                playState = 2;
                playButton.setImageResource(R.drawable.btn_play);

                startProgressUpdates();
                updateServiceState(false);
                if (PlayService2.getInstance().getPlayer().isPlaying()) {
                    PlayService2.getInstance().getPlayer().pause();
                }
            }//playing rexume
            else if (playState == 2) {
                // Resuming hands the same player to PlayService2 again and starts the service.
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
                playState = 1;
                startProgressUpdates();
                PlayService2.setup(PlayAudioStoryActivity.this, audioFilePath, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
                updateServiceState(true);
            } else if (playState == 4) {

                // No reset comes before setDataSource here, so in state 4 the player must already
                // be idle.
                try {
                    mediaPlayer.setDataSource(audioFilePath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.start();
                playState = 1;
                playButton.setImageResource(R.drawable.btn_pause);

                seekBar.setMax(mediaPlayer.getDuration());
                startProgressUpdates();
                updateServiceState(false);
                PlayService2.setup(PlayAudioStoryActivity.this, audioFilePath, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
                updateServiceState(true);
            }

            // Runs on every path that has a stored file, so the total time matches whatever the
            // seek bar's max became.
            totalTimeText.setText(formatTime(seekBar.getMax()));
        }
    }

    //check that mobile device have network connection
    private Boolean isNetworkAvailable() {
        // The answer comes from the NetworkChecker singleton for this context.
        NetworkChecker networkChecker = NetworkChecker.getInstance();
        return networkChecker.isNetworkAvailable(this);
    }

    /**
     * Removes any pending tick and drops the handler. When nothing is scheduled, it does nothing.
     */
    private void cancelProgressUpdates() {
        if (progressHandler != null) {
            if (progressUpdater != null) {
                progressHandler.removeCallbacks(progressUpdater);
            }
            progressHandler = null;
        }
    }

    /**
     * The ad is shown only if it has finished loading. Otherwise back goes on with no ad.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Text size moves by 1 between 5 and 50, and the color button switches between a light and a
     * dark scheme. textSize and lightTheme are fields, so the settings persist across openings of
     * the dialog while the activity lives.
     */
    private void showZoomDialog() {
        final Dialog dialog = new Dialog(PlayAudioStoryActivity.this);
        dialog.setTitle("Zoom text");
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_zoom, null);
        dialog.setContentView(view);
        Button buttonZoomIn = view.findViewById(R.id.btnzoomin);
        Button buttonZoomOut = view.findViewById(R.id.btnzoomout);
        Button buttonColor = view.findViewById(R.id.btnChangeColor);

        buttonZoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(PlayAudioStoryActivity.this, "zoom in", Toast.LENGTH_SHORT).show();
                if (textSize < 50) {
                    // The size is raised before it is applied. Example: 16 becomes 17, and at 50
                    // the button does nothing. setTextSize with a float uses sp units.
                    contentText.setTextSize(++textSize);
                }
            }
        });
        buttonZoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(PlayAudioStoryActivity.this, "zoom out", Toast.LENGTH_SHORT).show();
                if (textSize > 5) {
                    contentText.setTextSize(--textSize);
                }
            }
        });
        buttonColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lightTheme = !lightTheme;
                if (lightTheme) {
                    contentText.setTextColor(Color.BLACK);
                    contentText.setBackgroundColor(Color.WHITE);

                } else {
                    contentText.setTextColor(Color.rgb(162, 168, 155));
                    contentText.setBackgroundColor(Color.rgb(43, 43, 43));
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads the banner and the interstitial with plain requests. The banner is hidden when loading
     * fails and shown when it succeeds. The interstitial is only loaded here, and onBackPressed
     * shows it.
     */
    private void loadPersonalizedAds() {
        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        //listen event invoiked when add loading successfully or false
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {//When ad is loaded false
                bannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {//When ad is loaded success
                bannerAd.setVisibility(View.VISIBLE);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same as loadPersonalizedAds, except both requests carry the buildAdExtras bundle through
     * AdMobAdapter.
     */
    private void loadNonPersonalizedAds() {
        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, buildAdExtras()).build();
        bannerAd.loadAd(adRequest);

        //listen event invoiked when add loading successfully or false
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {//When ad is loaded false
                bannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {//When ad is loaded success
                bannerAd.setVisibility(View.VISIBLE);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, buildAdExtras()).build());
    }

    /**
     * Adds up the lengths of segments 0 through index, giving the exclusive end of that segment in
     * fullText. Example: ["ab", "cde"] with index 1 gives 5. An empty list gives 0, and index must
     * be below the list size.
     */
    public int getCharOffset(int index) {
        int offset = 0;
        if (segments.size() > 0) {
            for (int i = 0; i <= index; i++) {
                offset += segments.get(i).length();
            }
        }
        return offset;
    }

    /**
     * Downloads sourceUrl to destPath on a background thread and reports progress as a percentage.
     * It shows a dialog when FeatureFlags is enabled, and a DownloadNotification in any case. When
     * it finishes, it runs the playback state machine on the main thread.
     */
    class AudioDownloadTask extends AsyncTask {
        /**
         * Held as fields so the finally block can close them whichever path the download took.
         */
        OutputStream output;
        InputStream input;
        String sourceUrl, destPath;
        Context context;
        private DownloadNotification tracker;

        public AudioDownloadTask(String sourceUrl, String destPath, Context context) {
            this.sourceUrl = sourceUrl;
            this.destPath = destPath;
            this.context = context;
            tracker = new DownloadNotification(context);
        }

        /**
         * params isn't read: the URL and the path come from the constructor.
         */
        protected String downloadFile(String... params) {
            int count;
            long total = 0;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sourceUrl);
                File file = new File(destPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                // Content-Length is the denominator for the percentage. Example: 1024 of 4096
                // bytes read gives "25".
                int fileLength = connection.getContentLength();
                // Only an HTTP 200 writes the file. Any other status writes nothing and sets
                // downloadFailed.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /** Defining InputStreams to read from source and write to destination **/
                    input = connection.getInputStream();
                    BufferedInputStream in = new BufferedInputStream(input);

                    output = new FileOutputStream(file);
                    BufferedOutputStream out = new BufferedOutputStream(output);

                    // The file is copied in 1 KB chunks, with a progress report after each read.
                    byte data[] = new byte[1024];

                    while ((count = in.read(data)) != -1) {
                        total += count;
                        // Sent as a String because onDownloadProgress parses it back with
                        // Integer.parseInt.
                        publishProgress(new String[]{"" + (int) (total * 100 / fileLength)});
                        out.write(data, 0, count);
                    }

                    /** Closing streams, file and connection **/
                    out.flush();
                    out.close();
                    output.close();
                    connection.disconnect();
                } else {
                    downloadFailed = true;
                }
            } catch (MalformedURLException e) {
                downloadFailed = true;
                e.printStackTrace();
            } catch (IOException e) {
                downloadFailed = true;
                e.printStackTrace();
                // A part of the file must not pass for the whole lesson later.
                new File(destPath).delete();
            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
                new File(destPath).delete();
            } finally {
                // Runs on every path, so the streams and the connection are released even after an
                // exception.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            // destPath is returned whether or not the download worked, and onDownloadComplete
            // relies on downloadFailed to tell them apart.
            return destPath;
        }

        /**
         * Runs on the main thread through onPostExecute. It closes the dialog, marks the
         * notification complete and then runs the same play state steps as togglePlayPause.
         */
        protected void onDownloadComplete(String result) {
            if (FeatureFlags.isEnabled()) {
                if (downloadDialog != null) { //When complete, dismiss dialog if downloadDialog is not empty
                    downloadDialog.dismiss();
                }
            }
            tracker.showComplete();
            //If has error message, show it out
            if (downloadFailed) {
                // Cleared once reported, so a later download is judged on its own. The dialog's OK
                // button finishes the activity. Playback handling below still runs first, and stops
                // where the missing file can't be prepared.
                downloadFailed = false;
                showErrorDialog("Error loading source.");
            }

            if (playState == 0) {//inital state of mediaplayer(ready to play)
                String title = PlayService2.getInstance().getTitle();
                // When the titles match, the service's player is taken as already playing, and
                // only the state changes.
                if (!lessonTitle.equals(title)) {
                    if (PlayService2.getInstance().getPlayer() != null && PlayService2.getInstance().getPlayer().isPlaying()) {
                        PlayService2.getInstance().getPlayer().stop();
                    }
                    try {
                        // A fresh MediaPlayer replaces the field, so the updater and seek bar from
                        // now on follow this new instance. The old one is released, and the repeat
                        // setting carries over.
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        // The new player takes its looping from the repeat checkbox.
                        mediaPlayer.setLooping(repeatCheckBox.isChecked());
                        mediaPlayer.setDataSource(result);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    mediaPlayer.start();
                    playState = 1;
                    playButton.setImageResource(R.drawable.btn_pause);

                    seekBar.setMax(mediaPlayer.getDuration());
                    startProgressUpdates();
                    updateServiceState(false);
                    PlayService2.setup(PlayAudioStoryActivity.this, result, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
                    updateServiceState(true);
                } else {
                    playState = 1;
                }

            }//pause state(stopped)
            else if (playState == 1) {
                // A download that finishes while the state is 1 pauses the player and stops the
                // service.
                mediaPlayer.pause();
                playState = 2;
                playButton.setImageResource(R.drawable.btn_play);

                startProgressUpdates();
                updateServiceState(false);
            }//playing rexume
            else if (playState == 2) {
                // From a paused state, playback resumes and PlayService2 is set up with the
                // downloaded path.
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_pause);
                playState = 1;
                startProgressUpdates();
                PlayService2.setup(PlayAudioStoryActivity.this, result, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
                updateServiceState(true);
            } else if (playState == 4) {

                try {
                    // Unlike the state 0 branch, the player is not reset here before its source is
                    // set.
                    mediaPlayer.setDataSource(audioFilePath);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.start();
                playState = 1;
                playButton.setImageResource(R.drawable.btn_pause);

                seekBar.setMax(mediaPlayer.getDuration());
                startProgressUpdates();
                updateServiceState(false);
                PlayService2.setup(PlayAudioStoryActivity.this, result, lessonFolder, mediaPlayer, currentIndex, FragmentListLessonAudioStoryNho.smallLessonList.get(currentIndex));
                updateServiceState(true);
            }

            // The total time is refreshed from the seek bar's max on every branch that doesn't
            // return early.
            totalTimeText.setText(formatTime(seekBar.getMax()));
        }

        protected void onDownloadProgress(String... progress) {
            if (FeatureFlags.isEnabled()) {
                // The dialog is skipped once the activity is finishing.
                if (downloadDialog != null && !isFinishing()) {
                    downloadDialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because execute is called with a String[0], so the argument array
            // really is a String[].
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is the destPath returned by downloadFile.
            onDownloadComplete((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled, but that only closes it, and the task keeps
            // downloading.
            if (FeatureFlags.isEnabled()) {
                downloadDialog = new ProgressDialog(PlayAudioStoryActivity.this, R.style.NewDialog);
                downloadDialog.setTitle("Download audio");
                downloadDialog.setMessage("Downloading, Please Wait!");
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(true);
                downloadDialog.show();
            }
            tracker.showProgress();
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            onDownloadProgress((String[]) progress);
        }
    }

    /**
     * Hours appear only when above 0, and minutes and seconds are padded to two digits. Example:
     * 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
     */
    public String formatTime(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000));

        return (hours > 0 ? hours + ":" : "") + (minutes < 10 ? "0" + minutes : minutes + "")
                + ":" + (seconds < 10 ? "0" + seconds : seconds + "");
    }

    // Schedule the progress updater on the main thread
    public void startProgressUpdates() {
        // Cancelling first keeps at most one updater chain running. new Handler() binds to the
        // calling thread's looper, so this has to be called on the main thread.
        cancelProgressUpdates();
        progressHandler = new Handler();
        progressHandler.postDelayed(progressUpdater, 500);
    }

    /**
     * Starts a dictionary lookup for the word, with this activity as both the context and the
     * listener. It then pauses through togglePlayPause if PlayService2's player is playing. The
     * floating button passes "".
     */
    @Override
    public void onWordSelected(String word) {
        lookupHelper = new DictionaryLookup(this, this);
        lookupHelper.lookup(word);

        if (PlayService2.getInstance().getPlayer() != null && PlayService2.getInstance().getPlayer().isPlaying()) {
            togglePlayPause();
        }
    }

    /**
     * false stops the service and the updater. true restarts the updater and starts the service,
     * using startForegroundService on Android O and later, where a service started that way must
     * call startForeground soon after.
     */
    public void updateServiceState(boolean activate) {
        if (!activate) {
            stopService(new Intent(this, PlayService2.class));
            cancelProgressUpdates();
        } else {
            startProgressUpdates();
            Intent serviceIntent = new Intent(this, PlayService2.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

    /**
     * Maps a playback position in ms to the index of the segment to highlight. A position from a
     * tag's time up to the next tag's time gives that tag's index, one before the first time gives
     * 0 and one from the last time on gives the last index. An empty time list returns 1.
     */
    public int getSegmentIndex(long seekBarPos) {
        int result = 0;
        int size = segmentTimes.size();
        // Example: with times [0, 2000, 5000], 1500 gives 0, 2000 gives 1 and 6000 gives 2.
        if (size > 0) {
            if (seekBarPos >= segmentTimes.get(size - 1)) {
                result = size - 1;
                return result;
            } else {
                // A loop pass that doesn't return leaves result at the index it just checked.
                for (int i = 0; i + 1 < size; i++) {
                    result = i;
                    // The position is before the last time here, so the first tag whose next time
                    // is still ahead of it is the current one.
                    if (seekBarPos < segmentTimes.get(i + 1)) {
                        return result;
                    }
                }
                return result;
            }

        } else {
            return result + 1;
        }
    }

    /**
     * Resumes through togglePlayPause only when PlayService2's player exists and is not playing.
     */
    @Override
    public void onPlaybackRequested() {
        if (PlayService2.getInstance().getPlayer() != null && !PlayService2.getInstance().getPlayer().isPlaying()) {
            togglePlayPause();
        }
    }

    /**
     * AdMob's "npa" extra set to "1" asks for non-personalized ads.
     */
    public Bundle buildAdExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    /**
     * Pauses playback when the phone rings or a call is taken. The idle state only clears
     * wasPlayingBeforeCall and doesn't resume.
     */
    class PhoneCallListener extends PhoneStateListener {
        private boolean wasPlayingBeforeCall = false;
        private boolean ignoreNextCall = true;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The first callback after listen() is skipped, because TelephonyManager reports the
            // current state right after registration.
            if (ignoreNextCall) {
                ignoreNextCall = false;
                return;
            }
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        if (wasPlayingBeforeCall) {
                            wasPlayingBeforeCall = false;
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            // The updater is cancelled along with the pause, so the seek bar stays
                            // still during the call.
                            cancelProgressUpdates();
                            mediaPlayer.pause();
                            wasPlayingBeforeCall = true;
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            cancelProgressUpdates();
                            mediaPlayer.pause();
                            wasPlayingBeforeCall = true;
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() { //When click Back button
        if (downloadDialog != null && downloadDialog.isShowing()) { //Dismiss dialog when pop up when user is backing
            downloadDialog.dismiss();
        }
        showInterstitial();
        super.onBackPressed();
        if (backFlag == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    @Override
    public void onClick(View view) {
        // The only view that uses this activity as its click listener is the play button.
        switch (view.getId()) {
            case R.id.start:
                togglePlayPause();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play);
        // Asks for write access but doesn't wait for the answer; the rest of setup runs either
        // way.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    writeStorageRequestCode);

        }
        // The consent status is compared by its enum name to choose the ad request.
        if (ConsentInformation.getInstance(this).getConsentStatus().toString().equals("NON_PERSONALIZED")) {
            loadNonPersonalizedAds();
        } else {
            loadPersonalizedAds();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        // The stored "checked" value is the inverse of the repeat checkbox. A false or missing
        // value means repeat is on, so a first launch starts with looping.
        preferences = getSharedPreferences("isLoop", MODE_PRIVATE);
        editor = preferences.edit();

        String content = "";

        contentText = findViewById(R.id.content);

        seekBar = findViewById(R.id.seekBar1);

        playButton = findViewById(R.id.start);
        backButton = findViewById(R.id.im_back);
        nextButton = findViewById(R.id.im_next);
        currentTimeText = findViewById(R.id.time);
        totalTimeText = findViewById(R.id.timeTotal);

        repeatCheckBox = findViewById(R.id.playback);

        // Reads the "lesson" object, the "tenbaihoclon" folder name with spaces turned into
        // underscores, the "pos" index (default 0) and the "flagback" value (default 1).
        Intent intent = getIntent();
        Lesson currentLesson = new Lesson();
        if (intent != null) {
            currentLesson = (Lesson) intent.getSerializableExtra("lesson");
            lessonTitle = currentLesson.getTitle();
            audioFileName = currentLesson.getAudioFileName();
            content = currentLesson.getContent();
            lessonFolder = intent.getStringExtra("tenbaihoclon").replace(" ", "_");
            currentIndex = intent.getIntExtra("pos", 0);
            backFlag = intent.getIntExtra("flagback", 1);
            if (audioFileName.contains("ListeningPracticeThroughDictation")) {
                baseUrl = "https://data.storyapp.example/audio2/";
            }
            remoteUrl = currentLesson.getAudioUrl();
        }

        // lessonCount bounds the wrapping in playNext and playPrevious. With no list, MainActivity
        // opens and this activity finishes, but the code below still runs.
        if (FragmentListLessonAudioStoryNho.smallLessonList != null) {

            lessonCount = FragmentListLessonAudioStoryNho.smallLessonList.size();
        } else {

            startActivity(new Intent(PlayAudioStoryActivity.this, MainActivity.class));
            finish();
        }
        Log.d("storyplayer", "FragmentListLessonAudioStoryNho.smallLessonList.size() " + lessonCount);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(lessonTitle);
        }

        playButton.setOnClickListener(this);

        // A floating button that follows a drag and opens the dictionary on a tap.
        ImageView dictionaryButton = findViewById(R.id.draggable_view);
        dictionaryButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: with the view at x 100 and the finger at raw x 150, the offset
                        // is -50. Moving the finger to 200 puts the view at 150.
                        touchOffsetX = view.getX() - event.getRawX();
                        touchOffsetY = view.getY() - event.getRawY();
                        dragState = 0;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setY(event.getRawY() + touchOffsetY);
                        view.setX(event.getRawX() + touchOffsetX);
                        dragState = 2;
                        Log.d("storyplayer", event.getRawY() + " " + event.getRawX() + " " + Math.abs(event.getRawX() - downRawX) + " " + Math.abs(event.getRawY() - downRawY));
                        // Movement under 5 px on both axes still counts as a tap. A drag of 5 px or
                        // more on either axis suppresses the click.
                        if (Math.abs(event.getRawX() - downRawX) < 5 && Math.abs(event.getRawY() - downRawY) < 5) {
                            dragState = 0;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragState == 0) {
                            Log.d("storyplayer", "Clicked");
                            // A tap with no real movement starts a lookup with an empty word.
                            onWordSelected("");
                        }
                        Log.d("storyplayer", "" + dragState);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // With timed tags, the joined segments are shown so that offsets match fullText. Otherwise
        // the raw content is shown.
        parseTimedText(content);
        StringBuilder fullTextNoHeader = new StringBuilder();
        if ((segmentTimes != null) && (segments != null)) {
            if (segmentTimes.size() > 0) {
                for (String part : segments) {
                    fullTextNoHeader.append(part);
                }
                fullText = fullTextNoHeader.toString();
                contentText.setText(fullText);
            } else {
                contentText.setText(content);
            }
        } else {
            contentText.setText(content);
        }

        TextViewStyler.style(contentText, this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious();
            }
        });

        // A new player on the music stream. It is replaced by PlayService2's player when that
        // player already holds this lesson.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        seekBar.setOnSeekBarChangeListener(this);

        audioFilePath = storageDir + "/" + lessonFolder + "/" + audioFileName;
        // The default URL is baseUrl plus the file name, replaced by the lesson's own URL unless
        // that is null or "null".
        audioUrl = baseUrl + audioFileName;
        if (remoteUrl != null && !remoteUrl.equals("null")) {
            Log.d("urlaudio", remoteUrl + "aaa");
            audioUrl = remoteUrl;
        }
        String title = PlayService2.getInstance().getTitle();

        // With a stored file: a different title stops the service player and starts this one, and
        // the same title takes over the service's player and syncs the seek bar to it. Without the
        // file, nothing plays until the user taps.
        if (audioFileExists(lessonFolder, audioFileName)) {
            if (!lessonTitle.equals(title)) {
                if (PlayService2.getInstance().getPlayer() != null && PlayService2.getInstance().getPlayer().isPlaying()) {
                    PlayService2.getInstance().getPlayer().stop();
                    updateServiceState(false);
                }
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(audioFilePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playState = 1;
                    playButton.setImageResource(R.drawable.btn_pause);

                    seekBar.setMax(mediaPlayer.getDuration());
                    startProgressUpdates();
                    PlayService2.setup(PlayAudioStoryActivity.this, audioFilePath, lessonFolder, mediaPlayer, currentIndex, currentLesson);
                    updateServiceState(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                playState = 1;
                mediaPlayer = PlayService2.getInstance().getPlayer();
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.btn_pause);

                }
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekBar.setMax(mediaPlayer.getDuration());
                if (mediaPlayer.isPlaying()) {
                    startProgressUpdates();
                }
                // Example: a 120000 ms track sitting at 120000 with repeat off goes back to 0,
                // shows the play icon and enters state 2, so the next tap resumes.
                if (seekBar.getProgress() == seekBar.getMax() && !repeatCheckBox.isChecked()) {
                    seekBar.setProgress(0);
                    playButton.setImageResource(R.drawable.btn_play);
                    playState = 2;
                }
            }

            totalTimeText.setText(formatTime(seekBar.getMax()));
        }

        // Inverse mapping: "checked" false means repeat on.
        if (!preferences.getBoolean("checked", false)) {
            repeatCheckBox.setChecked(true);
            mediaPlayer.setLooping(true);
        } else {
            repeatCheckBox.setChecked(false);
            mediaPlayer.setLooping(false);
        }

        repeatCheckBox.setButtonDrawable(R.drawable.playback);
        repeatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looping changes on the current player right away, without a restart.
                if (repeatCheckBox.isChecked()) {
                    mediaPlayer.setLooping(true);
                    Toast.makeText(PlayAudioStoryActivity.this, "Repeat once lesson", Toast.LENGTH_SHORT).show();
                } else {

                    mediaPlayer.setLooping(false);

                    Toast.makeText(PlayAudioStoryActivity.this, "Repeat all lesson", Toast.LENGTH_SHORT).show();
                }
                // Stores the inverse of the checkbox to keep the mapping that onCreate reads.
                editor.putBoolean("checked", !repeatCheckBox.isChecked());
                editor.apply();
            }
        });

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes reach phoneCallListener from here until onDestroy.
        telephonyManager.listen(phoneCallListener,
                PhoneStateListener.LISTEN_CALL_STATE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_copy, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and the call listener unregistered. The updater is then
        // cancelled, so no tick touches views after destruction.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
        cancelProgressUpdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemZoom:
                showZoomDialog();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for the updater's setProgress calls alike, so the time label
        // follows both. Seeking waits for onStopTrackingTouch.
        currentTimeText.setText(formatTime(progress));
        seekProgress = progress;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The code the permission was requested with. A denial only shows a toast.
            case writeStorageRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download dialog code checks FeatureFlags.isEnabled(). It is set true in onStart and
        // onResume and false in onStop.
        FeatureFlags.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        FeatureFlags.setEnabled(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        FeatureFlags.setEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once the user lets go of the thumb, to the last value onProgressChanged recorded.
        mediaPlayer.seekTo(seekProgress);
    }
}
