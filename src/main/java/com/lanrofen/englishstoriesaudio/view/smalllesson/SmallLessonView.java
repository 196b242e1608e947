/*
 * Callback that a small-lesson load reports to: either the lesson list or an error.
 */
package com.lanrofen.englishstoriesaudio.view.smalllesson;

import com.lanrofen.englishstoriesaudio.model.Lesson;

import java.util.List;

public interface SmallLessonView {
    void showLessons(List<Lesson> lessons);

    void showError();
}
