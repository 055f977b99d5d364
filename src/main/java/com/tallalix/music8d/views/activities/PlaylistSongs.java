/*
 * Shows the songs of one stored playlist, chosen by the playlist_id intent extra, in a shuffled
 * list with swipe-to-refresh, and opens a song's detail screen or deletes the song on request.
 * Each load, on resume and on refresh, first clears the list and then fills it from the
 * playlist-song DAO's observable query. Depending on the build config and a saved preference, it
 * shows either a Google or a Facebook banner. It shares the Constants ad counters with other
 * screens for rewarded and interstitial ads. Deleting a song also updates the playlist's stored
 * track count and cover image.
 */
package com.tallalix.music8d.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListeners;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.adapters.PlaylistSongsAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistSongs extends AppCompatActivity implements IViewClickListeners {

    private int playlistId;
    private PlaylistSongsAdapter adapter;
    private ArrayList<PlaylistSongsModel> arrayList;
    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;
    private SwipeRefreshLayout srlSongs;
    private MKLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_songs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title comes from playlist_name, defaults to Playlist, and gets " playlist"
            // appended unless the word is already there in any case. For example, Chill becomes
            // Chill playlist, while My Playlist stays as it is.
            String title = getIntent().getStringExtra("playlist_name");
            title = title == null ? "Playlist" : title;
            if (title != null && (!title.toLowerCase().contains("playlist"))) {
                title += " playlist";
            }
            getSupportActionBar().setTitle(title != null ? title : "Playlist");
        }
        init();
        if (BuildConfig.showAds) {
            // Ad type 0 selects the Google banner from the layout. Any other stored value uses the
            // Facebook banner, which is built in code and added to its container.
            if (SharePreferences.getInstance().getAdType(this).equals(0)) {
                mAdView = findViewById(R.id.playlistSongs_adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                adView = new AdView(this, getResources()
                        .getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = findViewById(R.id.playlistSongs_adViewFb);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.e("facebook_ad_test", "error");
                        // On a failed load, the same ad is asked to load again.
                        if (ad != null) {
                            ad.loadAd();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        Log.e("facebook_ad_test", "loaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        Log.e("facebook_ad_test", "ad clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.e("facebook_ad_test", "onLoggingImpression");
                    }
                });
            }
        }
        // The rewarded ad is requested once the shared adVideoCount is at least 1; otherwise the
        // counter is bumped so a later visit shows it. The adCount check passes whenever that
        // counter is non-negative, so the interstitial is requested unless the counter was set
        // below zero.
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
        srlSongs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list has to be emptied before fetching, because the observer only fills an
                // empty list.
                arrayList.clear();
                adapter.notifyDataSetChanged();
                srlSongs.setRefreshing(false);
                fetchData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is the first load too. It also reloads
        // the list when the user comes back from the detail screen.
        arrayList.clear();
        adapter.notifyDataSetChanged();
        fetchData();
    }

    private void init() {
        playlistId = getIntent().getIntExtra("playlist_id", -1);
        arrayList = new ArrayList<>();
        adapter = new PlaylistSongsAdapter(arrayList, this);
        loader = findViewById(R.id.playlistSongs_loader);
        srlSongs = findViewById(R.id.playlistSongs_srl);
        RecyclerView rvSongs = findViewById(R.id.playlistSongs_rvSongs);
        rvSongs.setLayoutManager(new LinearLayoutManager(this));
        rvSongs.setAdapter(adapter);
    }

    private void fetchData() {
        showProgress();
        // Without a playlist id (the extra is missing and reads as -1), the screen closes instead
        // of querying.
        if (playlistId == -1) {
            finish();
            return;
        }
        DatabaseInjection.getPlaylistSongDAO(this).
                getPlaylistSongs(playlistId).observe(this, new Observer<List<PlaylistSongsModel>>() {
            @Override
            public void onChanged(List<PlaylistSongsModel> playlistSongsModels) {
                // The list is filled only when it is empty, so later emissions of the query are
                // ignored until a refresh or resume clears it. Rows are shuffled, so the display
                // order differs from the stored order. The count is logged as an analytics event,
                // and an empty result shows the no-item placeholder.
                if (playlistSongsModels != null && arrayList != null && arrayList.size() <= 0) {
                    arrayList.addAll(playlistSongsModels);
                    Collections.shuffle(arrayList);
                    adapter.notifyDataSetChanged();
                    hideProgress();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PlaylistSongs.this);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "items: " + arrayList.size());
                    mFirebaseAnalytics.logEvent("PlaylistSongs", params);
                    if (arrayList.size() <= 0) {
                        ((ImageView) findViewById(R.id.ivNoItemImage))
                                .setImageDrawable(getResources().getDrawable(R.drawable.ic_playlist));
                        ((TextView) findViewById(R.id.tvNoItemTitle))
                                .setText(getResources().getString(R.string.no_playlist_songs));
                        ((TextView) findViewById(R.id.tvNoItemDescription))
                                .setText(getResources().getString(R.string.click_on_to_add_playlist_songs));
                        findViewById(R.id.llNoItem).setVisibility(View.VISIBLE);
                    }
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick1(int position) {
        if (position < 0) {
            return;
        }
        // The resume point for this video comes from the shared Constants.map if present,
        // otherwise "0". The "0" is also stored, so later lookups find an entry.
        String videoSeek =
                Constants.map.containsKey(arrayList.get(position).getVideoId()) ?
                        Constants.map.get(arrayList.get(position).getVideoId()) : "0";
        if (!Constants.map.containsKey(arrayList.get(position).getVideoId()))
            Constants.map.put(arrayList.get(position).getVideoId(), "0");
        PlaylistSongsModel playlistSongsModel = arrayList.get(position);
        // Copies the row's fields into a SongsDatum. It is passed as the data extra together with
        // the seek position, the calling class name and the playlist id.
        SongsDatum songsDatum = new SongsDatum(playlistSongsModel.getPlaylist_songs_pkId(),
                playlistSongsModel.getVideoId(), playlistSongsModel.getName(),
                playlistSongsModel.getImages(), playlistSongsModel.getTime(),
                playlistSongsModel.getViews(), playlistSongsModel.getLikes(), playlistSongsModel.getOwnerName(),
                playlistSongsModel.getOwnerChannel(), playlistSongsModel.getOwnerImage());
        startActivity(new Intent(PlaylistSongs.this, SongDetails.class).
                putExtra("video_seek", videoSeek).
                putExtra("from", PlaylistSongs.class.getName()).
                putExtra("playlist_id", getIntent().getIntExtra("playlist_id", 1)).
                putExtra("data", songsDatum));
    }

    @Override
    public void onClick2(int position) {
        if (position < 0) {
            return;
        }
        showConfirmationDialog(position);
    }

    @Override
    public void onClick3(int position) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void showConfirmationDialog(int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Are you sure you want to delete this song?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // deletePlaylistSong returns a count, and only a positive count is taken as
                // success.
                int result = DatabaseInjection.getPlaylistSongDAO(PlaylistSongs.this).deletePlaylistSong(arrayList.get(position).getPlaylist_songs_pkId());
                if (result > 0) {
                    // This runs before the row leaves arrayList, so size-1 is the new track count,
                    // and the cover comes from the first remaining song: index 1 if the first song
                    // was deleted, else index 0. Example: with three songs, deleting position 0
                    // stores 2 tracks and item 1's images. Deleting the only song stores 0 and an
                    // empty image.
                    DatabaseInjection.getPlaylistDAO(PlaylistSongs.this).
                            updatePlaylistTracksCount(playlistId, arrayList.size() - 1,
                                    arrayList.size() > 1 ? arrayList.get(position == 0 ? 1 : 0).getImages() : "");
                    arrayList.remove(position);
                    // notifyItemRemoved updates just the removed row instead of redrawing the
                    // whole list.
                    adapter.notifyItemRemoved(position);
                } else
                    Constants.showToast(PlaylistSongs.this, "Can't delete song right now. Please try again later.");
            }
        });
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Only one kind of banner is created per run, so whichever exists is the one destroyed.
        if (adView != null) {
            adView.destroy();
        } else if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
