package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Drives the dictionary screen against the stub server. It checks that the direction chosen in the
 * settings dialog is used and saved for the next opening, that the speaker reads the entered word,
 * that phrases translate, and that a blank entry, an unsupported direction and an untranslatable
 * word each show their own toast.
 */
public class DialogDictActivityTest extends AppTest {

    /**
     * Types into the word field and taps search, as a user would.
     */
    static void search(DialogDictActivity dictionary, String word) {
        ((EditText) dictionary.findViewById(R.id.edt_word)).setText(word);
        dictionary.findViewById(R.id.img_search).performClick();
    }

    static String result(DialogDictActivity dictionary) {
        return ((TextView) dictionary.findViewById(R.id.txtResult)).getText().toString();
    }

    @Test
    public void translatesInTheChosenAndSavedDirection() throws Exception {
        DialogDictActivity dictionary = Robolectric.setupActivity(DialogDictActivity.class);
        dictionary.findViewById(R.id.img_dict_setting).performClick();
        // The dialog lists the directions in langCodes order, so the index of en-vi is also the
        // item position to click.
        int vietnamese = Arrays.asList(DialogDictActivity.langCodes).indexOf("en-vi");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(vietnamese);
        search(dictionary, "tea");
        waitFor(() -> result(dictionary).equals("trà"));

        // A fresh activity has to read the saved direction, which shows in its title and in the
        // next translation.
        DialogDictActivity reopened = Robolectric.setupActivity(DialogDictActivity.class);
        assertEquals("English - Vietnamese Dictionary", ((TextView) reopened.findViewById(R.id.tv_title)).getText().toString());
        search(reopened, "key");
        waitFor(() -> result(reopened).equals("chìa khóa"));
        reopened.findViewById(R.id.img_speaker).performClick();
        // The speaker reads the word that was searched, not its meaning.
        assertEquals("key", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        search(reopened, "cup of tea");
        // Multi-word input is sent as one phrase.
        waitFor(() -> result(reopened).equals("tách trà"));
    }

    @Test
    public void emptyWordAndRefusedCodesShowTheirMessages() throws Exception {
        DialogDictActivity dictionary = Robolectric.setupActivity(DialogDictActivity.class);
        // A whitespace-only entry is refused at once, before any request is made.
        search(dictionary, "  ");
        assertEquals("Enter word to translate", ShadowToast.getTextOfLatestToast());

        // The device's language is English, a direction the server has no word list for.
        search(dictionary, "tea");
        waitFor(() -> "The specified translation direction is not supported".equals(ShadowToast.getTextOfLatestToast()));

        dictionary.findViewById(R.id.img_dict_setting).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(DialogDictActivity.langCodes).indexOf("en-fr"));
        // en-fr is a supported direction, so the stub's answer for this word leads to the
        // cannot-be-translated toast instead.
        search(dictionary, "grapes");
        waitFor(() -> "The text cannot be translated".equals(ShadowToast.getTextOfLatestToast()));
    }
}
