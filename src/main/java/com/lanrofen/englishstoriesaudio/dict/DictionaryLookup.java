/*
 * Looks a word up through DictionaryPresenter and hears back as its DictionaryView. showResult
 * puts the word and its meaning into a VocItemView inside a popup, and onProgress shows a failure
 * toast. Both paths end by calling the LoadingStateListener: on failure at once, and on success
 * only when the popup is dismissed. Playback therefore resumes after either outcome.
 */
package com.lanrofen.englishstoriesaudio.dict;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lanrofen.englishstoriesaudio.DialogDictActivity;
import com.lanrofen.englishstoriesaudio.dict.entities.VocabularyEntity;
import com.lanrofen.englishstoriesaudio.dict.view.VocItemView;
import com.lanrofen.englishstoriesaudio.presenter.dictionary.DictionaryPresenter;
import com.lanrofen.englishstoriesaudio.view.dictionary.DictionaryView;

import java.util.Locale;

/**
 * Looks a tapped word up and shows its meaning in a popup. An empty word opens the dictionary
 * screen instead. The listener is told when the lookup is over.
 */
public class DictionaryLookup implements DictionaryView {
    private Context context;
    private LoadingStateListener listener;
    /**
     * Kept for showResult, which the presenter calls later without the word.
     */
    private String word;

    public DictionaryLookup(Context context, LoadingStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Uses the direction saved by DialogDictActivity, else English to the device's language.
     */
    public void lookup(String word) {
        if (word.equals("")) {
            context.startActivity(new Intent(context, DialogDictActivity.class));
            return;
        }
        this.word = word;
        // -1 means no choice has been saved; any other value is an index into
        // DialogDictActivity.langCodes. For example, with nothing saved on a French device the
        // direction becomes en-fr.
        int savedPosition = context.getSharedPreferences("DialogDictActivity", Context.MODE_PRIVATE).getInt("pos", -1);
        String language = savedPosition != -1 ? DialogDictActivity.langCodes[savedPosition] : "en-" + Locale.getDefault().getLanguage();
        new DictionaryPresenter(this).search(context, language, word);
    }

    @Override
    public void showResult(String result) {
        VocItemView itemView = new VocItemView(context, null);
        itemView.setVoc(new VocabularyEntity(word, result, false));
        Dialog popup = new Dialog(context);
        popup.setContentView(itemView);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resuming only on dismissal keeps the audio waiting while the meaning is read.
                listener.onPlaybackRequested();
            }
        });
        popup.show();
    }

    @Override
    public void onProgress(int responseCode) {
        // The same toast appears whatever responseCode is.
        Toast.makeText(context, "The text cannot be translated", Toast.LENGTH_SHORT).show();
        listener.onPlaybackRequested();
    }
}
