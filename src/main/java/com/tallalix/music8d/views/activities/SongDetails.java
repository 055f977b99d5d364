/*
 * Plays one song in a WebView running the YouTube embed player, shows its details and lists
 * related songs; tapping a related song plays it in place. The playback position is not read from
 * the player. It comes from a clock: seekSeconds plus the time elapsed since playStart, restarted
 * by play and onResume and saved back by onPause and onClick. play also records the song in the
 * recently played table and, when online, reports a view. fetchRelated fills the list from an
 * in-memory list, from one of three local tables, or from the server, whose reply arrives in
 * displayData. The "pip_receiver" broadcast is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.tallalix.music8d.views.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyFavourites;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.Databases.RecentlyPlayedDAO;
import com.tallalix.music8d.Databases.RecentlyPlayedSongs;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.views.adapters.RelatedSongsAdapter;
import com.tallalix.music8d.views.fragments.FavouriteFragment;
import com.tallalix.music8d.views.fragments.SongsFragment;
import com.google.gson.Gson;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays a song in the YouTube embed player and lists the songs related to it, chosen by the
 * "from" extra. The position reached is kept in Constants.map under the video id.
 */
public class SongDetails extends AppCompatActivity implements IData, IViewClickListener {
    /**
     * JavaScript is enabled on it because the embed player page needs it.
     */
    private android.webkit.WebView webView;
    private TextView tvName, tvChannel, tvViews, tvLikes;
    private MKLoader loader;
    /**
     * Shared by reference with the adapter; onClick indexes it with the adapter's positions.
     */
    private ArrayList<SongsDatum> arrayList;
    private RelatedSongsAdapter adapter;
    /**
     * Reports to this activity, so its replies fill the related list in displayData; view counts
     * go through viewsPresenter instead.
     */
    private Presenter presenter;
    // The view count goes out quietly: its answer changes nothing on this screen.
    private final Presenter viewsPresenter = new Presenter(new IData() {
        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void displayError(String message) {
        }

        @Override
        public void displayData(String message) {
        }
    });
    private RecentlyPlayedDAO recentlyPlayedDAO;
    private SongsDatum song;
    // Seconds reached when the clock last started, and the clock's start in elapsed real time.
    private int seekSeconds;
    private long playStart;

