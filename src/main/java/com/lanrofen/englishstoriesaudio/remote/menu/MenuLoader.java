/*
 * Loads the menu of DVD types and hands them to a VocabularyView. A one-entry parameter list
 * naming the method goes through DataLoadTask to LIST_DVD_URL. The callback turns the LOAIDVD
 * array into DvdType objects and calls showWords with them, finishLoading when there are none, or
 * showError when the load or parsing fails.
 */
package com.lanrofen.englishstoriesaudio.remote.menu;

import android.content.Context;
import android.util.Log;

import com.lanrofen.englishstoriesaudio.model.DvdType;
import com.lanrofen.englishstoriesaudio.view.vocabulary.VocabularyView;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLoader {
    public void loadMenu(Context context, final VocabularyView view) {
        // A new list for each call; the callback fills it and decides what to show from its size.
        final List<DvdType> dvdTypes = new ArrayList<DvdType>();
        List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> method = new HashMap<String, String>();
        method.put("ham", "LayDanhSachMenu");
        params.add(method);
        DataLoadTask.Callback callback = new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String result) {
                // Each entry needs TENLOAIDVD and an integer MALOAIDVD; one bad entry stops the
                // loop, and the types read so far are not shown.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("LOAIDVD");
                    int size = jsonArray.length();
                    for (int j = 0; j < size; j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        String name = object.getString("TENLOAIDVD");
                        int id = object.getInt("MALOAIDVD");
                        DvdType dvdType = new DvdType();
                        dvdType.setName(name);
                        dvdType.setId(id);
                        dvdTypes.add(dvdType);
                        Log.d("luong", name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the error, as a failed load does.
                    view.showError();
                    return;
                }
                // An empty array ends the loading state instead of calling showWords, so showWords
                // never receives an empty list.
                if (dvdTypes.size() > 0) {
                    view.showWords(dvdTypes);
                } else {
                    view.finishLoading();
                }
            }

            @Override
            public void onError(String error) {
                // The error text is not used; both a failed load and a bad response lead to
                // showError.
                view.showError();
            }
        };
        DataLoadTask task = new DataLoadTask(context, ApiUrls.LIST_DVD_URL, callback, params);
        task.execute();
    }
}
