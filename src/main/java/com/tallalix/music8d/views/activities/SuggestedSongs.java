/*
 * Shows a scrolling list of songs for the category passed in the type extra. It pages through the
 * presenter, or for recently played it reads the local database. Each page of server results is
 * appended to arrayList, then native ads are loaded and spliced into the same list at spaced
 * positions, so the list mixes SongsDatum and ad objects. A banner, rewarded video and
 * interstitial are shown on opening, depending on the saved ad type and static counters in
 * Constants. Tapping a song opens SongDetails with a resume position kept per video id in
 * Constants.map.
 */
package com.tallalix.music8d.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.RecentlyPlayedSongs;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.EndlessRecyclerViewScrollListener;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.adapters.SongsAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

public class SuggestedSongs extends AppCompatActivity implements IData , IViewClickListener {

    private SongsAdapter adapter;
    /**
     * Shared with SongsAdapter; it holds songs and native ad objects together, so positions count
     * ads too.
     */
    private ArrayList<Object> arrayList;
    private MKLoader loader;
    private SwipeRefreshLayout srlSongs;
    private Presenter presenter;
    /**
     * Last server page requested; fetchData pre-increments it, so the first request asks for page
     * 1.
     */
    private int page = 0;
    private String type;
    private AdLoader adLoader;
    /**
     * List size recorded by the previous insertAdsInList run, used as the base for where the next
     * batch of ads goes.
     */
    private int arraySize = 0;
    private com.google.android.gms.ads.AdView mAdView;
    private com.facebook.ads.AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_songs);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        }
        init();


        // Saved ad type 0 uses the AdMob banner already in the layout. Any other value builds a
        // Facebook banner at run time and adds it to songs_adViewFb.
        if (BuildConfig.showAds) {

            if(SharePreferences.getInstance().getAdType(this).equals(0)) {
                mAdView = findViewById(R.id.songs_adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            } else {
                adView= new com.facebook.ads.AdView(this, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);

                LinearLayout adContainer = findViewById(R.id.songs_adViewFb);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("facebook_ad_test", "error");
                        if (ad != null)
                            ad.loadAd();

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("facebook_ad_test", "loaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("facebook_ad_test", "ad clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("facebook_ad_test", "onLoggingImpression");
                    }
                });
            }
        }


        // The reward video shows only once Constants.adVideoCount has reached 1. On an open with
        // count 0 the count is raised instead, so the next open shows it. The interstitial check
        // below shows whenever adCount is zero or more and only raises a negative count.
        if (Constants.adVideoCount >= 1)
            Constants.getInstance().showRewardAd(this);
        else
            Constants.adVideoCount++;

        if (Constants.adCount >= 0)
            Constants.getInstance().showInterstitial(this);
        else
            Constants.adCount++;


        fetchData();
        // Pull to refresh empties the list and resets page and arraySize, so paging restarts at
        // page 1 and ads are placed from index 2 again, then it refetches.
        srlSongs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                arrayList.clear();
                adapter.notifyDataSetChanged();
                srlSongs.setRefreshing(false);
                page = 0;
                arraySize = 0;
                SuggestedSongs.this.fetchData();
            }
        });

    }

    private void init() {
        presenter = new Presenter(this);

        arrayList = new ArrayList<>();
        adapter = new SongsAdapter(arrayList, this, this);
        loader = findViewById(R.id.songs_loader);
        srlSongs = findViewById(R.id.songs_srl);

        RecyclerView rvSongs = findViewById(R.id.songs_rvSongs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSongs.setLayoutManager(layoutManager);
        rvSongs.setAdapter(adapter);
        // The listener's own page argument is ignored; fetchData advances the activity's page
        // counter instead.
        rvSongs.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                fetchData();
            }
        });

        // Read before fetchData first runs in onCreate. A missing type is logged to analytics as
        // the text "null".
        type = getIntent().getStringExtra("type");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (type == null) ? "null" : type);
        firebaseAnalytics.logEvent("SuggestedSongs", bundle);
    }

    private void fetchData() {
        if (Constants.getInstance().isInternetConnected(this)) {
            if (type != null && !type.isEmpty()) {

                // Recently played songs come from the local database instead of the server, with
                // no paging. The list is filled only while it is empty, so later emissions and
                // load-more calls add no duplicates. Each entry becomes a SongsDatum so onClick
                // treats both sources alike.
                if (type.equalsIgnoreCase(Constants.VALUES.RECENTLY_PLAYED)) {
                    DatabaseInjection.getRecentlyPlayedDAO(this).getAllSongs().observe(this, new Observer<List<RecentlyPlayedSongs>>() {
                        @Override
                        public void onChanged(List<RecentlyPlayedSongs> list) {
                            if (list != null) {

                                if (arrayList.size() <= 0) {
                                    for (RecentlyPlayedSongs song : list) {
                                        arrayList.add(new SongsDatum(song.getSong_pkId(),
                                                song.getVideoId(),
                                                song.getName(),
                                                song.getImages(),
                                                song.getTime(),
                                                song.getViews(),
                                                song.getLikes(),
                                                song.getOwnerName(),
                                                song.getOwnerChannel(),
                                                song.getOwnerImage()));
                                    }
                                    adapter.notifyDataSetChanged();
                                    hideProgress();
                                }
                            }
                        }
                    });
                } else
                    presenter.setPresenter(PresenterEnums.MostLikeViewedSongs, type, String.valueOf(++page));
            } else {
                // Without a type nothing is fetched and an error toast is shown after the extra is
                // read again.
                type = getIntent().getStringExtra("type");

                displayError(Constants.SOMETHING_WENT_WRONG);
            }
        } else {displayError(Constants.NO_INTERNET_MESSAGE);

        }

    }

    /**
     * Splices the shared native ads into arrayList, starting two items past the size seen at the
     * previous call and placing one every sixth slot. Example: a first call with 20 songs and 3
     * ads puts ads at 2, 8 and 14 and records 20. After the next page brings the list to 43, the
     * next batch starts at 22. Ads whose index is past the end are skipped. arraySize is taken
     * before inserting, so it excludes this call's ads.
     */
    private void insertAdsInList() {
        if (Constants.mNativeAds.size() > 0) {
            int index = 2 + arraySize;
            arraySize = arrayList.size();
            for (UnifiedNativeAd ad : Constants.mNativeAds) {
                Log.e("testing", "index  = " + index);
                if (index < arrayList.size()) {
                    arrayList.add(index, ad);
                    Log.e("testing", "index added to arraylist = " + index);
                    index = index + 6;
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The logged song count subtracts only the current batch of ads, not ads inserted by
        // earlier calls.
        Log.e("testing", "Loaded ads = " + Constants.mNativeAds.size() +
                "\narraylist size = " + (arrayList.size() - Constants.mNativeAds.size()));
    }



    /**
     * Called after every page of server data. For ad type 0 it empties the shared
     * Constants.mNativeAds and requests five AdMob native ads, and each success appends one. When
     * a success or failure callback finds the loader no longer loading, the collected ads are
     * inserted. Other ad types hand native ads to the adapter.
     */
    private void loadNativeAds() {
        if(BuildConfig.showAds) {
            if(SharePreferences.getInstance().getAdType(this).equals(0)) {
                Log.e("testing", "Loading ads = 5");
                Constants.mNativeAds.clear();
                AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.test_native_ad_id));
                adLoader = builder.forUnifiedNativeAd(unifiedNativeAd -> {
                    // A native ad loaded successfully, check if the ad loader has finished loading
                    // and if so, insert the ads into the list.
                    Log.e("testing", "The previous native ad loaded successfully. loading another.");
                    {
                        Constants.mNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            insertAdsInList();
                            Log.e("testing", "insertAdsInEpisodes called from success.");
                        }
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A native ad failed to load, check if the ad loader has finished loading
                        // and if so, insert the ads into the list.
                        Log.e("testing", "The previous native ad failed to load. Attempting to");
                        if (!adLoader.isLoading()) {
                            insertAdsInList();
                            Log.e("testing", "insertAdsInEpisodes called from failed.");
                        }
                    }
                }).build();

                // Load the Native ads.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adapter.initNativeAdsFacebook();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    // The up arrow closes the screen; the item is still passed to super.
    if(item.getItemId() == android.R.id.home)
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loader.setVisibility(View.GONE);
    }

    @Override
    public void displayData(String response) {
        try {
            // Parse errors and unsuccessful results both end in a toast; only success appends the
            // songs and starts native ad loading.
            SongsModel model = new Gson().fromJson(response, SongsModel.class);
            if (model.getSuccess()) {
                arrayList.addAll(model.getData());
                adapter.notifyDataSetChanged();
                loadNativeAds();
            } else
                displayError(model.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            displayError(Constants.SOMETHING_WENT_WRONG);
        }

    }

    @Override
    public void displayError(String error) {
        Constants.showToast(this, error);
    }

    @Override
    public void onClick(int position) {

        // Negative positions are ignored.
        if (position < 0)
            return;

        SongsDatum data = (SongsDatum) arrayList.get(position);
        String seek = "0";

        // Constants.map holds a seek position string per video id. The first time a video is
        // opened, "0" is stored so later lookups find it.
        if (Constants.map.containsKey(data.getVideoId()))
            seek = Constants.map.get(data.getVideoId());
        else
            Constants.map.put(data.getVideoId(), "0");

        startActivity(new Intent(this, SongDetails.class)
                .putExtra("video_seek", seek)
                .putExtra("from", type)
                .putExtra("data", data));

    }

    @Override
    protected void onDestroy() {
        // Only one banner is created per onCreate, so destroying whichever exists is enough; the
        // Facebook one is checked first.
        if (adView != null) {
            adView.destroy();
        }else if(mAdView != null)
            mAdView.destroy();

        super.onDestroy();
    }
}
