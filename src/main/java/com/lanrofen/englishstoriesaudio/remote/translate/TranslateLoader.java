package com.lanrofen.englishstoriesaudio.remote.translate;

import android.content.Context;
import android.net.Uri;

import com.lanrofen.englishstoriesaudio.view.dictionary.DictionaryView;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateLoader {
    public void translate(Context context, final DictionaryView view, String lang, String text) {
        DataLoadTask.Callback callback = new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both "code" and "text" must be present. If either is missing, the view gets
                    // code 0, as for a request that failed.
                    int code = jsonObject.getInt("code");
                    JSONArray jsonArray = jsonObject.getJSONArray("text");

                    // The pieces are joined with no separator, e.g. ["Hello", " world"] gives
                    // "Hello world".
                    String translation = "";
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        translation += jsonArray.get(i).toString();
                    }
                    // Any code other than 200 is handed to onProgress, and the joined text is not
                    // shown.
                    if (code == 200) {
                        view.showResult(translation);
                    }else{
                        view.onProgress(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onProgress(0);
                }
            }

            @Override
            public void onError(String error) {
                // No code came back; 0 lets the view end its wait.
                view.onProgress(0);
            }
        };
        String url = ApiUrls.TRANSLATE_URL;
        // Parameters start with '&', so TRANSLATE_URL must already contain a query string. The
        // text is encoded, so spaces, '&' and non-Latin letters reach the server as typed.
        url += "&lang=" + lang + "&text=" + Uri.encode(text);
        DataLoadTask task = new DataLoadTask(context, url, callback);
        task.execute();
    }
}
