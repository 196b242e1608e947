/*
 * Callbacks for taps on a chat row's image or map, with the row position and its string fields.
 */
package com.lanrofen.englishstoriesaudio.chat.adapter;

import android.view.View;

public interface ClickListenerChatFirebase {
    void clickImageChat(View view, int position, String Nombre, String UrlFoto, String Mensaje);

    void clickImageMapChat(View view, int position, String latitude, String longitude);
}
