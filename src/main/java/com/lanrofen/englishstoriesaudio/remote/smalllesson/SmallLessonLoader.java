/*
 * Loads the small lessons of one big lesson and hands them to a SmallLessonView. The method name
 * and the big lesson id go as two one-entry maps through DataLoadTask to LIST_DVD_URL. The
 * callback turns the DANHSACHBAIHOCNHO array into Lesson objects, with text content and audio name
 * and URL, then calls showLessons, or showError when the load or parsing fails.
 */
package com.lanrofen.englishstoriesaudio.remote.smalllesson;

import android.content.Context;
import android.util.Log;

import com.lanrofen.englishstoriesaudio.model.Lesson;
import com.lanrofen.englishstoriesaudio.view.smalllesson.SmallLessonView;
import com.lanrofen.englishstoriesaudio.network.ApiUrls;
import com.lanrofen.englishstoriesaudio.network.DataLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallLessonLoader {
    public void loadSmallLessons(Context context, final SmallLessonView view, int bigLessonId) {
        // A new list for each call, final so the callback can fill it; results of earlier calls
        // are never mixed in.
        final List<Lesson> lessons = new ArrayList<Lesson>();
        List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> method = new HashMap<String, String>();
        method.put("ham", "LayDanhSachBaiHocNhoTheoMaBaiHocLon");
        HashMap<String, String> id = new HashMap<String, String>();
        // The id is sent as text: a bigLessonId of 12 becomes "12" under "mabaihoclon".
        id.put("mabaihoclon", String.valueOf(bigLessonId));

        // As in the other loaders, the method entry goes first and the id second.
        params.add(method);
        params.add(id);
        DataLoadTask.Callback callback = new DataLoadTask.Callback() {
            @Override
            public void onSuccess(String result) {
                // Each entry must hold all seven keys, and MABAIHOCNHO must be an integer. A
                // single missing key discards the lessons parsed so far, and the view shows the
                // error.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("DANHSACHBAIHOCNHO");
                    int size = jsonArray.length();

                    for (int j = 0; j < size; j++) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        String name = object.getString("TENBAIHOCNHO");
                        String image = object.getString("ANHBAIHOCNHO");
                        int mabaihoc = object.getInt("MABAIHOCNHO");
                        String content = object.getString("NOIDUNGBAIHOCNHO");

                        // The audio name and URL are only stored on the lesson here; nothing is
                        // downloaded or played.
                        String audioName = object.getString("TENAUDIO");
                        String audioUrl = object.getString("URLAUDIO");

                        Lesson lesson = new Lesson();
                        lesson.setId(mabaihoc);
                        lesson.setName(name);
                        lesson.setImage(image);
                        lesson.setContent(content);

                        lesson.setAudioName(audioName);
                        lesson.setAudioUrl(audioUrl);

                        Log.d("luong", name);
                        lessons.add(lesson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showError();
                    return;
                }
                // Reached only when every entry parsed; an empty array still calls showLessons,
                // with an empty list.
                view.showLessons(lessons);
            }

            @Override
            public void onError(String error) {
                // The error text is dropped; the view only learns that the load failed.
                view.showError();
            }
        };
        // The same endpoint serves every loader; the method entry in the parameters is what sets
        // this request apart.
        DataLoadTask task = new DataLoadTask(context, ApiUrls.LIST_DVD_URL, callback, params);
        task.execute();
    }
}
