package com.lanrofen.englishstoriesaudio.dict;

/**
 * Told when a word lookup is over and playback may go on.
 */
public interface LoadingStateListener {
    void onPlaybackRequested();
}
