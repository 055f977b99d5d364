/*
 * Shows the songs of one channel, named by the channel_id intent extra, in a paged list with
 * native ads mixed in. onCreate sets up the views and requests the first page through the
 * Presenter. The Presenter answers through the IData callbacks. displayData appends the parsed
 * songs, then requests native ads, and insertAdsInList places them between the songs once loading
 * ends. arrayList is shared with the adapter and holds both SongsDatum rows and ad objects. Each
 * later page is requested with the pkid of the last list entry as its cursor.
 */
package com.tallalix.music8d.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallalix.music8d.BuildConfig;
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
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

/**
 * Acts as the Presenter's IData callback target for progress, data and errors, and as the
 * adapter's row-click listener.
 */
public class AlbumSongs extends AppCompatActivity implements IData, IViewClickListener {
    private MKLoader loader;
    private SwipeRefreshLayout srlSongs;
    /**
     * The adapter is given this same list instance, so changing it and then calling
     * notifyDataSetChanged is how the screen updates.
     */
    private ArrayList<Object> arrayList;
    private SongsAdapter adapter;
    private Presenter presenter;
    private String channelName;
    private com.google.android.gms.ads.AdView mAdView;
    private AdLoader adLoader;
    private AdView adView;
    /**
     * List size recorded after the last ad insertion; the refresh handler resets it to 0.
     */
    private int arraySize = 0;

