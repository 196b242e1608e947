/*
 * Callback that big-lesson loads report to: either the loaded list or a failure signal.
 */
package com.lanrofen.englishstoriesaudio.view.storylist;

import com.lanrofen.englishstoriesaudio.model.BigLesson;

import java.util.List;

public interface StoryListView {
    void showStories(List<BigLesson> bigLessons);

    void showError();
}
