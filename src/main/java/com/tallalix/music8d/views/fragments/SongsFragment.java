/*
 * Shows a paged, swipe-to-refresh list of songs fetched through a Presenter, with native ads
 * spliced into the list between songs. Song pages are kept in the static Constants.songsArrayList,
 * so a recreated view refills from it instead of refetching; new pages load when scrolling nears
 * the end. The Presenter reports back through the IData callbacks showProgress, hideProgress,
 * displayData and displayError. The visibility of the loader doubles as the "request in flight"
 * flag that stops duplicate page loads. After each page arrives, a batch of ads is requested and
 * inserted once the whole batch has finished loading.
 */
package com.tallalix.music8d.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
import com.tallalix.music8d.views.activities.SearchSongChannels;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.adapters.SongsAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.kobakei.ratethisapp.RateThisApp;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class SongsFragment extends Fragment implements IData, IViewClickListener {
    private View view;
    private SwipeRefreshLayout srlSongs;
    private Context context;
    private Presenter presenter;
    /**
     * Holds Object rather than SongsDatum because UnifiedNativeAd items are inserted among the
     * songs.
     */
    private ArrayList<Object> arrayList;
    private SongsAdapter adapter;
    /**
     * Number of the last page requested; the first load turns 0 into 1.
     */
    private int page = 0;
    private MKLoader loader;
    /**
     * List size recorded at the previous ad insertion, used as the base for where the next batch
     * of ads goes.
     */
    private int arraySize = 0;
    private AdLoader adLoader;

    public SongsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so callbacks can check for null after detach before touching the context.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Needs the inflated view, so it must run after inflation in onCreateView and before anything
     * uses presenter, adapter or srlSongs.
     */
    private void init(){
        presenter = new Presenter(this);
        arrayList = new ArrayList<>();
        adapter = new SongsAdapter(arrayList,this,context);
        loader = view.findViewById(R.id.songs_loader);
        srlSongs = view.findViewById(R.id.songs_srl);
        RecyclerView rvSongs = view.findViewById(R.id.songs_rvSongs);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvSongs.setLayoutManager(linearLayoutManager);
        rvSongs.setAdapter(adapter);
        rvSongs.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A visible loader means a page request is still running, so further scroll events
                // are ignored until hideProgress runs.
                if (loader.getVisibility() != View.VISIBLE){
                    // Increments the fragment's own page counter, not the listener's page
                    // argument, so paging stays in step with the cache-derived value set in
                    // fetchData.
                    fetchData(++SongsFragment.this.page,true);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_songs, container, false);
        init();
        setHasOptionsMenu(true);
        if (context != null){
            RateThisApp.onCreate(context);
            RateThisApp.showRateDialogIfNeeded(context);
        }
        // First load without refresh, so a filled cache is reused; with an empty cache this
        // requests page 1.
        fetchData(++page,false);
        srlSongs.setOnRefreshListener(()->{
            // The cache is cleared as well; otherwise the next cached load would bring the old
            // songs back.
            arrayList.clear();
            Constants.songsArrayList.clear();
            adapter.notifyDataSetChanged();
            srlSongs.setRefreshing(false);
            page = 1;
            // Resetting to 0 makes the first ad of the new batch land at index 2.
            arraySize = 0;
            fetchData(page,true);
            loadNativeAds();
        });
        setupBackButton();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search,menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setOnMenuItemClickListener(item -> {
            if (context != null)
                startActivity(new Intent(context, SearchSongChannels.class)
                        .putExtra("name",getResources().getString(R.string.search_songs))
                        .putExtra("type","songs"));
            return true;
        });
    }

    /**
     * With isRefresh true, this always asks the Presenter for the given page. With false, it
     * serves the cache if it holds anything and otherwise requests the page. Without a connection
     * or context, only an error toast appears.
     */
    private void fetchData(int page, boolean isRefresh){
        if (context != null && Constants.getInstance().isInternetConnected(context)){
            if (isRefresh) presenter.setPresenter(PresenterEnums.Songs, String.valueOf(page));
            else{
                if (Constants.songsArrayList.size() > 0) {
                    arrayList.addAll(Constants.songsArrayList);
                    // Paging goes on after the pages of 30 already held.
                    this.page = (Constants.songsArrayList.size() + 29) / 30;
                    loadNativeAds();
                }
                else presenter.setPresenter(PresenterEnums.Songs,String.valueOf(page));
            }
        }
        else displayError(Constants.NO_INTERNET_MESSAGE);
    }

    /**
     * Places each ad from the shared batch starting two past the size recorded at the previous
     * call, then six apart, skipping any index not below the current size. For example, with 30
     * songs, arraySize 0 and 5 ads, the ads go to 2, 8, 14, 20 and 26. arraySize is set to 30
     * before the ads are added.
     */
    private void insertAdsInList(){
        if (Constants.mNativeAds.size() > 0) {
            int index = arraySize + 2;
            // Recorded before inserting, so this batch's ads are not counted.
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
        // Runs even with no ads, so the adapter still refreshes.
        adapter.notifyDataSetChanged();
        Log.e("testing", "Loaded ads = " + Constants.mNativeAds.size() + "\narraylist size = " + (arrayList.size() - Constants.mNativeAds.size()));
    }

    private void loadNativeAds(){
        // Ad type 0 uses the Google Mobile Ads loader; any other value hands ads to the adapter's
        // own initNativeAdsFacebook path.
        if (BuildConfig.showAds){
            if (SharePreferences.getInstance().getAdType(context).equals(0)){
                Log.e("testing", "Loading ads = " + 5);
                // The shared list is emptied first, so insertAdsInList only places ads from this
                // batch.
                Constants.mNativeAds.clear();
                adLoader = new AdLoader.Builder(context, getResources().getString(R.string.test_native_ad_id))
                        .forUnifiedNativeAd(unifiedNativeAd -> {
                            Log.e("testing", "The previous native ad loaded successfully. loading another.");
                            Constants.mNativeAds.add(unifiedNativeAd);
                            // The callback fires once per ad; isLoading turns false only after the
                            // last request of the batch ends, so insertion happens once per batch.
                            if (!adLoader.isLoading()) {
                                insertAdsInList();
                                Log.e("testing", "insertAdsInEpisodes called from success.");
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.e("testing","The previous native ad failed to load. Attempting to");
                                // A failure also ends the batch, so any ads already loaded are
                                // still inserted.
                                if (!adLoader.isLoading()){
                                    insertAdsInList();
                                    Log.e("testing","insertAdsInEpisodes called from failed.");
                                }
                            }
                        }).build();
                // Asks for up to 5 ads in one batch.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else adapter.initNativeAdsFacebook();
        }
    }

    private void setupBackButton(){
        // The root view must hold focus to receive key events through its OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the key release is handled, so one press finishes the activity once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                if (context != null)((Activity)context).finish();
                return true;
            }
            return false;
        });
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
            SongsModel model = new Gson().fromJson(response, SongsModel.class);
            // On success, the page is appended to both the visible list and the shared cache, and
            // then an ad batch is requested for the new rows.
            if (model.getSuccess()){
                arrayList.addAll(model.getData());
                adapter.notifyDataSetChanged();
                Constants.songsArrayList.addAll(model.getData());
                loadNativeAds();
            }
            else displayError(model.getMessage());
        } catch (Exception e){
            e.printStackTrace();
            displayError(Constants.SOMETHING_WENT_WRONG);
        }
    }

    @Override
    public void displayError(String error) {
        if (context != null)Constants.showToast(context,error);
    }

    @Override
    public void onClick(int pos) {
        // A negative position, such as RecyclerView's NO_POSITION of -1, is ignored.
        if (pos < 0) return;
        SongsDatum songsDatum = (SongsDatum) arrayList.get(pos);
        String seekTo = "0";
        // Constants.map keeps a resume position per video id; the first open records "0" so later
        // opens find an entry.
        if(Constants.map.containsKey(songsDatum.getVideoId()))
            seekTo = Constants.map.get(songsDatum.getVideoId());
        else Constants.map.put(songsDatum.getVideoId(),"0");
        // The "pip_receiver" broadcast is sent before the detail screen starts.
        context.sendBroadcast(new Intent("pip_receiver"));
        if (context != null)startActivity(new Intent(context, SongDetails.class)
                .putExtra("video_seek",seekTo)
                .putExtra("from",SongsFragment.class.getName())
                .putExtra("data",songsDatum));
    }
}
