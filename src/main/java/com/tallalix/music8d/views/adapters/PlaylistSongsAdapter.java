/*
 * Binds a list of saved playlist songs to rows of the songs layout, filling title, likes, owner,
 * duration, avatar and thumbnail, and wiring the row's buttons. Whole-row taps and delete taps are
 * passed to the listener as adapter positions. The playlist, download and share buttons start
 * activities or a share intent themselves. A loader is shown at bind time and swapped for the play
 * icon once the thumbnail load succeeds or fails, or at once when there is no thumbnail URL.
 */
package com.tallalix.music8d.views.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListeners;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.GlideApp;
import com.tallalix.music8d.views.activities.DownloadSong;
import com.tallalix.music8d.views.activities.MyPlaylists;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistSongsAdapter extends RecyclerView.Adapter<PlaylistSongsAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and every click handler read the caller's
     * list as it is at that moment; after changing it the caller has to notify the adapter so the
     * rows match.
     */
    private ArrayList<PlaylistSongsModel> arrayList;
    /**
     * Gets onClick1 for row taps and onClick2 for delete taps, each with the position read at tap
     * time and passed on as is, including -1.
     */
    private IViewClickListeners listener;

    public PlaylistSongsAdapter(ArrayList<PlaylistSongsModel> arrayList, IViewClickListeners listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // given so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_songs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Runs first so a recycled row does not keep the previous song's play icon while the new
        // thumbnail loads.
        showProgress(holder);
        final PlaylistSongsModel playlistSongsModel = arrayList.get(holder.getAdapterPosition());

        holder.tvVideoName.setText(playlistSongsModel.getName());
        holder.tvLikes.setText(playlistSongsModel.getLikes());
        holder.tvVideoOwnerName.setText(playlistSongsModel.getOwnerName());

        String time = playlistSongsModel.getTime();
        // A colon marks a clock-style value: "3:45" shows as "3:45 min", while "45" shows as "45
        // sec".
        if (time.contains(":")) {
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%s min", time));
        } else {
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%s sec", time));
        }

        // setClipToOutline exists only from API 21 and clips the thumbnail to the view's outline;
        // older devices show it unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageView.setClipToOutline(true);
        }
        // Grey placeholder while loading, and the default user icon if the load fails.
        if (playlistSongsModel.getOwnerImage() != null && !playlistSongsModel.getOwnerImage().isEmpty()) {
            GlideApp.with(holder.ivVideoOwnerImage).load(playlistSongsModel.getOwnerImage()).placeholder(R.color.grey_700).error(R.drawable.ic_user_male).into(holder.ivVideoOwnerImage);
        } else {
            // A recycled row drops the previous song's avatar and any load still pending for it.
            GlideApp.with(holder.ivVideoOwnerImage).clear(holder.ivVideoOwnerImage);
            holder.ivVideoOwnerImage.setImageDrawable(null);
        }
        // Images are ';'-separated; prefer the second one when present
        String url;
        // "a.jpg;b.jpg;c.jpg" gives "b.jpg", and "a.jpg" gives "a.jpg". An empty string splits to
        // a single "", which takes the grey fallback below.
        String[] urls = playlistSongsModel.getImages().split(";");
        if (urls.length > 1) {
            url = urls[1];
        } else {
            url = urls[0];
        }

        if (arrayList != null && !url.isEmpty()) {
            // The image is decoded at 320x180 and center-cropped. Both callbacks return false, so
            // Glide still places the image or its error color, and each hides the loader.
            GlideApp.with(holder.imageView).load(url).error(R.color.grey_700).apply(new RequestOptions().override(320, 180).centerCrop()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    hideProgress(holder);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    hideProgress(holder);
                    return false;
                }
            }).into(holder.imageView);
        } else {
            // No URL means nothing will call back, so the loader is hidden here. Loading the color
            // through Glide also replaces any request still pending on this recycled view.
            hideProgress(holder);
            GlideApp.with(holder.imageView).load(R.color.grey_800).into(holder.imageView);
        }

        // Listeners are set again on every bind and read the position when tapped, so a row that
        // moved after binding reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick1(holder.getAdapterPosition());
            }
        });
        holder.ivPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row being removed has no position any more, so its taps do nothing.
                if (holder.getAdapterPosition() < 0) return;
                PlaylistSongsModel playlistSong = arrayList.get(holder.getAdapterPosition());
                // Rebuilds a SongsDatum, with the playlist row's key first, so MyPlaylists
                // receives the same "data" type that RelatedSongsAdapter sends; "add" set to true
                // goes with it.
                SongsDatum songsDatum = new SongsDatum(playlistSong.getPlaylist_songs_pkId(), playlistSong.getVideoId(), playlistSong.getName(), playlistSong.getImages(), playlistSong.getTime(), playlistSong.getViews(), playlistSong.getLikes(), playlistSong.getOwnerName(), playlistSong.getOwnerChannel(), playlistSong.getOwnerImage());
                v.getContext().startActivity(new Intent(v.getContext(), MyPlaylists.class).putExtra("add", true).putExtra("data", songsDatum));
            }
        });
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() < 0) return;
                // Sends the video id and title under "id" and "name"; both are read from the list
                // at tap time.
                v.getContext().startActivity(new Intent(v.getContext(), DownloadSong.class).putExtra("id", arrayList.get(holder.getAdapterPosition()).getVideoId()).putExtra("name", arrayList.get(holder.getAdapterPosition()).getName()));
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() < 0) return;
                // The share text holds a youtu.be link for the video, the app name from resources,
                // and a store link built from this app's package name.
                Constants.shareIntent(v.getContext(), String.format(Locale.ENGLISH, "https://youtu.be/%s \nWatch more videos on %s app. Download now:\n%s", arrayList.get(holder.getAdapterPosition()).getVideoId(), v.getContext().getResources().getString(R.string.app_name), "http://play.google.com/store/apps/details?id=" + v.getContext().getPackageName()));
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick2(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Hides the loader and shows the play icon; showProgress does the reverse, so only one of the
     * two is visible at a time.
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
     * Looks up each child view once per inflated row, so binding never searches the view tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVideoName;
        private TextView tvVideoOwnerName;
        private TextView tvDuration;
        private TextView tvLikes;
        private ImageView ivVideoOwnerImage;
        private MKLoader loader;
        private ImageView imageView;
        private ImageView ivPlay;
        private ImageView ivShare;
        private ImageView ivDownload;
        private ImageView ivPlaylist;
        private ImageView ivDelete;

        ViewHolder(@NonNull View itemView) {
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
            ivDelete = itemView.findViewById(R.id.rowSongs_ivDelete);

            // Set visible when the row is created, so every row made by this adapter shows a
            // delete button whatever the layout's default.
            ivDelete.setVisibility(View.VISIBLE);
        }
    }
}
