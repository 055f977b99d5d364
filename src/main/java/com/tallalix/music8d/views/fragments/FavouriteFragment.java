/*
 * Shows the songs saved in the favourites database and opens a song's detail screen when a row is
 * tapped. onCreateView binds the list and adapter in init, loads a Google or Facebook banner when
 * ads are on, runs the shared ad counters and wires swipe-to-refresh. onResume and the refresh
 * both call fetchData, which observes the DAO's LiveData with this fragment as lifecycle owner and
 * fills the list the adapter wraps. onClick turns the tapped favourite into a SongsDatum for
 * SongDetails.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyFavourites;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.adapters.FavouritesAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

/**
 * The adapter calls back through onClick with the tapped row position.
 */
public class FavouriteFragment extends Fragment implements IViewClickListener {
    private Context context;
    private FavouritesAdapter adapter;
    private SwipeRefreshLayout srlSongs;
    private MKLoader loader;
    /**
     * Created once in init and shared with the adapter; only the observer in fetchData adds to it.
     */
    private ArrayList<MyFavourites> arrayList;
    private View view;
    private AdView adView;
    private com.google.android.gms.ads.AdView mAdView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private void init() {
        arrayList = new ArrayList<>();
        // Passing this makes the fragment the adapter's row-click listener.
        adapter = new FavouritesAdapter(arrayList,this);
        loader = view.findViewById(R.id.favourites_loader);
        srlSongs = view.findViewById(R.id.favourites_srl);
        RecyclerView rvSongs =  view.findViewById(R.id.favourites_rvSongs);
        rvSongs.setLayoutManager(new LinearLayoutManager(context));
        rvSongs.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favourite, container, false);
        init();
        // Needed so onPrepareOptionsMenu is called, where it empties the host's menu while this
        // screen is shown.
        setHasOptionsMenu(true);
        if (BuildConfig.showAds){
            // An ad type of 0 shows the Google banner from the layout. Any other value builds a
            // Facebook banner at once and adds it to the favourites_adViewFb container.
            if(SharePreferences.getInstance().getAdType(context).equals(0)){
                mAdView = view.findViewById(R.id.favourites_adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }else{
                adView = new AdView(context, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = view.findViewById(R.id.favourites_adViewFb);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                AdListener adListener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("facebook_ad_test","error");
                        // On any load error the listener asks the same ad to load again.
                        if(ad != null){
                            ad.loadAd();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("facebook_ad_test","loaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("facebook_ad_test","ad clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("facebook_ad_test","onLoggingImpression");
                    }
                };

                adView.loadAd();
                adView.setAdListener(adListener);
            }
        }
        // Uses the same static counters in Constants as the other screens, so their values carry
        // over between screens.
        if(getActivity()!=null){
            if(Constants.adVideoCount >= 1){
                Constants.getInstance().showRewardAd(context);
            }else{
                Constants.adVideoCount++;
            }
            if(Constants.adCount >= 0){
                Constants.getInstance().showInterstitial(context);
            }else{
                Constants.adCount++;
            }
        }

        // Clearing first matters, because the observer in fetchData only fills an empty list.
        srlSongs.setOnRefreshListener(() -> {
            arrayList.clear();
            adapter.notifyDataSetChanged();
            srlSongs.setRefreshing(false);
            fetchData();
        });
        setupBackButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // fetchData registers an observer, and the list is cleared just after. A delivery
        // therefore only fills the list if the list is empty at that moment.
        fetchData();
        arrayList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    private void fetchData(){
        // The loader is hidden only inside the observer, so it stays visible when context is null
        // and no observer is registered.
        showProgress();
        if(context!=null)
            DatabaseInjection.getMyFavouritesDAO(context).getAllSongs().observe(this, myFavourites -> {
                if(context!=null&&myFavourites!=null&&arrayList!=null&&arrayList.size()<=0){
                    arrayList.addAll(myFavourites);
                    adapter.notifyDataSetChanged();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    // Logs an analytics event named "FavouriteFragment" with the row count, e.g.
                    // "items: 3".
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME,"items: "+arrayList.size());
                    mFirebaseAnalytics.logEvent("FavouriteFragment", params);
                    hideProgress();
                    // Reached only when the delivered list was empty, which swaps in the
                    // empty-state image, title and description.
                    if(arrayList.size()<=0&&context!=null){
                        ((ImageView)view.findViewById(R.id.ivNoItemImage)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.no_favt, context.getTheme()));
                        ((TextView)view.findViewById(R.id.tvNoItemTitle)).setText(getResources().getString(R.string.no_favt));
                        ((TextView)view.findViewById(R.id.tvNoItemDescription)).setText(getResources().getString(R.string.click_on_to_add_favt));
                        view.findViewById(R.id.llNoItem).setVisibility(View.VISIBLE);
                    }else{
                        view.findViewById(R.id.llNoItem).setVisibility(View.GONE);
                    }
                }
            });
    }

    private void showProgress() {
        loader.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loader.setVisibility(View.GONE);
    }

    private void setupBackButton(){
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if(context!=null) {
                    startActivity(new Intent(context, HomeActivity.class));
                    ((Activity) context).finish();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
        if (position < 0) return;
        // The start time comes from the static Constants.map keyed by video id and defaults to
        // "0". A missing key is then stored as "0", so later lookups find it.
        String start_time = Constants.map.containsKey(arrayList.get(position).getVideoId()) ? Constants.map.get(arrayList.get(position).getVideoId()) : "0";
        if(!Constants.map.containsKey(arrayList.get(position).getVideoId())) Constants.map.put(arrayList.get(position).getVideoId(), "0");
        MyFavourites myFavourites = arrayList.get(position);
        SongsDatum songsDatum = new SongsDatum(myFavourites.getSong_pkId(),myFavourites.getVideoId(),myFavourites.getName(),myFavourites.getImages(),myFavourites.getTime(),myFavourites.getViews(),myFavourites.getLikes(),myFavourites.getOwnerName(),myFavourites.getOwnerChannel(),myFavourites.getOwnerImage());
        // SongDetails receives the seek time as "video_seek", this class name as "from" and the
        // SongsDatum as "data".
        if(context!=null) startActivity(new Intent(context, SongDetails.class).putExtra("video_seek", start_time).putExtra("from", FavouriteFragment.class.getName()).putExtra("data", songsDatum));
    }

    @Override
    public void onDestroy() {
        // Only one of the two banners is ever created, so at most one is destroyed.
        if(adView != null){
            adView.destroy();
        }else if(mAdView != null){
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
