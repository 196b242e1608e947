/*
 * Thin presenter that owns a BigLessonLoader and forwards every loadStories call to it, together
 * with the stored StoryListView, so the loader can report back.
 */
package com.lanrofen.englishstoriesaudio.presenter.storylist;

import android.content.Context;

import com.lanrofen.englishstoriesaudio.remote.biglesson.BigLessonLoader;
import com.lanrofen.englishstoriesaudio.view.storylist.StoryListView;

public class StoryListPresenter {
    private BigLessonLoader loader;
    private StoryListView view;

    public StoryListPresenter(StoryListView view) {
        this.view = view;
        loader = new BigLessonLoader();
    }

    public void loadStories(Context context, int id) {
        loader.loadBigLessons(context, view, id);
    }
}
