/*
 * Asks the server for a link through the LayLink method at LIST_DVD_URL and passes the response
 * text, unparsed, to a MessageListener. No other parameter is sent with the method name.
 */
package com.lanrofen.englishstoriesaudio.remote.link;

import android.content.Context;

import com.lanrofen.englishstoriesaudio.view.message.MessageListener;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkLoader {
    public void loadLink(Context context, final MessageListener listener) {

        List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> method = new HashMap<String, String>();
        method.put("ham", "LayLink");
        params.add(method);

        DataLoadTask.Callback callback = new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String result) {
                // The raw response is passed on as it is; the listener must parse or check it.
                listener.onMessage(result);
            }

            @Override
            public void onError(String error) {

            }
        };
        DataLoadTask dataLoadTask = new DataLoadTask(context, ApiUrls.LIST_DVD_URL, callback, params);
        dataLoadTask.execute();
    }
}
