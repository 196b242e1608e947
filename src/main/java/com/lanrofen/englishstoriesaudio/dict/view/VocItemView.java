/*
 * A list-row view that inflates its layout into itself and, through setVoc, shows one vocabulary
 * entry: the word and meaning as one HTML-parsed line, a filled or outline favorite icon, and a
 * play icon that speaks the word with TextToSpeech. setVoc must run before speak, because the
 * engine field tts is assigned only there. The click handler and speak share the fields
 * currentWord and tts, so a click always uses the entry bound most recently.
 */
package com.lanrofen.englishstoriesaudio.dict.view;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrofen.englishstoriesaudio.R;
import com.lanrofen.englishstoriesaudio.dict.entities.VocabularyEntity;

import java.util.HashMap;
import java.util.Locale;

public class VocItemView extends RelativeLayout {
    TextView titleView;
    VocabularyEntity vocabulary;
    ImageView favImage, playImage;
    String currentWord;
    Context context;
    public VocItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this (true) makes the inflated children descendants of this view, which is
        // what lets setVoc find them with findViewById.
        li.inflate(R.layout.item_list_voc_dic, this, true);
    }

    private TextToSpeech tts;

    /**
     * QUEUE_FLUSH drops anything still queued or speaking, so tapping quickly only plays the
     * latest word. The "networkTts" key set to "true" is the engine's network-synthesis feature
     * flag.
     */
    public void speak(String textSpeak) {
        HashMap<String, String> myHashRender = new HashMap<>();
        myHashRender.put("networkTts", "true");
        tts.speak(textSpeak, TextToSpeech.QUEUE_FLUSH, myHashRender);
    }

    public void playAudio(View view) {

    }

    public void setVoc(VocabularyEntity voc) {
        // A new engine is created on every call, and the one before is shut down. Initialization
        // is asynchronous, so the language is set later in onInit.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    // The US locale is applied only after the engine reports SUCCESS. A
                    // missing-data or unsupported result is just logged, so later speak calls
                    // still run on the engine's default voice.
                    int result = tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                    }

                } else {
                    Log.e("TTS", "Initilization Failed!");
                }

            }
        });
        // The click listener reads currentWord when it fires rather than capturing voc, so a
        // rebound row speaks its new word.
        currentWord = voc.getWord();
        favImage = findViewById(R.id.imgFav);
        titleView = findViewById(R.id.tvVocTitle);
        playImage = findViewById(R.id.imgPlay);
        // Word and meaning are joined with one space and parsed as HTML, so markup in either field
        // is rendered: "<b>cat</b>" plus "mèo" shows cat in bold, followed by the meaning.
        String text = voc.getWord() + " " + voc.getMeaning();
        titleView.setText(Html.fromHtml(text));
        if (voc.isFavorite()) {
            favImage.setImageResource(R.drawable.ic_action_favorite);
        } else favImage.setImageResource(R.drawable.ic_action_favorite_outline);
        playImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                speak(currentWord);
            }
        });
        vocabulary = voc;
    }

}
