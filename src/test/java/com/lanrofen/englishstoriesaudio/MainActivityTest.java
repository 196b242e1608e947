package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryBig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startListsCategoriesAndOpensTheFirst() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ListView list = activity.findViewById(R.id.lvDvd);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        FragmentListLessonAudioStoryBig big = (FragmentListLessonAudioStoryBig) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals("Short Stories", big.getArguments().getString("tenmenu"));
        assertEquals(1, big.getArguments().getInt("id"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }
}
