/*
 * Shows recently played songs as compact rows with title, channel and a thumbnail. A loader stays
 * visible until the thumbnail load finishes or is skipped. Every row tap sends the listener the
 * same constant, Constants.VALUES.RECENTLY_PLAYED, so the call carries no position and no song.
 */
package com.tallalix.music8d.views.adapters;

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
import com.tallalix.music8d.Databases.RecentlyPlayedSongs;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListenerSuggested;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.GlideApp;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class RecentlyPlayedSongsAdapter extends RecyclerView.Adapter<RecentlyPlayedSongsAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount reads its current size.
     */
    private ArrayList<RecentlyPlayedSongs> arrayList;
    private IViewClickListenerSuggested listenerSuggested;

    public RecentlyPlayedSongsAdapter(ArrayList<RecentlyPlayedSongs> arrayList, IViewClickListenerSuggested listenerSuggested) {
        this.arrayList = arrayList;
        this.listenerSuggested = listenerSuggested;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_suggested, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Shown before the load starts so a recycled row does not look finished while its new
        // thumbnail is on the way.
        showProgress(holder);
        RecentlyPlayedSongs recentlyPlayedSongs = arrayList.get(holder.getAdapterPosition());

        holder.tvVideoName.setText(recentlyPlayedSongs.getName());
        holder.tvChannel.setText(recentlyPlayedSongs.getOwnerName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageView.setClipToOutline(true);
        }

        // Images are ';'-separated; prefer the second one when present
        String url;
        // "a.jpg;b.jpg" gives "b.jpg" and "a.jpg" gives "a.jpg"; an empty string gives "", which
        // goes to the grey fallback.
        String[] urls = recentlyPlayedSongs.getImages().split(";");
        if (urls.length > 1) {
            url = urls[1];
        } else {
            url = urls[0];
        }

        if (arrayList != null && !url.isEmpty()) {
            // A smaller 200x112 decode than the playlist rows use. Returning false lets Glide
            // still show the image or its error color, and the loader is hidden either way.
            GlideApp.with(holder.imageView).load(url).error(R.color.grey_800).apply(new RequestOptions().override(200, 112).centerCrop()).listener(new RequestListener<Drawable>() {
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
            // Nothing will call back without a URL, so the loader is hidden here before the grey
            // color loads.
            hideProgress(holder);
            GlideApp.with(holder.imageView).load(R.color.grey_800).into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same value is sent for every row, so the receiver only learns that the
                // recently played section was tapped.
                listenerSuggested.onClick(Constants.VALUES.RECENTLY_PLAYED);
            }
        });
    }

    /**
     * This row has no play icon, so the progress helpers only toggle the loader.
     */
    private void hideProgress(ViewHolder holder) {
        holder.loader.setVisibility(View.GONE);
    }

    private void showProgress(ViewHolder holder) {
        holder.loader.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVideoName;
        private TextView tvChannel;
        private MKLoader loader;
        private ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.rowSuggested_tvName);
            tvChannel = itemView.findViewById(R.id.rowSuggested_tvChannel);
            loader = itemView.findViewById(R.id.rowSuggested_loader);
            imageView = itemView.findViewById(R.id.rowSuggested_ivLogo);
        }
    }
}