    private void init() {
        channelName = getIntent().getStringExtra("channel_name");
        presenter = new Presenter(this);
        arrayList = new ArrayList<>();
        adapter = new SongsAdapter(arrayList, this, this);
        loader = findViewById(R.id.songs_loader);
        srlSongs = findViewById(R.id.songs_srl);
        RecyclerView rvSongs = findViewById(R.id.songs_rvSongs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSongs.setLayoutManager(layoutManager);
        rvSongs.setAdapter(adapter);
        rvSongs.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A visible loader means a request is still in flight, so no second page request
                // is started.
                if (loader.getVisibility() != View.VISIBLE)
                    if (arrayList != null && arrayList.size() > 29) {
                        // The last entry's pkid serves as the cursor for the next page.
                        SongsDatum datum = ((SongsDatum) arrayList.get(arrayList.size() - 1));
                        fetchData(datum.get8dPkid());
                    }
            }
        });

        Bundle bundle = new Bundle();
        // The literal string "null" is logged when the channel_name extra is absent.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, channelName == null ? "null" : channelName);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("AlbumSongs", bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_songs);
        init();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(channelName);
        }

        if (BuildConfig.showAds) {
            // An ad type of 0 selects the AdMob banner; any other value selects the Facebook
            // banner.
            if (SharePreferences.getInstance().getAdType(this).equals(0)) {
                mAdView = findViewById(R.id.songs_adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adIdRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adIdRequest);
            } else {
                // use facebook banner ad
                adView = new AdView(this, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);

                // Find the Ad Container
                LinearLayout adContainer = findViewById(R.id.songs_adViewFb);
                adContainer.setVisibility(View.VISIBLE);
                // Add the ad view to your activity layout
                adContainer.addView(adView);

                // Request an ad
                adView.loadAd();
                Log.e("facebook_ad_test", "loading banner ad");
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("facebook_ad_test", "error=");
                        // On a load error the same ad is asked to load again.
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
        // These are shared static counters in Constants. When a counter is below its threshold it
        // is raised instead of showing the ad, so a later pass through this code reaches the
        // threshold.
        if (Constants.adVideoCount >= 1) {
            Constants.getInstance().showRewardAd(this);
        } else {
            Constants.adVideoCount++;
        }

        if (Constants.adCount >= 0) {
            Constants.getInstance().showInterstitial(this);
        } else {
            Constants.adCount++;
        }
        // A cursor of -1 asks for the first page; the refresh handler sends it again after
        // clearing the list.
        fetchData(-1);

        srlSongs.setOnRefreshListener(() -> {
            // Clearing the list and resetting arraySize makes the next ad batch start again at
            // slot 2.
            arrayList.clear();
            adapter.notifyDataSetChanged();
            srlSongs.setRefreshing(false);
            arraySize = 0;
            fetchData(-1);
        });
    }

    /**
     * channel_id and the cursor go to the Presenter as strings, and the result comes back through
     * displayData or displayError.
     */
    private void fetchData(int lastPkid) {
        if (Constants.getInstance().isInternetConnected(this)) {
            presenter.setPresenter(PresenterEnums.AlbumSongs, getIntent().getStringExtra("channel_id"), String.valueOf(lastPkid));
        } else {
            displayError(Constants.NO_INTERNET_MESSAGE);
        }
    }

    private void insertAdsInList() {
        if (Constants.mNativeAds.size() > 0) {
            // arraySize holds the list size taken after the previous batch of ads went in, so
            // each new batch starts two items into the newly loaded songs. On the first call it is
            // 0, giving ad slots 2, 8, 14 and so on.
            int index = arraySize + 2; // first ad goes after the first 2 newly loaded songs
            for (UnifiedNativeAd ad : Constants.mNativeAds) {
                Log.e("testing", "index  = " + index);
                // Ads whose slot lies at or past the end of the list are skipped without moving
                // the index. Each insert shifts later items, so a step of 6 means 5 songs and then
                // an ad. For example, 30 songs and 5 ads fill slots 2, 8, 14, 20 and 26, and the
                // list grows to 35.
                if (index < arrayList.size()) {
                    arrayList.add(index, ad);
                    Log.e("testing", "index added to arraylist = " + index);
                    index += 6;
                }
            }
            arraySize = arrayList.size();
        }
        // The adapter is notified even when no ads were available.
        adapter.notifyDataSetChanged();
        Log.e("testing", "Loaded ads = " + Constants.mNativeAds.size() + "\narraylist size = " + (arrayList.size() - Constants.mNativeAds.size()));
    }

    private void loadNativeAds(int numberOfAds) {
        if (BuildConfig.showAds) {
            if (SharePreferences.getInstance().getAdType(this).equals(0)) {
                //admob ads
                Log.e("testing","Loading ads = "+numberOfAds);
                // The previous batch is cleared so that insertAdsInList only inserts ads from this
                // request.
                Constants.mNativeAds.clear();
                AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.test_native_ad_id));
                // Each ad that arrives is stored. Insertion runs once the loader reports it is no
                // longer loading, from either the success or the failure callback, so a batch that
                // partly fails still inserts the ads that did load.
                adLoader = builder.forUnifiedNativeAd(unifiedNativeAd -> {
                            Log.e("testing", "The previous native ad loaded successfully. " + "loading another.");
                            Constants.mNativeAds.add(unifiedNativeAd);
                            if (!adLoader.isLoading()) {
                                insertAdsInList();
                                Log.e("testing", "insertAdsInEpisodes called from success.");
                            }
                        }
                ).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("testing", "The previous native ad failed to load. Attempting to");
                        if (!adLoader.isLoading()) {
                            insertAdsInList();
                            Log.e("testing", "insertAdsInEpisodes called from failed.");
                        }
                    }
                }).build();

                // Load the Native ads.
                adLoader.loadAds(new AdRequest.Builder().build(), numberOfAds);
            } else {
                //facebook ads
                adapter.initNativeAdsFacebook();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow is routed through onBackPressed so the reload extra is honoured;
        // super still receives the item.
        if (id == android.R.id.home) {
            this.onBackPressed();
        }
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
    public void displayData(String data) {
        try {
            // Malformed JSON and any other exception during handling fall into the catch block and
            // produce the generic error.
            SongsModel model = new Gson().fromJson(data, SongsModel.class);
            if (model != null) {
                if (model.getSuccess()) {
                    arrayList.addAll(model.getData());
                    adapter.notifyDataSetChanged();
                    // One ad is requested per six list entries, counting ads already inserted. For
                    // example, 30 songs give floor(5.0) = 5 ads. A second page of 30 added to
                    // those 35 entries gives floor(65 / 6) = 10 ads.
                    loadNativeAds((int) Math.floor(arrayList.size() / 6f));
                } else {
                    displayError(model.getMessage());
                }
            } else {
                displayError(Constants.SOMETHING_WENT_WRONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayError(Constants.SOMETHING_WENT_WRONG);
        }
    }

    @Override
    public void displayError(String message) {
        Constants.showToast(this, message);
    }

    @Override
    public void onClick(int position) {
        // Positions outside the list are ignored.
        if (position > -1 && position < arrayList.size()) {
            SongsDatum datum = (SongsDatum) arrayList.get(position);
            String seek;
            // Constants.map stores a seek position string per video id. An unseen video gets "0"
            // and is recorded, so later lookups find an entry.
            if (Constants.map.containsKey(datum.getVideoId())) {
                seek = Constants.map.get(datum.getVideoId());
            } else {
                seek = "0";
                Constants.map.put(datum.getVideoId(), "0");
            }

            // The "from" extra carries this class's name to SongDetails along with the song
            // itself.
            startActivity(new Intent(this, SongDetails.class)
                    .putExtra("video_seek", seek)
                    .putExtra("channel_id", getIntent().getStringExtra("channel_id"))
                    .putExtra("from", AlbumSongs.class.getName())
                    .putExtra("data", datum));
        }
    }

    @Override
    public void onBackPressed() {
        // When the reload extra is true, HomeActivity is started before this screen closes.
        // finish() is used instead of the superclass back handling.
        if (getIntent().getBooleanExtra("reload", false)) {
            startActivity(new Intent(AlbumSongs.this, HomeActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only one banner type is created in onCreate, so whichever one exists is destroyed.
        if (adView != null)
            adView.destroy();
        else if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }
}