    // SongsFragment sends this before it opens another song, so this one closes.
    private final BroadcastReceiver pipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_details);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        presenter = new Presenter(this);
        recentlyPlayedDAO = DatabaseInjection.getRecentlyPlayedDAO(this);
        loader = findViewById(R.id.songDetails_loader);
        tvName = findViewById(R.id.songDetails_tvName);
        tvChannel = findViewById(R.id.songDetails_tvChannel);
        tvViews = findViewById(R.id.songDetails_tvViews);
        tvLikes = findViewById(R.id.songDetails_tvLikes);
        webView = findViewById(R.id.songDetails_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lifting the user-gesture rule lets the autoplay=1 URL start playback without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        arrayList = new ArrayList<>();
        adapter = new RelatedSongsAdapter(arrayList, this);
        RecyclerView rvRelated = findViewById(R.id.songDetails_rvRelated);
        rvRelated.setLayoutManager(new LinearLayoutManager(this));
        rvRelated.setAdapter(adapter);

        // Registered once per creation; the matching unregister in onDestroy must stay paired with
        // it.
        registerReceiver(pipReceiver, new IntentFilter("pip_receiver"));

        // "video_seek" must hold whole seconds as a decimal string, because play parses it with
        // Integer.parseInt.
        play(getIntent().getParcelableExtra("data"), getIntent().getStringExtra("video_seek"));
        fetchRelated(getIntent().getStringExtra("from"));
    }

    private void play(SongsDatum datum, String seek) {
        song = datum;
        // Starting a song resets the clock: a seek of "30" means reachedSeconds counts up from 30
        // starting now.
        seekSeconds = Integer.parseInt(seek);
        playStart = SystemClock.elapsedRealtime();
        // The player is told the same start second the clock began at, so the two agree.
        webView.loadUrl("https://www.youtube.com/embed/" + song.getVideoId() + "?autoplay=1&start=" + seekSeconds);
        tvName.setText(song.getName());
        tvChannel.setText(song.getOwnerName());
        tvViews.setText(String.format(Locale.ENGLISH, "%s views", song.getViews()));
        tvLikes.setText(song.getLikes());
        addToRecentlyPlayed();
        // The view report is sent only when online, and its reply is discarded.
        if (Constants.getInstance().isInternetConnected(this))
            viewsPresenter.setPresenter(PresenterEnums.UpdateViews, song.getVideoId());
    }

    // The song's old row goes, the oldest row goes once more than 11 are kept, then it is added
    // as the newest.
    private void addToRecentlyPlayed() {
        // Worked case: with 12 rows and a new song, 12 > 11 removes one row and the add brings the
        // total back to 12. With the song already among the 12, removing its old row leaves 11, so
        // nothing else goes and the total is again 12.
        RecentlyPlayedSongs old = recentlyPlayedDAO.getSong(song.getVideoId());
        if (old != null)
            recentlyPlayedDAO.deleteSong(old.getSong_pkId());
        if (recentlyPlayedDAO.getSongsCount() > 11)
            recentlyPlayedDAO.deleteSong(recentlyPlayedDAO.getLastSong().getSong_pkId());
        recentlyPlayedDAO.addNewSong(new RecentlyPlayedSongs(song.getVideoId(), song.getName(), song.getImages(), song.getTime(), song.getViews(), song.getLikes(), song.getOwnerName(), song.getOwnerChannel(), song.getOwnerImage()));
    }

    private void fetchRelated(String from) {
        // "from" is compared with class names. The SongsFragment case copies whatever
        // Constants.songsArrayList holds at this moment.
        if (SongsFragment.class.getName().equals(from)) {
            arrayList.addAll(Constants.songsArrayList);
            adapter.notifyDataSetChanged();
        } else if (PlaylistSongs.class.getName().equals(from)) {
            // Local lists fill only while empty, so later changes (this screen's own recently
            // played writes) don't add them again.
            DatabaseInjection.getPlaylistSongDAO(this).getPlaylistSongs(getIntent().getIntExtra("playlist_id", 1)).observe(this, list -> {
                if (list != null && arrayList.size() <= 0) {
                    for (PlaylistSongsModel s : list)
                        arrayList.add(new SongsDatum(s.getPlaylist_songs_pkId(), s.getVideoId(), s.getName(), s.getImages(), s.getTime(), s.getViews(), s.getLikes(), s.getOwnerName(), s.getOwnerChannel(), s.getOwnerImage()));
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (FavouriteFragment.class.getName().equals(from)) {
            DatabaseInjection.getMyFavouritesDAO(this).getAllSongs().observe(this, list -> {
                if (list != null && arrayList.size() <= 0) {
                    for (MyFavourites s : list)
                        arrayList.add(new SongsDatum(s.getSong_pkId(), s.getVideoId(), s.getName(), s.getImages(), s.getTime(), s.getViews(), s.getLikes(), s.getOwnerName(), s.getOwnerChannel(), s.getOwnerImage()));
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (Constants.VALUES.RECENTLY_PLAYED.equals(from)) {
            recentlyPlayedDAO.getAllSongs().observe(this, list -> {
                if (list != null && arrayList.size() <= 0) {
                    for (RecentlyPlayedSongs s : list)
                        arrayList.add(new SongsDatum(s.getSong_pkId(), s.getVideoId(), s.getName(), s.getImages(), s.getTime(), s.getViews(), s.getLikes(), s.getOwnerName(), s.getOwnerChannel(), s.getOwnerImage()));
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (Constants.getInstance().isInternetConnected(this)) {
            if (AlbumSongs.class.getName().equals(from))
                presenter.setPresenter(PresenterEnums.AlbumSongs, getIntent().getStringExtra("channel_id"), "-1");
            else
                presenter.setPresenter(PresenterEnums.MostLikeViewedSongs, from, "1");
        } else {
            displayError(Constants.NO_INTERNET_MESSAGE);
        }
    }

    // Seconds reached: the start plus the time played since the clock last started.
    private int reachedSeconds() {
        // Integer division drops partial seconds: a seekSeconds of 30 and 45500 ms elapsed give 30
        // + 45 = 75.
        return seekSeconds + (int) ((SystemClock.elapsedRealtime() - playStart) / 1000);
    }

    @Override
    public void onClick(int position) {
        // Both bounds are checked, so a stale position past the end of the list is ignored.
        if (position < 0 || position >= arrayList.size())
            return;
        // The current song's reached second is saved before switching, so tapping it again later
        // resumes there.
        Constants.map.put(song.getVideoId(), String.valueOf(reachedSeconds()));
        SongsDatum datum = arrayList.get(position);
        // A video not yet in the map starts at "0".
        if (!Constants.map.containsKey(datum.getVideoId()))
            Constants.map.put(datum.getVideoId(), "0");
        // play restarts the clock, refreshes the details and moves the song to the top of the
        // recently played table.
        play(datum, Constants.map.get(datum.getVideoId()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the clock when the screen returns. This pairs with onPause, which folded the
        // time played so far into seekSeconds.
        playStart = SystemClock.elapsedRealtime();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The player stops while the screen is away, so the clock stops with it.
        seekSeconds = reachedSeconds();
        // Keeps the map in step with the folded seekSeconds, so a later onClick reads the
        // up-to-date second.
        Constants.map.put(song.getVideoId(), String.valueOf(seekSeconds));
        webView.onPause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // As in AlbumSongs: a screen opened with "reload" (from a notification) opens HomeActivity.
        if (getIntent().getBooleanExtra("reload", false))
            startActivity(new Intent(SongDetails.this, HomeActivity.class));
        // The screen always closes, whether or not HomeActivity was started first.
        finish();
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
            // The reply is read as a SongsModel. On success its songs are appended after any
            // already listed, otherwise its message is shown as a toast.
            SongsModel model = new Gson().fromJson(data, SongsModel.class);
            if (model != null) {
                if (model.getSuccess()) {
                    arrayList.addAll(model.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    displayError(model.getMessage());
                }
            } else {
                displayError(Constants.SOMETHING_WENT_WRONG);
            }
        } catch (Exception e) {
            // A reply that fails to parse is only logged, and the list stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void displayError(String error) {
        Constants.showToast(this, error);
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so this screen no longer closes when the broadcast is
        // sent.
        unregisterReceiver(pipReceiver);
        // Destroying the WebView stops the embed player along with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
