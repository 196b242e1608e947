/*
 * Presenter that owns a MenuLoader and forwards loadVocabulary to its loadMenu method, passing
 * along the stored VocabularyView for callbacks.
 */
package com.lanrofen.englishstoriesaudio.presenter.vocabulary;

import android.content.Context;

import com.lanrofen.englishstoriesaudio.remote.menu.MenuLoader;
import com.lanrofen.englishstoriesaudio.view.vocabulary.VocabularyView;

public class VocabularyPresenter {

    private MenuLoader loader;
    private VocabularyView view;

    public VocabularyPresenter(VocabularyView view) {
        this.view = view;
        loader = new MenuLoader();
    }


    public void loadVocabulary(Context context) {
        loader.loadMenu(context, view);
    }
}
