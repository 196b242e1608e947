/*
 * Dictionary screen: the user types a word, picks a translation direction from a list and starts a
 * search through DictionaryPresenter. The implemented DictionaryView callbacks showResult and
 * onProgress both close the progress dialog that the search click opened. The chosen list index is
 * saved under "pos" in the "DialogDictActivity" preferences and restored in onCreate. Without a
 * saved index, the direction is "en-" plus the device language. A TextToSpeech engine set to US
 * English reads the typed word aloud and is shut down in onDestroy.
 */
package com.lanrofen.englishstoriesaudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrofen.englishstoriesaudio.presenter.dictionary.DictionaryPresenter;
import com.lanrofen.englishstoriesaudio.view.dictionary.DictionaryView;

import java.util.Locale;

public class DialogDictActivity extends Activity implements View.OnClickListener, DictionaryView {

    ImageView searchButton, speakerButton, settingButton;

    EditText wordInput;

    TextView resultView, titleView;

    LinearLayout dictLayout;

    int savedPosition;

    /**
     * Parallel to langNames: the same index gives a code and its display name, 35 entries each.
     * The saved "pos" is an index into both, so reordering or inserting entries shifts what
     * existing saved choices point to.
     */
    public static String[] langCodes = {"en-ar", "en-be", "en-ca", "en-cs", "en-da", "en-de", "en-el", "en-es", "en-et", "en-fi",
            "en-fr", "en-hu", "en-it", "en-lt", "en-lv", "en-mk", "en-nl", "en-no", "en-pt", "en-ru", "en-sk", "en-sl",
            "en-sq", "en-sv", "en-tr", "en-uk", "en-vi", "en-hi", "en-zh", "en-ko", "en-th", "en-su", "en-id", "en-bn", "en-pa"};

    String[] langNames = {"English - Arabic", "English - Belarusian", "English - Catalan", "English - Czech", "English - Danish", "English - German",
            "English - Greek", "English - Spanish", "English - Estonian", "English - Finnish", "English - French",
            "English - Hungarian", "English - Italian", "English - Lithuanian", "English - Latvian", "English - Macedonian",
            "English - Dutch", "English - Norwegian", "English - Portuguese", "English - Russian", "English - Slovak", "English - Slovenian",
            "English - Albanian", "English - Swedish", "English - Turkish", "English - Ukrainian", "English - Vietnamese", "English - Hindi",
            "English - Chinese", "English - Korean", "English - Thai", "English - Sundanese", "English - Indonesian", "English - Bengali", "English - Punjabi"};

    String systemLanguage = Locale.getDefault().getLanguage();

    DictionaryPresenter translator;

    SharedPreferences prefs;

    private TextToSpeech tts;

    /**
     * Java initializes fields in textual order, so systemLanguage is already set here; a French
     * device, for example, gives "en-fr". The result need not be one of langCodes.
     */
    String targetLanguage = "en-" + systemLanguage;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_dict);

        this.searchButton = this.findViewById(R.id.img_search);

        this.wordInput = this.findViewById(R.id.edt_word);

        this.resultView = this.findViewById(R.id.txtResult);

        this.speakerButton = this.findViewById(R.id.img_speaker);

        this.settingButton = this.findViewById(R.id.img_dict_setting);

        titleView = this.findViewById(R.id.tv_title);

        dictLayout = this.findViewById(R.id.llDict);

        searchButton.setOnClickListener(this);

        speakerButton.setOnClickListener(this);

        settingButton.setOnClickListener(this);

        translator = new DictionaryPresenter(this);

        Log.d("locationLanguage", systemLanguage);

        prefs = getSharedPreferences("DialogDictActivity", MODE_PRIVATE);

        // -1 means the user never picked a language, so the device-derived default stays.
        savedPosition = prefs.getInt("pos", -1);

        if (savedPosition != -1) {

            targetLanguage = langCodes[savedPosition];

            titleView.setText(langNames[savedPosition] + " Dictionary");
        }

        // Initialization finishes asynchronously. A failed init or unsupported locale is only
        // logged, and speakText still calls speak.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                    }

                } else {
                    Log.e("TTS", "Initilization Failed!");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }

    public void showLanguageDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(DialogDictActivity.this);

        builder.setTitle("Choose country");

        // The tapped row index matches both parallel arrays, so it selects the code and the title
        // together.
        builder.setItems(langNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {

                titleView.setText(langNames[pos] + " Dictionary");

                targetLanguage = langCodes[pos];

                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("pos", pos);

                // The title and targetLanguage change at once; the index is written to disk
                // asynchronously for the next onCreate.
                editor.apply();

            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    // Shows a message for the error code returned by the translation
    @Override
    public void onProgress(int responseCode) {

        // Relies on onClick having created progressDialog before the search was started.
        progressDialog.cancel();

        // Any code other than these four closes the progress dialog without showing a message.
        if (responseCode == 404) {
            Toast toast = Toast.makeText(this, "Exceeded the daily limit on the amount of translated text", Toast.LENGTH_SHORT);
            toast.show();
        } else if (responseCode == 413) {
            Toast toast = Toast.makeText(this, "Exceeded the maximum text size", Toast.LENGTH_SHORT);
            toast.show();
        } else if (responseCode == 422) {
            Toast toast = Toast.makeText(this, "The text cannot be translated", Toast.LENGTH_SHORT);
            toast.show();
        } else if (responseCode == 501) {
            Toast toast = Toast.makeText(this, "The specified translation direction is not supported", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void showResult(String result) {

        progressDialog.cancel();

        resultView.setText(result);

    }

    public void speakText(String text) {

        // QUEUE_FLUSH drops anything still being spoken, so repeated taps restart speech rather
        // than queue it.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_search:
                String word = wordInput.getText().toString().trim();
                // Because of the trim, input made only of spaces counts as empty and triggers the
                // toast instead of a search.
                if (!word.equals("")) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Translating...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                    translator.search(this, targetLanguage, word);
                } else {
                    Toast.makeText(this, "Enter word to translate", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_speaker:
                speakText(wordInput.getText().toString().trim());
                break;

            case R.id.img_dict_setting:
                showLanguageDialog();
                break;
        }

    }
}
