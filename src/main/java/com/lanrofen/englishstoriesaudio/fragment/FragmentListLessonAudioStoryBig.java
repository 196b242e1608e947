/*
 * Fragment that shows big lessons for one type id as a three-column grid. onCreateView reads
 * "tenmenu" and "id" from the arguments, binds the views and creates a StoryListPresenter with
 * this fragment as its callback view. Loads start after the first layout pass, on swipe-to-refresh
 * and on the retry button, and each one calls presenter.loadStories with the same dvdTypeId.
 * Results come back through showStories or showError, and both stop the refresh spinner. onResume
 * puts menuTitle into the action bar.
 */
package com.lanrofen.englishstoriesaudio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrofen.englishstoriesaudio.R;
import com.lanrofen.englishstoriesaudio.adapter.BigLessonAdapter;
import com.lanrofen.englishstoriesaudio.model.BigLesson;
import com.lanrofen.englishstoriesaudio.presenter.storylist.StoryListPresenter;
import com.lanrofen.englishstoriesaudio.view.storylist.StoryListView;

import java.util.List;

public class FragmentListLessonAudioStoryBig extends Fragment implements StoryListView {
    StoryListPresenter presenter;
    RecyclerView recyclerView;
    BigLessonAdapter adapter;
    Button retryButton, shareButton, unlockButton;
    TextView shareText, unlockText;
    /**
     * Set once from the "id" argument. Bundle.getInt returns 0 when that key is absent, so the
     * load would then ask for id 0.
     */
    int dvdTypeId;
    SwipeRefreshLayout refreshLayout = null;
    /**
     * Both start as "" so the title is never null before onCreateView. A missing "tenmenu"
     * argument still makes menuTitle null afterwards.
     */
    String menuTitle = "", emptyText = "";

    @Override
    public void showStories(List<BigLesson> bigLessons) {
        retryButton.setVisibility(View.GONE);
        // An empty result only shows a toast and stops the spinner. The adapter and layout manager
        // are left untouched, so a grid from an earlier load stays on screen.
        if (bigLessons.size() == 0) {
            Toast.makeText(getActivity(), "Please wait. We will update lesson continue!", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        } else {
            // Every non-empty result builds a new adapter and a new GridLayoutManager, so a
            // refresh replaces the whole grid instead of merging into it.
            adapter = new BigLessonAdapter(getActivity(), bigLessons);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showError() {
        // The retry button is shown only on error, and the next showStories hides it again.
        retryButton.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    public FragmentListLessonAudioStoryBig() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FragmentListLessonAudioStoryBig", "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentListLessonAudioStoryBig", "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View viewLess = inflater.inflate(R.layout.layout_listlesson, container, false);

        Log.d("FragmentListLessonAudioStoryBig", "onCreateView");
        presenter = new StoryListPresenter(this);
        recyclerView = viewLess.findViewById(R.id.recy_listlesson);
        retryButton = viewLess.findViewById(R.id.btnLoadAgain);
        shareButton = viewLess.findViewById(R.id.btn_sharefb);
        shareText = viewLess.findViewById(R.id.tvSharefb);
        unlockButton = viewLess.findViewById(R.id.btn_unlock);
        unlockText = viewLess.findViewById(R.id.tv_unlock);
        refreshLayout = viewLess.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue);

        Bundle bundle = getArguments();
        // getArguments is used without a null check, so this fragment must be created with an
        // arguments Bundle.
        menuTitle = bundle.getString("tenmenu");
        dvdTypeId = bundle.getInt("id");

        // Swipe-to-refresh reloads the same dvdTypeId that was read above.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                presenter.loadStories(getActivity(), dvdTypeId);
            }
        });

        // Posting puts the first load after the view has been attached and laid out, so
        // setRefreshing(true) actually shows the spinner while the load runs.
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                presenter.loadStories(getActivity(), dvdTypeId);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry tap is posted as well, so the spinner is switched on from the same
                // queued path as the first load.
                refreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        presenter.loadStories(getActivity(), dvdTypeId);
                    }
                });
            }
        });
        return viewLess;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentListLessonAudioStoryBig", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentListLessonAudioStoryBig", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentListLessonAudioStoryBig", "onDetach");
    }

    /**
     * Sets the title again on every resume. menuTitle is already set here because onCreateView
     * runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Sử dụng Toolbar của tôi trong fragment
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(menuTitle);
        }
        // The slide animation pair is applied each time the fragment resumes, not only when it
        // first opens.
        getActivity().overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_right2);
    }
}
