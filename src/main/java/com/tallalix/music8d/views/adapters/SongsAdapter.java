/*
 * Feeds a RecyclerView from one shared list of Objects in which songs and native ads sit side by
 * side, and picks each row's layout from the item's runtime class. Facebook ads are loaded in a
 * batch by initNativeAdsFacebook and spliced into that same list, after which the whole list is
 * redrawn. Song rows load a thumbnail and an owner avatar through Glide, showing the loader until
 * the thumbnail settles. Their tap handlers read the song at the holder's current adapter
 * position, so they still find the right song after ads shift rows.
 */
package com.tallalix.music8d.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.GlideApp;
import com.tallalix.music8d.views.activities.DownloadSong;
import com.tallalix.music8d.views.activities.MyPlaylists;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows songs with native ads (AdMob or Facebook) mixed in, so each item is either a SongsDatum
 * or an ad. Song rows bind as in FavouritesAdapter; only a tap on a song row goes to the listener.
 */
public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types depend only on the item's class, never on its position.
     */
    private static final int TYPE_SONG = 0;
    private static final int TYPE_AD = 1;
    /**
     * Size of one Facebook batch, and also the most ads one insertAdsInList pass can place.
     */
    private static final int FACEBOOK_ADS_COUNT = 5;

    /**
     * Kept by reference: ads are inserted into the caller's own list, so positions the listener
     * receives count the ads too.
     */
    private ArrayList<Object> arrayList;
    private IViewClickListener listener;
    private Context context;
    /**
     * Null until initNativeAdsFacebook runs; insertAdsInList is reached only from this manager's
     * listener, so it never sees it null.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Size of arrayList at the previous Facebook ad pass; the next batch starts two places after it.
     */
    private int arraySize = 0;

    public SongsAdapter(ArrayList<Object> arrayList, IViewClickListener listener, Context context) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Loads a batch of Facebook native ads and places them like the hosts' insertAdsInList does
     * with AdMob ads. The list is notified on error too, so songs added just before still appear.
     */
    public void initNativeAdsFacebook() {
        // Each call builds a new manager and replaces the previous one, so every call asks for a
        // fresh batch.
        nativeAdsManager = new NativeAdsManager(context, context.getResources().getString(R.string.test_native_ad_id_facebook), FACEBOOK_ADS_COUNT);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                insertAdsInList();
            }

            @Override
            public void onAdError(AdError adError) {
                Log.e("facebook_ad_test", "native ads error");
                notifyDataSetChanged();
            }
        });
        // Loading is asynchronous; either listener callback ends in notifyDataSetChanged, one
        // through insertAdsInList.
        nativeAdsManager.loadAds();
    }

    private void insertAdsInList() {
        // With nothing loaded no ad is placed, but the list is still redrawn below.
        if (nativeAdsManager.isLoaded()) {
            // Worked example: first pass with 20 songs, arraySize 0, so index starts at 2 and
            // arraySize becomes 20 before any insertion. Ads land at 2, 8, 14 and 20 as the list
            // grows to 24, and the next index, 26, is past the end. A later pass starts at 22.
            int index = arraySize + 2;
            arraySize = arrayList.size();
            // As with AdMob ads, an ad only goes before an existing item and five songs sit
            // between ads.
            for (int i = 0; i < FACEBOOK_ADS_COUNT && index < arrayList.size(); i++) {
                NativeAd ad = nativeAdsManager.nextNativeAd();
                // The manager can run out before FACEBOOK_ADS_COUNT ads; stopping keeps a null out
                // of the list, where getItemViewType would take it for an ad.
                if (ad == null) break;
                arrayList.add(index, ad);
                // Six steps skip the ad just inserted and then five songs.
                index = index + 6;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, an AdMob ad and a Facebook ad all fall to TYPE_AD.
        return arrayList.get(position) instanceof SongsDatum ? TYPE_SONG : TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD)
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_ad, parent, false));
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Rows are bound by item class, so the ViewHolder type here always matches what
        // getItemViewType chose.
        Object item = arrayList.get(position);
        if (viewHolder instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) viewHolder;
            // Either ad class can arrive in the list; only its headline is bound.
            if (item instanceof UnifiedNativeAd)
                adHolder.tvHeadline.setText(((UnifiedNativeAd) item).getHeadline());
            else if (item instanceof NativeAd)
                adHolder.tvHeadline.setText(((NativeAd) item).getAdHeadline());
            // Returning here keeps ad items away from the SongsDatum cast below.
            return;
        }
        final ViewHolder holder = (ViewHolder) viewHolder;
        // The loader is on and the play icon off until the thumbnail settles.
        showProgress(holder);
        SongsDatum datum = (SongsDatum) item;
        holder.tvVideoName.setText(datum.getName());
        holder.tvVideoOwnerName.setText(datum.getOwnerName());
        holder.tvLikes.setText(datum.getLikes());
        String time = datum.getTime();
        // "3:45" gives "3:45 min", a bare number of seconds "45" gives "45 sec".
        if (time.contains(":")) {
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%s min", time));
        } else {
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%s sec", time));
        }
        // setClipToOutline exists only from API 21; older devices show the thumbnail unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageView.setClipToOutline(true);
        }
        // A missing or empty avatar URL takes the else branch; otherwise a grey placeholder shows
        // while loading and the male user icon on failure.
        if (datum.getOwnerImage() != null && !datum.getOwnerImage().isEmpty()) {
            GlideApp.with(holder.imageView)
                    .load(datum.getOwnerImage())
                    .placeholder(R.color.grey_700)
                    .error(R.drawable.ic_user_male)
                    .into(holder.ivVideoOwnerImage);
        } else {
            // A recycled row drops the previous song's avatar and any load still pending for it.
            GlideApp.with(holder.ivVideoOwnerImage).clear(holder.ivVideoOwnerImage);
            holder.ivVideoOwnerImage.setImageDrawable(null);
        }
        // Images are a ';'-separated list; the second entry is preferred when present.
        String[] images = datum.getImages().split(";");
        // "a.jpg;b.jpg" gives b.jpg, "a.jpg" gives a.jpg, and an empty string splits to one empty
        // entry, which takes the grey branch below.
        String image = images.length > 1 ? images[1] : images[0];
        if (!image.isEmpty()) {
            // A fixed 250x150 target with centre crop, so Glide decodes a small bitmap instead of
            // the full image.
            GlideApp.with(holder.imageView)
                    .load(image)
                    .placeholder(R.color.grey_700)
                    .error(R.color.grey_700)
                    .apply(new RequestOptions().override(250, 150).centerCrop())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Both outcomes end the loader, so a failed thumbnail never leaves it
                            // spinning; returning false lets Glide still set the error or loaded
                            // drawable itself.
                            hideProgress(holder);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            hideProgress(holder);
                            return false;
                        }
                    })
                    .into(holder.imageView);
        } else {
            // With no URL no Glide listener fires, so the loader is ended here directly.
            hideProgress(holder);
            GlideApp.with(holder.imageView)
                    .load(R.color.grey_700)
                    .into(holder.imageView);
        }
        // Listeners are set on every bind and replace those of the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not bind time, so ads inserted after binding
                // don't send the tap to the wrong song.
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.ivPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole SongsDatum goes along as the "data" extra, together with "add" set to
                // true.
                view.getContext().startActivity(new Intent(view.getContext(), MyPlaylists.class).putExtra("add", true).putExtra("data", (SongsDatum) arrayList.get(holder.getAdapterPosition())));
            }
        });
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DownloadSong receives only the video id and the display name.
                SongsDatum song = (SongsDatum) arrayList.get(holder.getAdapterPosition());
                view.getContext().startActivity(new Intent(view.getContext(), DownloadSong.class).putExtra("id", song.getVideoId()).putExtra("name", song.getName()));
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is a short video link built from the video id, followed by the
                // app name and a store link for this package.
                Constants.shareIntent(view.getContext(), String.format(Locale.ENGLISH, "https://youtu.be/%s \nWatch more videos on %s app. Download now:\n%s", ((SongsDatum) arrayList.get(holder.getAdapterPosition())).getVideoId(), view.getContext().getResources().getString(R.string.app_name), "http://play.google.com/store/apps/details?id=" + view.getContext().getPackageName()));
            }
        });
    }

    /**
     * Called from both Glide callbacks and directly when there is no image; swaps the loader for
     * the play icon.
     */
    private void hideProgress(ViewHolder holder) {
        holder.loader.setVisibility(View.GONE);
        holder.ivPlay.setVisibility(View.VISIBLE);
    }

    private void showProgress(ViewHolder holder) {
        holder.loader.setVisibility(View.VISIBLE);
        holder.ivPlay.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Every row view is looked up once per holder, so binding does no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVideoName, tvVideoOwnerName, tvDuration, tvLikes;
        private MKLoader loader;
        private ImageView imageView, ivPlay, ivVideoOwnerImage, ivShare, ivDownload, ivPlaylist;

        ViewHolder(View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.rowSongs_tvVideoName);
            tvVideoOwnerName = itemView.findViewById(R.id.rowSongs_tvVideoOwnerName);
            tvDuration = itemView.findViewById(R.id.rowSongs_tvDuration);
            tvLikes = itemView.findViewById(R.id.rowSongs_tvLikes);
            loader = itemView.findViewById(R.id.rowSongs_loader);
            imageView = itemView.findViewById(R.id.rowSongs_imageView);
            ivPlay = itemView.findViewById(R.id.rowSongs_ivPlay);
            ivVideoOwnerImage = itemView.findViewById(R.id.rowSongs_ivVideoOwnerImage);
            ivShare = itemView.findViewById(R.id.rowSongs_ivShare);
            ivDownload = itemView.findViewById(R.id.rowSongs_ivDownload);
            ivPlaylist = itemView.findViewById(R.id.rowSongs_ivPlaylist);
        }
    }

    /**
     * Ad rows bind only a headline.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeadline;

        AdViewHolder(View itemView) {
            super(itemView);
            tvHeadline = itemView.findViewById(R.id.rowNativeAd_tvHeadline);
        }
    }
}
