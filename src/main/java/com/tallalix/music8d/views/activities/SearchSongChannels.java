/*
 * Runs a search screen for songs or channels, where the launching intent picks the mode. The text
 * box and search icon send the query through the presenter, and replies come back as JSON strings
 * in displayData, which fills the matching list and saves the query in the recent-searches
 * database. The list first shows recent searches from that database, and tapping one replays the
 * same search path. Scrolling to the end asks for another page once at least 30 results are
 * loaded; isLoadingMore and scrollToTop carry state from the request side to displayData. Tapping
 * a song requests it by id and opens a detail screen, and tapping a channel opens its album
 * screen.
 */
package com.tallalix.music8d.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.RecentSearchesModel;
import com.tallalix.music8d.Databases.RecentlySearchedDAO;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListeners;
import com.tallalix.music8d.models.ChannelSearchModel;
import com.tallalix.music8d.models.SearchChannelsModel;
import com.tallalix.music8d.models.SearchSongsModel;
import com.tallalix.music8d.models.SongSearchModel;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.EndlessRecyclerViewScrollListener;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.adapters.SearchChannelsAdapter;
import com.tallalix.music8d.views.adapters.SearchSongsAdapter;
import com.tallalix.music8d.views.adapters.SearchesAdapter;
import com.tallalix.music8d.views.fragments.SongsFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

/**
 * Implements IData so the presenter can report progress, data and errors back here, and
 * IViewClickListeners so row taps arrive as onClick1, onClick2 and onClick3, which index into the
 * songs, channels and recent-search lists respectively.
 */
public class SearchSongChannels extends AppCompatActivity implements IData, IViewClickListeners {
    /**
     * Only one of the songs and channels lists is created in init, chosen by type; the other stays
     * null, which is why later code null-checks both.
     */
    private ArrayList<SongSearchModel> arrayListSongs;
    private ArrayList<ChannelSearchModel> arrayListChannels;
    private ArrayList<RecentSearchesModel> arrayListSearches;
    private SearchSongsAdapter songsAdapter;
    private SearchChannelsAdapter channelsAdapter;
    private SearchesAdapter searchesAdapter;
    private RecyclerView recyclerView;
    private TextView tvRecentSearchesText;
    private ImageView ivSearch;
    private MKLoader loader;
    private Presenter presenter;
    private RecentlySearchedDAO recentlySearchedDAO;
    /**
     * type is "songs" (any case) for song mode and anything else for channel mode; searchedText
     * keeps the last submitted query for load-more requests and for saving the recent search.
     */
    private String type = "", searchedText = "";
    /**
     * isLoadingMore is true from a load-more request until its reply, so showProgress leaves the
     * list visible; scrollToTop is set by a fresh search so displayData jumps back to the first
     * row.
     */
    private boolean isLoadingMore = false, scrollToTop = false;

