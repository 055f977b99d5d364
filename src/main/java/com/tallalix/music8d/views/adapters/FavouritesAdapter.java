/*
 * Renders stored MyFavourites rows as song cards with name, owner, likes, duration, owner avatar
 * and thumbnail, and wires up per-row actions. A row tap goes to the IViewClickListener by
 * position. The playlist button starts MyPlaylists, the download button starts DownloadSong, and
 * the share button builds a message for Constants.shareIntent; each reads the favourite at the
 * row's current position. showProgress and hideProgress switch between the loader spinner and the
 * play icon. Binding calls showProgress first, then hideProgress once the thumbnail loads, fails
 * or turns out to be absent.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tallalix.music8d.Databases.MyFavourites;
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

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.ViewHolder> {

    private ArrayList<MyFavourites> arrayList;
    private IViewClickListener listener;

    public FavouritesAdapter(ArrayList<MyFavourites> arrayList, IViewClickListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Resetting to the loading state first means each bind starts the same way, whatever the
        // recycled row showed before.
        showProgress(holder);
        MyFavourites datum = arrayList.get(holder.getAdapterPosition());
        holder.tvVideoName.setText(datum.getName());
        holder.tvVideoOwnerName.setText(datum.getOwnerName());
        holder.tvLikes.setText(datum.getLikes());
        String time = datum.getTime();
        // The unit is chosen by whether the time contains a colon: "3:45" shows "3:45 min" and
        // "45" shows "45 sec".
        if (time.contains(":")) {
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%s min", time));
        } else {
            holder.tvDuration.setText(String.format(Locale.ENGLISH, "%s sec", time));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageView.setClipToOutline(true);
        }
        if (datum.getOwnerImage() != null && !datum.getOwnerImage().isEmpty()) {
            // If the avatar fails to load, the ic_user_male drawable is shown instead of the grey
            // placeholder.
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
        // Images are stored as a ';'-separated list; prefer the second entry when present
        String[] images = datum.getImages().split(";");
        String image;
        // Example: "a.jpg;b.jpg" picks b.jpg, while "a.jpg;" picks a.jpg because split drops
        // trailing empty entries.
        if (images.length > 1) {
            image = images[1];
        } else {
            image = images[0];
        }
        if (arrayList != null) {
            if (!image.isEmpty()) {
                // The thumbnail is fetched at 250 by 150 and center-cropped; both callbacks end
                // the loading state and return false so that Glide still sets the result or the
                // error drawable.
                GlideApp.with(holder.imageView)
                        .load(image)
                        .placeholder(R.color.grey_700)
                        .error(R.color.grey_700)
                        .apply(new RequestOptions().override(250, 150).centerCrop())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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
                // With no thumbnail, the loading state ends at once and grey fills the image.
                hideProgress(holder);
                GlideApp.with(holder.imageView)
                        .load(R.color.grey_700)
                        .into(holder.imageView);
            }
        } else {
            hideProgress(holder);
            GlideApp.with(holder.imageView)
                    .load(R.color.grey_700)
                    .into(holder.imageView);
        }
        // Every handler here reads getAdapterPosition at tap time, so it acts on the row's current
        // index, not the bind-time one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.ivPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFavourites favourite = arrayList.get(holder.getAdapterPosition());
                // Rebuilds a SongsDatum from the stored favourite's fields and passes it to
                // MyPlaylists under "data", with "add" set to true; putExtra accepts it only as a
                // Parcelable or Serializable.
                SongsDatum datum = new SongsDatum(favourite.getSong_pkId(), favourite.getVideoId(), favourite.getName(), favourite.getImages(), favourite.getTime(), favourite.getViews(), favourite.getLikes(), favourite.getOwnerName(), favourite.getOwnerChannel(), favourite.getOwnerImage());
                view.getContext().startActivity(new Intent(view.getContext(), MyPlaylists.class).putExtra("add", true).putExtra("data", datum));
            }
        });
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DownloadSong receives the video id under "id" and the song name under "name".
                view.getContext().startActivity(new Intent(view.getContext(), DownloadSong.class).putExtra("id", arrayList.get(holder.getAdapterPosition()).getVideoId()).putExtra("name", arrayList.get(holder.getAdapterPosition()).getName()));
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text combines a short video link built from the video id, the app_name
                // string, and a store link built from this package name.
                Constants.shareIntent(view.getContext(), String.format(Locale.ENGLISH, "https://youtu.be/%s \nWatch more videos on %s app. Download now:\n%s", arrayList.get(holder.getAdapterPosition()).getVideoId(), view.getContext().getResources().getString(R.string.app_name), "http://play.google.com/store/apps/details?id=" + view.getContext().getPackageName()));
            }
        });
    }

    /**
     * Ends the loading state by hiding the spinner and showing the play icon.
     */
    private void hideProgress(ViewHolder holder) {
        holder.loader.setVisibility(View.GONE);
        holder.ivPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Enters the loading state; it must stay the exact opposite of hideProgress so that rows reset
     * correctly when rebound.
     */
    private void showProgress(ViewHolder holder) {
        holder.loader.setVisibility(View.VISIBLE);
        holder.ivPlay.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches the row_songs subviews, looked up once per inflated row.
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
}
