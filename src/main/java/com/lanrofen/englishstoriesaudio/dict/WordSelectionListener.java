package com.lanrofen.englishstoriesaudio.dict;

/**
 * Receives the word that was tapped in a styled text.
 */
public interface WordSelectionListener {
    void onWordSelected(String word);
}
