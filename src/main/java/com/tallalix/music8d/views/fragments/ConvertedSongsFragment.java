/*
 * Lists the files in an app-named folder on external storage, reading each file's embedded cover
 * art and album, artist or genre tag, and offers play, share and delete actions on each row.
 * onCreateView binds the views and registers a broadcast receiver in init, and calls fetchSongs
 * once storage permission is held. fetchSongs appends to the shared items list and then calls
 * initComponent, which builds a fresh adapter over that list. The song broadcast and the swipe
 * refresh both clear the list before refetching. onDestroy cancels pending handler tasks, destroys
 * whichever banner was created and unregisters the receiver.
 */
package com.tallalix.music8d.views.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.R;
import com.tallalix.music8d.models.ConvertedSongsData;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.activities.ConvertTo8d;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.PlaySong;
import com.tallalix.music8d.views.adapters.AdapterListMusicSong;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ConvertedSongsFragment extends Fragment {
    private View view;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only this one permission is checked, and hasPermissions requests it with the code
     * PERMISSION_ALL, which onRequestPermissionsResult matches before reloading.
     */
    private final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE};
    private static final int PERMISSION_ALL = 3;
    /**
     * Backing list for the adapter and for the extras sent to PlaySong. fetchSongs only appends,
     * so a reload without a prior clear lists every file twice.
     */
    private final ArrayList<ConvertedSongsData> items = new ArrayList<>();
    private Context context;
    private AdView adView;
    private TextView tvNoSongs;
    private com.google.android.gms.ads.AdView mAdView;
    /** Runs the delayed banner and refresh tasks; onDestroy drops those still pending. */
    private final Handler handler = new Handler();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Held so helpers can reach the host. onDetach nulls it, and the receiver, back key and
        // onDestroy check it for null first.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Rebuilds the list from disk whenever the app's song broadcast arrives. The null check is on
     * the callback's own context parameter, which hides the field.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                items.clear();
                fetchSongs();
            }
        }
    };

    private void init() {
        // Registered on every view creation, with the action string from AppEnums.song_broadcast;
        // onDestroy unregisters it.
        context.registerReceiver(broadcastReceiver, new IntentFilter(AppEnums.song_broadcast.toString()));
        fab = view.findViewById(R.id.fab);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tvNoSongs = view.findViewById(R.id.tvNoSongs);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_converted_songs, container, false);
        if (BuildConfig.showAds){
            bannerAd();
        }

        // The counters are static fields on Constants, so their values carry over between screens.
        // A reward ad is shown when adVideoCount is 1 or more, otherwise the counter is raised;
        // adCount works the same way with a threshold of 0.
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

        // Must run before fab, swipeRefreshLayout or tvNoSongs are used, including by fetchSongs.
        init();
        checkForNotificationFunctions();
        // When permission is missing, a request is launched instead and the list is loaded later
        // in onRequestPermissionsResult.
        if (hasPermissions(PERMISSIONS)) fetchSongs();
        fab.setOnClickListener(view -> startActivity(new Intent(context, ConvertTo8d.class)));
        // The reload is posted 500 ms later on the handler so onDestroy can cancel it; the spinner
        // is stopped before the list is rebuilt.
        swipeRefreshLayout.setOnRefreshListener(() -> handler.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
            items.clear();
            fetchSongs();
        }, 500));
        setupBackButton();
        return view;
    }

    private void bannerAd(){
        // An ad type of 0 shows the Google banner that is already in the layout. Any other value
        // builds a Facebook banner in code and adds it to the adViewFb container.
        if(SharePreferences.getInstance().getAdType(context).equals(0)){
            mAdView = view.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            // Creation is deferred 2000 ms on the handler, so leaving the screen before then
            // cancels it and adView stays null.
            handler.postDelayed(() -> {
                adView = new AdView(context, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = view.findViewById(R.id.adViewFb);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                Log.e("facebook_ad_test","loading banner ad");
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
                adView.setAdListener(adListener);
                adView.loadAd();
            }, 2000);
        }
    }

    /**
     * The folder path is the external storage root plus "/" plus the app_name string. One
     * MediaMetadataRetriever is reused for every file, and each file adds exactly one row.
     */
    private void fetchSongs() {
        try {
            String path = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name);
            File directory = new File(path);
            File[] files = directory.listFiles();
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            // listFiles returns null when the folder is missing or cannot be read, so only the
            // empty label is shown. An empty folder gives an empty array instead, reaches
            // initComponent with no rows and leaves the label unchanged.
            if(files==null){
                tvNoSongs.setVisibility(View.VISIBLE);
                return;
            }
            for (File file : files) {
                Log.e("Files", "FileName:" + file.getName());
                try {
                    // Throws IllegalArgumentException for files the retriever cannot open.
                    metadataRetriever.setDataSource(path + "/" + file.getName());
                } catch (IllegalArgumentException illegalArgumentException) {
                    illegalArgumentException.printStackTrace();
                    // Nothing can be read from this file, so it is listed without details.
                    items.add(new ConvertedSongsData(null, file.getName(), "Unknown"));
                    continue;
                }
                try {
                    // Null when the file has no embedded art, so bm stays null and the row has no
                    // image.
                    byte[] image = metadataRetriever.getEmbeddedPicture();
                    Bitmap bm = null;
                    if (image != null)
                        bm = BitmapFactory.decodeByteArray(image, 0, image.length);
                    String album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    Log.e("Files", String.valueOf(album));

                    String artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    Log.e("Files", String.valueOf(artist));

                    String genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                    Log.e("Files", String.valueOf(genre));

                    // Subtitle falls back from album to artist to genre
                    String name = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    if (name == null || name.isEmpty()) name = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    if (name == null || name.isEmpty()) name = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                    items.add(new ConvertedSongsData(bm, file.getName(), name));
                } catch (Exception e) {
                    Log.e("Files", "Unknown Album");
                    Log.e("Files", "Unknown Artist");
                    Log.e("Files", "Unknown Genre");
                    items.add(new ConvertedSongsData(null, file.getName(), "Unknown"));
                }
            }
            // Called on every fetch, so the RecyclerView gets a new layout manager and adapter
            // each time.
            initComponent();
        } catch (Resources.NotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Reverses the shared list in place. Adapter positions therefore index the reversed order,
        // which the click, share and delete handlers all use.
        Collections.reverse(items);

        AdapterListMusicSong adapter = new AdapterListMusicSong(context, items, -1);
        recyclerView.setAdapter(adapter);
        // The label is only hidden here. It is shown only by fetchSongs, when the folder cannot be
        // listed.
        if(items.size()>0){
            tvNoSongs.setVisibility(View.GONE);
        }

        adapter.setOnItemClickListener((v, song, pos) -> {
            try {
                // The whole list goes in as a Serializable ArrayList extra, along with the tapped
                // position, so PlaySong can move between songs.
                startActivity(new Intent(context, PlaySong.class).putExtra(AppEnums.items.toString(), items).putExtra(AppEnums.position.toString(), pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        adapter.setOnMoreButtonClickListener((v, pos, item) -> {
            switch (item.getItemId()) {
                case R.id.action_play:
                    startActivity(new Intent(context, PlaySong.class).putExtra(AppEnums.items.toString(), items).putExtra(AppEnums.position.toString(), pos));
                    break;
                case R.id.action_share:
                    // Spaces in the title become underscores before it is passed on, e.g. "My
                    // Song.mp3" becomes "My_Song.mp3"; the delete action passes the same form.
                    Constants.getInstance().shareSong(((Activity) context), items.get(pos).getTitle().replace(" ", "_"));
                    break;
                case R.id.action_delete:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("Delete");
                    alertDialog.setMessage("Are you sure you want to delete this song?");
                    alertDialog.setPositiveButton("Yes",
                            (dialog, which) -> {
                                // The row is dropped only when delete returns true. The range
                                // update then rebinds the rows that shifted up: deleting position
                                // 1 of 5 leaves 4 items and rebinds positions 1 to 3.
                                if (Constants.getInstance().delete(context, items.get(pos).getTitle().replace(" ", "_"))) {
                                    items.remove(pos);
                                    adapter.notifyItemRemoved(pos);
                                    adapter.notifyItemRangeChanged(pos, items.size() - pos);
                                }
                            });
                    alertDialog.setNegativeButton("No", null);
                    alertDialog.show();
                    break;
            }
        });
    }

    /**
     * Reads type and id from the fragment arguments and acts only when type is present and the
     * device is online. update_app opens the rating flow, and open_link opens the id as a link if
     * id is non-null; type is matched case-insensitively. When offline, a toast is shown.
     */
    private void checkForNotificationFunctions() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String type = bundle.getString(AppEnums.type.name());
            String data = bundle.getString(AppEnums.id.name());
            if (type != null) {
                if (Constants.getInstance().isInternetConnected(context)) {
                    if (type.equalsIgnoreCase(AppEnums.update_app.toString()))
                        Constants.getInstance().rateApp(context);
                    else if (data != null && type.equalsIgnoreCase(AppEnums.open_link.toString()))
                        Constants.getInstance().openLink(context, data);
                } else
                    Toast.makeText(context, Constants.NO_INTERNET_MESSAGE, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Below API 23, or with a null array, returns true without checking. Otherwise it requests
     * permission at the first one missing and returns false.
     */
    private boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, PERMISSION_ALL);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, which matches the single permission requested.
        if (requestCode == PERMISSION_ALL)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                fetchSongs();
            else
                Toast.makeText(context, "Please allow permissions to get songs.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable on this handler, including a deferred banner
        // or refresh.
        handler.removeCallbacksAndMessages(null);
        try{
            // bannerAd creates one banner or the other, so at most one is destroyed here.
            if(adView != null){
                adView.destroy();
            }else if(mAdView != null){
                mAdView.destroy();
            }
            // Inside the try, so an IllegalArgumentException from unregistering a receiver that is
            // not registered is caught and logged.
            if(context!=null) context.unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Makes the root view focusable so it receives key events. On back-key release it opens
     * HomeActivity and finishes the host activity instead of the default back behaviour. The event
     * is consumed even when context is null.
     */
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
}
