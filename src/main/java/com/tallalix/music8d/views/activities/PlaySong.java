/*
 * Plays a list of songs handed over in the launching intent, one at a time, from files in a folder
 * named after the app on external storage, with a spinning album image, a seek bar and next,
 * previous, repeat and shuffle controls. The intent doubles as shared state: each control writes a
 * new position extra and calls playSong, which rereads the list and position, releases any old
 * MediaPlayer and builds a new one. A main-thread Handler reposts mUpdateTimeTask every 100 ms
 * while playing to refresh the time labels and seek bar. Seek-bar touches stop that loop, seek,
 * and then restart it.
 */
package com.tallalix.music8d.views.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tallalix.music8d.R;
import com.tallalix.music8d.models.ConvertedSongsData;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.MusicUtils;
import com.tallalix.music8d.views.adapters.AdapterListMusicSong;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class PlaySong extends AppCompatActivity {

    private View parent_view;
    private FloatingActionButton bt_play;
    private CircleImageView image;
    private ImageView ivBackground;
    private AlertDialog alertDialog;
    private MediaPlayer mp;
    private AppCompatSeekBar seek_song_progressbar;
    private TextView tv_song_current_duration, tv_song_total_duration;
    private TextView tvSongName;
    private View btRepeat;
    private MusicUtils utils;
    private ArrayList<ConvertedSongsData> items = new ArrayList<>();
    /**
     * Index into items of the current song; playSong rewrites it from the intent's position extra,
     * so changing this field alone does not switch songs.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_song);
        initToolbar();
        initComponent();
        // Ad pacing through a counter shared with other screens: until adVideoCount has passed 1,
        // opening this screen only increments it, and after that the rewarded ad is requested
        // instead. The interstitial request below runs on every opening.
        if (Constants.adVideoCount >1) {
            Constants.getInstance().showRewardAd(this);
        } else {
            Constants.adVideoCount++;
        }
        Constants.getInstance().showInterstitial(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Constants.getInstance().setSystemBarColor(this, R.color.grey_1000);
    }

    private void initComponent() {
        parent_view = findViewById(R.id.parent_view);
        ivBackground = findViewById(R.id.playSong_ivPlayerBackground);

        seek_song_progressbar = findViewById(R.id.seek_song_progressbar);
        tv_song_current_duration = findViewById(R.id.playSong_tvSongCurrentDuration);
        tv_song_total_duration = findViewById(R.id.tv_song_total_duration);
        tvSongName = findViewById(R.id.playSong_tvSongName);
        bt_play = findViewById(R.id.bt_play);
        btRepeat = findViewById(R.id.bt_repeat);
        image = findViewById(R.id.image);


        utils = new MusicUtils();
        // Listeners
        seek_song_progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs when the finger lifts. The bar's 0–10000 progress is turned into
                // milliseconds of the current track by progressToTimer, and the player jumps
                // there. The refresh loop, stopped when the drag began so it would not move the
                // thumb, is then restarted.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mp.getDuration();
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mp.seekTo(currentPosition);

                // update timer progress again
                mHandler.post(mUpdateTimeTask);

            }
        });
        playSong();
        buttonPlayerAction();
    }


    private void playSong() {
        // List and position are read from the intent on every call, which is how next, previous,
        // shuffle, the playlist dialog and the completion listener pick a song: they put a new
        // position extra and call back into here. Nothing happens when the list is missing or the
        // position is past its end.
        items = getIntent().getParcelableArrayListExtra(AppEnums.items.toString());
        position = getIntent().getIntExtra(AppEnums.position.toString(), 0);
        if (items != null && items.size() > position) {
            int idPlaceHolder = Constants.getInstance().getDrawable();
            Glide.with(this)
                    .load(items.get(position).getImageDrw())
                    .placeholder(idPlaceHolder)
                    .error(idPlaceHolder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image);
            Glide.with(this)
                    .load(items.get(position).getImageDrw())
                    .placeholder(idPlaceHolder)
                    .error(idPlaceHolder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivBackground);
            tvSongName.setText(items.get(position).getTitle());

            // Setting progress Bar to Zero
            seek_song_progressbar.setProgress(0);
            // Progress is kept on a 0–10000 scale rather than in milliseconds, so the same bar
            // serves tracks of any length; MusicUtils converts in both directions.
            seek_song_progressbar.setMax(10000);
            // The old player has to stop feeding the refresh loop and be released before a new one
            // replaces it. Otherwise its native resources and callbacks would outlive the
            // reference.
            if (mp != null) {
                // Removing Handler callbacks
                mHandler.removeCallbacks(mUpdateTimeTask);
                // mp is my MediaPlayer object
                mp.release();
            }
            mp = new MediaPlayer();
            // With repeat off, the next index is played unless this was the last song, where
            // playback just stops. With repeat on, playSong rereads the unchanged position and the
            // same track starts again. This relies on bt_repeat carrying a non-null tag from the
            // start.
            mp.setOnCompletionListener(mediaPlayer -> {
                bt_play.setImageResource(R.drawable.ic_play_arrow);
                if (btRepeat.getTag().equals("unselected")) {
                    if (position != items.size() - 1) {
                        getIntent().putExtra(AppEnums.position.toString(), position + 1);
                        playSong();
                    }
                } else {
                    playSong();
                }
            });
            try {
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Files are looked up at external storage / app_name / song title, so the stored
                // title must match the file name exactly.
                String path = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + items.get(position).getTitle();
                mp.setDataSource(path);
                // prepare() blocks until the source is ready. Any failure, such as a missing file,
                // lands in the catch, which logs the message and shows a Snackbar instead of
                // crashing.
                mp.prepare();
                mp.setOnPreparedListener(mediaPlayer -> {
                    mp.start();
                    bt_play.setImageResource(R.drawable.ic_pause);
                    mHandler.post(mUpdateTimeTask);
                    rotateImageAlbum();
                });
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("play_song", e.getMessage());
                }
                Snackbar.make(parent_view, "Cannot load audio file", Snackbar.LENGTH_SHORT).show();
            }
            // Fills the total and current time labels once right away, before the polling loop
            // takes over.
            updateTimerAndSeekBar();
        }
    }


    private void buttonPlayerAction() {
        bt_play.setOnClickListener(v -> {
            try {
                // Toggles between pause and resume. Resuming restarts the refresh loop, which ends
                // itself once isPlaying turns false. An IllegalStateException from a player that
                // is not in a playable state is only printed.
                if (mp.isPlaying()) {
                    mp.pause();
                    // Changing button image to play button
                    bt_play.setImageResource(R.drawable.ic_play_arrow);

                } else {
                    // Resume song
                    mp.start();
                    bt_play.setImageResource(R.drawable.ic_pause);
                    mHandler.post(mUpdateTimeTask);
                }
                rotateImageAlbum();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * Handles the transport buttons by view id. Next and previous call toggleButtonColor twice in
     * the same pass, so the button ends in its starting color. They do nothing at the ends of the
     * list.
     */
    public void controlClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                ImageButton btNext = (ImageButton) v;
                toggleButtonColor(btNext);
                if (position != items.size() - 1) {
                    getIntent().putExtra(AppEnums.position.toString(), position + 1);
                    playSong();
                }
                toggleButtonColor(btNext);
                break;
            case R.id.bt_prev:
                ImageButton btPrev = (ImageButton) v;
                toggleButtonColor(btPrev);
                if (position > 0) {
                    getIntent().putExtra(AppEnums.position.toString(), position - 1);
                    playSong();
                }
                toggleButtonColor(btPrev);
                break;
            case R.id.bt_repeat:
                ImageButton btRep = (ImageButton) v;
                toggleButtonColor(btRep);
                // Repeat state lives in the view's plain tag, which the completion listener reads.
                // It is separate from the id-keyed tag that toggleButtonColor uses for the
                // highlight.
                if (v.getTag().equals("unselected")) {
                    Snackbar.make(parent_view, "Repeat current song", Snackbar.LENGTH_SHORT).show();
                    btRepeat.setTag("selected");
                } else {
                    btRepeat.setTag("unselected");
                }
                break;
            case R.id.bt_shuffle:
                ImageButton btShuffle = (ImageButton) v;
                toggleButtonColor(btShuffle);
                // After a 300 ms pause that keeps the highlight visible, the list is shuffled in
                // memory and a random index up to size-1 is chosen, then the highlight is toggled
                // back. With one song or none, nothing is reshuffled.
                new Handler().postDelayed(() -> {
                    Snackbar.make(parent_view, "Shuffled", Snackbar.LENGTH_SHORT).show();
                    if (items.size() > 1) {
                        Collections.shuffle(items);
                        getIntent().putExtra(AppEnums.position.toString(), Constants.getInstance().getRandomId(items.size() - 1));
                        playSong();
                    }
                    toggleButtonColor(btShuffle);
                }, 300);
                break;
            default:
                break;
        }
    }

    private void toggleButtonColor(ImageButton bt) {
        // The tag keyed by the button's own id records the highlight. A non-null tag means
        // highlighted, so this branch greys the button and clears the tag; a null tag means plain,
        // so the else branch tints it with the primary color and marks it.
        if (bt.getTag(bt.getId()) != null) {
            bt.setTag(bt.getId(), "unselected");
            bt.setColorFilter(getResources().getColor(R.color.grey_40), PorterDuff.Mode.SRC_ATOP);
            bt.setTag(bt.getId(), null);
        } else {
            bt.setTag(bt.getId(), "selected");
            bt.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Update timer on seekbar
     */
    private void updateTimerAndSeekBar() {
        // Both values are in milliseconds. milliSecondsToTimer formats them for the labels, and
        // getProgressSeekBar maps the pair onto the bar's 0–10000 scale.
        long totalDuration = mp.getDuration();
        long currentDuration = mp.getCurrentPosition();

        // Displaying Total Duration time
        tv_song_total_duration.setText(utils.milliSecondsToTimer(totalDuration));
        // Displaying time completed playing
        tv_song_current_duration.setText(utils.milliSecondsToTimer(currentDuration));

        // Updating progress bar
        int progress = (int) (utils.getProgressSeekBar(currentDuration, totalDuration));
        seek_song_progressbar.setProgress(progress);
    }

    /**
     * Refreshes the timer and seek bar while the song is playing
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            updateTimerAndSeekBar();
            // Runs again after 100 milliseconds
            if (mp.isPlaying()) {
                // Reposting only while playing lets the loop end by itself on pause or completion.
                // The play, seek and song-change paths post it again.
                mHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so posted updates run on the
     * UI thread and may touch views.
     */
    private final Handler mHandler = new Handler();

    private void rotateImageAlbum() {
        if (mp == null) {
            return;
        }
        // Each step turns the image 2 degrees over 100 ms, about 20 degrees per second, and the
        // end listener starts the next step, so the spin runs as a chain. Each call sets a new
        // listener on the same view animator.
        image.animate().setDuration(100).rotation(image.getRotation() + 2).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rotateImageAlbum();
                super.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop before releasing the player, so no queued update calls into a
        // released MediaPlayer.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.release();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playlist, menu);
        Constants.getInstance().changeMenuIconColor(menu, Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            // Any menu item other than Up opens the playlist dialog.
            showPlaylist();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPlaylist() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlaySong.this);
        View view = getLayoutInflater().inflate(R.layout.fragment_converted_songs, null);
        alertDialogBuilder.setView(view);
        view.setBackgroundColor(getResources().getColor(R.color.grey_3));
        view.findViewById(R.id.fab).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(PlaySong.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(position);
        AdapterListMusicSong mAdapter = new AdapterListMusicSong(PlaySong.this, items, position);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view1, song, pos) -> {
            // Tapping the song that is already current toggles pause and resume in place. Tapping
            // another song closes the dialog and switches to it through the intent's position
            // extra.
            if (pos == position) {
                try {
                    if (mp.isPlaying()) {
                        mp.pause();
                        bt_play.setImageResource(R.drawable.ic_play_arrow);
                    } else {
                        mp.start();
                        bt_play.setImageResource(R.drawable.ic_pause);
                        mHandler.post(mUpdateTimeTask);
                    }
                    rotateImageAlbum();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                getIntent().putExtra(AppEnums.position.toString(), pos);
                playSong();
            }
        });

        mAdapter.setOnMoreButtonClickListener((view1, position, item) -> Snackbar.make(view1, " (" + item.getTitle() + ") clicked", Snackbar.LENGTH_SHORT).show());
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The dialog is sized after show(), once its window exists: 80% of the screen width by 50%
        // of its height. For example, a 1080 by 1920 display gives 864 by 960 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
        Objects.requireNonNull(alertDialog.getWindow()).setLayout(width, height);
    }
}
