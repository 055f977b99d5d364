/*
 * Binds related songs to rows with thumbnail, title, channel, view count, likes and a favourite
 * checkbox. The checkbox is backed by the favourites table through MyFavouritesDAO. Row taps go to
 * the listener as positions, and the playlist and share buttons start MyPlaylists or a share
 * intent directly. Favourite state is read from the database on every bind and written on every
 * checkbox tap, so the database, not the list, decides what the checkbox shows.
 */
package com.tallalix.music8d.views.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyFavourites;
import com.tallalix.music8d.Databases.MyFavouritesDAO;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.GlideApp;
import com.tallalix.music8d.views.activities.MyPlaylists;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Locale;

public class RelatedSongsAdapter extends RecyclerView.Adapter<RelatedSongsAdapter.ViewHolder> {

    private ArrayList<SongsDatum> arrayList;
    private IViewClickListener listener;
    /**
     * Fetched on each bind from the row's context, since the constructor has no Context; it stays
     * null until the first row is bound, and the click handlers use whatever this field holds when
     * tapped.
     */
    private MyFavouritesDAO dao;

    public RelatedSongsAdapter(ArrayList<SongsDatum> arrayList, IViewClickListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_related_songs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Visible until a Glide callback or the empty-URL branch hides it.
        holder.loader.setVisibility(View.VISIBLE);
        final SongsDatum songsDatum = arrayList.get(holder.getAdapterPosition());
        dao = DatabaseInjection.getMyFavouritesDAO(holder.itemView.getContext());

        // Images are ';'-separated; prefer the second one when present
        String url;
        // "a.jpg;b.jpg" gives "b.jpg" and "a.jpg" gives "a.jpg"; an empty string gives "", which
        // goes to the grey fallback.
        String[] urls = songsDatum.getImages().split(";");
        if (urls.length > 1) {
            url = urls[1];
        } else {
            url = urls[0];
        }
        if (!url.isEmpty()) {
            // 200x112 center-crop. Both callbacks return false so Glide still shows the result,
            // and each hides the loader.
            GlideApp.with(holder.iv).load(url).error(R.color.grey_800).apply(new RequestOptions().override(200, 112).centerCrop()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.loader.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loader.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.iv);
        } else {
            // No callback will come without a URL, so the loader is hidden here.
            holder.loader.setVisibility(View.GONE);
            GlideApp.with(holder.iv).load(R.color.grey_800).into(holder.iv);
        }

        holder.tvVideoName.setText(songsDatum.getName());
        holder.tvChannelName.setText(songsDatum.getOwnerName());
        // A views value of "1200" shows as "1200 views".
        holder.tvViews.setText(String.format(Locale.ENGLISH, "%s views", songsDatum.getViews()));
        holder.tvLikes.setText(songsDatum.getLikes());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and passed on as is.
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.ivPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the list's SongsDatum at the tapped position under "data", with "add" set
                // to true, the same extras PlaylistSongsAdapter sends.
                v.getContext().startActivity(new Intent(v.getContext(), MyPlaylists.class).putExtra("add", true).putExtra("data", arrayList.get(holder.getAdapterPosition())));
            }
        });

        // Drops any checked-change listener before setChecked, so setting the state from the
        // database fires no handler; the toggling logic below is an OnClickListener, which
        // setChecked never triggers.
        holder.ivFavourite.setOnCheckedChangeListener(null);
        // Any count above zero for this video id counts as a favourite.
        holder.ivFavourite.setChecked(dao.getSong(songsDatum.getVideoId()) > 0);
        // A click runs after the CheckBox has flipped itself, so isChecked is already the new
        // state: checked adds the song and unchecked deletes it by video id. The song used is the
        // one captured at bind, not the one at the tap-time position.
        holder.ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.ivFavourite.isChecked()) {
                    dao.addNewSong(new MyFavourites(songsDatum.getVideoId(), songsDatum.getName(), songsDatum.getImages(), songsDatum.getTime(), songsDatum.getViews(), songsDatum.getLikes(), songsDatum.getOwnerName(), songsDatum.getOwnerChannel(), songsDatum.getOwnerImage()));
                } else {
                    dao.deleteSong(songsDatum.getVideoId());
                }
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same share text as the playlist rows: a youtu.be link, the app name, and a store
                // link built from the package name.
                Constants.shareIntent(v.getContext(), String.format(Locale.ENGLISH, "https://youtu.be/%s \nWatch more videos on %s app. Download now:\n%s", arrayList.get(holder.getAdapterPosition()).getVideoId(), v.getContext().getResources().getString(R.string.app_name), "http://play.google.com/store/apps/details?id=" + v.getContext().getPackageName()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private MKLoader loader;
        private ImageView iv;
        private TextView tvVideoName;
        private TextView tvChannelName;
        private TextView tvViews;
        private TextView tvLikes;
        private ImageView ivShare;
        /**
         * A CheckBox, so its checked state shows and stores the favourite status directly.
         */
        private CheckBox ivFavourite;
        private ImageView ivPlaylist;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            loader = itemView.findViewById(R.id.rowVideos_loader);
            iv = itemView.findViewById(R.id.rowVideos_ivImage);
            tvVideoName = itemView.findViewById(R.id.rowVideos_tvVideoName);
            tvChannelName = itemView.findViewById(R.id.rowVideos_tvChannelName);
            tvViews = itemView.findViewById(R.id.rowVideos_tvViews);
            tvLikes = itemView.findViewById(R.id.rowVideos_tvLikes);
            ivShare = itemView.findViewById(R.id.rowVideos_ivShare);
            ivFavourite = itemView.findViewById(R.id.rowVideos_ivFavourite);
            ivPlaylist = itemView.findViewById(R.id.rowVideos_ivPlaylist);
        }
    }
}
