package com.lanrofen.englishstoriesaudio.dict;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes every word of a TextView tappable. The spans already on the text, such as the player's
 * highlight, stay, and the words keep their look.
 */
public class TextViewStyler {
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    public static void style(TextView textView, final WordSelectionListener listener) {
        SpannableString text = new SpannableString(textView.getText());
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            final String word = matcher.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onWordSelected(word);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // No link colour or underline: the story reads as plain text.
                }
            }, matcher.start(), matcher.end(), 0);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }
}
