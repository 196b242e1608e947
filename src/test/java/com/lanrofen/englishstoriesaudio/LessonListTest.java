package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryBig;
import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryNho;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Exercises the lesson screens of MainActivity's content area: the big-lesson grid of a category,
 * retry after a failed load, an empty category, the small-lesson list with offline markers and its
 * delete dialog, and the ad request that comes with some openings of a small-lesson list.
 */
public class LessonListTest extends AppTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryShowsItsBigLessonsInAGridWithThumbnails() throws Exception {
        MainActivity activity = startApp();
        RecyclerView grid = list(activity);
        // The grid shows three big lessons per row; the stub's first category holds two.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Daily Life", text(first, R.id.txt_ten_biglesson));
        // While the grid is shown the action bar title is the category name.
        assertEquals("Short Stories", activity.getSupportActionBar().getTitle());
        // Thumbnails load in the background, so each try lets the main looper run for 300 ms
        // before checking the image again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ((ImageView) first.findViewById(R.id.img_biglesson)).getDrawable() != null;
        });
    }

    @Test
    public void failedLoadShowsRetryWhichReloads() throws Exception {
        MainActivity activity = startApp();
        // Nothing listens on port 1, so the next category load fails.
        ApiUrls.LIST_DVD_URL = "http://127.0.0.1:1/danhsachdvd.php";
        ListView categories = activity.findViewById(R.id.lvDvd);
        // A click on the second drawer row goes through MainActivity.openCategory, just as a tap
        // does.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        waitFor(() -> view(activity, R.id.btnLoadAgain).getVisibility() == View.VISIBLE);
        View retry = view(activity, R.id.btnLoadAgain);

        // The working address is restored before retry, so the reload succeeds and shows the
        // second category's lessons.
        ApiUrls.LIST_DVD_URL = server.lessonUrl();
        retry.performClick();
        waitFor(() -> list(activity).getAdapter() != null);
        assertEquals("Classic Tales", text(list(activity).findViewHolderForAdapterPosition(0).itemView, R.id.txt_ten_biglesson));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void emptyCategoryAsksToWait() throws Exception {
        MainActivity activity = startApp();
        ListView categories = activity.findViewById(R.id.lvDvd);
        // The third category has no lessons on the stub.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        waitFor(() -> "Please wait. We will update lesson continue!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Poems", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void bigLessonOpensItsSmallLessonsAndBackReturnsToTheGrid() throws Exception {
        // Puts a file where the player looks for this lesson's audio, so row 0 counts as
        // downloaded.
        File audio = PlayerTest.downloaded("early-bird.wav");
        MainActivity activity = startApp();

        RecyclerView lessons = openBigLesson(activity, 0);
        assertEquals("Daily Life", activity.getSupportActionBar().getTitle());
        assertEquals(3, lessons.getAdapter().getItemCount());
        // The fragment keeps its rows in a static list, which matches the adapter's count of
        // three.
        assertEquals(3, FragmentListLessonAudioStoryNho.smallLessonList.size());
        View downloaded = lessons.findViewHolderForAdapterPosition(0).itemView;
        View notDownloaded = lessons.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("The Early Bird", text(downloaded, R.id.txt_ten_smalllesson));
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.txt_offline).getVisibility());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.GONE, notDownloaded.findViewById(R.id.txt_offline).getVisibility());
        assertEquals(View.GONE, notDownloaded.findViewById(R.id.img_delete).getVisibility());

        // The drawer is closed and the back stack holds the small-lesson screen, so back pops it
        // and the title returns to the category.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof FragmentListLessonAudioStoryBig);
        assertEquals("Short Stories", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void deleteDialogRemovesTheDownloadedAudio() throws Exception {
        File audio = PlayerTest.downloaded("lost-key.wav");
        MainActivity activity = startApp();
        RecyclerView lessons = openBigLesson(activity, 0);
        View delete = lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_delete);

        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel leaves the file in place.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(audio.exists());

        delete.performClick();
        // Removing the file behind the dialog's back makes the confirm step report failure.
        assertTrue(audio.delete());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteAudio).performClick();
        assertEquals("Delete fail", ShadowToast.getTextOfLatestToast());

        assertTrue(audio.createNewFile());
        delete.performClick();
        // The rows are bound again while the dialog is open.
        lessons.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteAudio).performClick();
        assertFalse(audio.exists());
        assertEquals("Delete success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyThirdSmallLessonListAsksForAnAd() throws Exception {
        // The counter is static, so it is reset here; @Before has already emptied
        // AdRequest.LOADED.
        Counter.count = 0;
        MainActivity activity = startApp();
        for (int opening = 1; opening <= 4; opening++) {
            openBigLesson(activity, 0);
            // Starting from zero, the first opening requests an ad and the next request comes
            // three openings later. LOADED therefore holds one entry after openings one to three
            // and two after the fourth.
            assertEquals(opening == 4 ? 2 : 1, AdRequest.LOADED.size());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(AdRequest.LOADED.get(1));
    }
}
