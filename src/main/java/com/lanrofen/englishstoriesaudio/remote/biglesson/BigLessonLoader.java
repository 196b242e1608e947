/*
 * Asks the server for the big lessons of one DVD type and hands them to a StoryListView. The
 * request is a list of one-entry maps, the method name and the type id, sent through DataLoadTask
 * to LIST_DVD_URL. The callback parses the DANHSACHBAIHOCLON array into BigLesson objects and
 * calls either showStories or showError.
 */
package com.lanrofen.englishstoriesaudio.remote.biglesson;

import android.content.Context;
import android.util.Log;

import com.lanrofen.englishstoriesaudio.model.BigLesson;
import com.lanrofen.englishstoriesaudio.view.storylist.StoryListView;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigLessonLoader {
    public void loadBigLessons(Context context, final StoryListView view, int dvdTypeId) {
        // A new list for each call, so two loads never share results; it is final so the callback
        // can fill it.
        final List<BigLesson> bigLessons = new ArrayList<BigLesson>();

        // Each parameter is its own one-entry map, and the method entry is added before the id.
        List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> method = new HashMap<String, String>();
        method.put("ham", "LayDanhSachBaiHocLonTheoMaLoaiDVD");
        HashMap<String, String> id = new HashMap<String, String>();
        // The id is sent as text: a dvdTypeId of 3 becomes "3" under "maloaidvd".
        id.put("maloaidvd", String.valueOf(dvdTypeId));

        params.add(method);
        params.add(id);

        DataLoadTask.Callback callback = new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String result) {
                // Every entry must have all three keys, and MABAIHOCLON must be an integer. One
                // bad entry drops the whole list, and the view shows the error.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("DANHSACHBAIHOCLON");
                    int size = jsonArray.length();
                    for (int j = 0; j < size; j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        String name = object.getString("TENBAIHOCLON");
                        String image = object.getString("ANHBAIHOCLON");
                        int mabaihoc = object.getInt("MABAIHOCLON");

                        BigLesson bigLesson = new BigLesson();
                        bigLesson.setId(mabaihoc);
                        bigLesson.setName(name);
                        bigLesson.setImage(image);

                        Log.d("luong", name);
                        bigLessons.add(bigLesson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showError();
                    return;
                }
                // Only reached when every entry parsed; an empty array still calls showStories,
                // with an empty list.
                view.showStories(bigLessons);
            }

            @Override
            public void onError(String error) {
                // The error text is not used; the view only learns that the load failed.
                view.showError();
            }
        };
        // The callback above is the only path by which the view hears the outcome.
        DataLoadTask task = new DataLoadTask(context, ApiUrls.LIST_DVD_URL, callback, params);
        task.execute();
    }
}
