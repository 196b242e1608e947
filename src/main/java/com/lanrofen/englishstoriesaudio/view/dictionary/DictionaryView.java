/*
 * Callback for a dictionary lookup: the result text, plus numeric progress updates.
 */
package com.lanrofen.englishstoriesaudio.view.dictionary;

public interface DictionaryView {
    void showResult(String result);

    void onProgress(int progress);
}
