/*
 * Fragment that lists the small lessons under one big lesson, using the id and title it gets from
 * the arguments "mabaihoclon" and "tenbaihoclon". A SmallLessonPresenter loads them after the
 * first layout, on swipe-to-refresh and on retry. Results come back through showLessons, which
 * shows a vertical list and stores it in the static smallLessonList, or through showError. The
 * static Counter.count spreads interstitial ads over view creations, choosing a non-personalized
 * request when the consent status says so. An ad is shown as soon as it finishes loading.
 */
package com.lanrofen.englishstoriesaudio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrofen.englishstoriesaudio.Counter;
import com.lanrofen.englishstoriesaudio.R;
import com.lanrofen.englishstoriesaudio.adapter.SmallLessonAdapter;
import com.lanrofen.englishstoriesaudio.model.Lesson;
import com.lanrofen.englishstoriesaudio.presenter.smalllesson.SmallLessonPresenter;
import com.lanrofen.englishstoriesaudio.view.smalllesson.SmallLessonView;

import java.util.List;

public class FragmentListLessonAudioStoryNho extends Fragment implements SmallLessonView {
    SmallLessonPresenter presenter;
    public static List<Lesson> smallLessonList;
    Button retryButton;
    RecyclerView recyclerView;
    String title = "";
    private InterstitialAd interstitialAd;
    SwipeRefreshLayout refreshLayout = null;

    /**
     * Each call creates a new InterstitialAd, which replaces any earlier one in the field, and
     * builds a default ad request. The listener shows the ad as soon as onAdLoaded fires.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showAd();
            }

        });
    }

    /**
     * Same steps as loadInterstitialAd, except that the request carries the extras from
     * createNonPersonalizedExtras through AdMobAdapter.
     */
    private void loadNonPersonalizedAd() {

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, createNonPersonalizedExtras())
                .build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showAd();
            }

        });

    }

    /**
     * The isLoaded check means show is only called on an ad that has finished loading.
     */
    private void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void showLessons(List<Lesson> lessons) {
        retryButton.setVisibility(View.GONE);
        // The field is static, so every instance shares one list, and the latest successful load
        // overwrites it.
        smallLessonList = lessons;
        Log.d("luong", lessons.size() + " smallLessons.size()");
        // A new adapter and layout manager are created on every result, so a refresh replaces the
        // whole list. The big lesson's title is passed to the adapter as well.
        SmallLessonAdapter adapter = new SmallLessonAdapter(getActivity(), lessons, title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showError() {
        retryButton.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * For AdMob, an "npa" extra of "1" requests non-personalized ads.
     */
    public Bundle createNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_listlesson_nho, container, false);
        Bundle bundle = getArguments();
        // The id is final because the anonymous refresh, post and retry handlers capture it.
        // Bundle.getInt gives 0 if the key is absent.
        final int id = bundle.getInt("mabaihoclon");
        title = bundle.getString("tenbaihoclon");
        Log.d("luong", id + " mabaihoclon");
        // The up arrow is enabled only here, while onResume sets just the title again.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue);
        retryButton = view.findViewById(R.id.btnLoadAgain);
        recyclerView = view.findViewById(R.id.recy_listlesson);
        presenter = new SmallLessonPresenter(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                presenter.loadLessons(getActivity(), id);
            }
        });

        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                presenter.loadLessons(getActivity(), id);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        presenter.loadLessons(getActivity(), id);
                    }
                });

            }
        });

        // Trace: a count of 0 loads an ad, is reset to 0 and then goes up to 1. The next two
        // creations take it to 2 and then 3. The one after that sees 3, loads an ad and ends at 1
        // again, so an ad is requested once every three creations.
        if (Counter.count % 3 == 0) {
            // The consent status is compared by its enum name. Any status other than
            // NON_PERSONALIZED, including an unknown one, leads to the default request.
            String status = ConsentInformation.getInstance(getActivity()).getConsentStatus().toString();
            if (status.equals("NON_PERSONALIZED")) {
                loadNonPersonalizedAd();
            } else {
                loadInterstitialAd();
            }
            Counter.count = 0;
        }
        Counter.count++;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Sử dụng Toolbar của tôi trong fragment
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }
}
