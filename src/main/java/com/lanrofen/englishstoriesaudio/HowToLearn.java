/*
 * Help screen: sets up a toolbar with a white title, an up arrow and the help title, then shows an
 * HTML-formatted string resource as styled text.
 */
package com.lanrofen.englishstoriesaudio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class HowToLearn extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howtolearn);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // getSupportActionBar returns the toolbar registered on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.help);
        // The toolbar's up arrow does the same thing as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView tvHelp = findViewById(R.id.tvhelp);
        String texthelp = getString(R.string.noidunggioithieu);
        Log.d("texthelp", texthelp);
        // fromHtml turns the resource's tags into text spans, so the markup shows as formatting
        // instead of raw tags.
        tvHelp.setText(Html.fromHtml(texthelp));
    }
}
