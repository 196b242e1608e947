/*
 * Builds the main screen: a toolbar, a drawer listing story categories, and a content area that
 * holds the chosen category's lesson screen. On create it counts a launch for AppRater and asks
 * VocabularyPresenter for the categories. The presenter answers through showWords, showError or
 * finishLoading, and each of these hides the progress bar. showWords stores the categories and
 * opens the first one, and drawer taps take the same openCategory path. The toolbar's Up button
 * and the back key both check the fragment back stack, so a lesson list pushed over a category
 * screen is left first.
 */
package com.lanrofen.englishstoriesaudio;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanrofen.englishstoriesaudio.adapter.DvdAdapter;
import com.lanrofen.englishstoriesaudio.fragment.FragmentListLessonAudioStoryBig;
import com.lanrofen.englishstoriesaudio.model.DvdType;
import com.lanrofen.englishstoriesaudio.presenter.vocabulary.VocabularyPresenter;
import com.lanrofen.englishstoriesaudio.remote.link.LinkLoader;
import com.lanrofen.englishstoriesaudio.view.message.MessageListener;
import com.lanrofen.englishstoriesaudio.view.vocabulary.VocabularyView;

import java.util.List;

/**
 * The launcher: lists the story categories in the drawer and shows the chosen one's lessons in
 * flContent.
 */
public class MainActivity extends AppCompatActivity implements VocabularyView, MessageListener {
    DrawerLayout drawerLayout;
    ListView dvdList;
    ProgressBar progressBar;
    /**
     * Set by showWords and indexed by drawer position in openCategory; it stays null until the
     * categories arrive.
     */
    List<DvdType> dvdTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawerLayout);
        dvdList = findViewById(R.id.lvDvd);
        progressBar = findViewById(R.id.progressBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up from a lesson list goes back; on a category it opens the drawer.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        dvdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(position);
            }
        });

        AppRater.countLaunch(this);
        // The activity serves both as the context and as the VocabularyView that the presenter
        // reports back to.
        new VocabularyPresenter(this).loadVocabulary(this);
    }

    /**
     * position indexes dvdTypes, so it must be below its size. Drawer rows and dvdTypes share one
     * order because showWords builds both from the same list.
     */
    private void openCategory(int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Bundle bundle = new Bundle();
        // The lesson fragment reads these two arguments under the keys tenmenu and id, so the keys
        // must match what it expects.
        bundle.putString("tenmenu", dvdTypes.get(position).getName());
        bundle.putInt("id", dvdTypes.get(position).getId());
        FragmentListLessonAudioStoryBig fragment = new FragmentListLessonAudioStoryBig();
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        // Popping every back-stack entry first drops any small-lesson screen. After the replace
        // the count is zero, so Up opens the drawer again instead of going back.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The replace is not added to the back stack, so the back key on a category screen falls
        // through to the rating dialog.
        manager.beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    @Override
    public void showWords(List<DvdType> words) {
        progressBar.setVisibility(View.GONE);
        dvdTypes = words;
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        dvdList.setAdapter(new DvdAdapter(this, names));
        // Opens position 0 at once, so the list passed in must hold at least one category.
        openCategory(0);
    }

    @Override
    public void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "The story list could not be loaded", Toast.LENGTH_LONG).show();
    }

    @Override
    public void finishLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMessage(String message) {
        // The message is taken as a URI and opened with ACTION_VIEW. It arrives here because this
        // activity is passed to LinkLoader as its MessageListener.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemHelp:
                startActivity(new Intent(this, HowToLearn.class));
                return true;
            case R.id.itemLink:
                // The first argument is the context; the second is the listener whose onMessage
                // opens the loaded link.
                new LinkLoader().loadLink(this, this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes the drawer, then leaves the lesson screens; on the first screen it asks for a rating.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AppRater.showRateDialog(this);
        }
    }
}
