package com.lanrofen.englishstoriesaudio.remote.translate;

import android.content.Context;

import com.lanrofen.englishstoriesaudio.view.dictionary.DictionaryView;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateLoader {
    public void translate(Context context, final DictionaryView view, String fromLang, String text) {
        DataLoadTask.Callback callback = new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both "code" and "text" must be present. If either is missing, the
                    // JSONException means nothing reaches the view.
                    int code = jsonObject.getInt("code");
                    JSONArray jsonArray = jsonObject.getJSONArray("text");

                    // The pieces are joined with no separator, e.g. ["Hello", " world"] gives
                    // "Hello world".
                    String article = "";
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        String s = jsonArray.get(i).toString();
                        article += s;
                    }
                    // Any code other than 200 is handed to onProgress, and the joined text is not
                    // shown.
                    if (code == 200) {
                        view.showResult(article);
                    }else{
                        view.onProgress(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        };
        String url = ApiUrls.TRANSLATE_URL;
        // Parameters start with '&', so TRANSLATE_URL must already contain a query string.
        url += "&lang=" + fromLang + "&text=" + text;
        DataLoadTask task = new DataLoadTask(context, url, callback);
        task.execute();
    }
}
