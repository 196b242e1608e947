/*
 * Callback for menu loads: it receives the DvdType list, an error, or a signal that loading has
 * finished.
 */
package com.lanrofen.englishstoriesaudio.view.vocabulary;

import com.lanrofen.englishstoriesaudio.model.DvdType;

import java.util.List;

public interface VocabularyView {
    void showWords(List<DvdType> words);

    void showError();

    void finishLoading();

}
