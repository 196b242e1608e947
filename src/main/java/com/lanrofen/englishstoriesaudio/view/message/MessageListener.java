/*
 * Single-method callback that receives one message string.
 */
package com.lanrofen.englishstoriesaudio.view.message;

public interface MessageListener {
    void onMessage(String message);
}
