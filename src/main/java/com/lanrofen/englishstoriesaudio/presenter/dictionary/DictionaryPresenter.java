/*
 * Presenter that owns a TranslateLoader and hands each dictionary search to it, together with the
 * DictionaryView it received at construction, so the loader has the view to report results and
 * progress to.
 */
package com.lanrofen.englishstoriesaudio.presenter.dictionary;

import android.content.Context;

import com.lanrofen.englishstoriesaudio.remote.translate.TranslateLoader;
import com.lanrofen.englishstoriesaudio.view.dictionary.DictionaryView;

public class DictionaryPresenter {
    TranslateLoader loader;
    DictionaryView view;

    public DictionaryPresenter(DictionaryView view) {
        this.view = view;
        loader = new TranslateLoader();
    }

    /**
     * lang and word go to the loader unchanged; nothing is checked here.
     */
    public void search(Context context, String lang, String word) {
        loader.translate(context, view, lang, word);
    }
}