    private EditText etSearch;
    /**
     * At most one of the two banner views is created in onCreate, and onDestroy destroys whichever
     * exists.
     */
    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_song_channels);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        }

        // init must run before the listeners below because it assigns ivSearch, etSearch and
        // recentlySearchedDAO.
        init();

        if (BuildConfig.showAds) {
            // A stored ad type of 0 selects the Google banner; any other value builds a Facebook
            // banner inside its own container.
            if (SharePreferences.getInstance().getAdType(SearchSongChannels.this).equals(0)) {
                mAdView = findViewById(R.id.search_adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                adView = new AdView(this, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = findViewById(R.id.search_adViewFb);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("facebook_ad_test", "error");
                        // On a load error the Facebook banner asks itself to load again.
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

        ivSearch.setOnClickListener(view -> {
            // The query is trimmed, so input made only of spaces is ignored.
            searchedText = etSearch.getText().toString().trim();
            if (searchedText.isEmpty()) return;

            // Once the store holds more than 11 searches, the entry from getLastSearch is removed
            // to make room; otherwise an older entry with the same text is removed so that saving
            // this search does not duplicate it.
            if (recentlySearchedDAO.getSearchesCount() > 11) {
                RecentSearchesModel search = recentlySearchedDAO.getLastSearch();
                recentlySearchedDAO.deleteSearch(search.getSearch_pkId());
            } else {
                RecentSearchesModel search = recentlySearchedDAO.getSearch(searchedText);
                if (search != null)
                    recentlySearchedDAO.deleteSearch(search.getSearch_pkId());
            }

            // Clearing is needed because displayData appends results, so a new search would
            // otherwise add to the previous one's rows.
            if (type != null && type.equalsIgnoreCase("songs")) {
                arrayListSongs.clear();
                songsAdapter.notifyDataSetChanged();
            } else {
                arrayListChannels.clear();
                channelsAdapter.notifyDataSetChanged();
            }
            tvRecentSearchesText.setVisibility(View.GONE);
            String authTokenString = Constants.getInstance().getFirebaseToken(SearchSongChannels.this);
            if (validate()) {
                scrollToTop = true;
                // validate shows the no-internet toast and blocks the request when offline, so
                // scrollToTop is only set when a request is really sent.
                presenter.setPresenter(PresenterEnums.SearchSongsChannels, searchedText, type, authTokenString == null || authTokenString.isEmpty() ? Constants.getInstance().getFirebaseToken(SearchSongChannels.this) : authTokenString);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon is only shown while the box holds text.
                if (s.toString().isEmpty()) {
                    ivSearch.setVisibility(View.GONE);
                } else {
                    ivSearch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // The keyboard's Done key runs the same path as tapping the search icon; other actions
            // keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ivSearch.performClick();
                return true;
            }
            return false;
        });
    }

    private void init() {
        // A missing extra defaults to song mode.
        type = getIntent().getStringExtra("type");
        if (type == null)
            type = "songs";

        recentlySearchedDAO = DatabaseInjection.getRecentlySearchedDAO(this);
        presenter = new Presenter(this);
        recyclerView = findViewById(R.id.search_rv);
        // Uses the nested layout manager below so index errors during layout do not crash the
        // screen.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (type != null && type.equalsIgnoreCase("songs")) {
            arrayListSongs = new ArrayList<>();
            songsAdapter = new SearchSongsAdapter(arrayListSongs, this);
            recyclerView.setAdapter(songsAdapter);
        } else {
            arrayListChannels = new ArrayList<>();
            channelsAdapter = new SearchChannelsAdapter(arrayListChannels, this);
            recyclerView.setAdapter(channelsAdapter);
        }
        // The recent-searches adapter is installed last, replacing the results adapter set just
        // above, so the list opens showing past searches until displayData installs a fresh
        // results adapter.
        arrayListSearches = new ArrayList<>();
        searchesAdapter = new SearchesAdapter(arrayListSearches, this);
        recyclerView.setAdapter(searchesAdapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                // Load-more returns early when offline, when no query has been submitted yet, or
                // when the current list holds fewer than 30 items.
                if (!validate())
                    return;

                if (searchedText == null || searchedText.isEmpty())
                    return;

                if (type != null && !type.isEmpty() && type.equalsIgnoreCase("songs")) {
                    // Fewer than 30 loaded results is taken to mean there is no further page; for
                    // example 18 songs loaded sends no request.
                    if (arrayListSongs == null || arrayListSongs.size() < 30)
                        return;
                } else {
                    if (arrayListChannels == null || arrayListChannels.size() < 30)
                        return;
                }
                // The next page re-adds this search, so drop the previous entry first
                recentlySearchedDAO.deleteSearch(recentlySearchedDAO.getLastSearch().getSearch_pkId());
                // Set before the request so showProgress keeps the existing rows on screen while
                // the next page loads.
                isLoadingMore = true;
                String authTokenString = Constants.getInstance().getFirebaseToken(SearchSongChannels.this);
                presenter.setPresenter(PresenterEnums.SearchSongsChannels, searchedText, type, authTokenString == null || authTokenString.isEmpty() ? Constants.getInstance().getFirebaseToken(SearchSongChannels.this) : authTokenString);
            }
        });

        tvRecentSearchesText = findViewById(R.id.search_tvRecentSearches);
        ivSearch = findViewById(R.id.search_ivSearch);
        etSearch = findViewById(R.id.search_etSearch);
        loader = findViewById(R.id.search_mainLoader);

        // The keyboard is opened after a 300 ms delay rather than at once.
        new Handler().postDelayed(() -> Constants.getInstance().showKeyboard(this, etSearch), 300);

        // Rows are copied only while the local list is empty, so later database changes such as
        // addNewSearch do not refresh the list on screen. The label is shown only if the current
        // mode's results list is still empty.
        recentlySearchedDAO.getAllSearches().observe(this, searches -> {
            if (arrayListSearches.size() <= 0) {
                arrayListSearches.addAll(searches);
                searchesAdapter.notifyDataSetChanged();
                if (arrayListSearches.size() > 0) {
                    if ((arrayListSongs != null && arrayListSongs.size() <= 0) || (arrayListChannels != null && arrayListChannels.size() <= 0)) {
                        tvRecentSearchesText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Logs which mode was opened, with "null" written if type is missing.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, type != null ? type : "null");
        firebaseAnalytics.logEvent("Search_SongsChannels", bundle);
    }

    /**
     * Returns false and shows the no-internet message when there is no connection; callers skip
     * their request in that case.
     */
    private boolean validate() {
        if (!Constants.getInstance().isInternetConnected(this)) {
            displayError(Constants.NO_INTERNET_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        // Hides the keyboard, the search icon and any empty-state panel while a request runs.
        Constants.getInstance().hideKeyboard(this);
        loader.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.GONE);
        findViewById(R.id.llNoItem).setVisibility(View.GONE);

        // A fresh search hides the old list; a load-more keeps it so the user stays in place.
        if (!isLoadingMore)
            recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        loader.setVisibility(View.GONE);
        ivSearch.setVisibility(View.VISIBLE);

        // The list is shown again only when some results exist, so with an empty reply it stays
        // hidden and the empty-state panel shows instead.
        if ((arrayListSongs != null && arrayListSongs.size() > 0) || (arrayListChannels != null && arrayListChannels.size() > 0))
            recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayData(String msg) {
        try {
            // Reset before parsing so the next scroll can trigger another page even if parsing
            // fails.
            isLoadingMore = false;
            // The reply kind is picked by message text: "Data fetched successfully." means a
            // single song reply from onClick1. The channel message does not match it because
            // contains is case-sensitive and there "data" is lowercase. Any other reply is parsed
            // as a song search.
            if (msg.contains("Data fetched successfully.")) {
                SongsModel songsModel = new Gson().fromJson(msg, SongsModel.class);
                if (songsModel.getSuccess() && songsModel.getData() != null && songsModel.getData().size() > 0) {
                    // Constants.map keeps a seek position per video id; a song opened for the
                    // first time gets "0" stored and passed as its start position.
                    String time = "0";
                    if (Constants.map.containsKey(songsModel.getData().get(0).getVideoId())) {
                        time = Constants.map.get(songsModel.getData().get(0).getVideoId());
                    } else {
                        Constants.map.put(songsModel.getData().get(0).getVideoId(), "0");
                    }
                    startActivity(new Intent(SearchSongChannels.this, SongDetails.class)
                            .putExtra("video_seek", time)
                            .putExtra("from", SongsFragment.class.getName())
                            .putExtra("data", songsModel.getData().get(0)));
                } else
                    displayError("Couldn't play song right now. Please try again later. Or send request again.");
            } else {
                if (msg.contains("Channels data fetched successfully.")) {
                    SearchChannelsModel channels = new Gson().fromJson(msg, SearchChannelsModel.class);
                    if (channels != null && channels.getSuccess() && channels.getChannels() != null) {
                        // Appends because a fresh search cleared the list earlier and a load-more
                        // adds its page after the current rows.
                        arrayListChannels.addAll(channels.getChannels());
                        // A new adapter is installed on every reply, which also replaces the
                        // recent-searches adapter on the first result.
                        recyclerView.setAdapter(new SearchChannelsAdapter(arrayListChannels, SearchSongChannels.this));
                        // Saves the query with a summary and an image; for example 12 channels
                        // gives "12 channels found." and the first owner's image, while an empty
                        // result saves empty strings for both.
                        recentlySearchedDAO.addNewSearch(new RecentSearchesModel(searchedText, arrayListChannels.size() > 0 ? arrayListChannels.size() + " channels found." : "", arrayListChannels.size() > 0 ? arrayListChannels.get(0).getOwnerImage() : ""));
                        tvRecentSearchesText.setVisibility(View.GONE);

                        // With no channels found, the empty-state panel is filled with the
                        // no-results image and text and shown.
                        if (arrayListChannels.size() <= 0) {
                            ((ImageView) findViewById(R.id.ivNoItemImage)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.no_search, getTheme()));
                            ((TextView) findViewById(R.id.tvNoItemTitle)).setText(getResources().getString(R.string.no_search_result));
                            ((TextView) findViewById(R.id.tvNoItemDescription)).setText(getResources().getString(R.string.click_on_to_search_again));
                            findViewById(R.id.llNoItem).setVisibility(View.VISIBLE);
                        } else
                            recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Song search replies follow the same steps as channels, with the first song's
                    // images as the saved picture.
                    SearchSongsModel songs = new Gson().fromJson(msg, SearchSongsModel.class);
                    if (songs != null && songs.getSuccess() && songs.getSongs() != null) {
                        arrayListSongs.addAll(songs.getSongs());
                        recyclerView.setAdapter(new SearchSongsAdapter(arrayListSongs, SearchSongChannels.this));
                        recentlySearchedDAO.addNewSearch(new RecentSearchesModel(searchedText, arrayListSongs.size() > 0 ? arrayListSongs.size() + " songs found." : "", arrayListSongs.size() > 0 ? arrayListSongs.get(0).getImages() : ""));
                        tvRecentSearchesText.setVisibility(View.GONE);

                        // With no songs found, the same empty-state panel is filled and shown.
                        if (arrayListSongs.size() <= 0) {
                            ((ImageView) findViewById(R.id.ivNoItemImage)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.no_search, getTheme()));
                            ((TextView) findViewById(R.id.tvNoItemTitle)).setText(getResources().getString(R.string.no_search_result));
                            ((TextView) findViewById(R.id.tvNoItemDescription)).setText(getResources().getString(R.string.click_on_to_search_again));
                            findViewById(R.id.llNoItem).setVisibility(View.VISIBLE);
                        } else
                            recyclerView.setVisibility(View.VISIBLE);
                    }
                }

                // Only a fresh search scrolls back to the first row; a load-more leaves the
                // position alone.
                if (scrollToTop) {
                    recyclerView.scrollToPosition(0);
                    scrollToTop = false;
                }
            }
        } catch (Exception e) {
            // Any parse or lookup error is printed and swallowed, leaving the screen as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void displayError(String error) {
        Constants.showToast(SearchSongChannels.this, error);
    }

    @Override
    public void onClick1(int position) {
        if (position >= 0) {
            // Requests the tapped song by its video id; the reply reaches displayData's first
            // branch, which opens the detail screen.
            if (Constants.getInstance().isInternetConnected(SearchSongChannels.this))
                presenter.setPresenter(PresenterEnums.SongsById, arrayListSongs.get(position).getVideoId());
            else
                displayError(Constants.NO_INTERNET_MESSAGE);
        }
    }

    @Override
    public void onClick2(int position) {
        if (position >= 0) {
            // Passes the tapped channel's owner id and name to the album screen.
            startActivity(new Intent(SearchSongChannels.this, AlbumSongs.class)
                    .putExtra("channel_id", arrayListChannels.get(position).getOwnerChannel())
                    .putExtra("channel_name", arrayListChannels.get(position).getOwnerName()));
        }
    }

    @Override
    public void onClick3(int position) {
        if (position >= 0) {
            // Setting the text makes the search icon visible through the watcher, then the
            // simulated tap runs the full search path, including the recent-search cleanup.
            etSearch.setText(arrayListSearches.get(position).getText());
            ivSearch.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Only one banner exists, so at most one destroy call is made.
        if (adView != null)
            adView.destroy();
        else if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    // Swallows layout errors caused by the backing list changing before the adapter is notified
    static class WrapContentLinearLayoutManager extends LinearLayoutManager {
        WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Only IndexOutOfBoundsException is caught; any other layout error still propagates.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }
}
