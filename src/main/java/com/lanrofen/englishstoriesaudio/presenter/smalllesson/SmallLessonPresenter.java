/*
 * Thin presenter that owns a SmallLessonLoader and forwards every loadLessons call to it, together
 * with the stored SmallLessonView, so the loader has the view to report back to.
 */
package com.lanrofen.englishstoriesaudio.presenter.smalllesson;

import android.content.Context;

import com.lanrofen.englishstoriesaudio.remote.smalllesson.SmallLessonLoader;
import com.lanrofen.englishstoriesaudio.view.smalllesson.SmallLessonView;

public class SmallLessonPresenter {
    private SmallLessonLoader loader;
    private SmallLessonView view;

    public SmallLessonPresenter(SmallLessonView view) {
        loader = new SmallLessonLoader();
        this.view = view;
    }

    public void loadLessons(Context context, int id) {
        loader.loadSmallLessons(context, view, id);
    }
}
