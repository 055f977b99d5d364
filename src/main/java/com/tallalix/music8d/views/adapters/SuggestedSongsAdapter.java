/*
 * Shows suggested songs in row_suggested rows with name, channel and a thumbnail, and covers the
 * thumbnail with a loader until Glide finishes. Each bind first shows the loader. The Glide
 * listener hides it on success or failure, or it is hidden at once when no URL is found. Row taps
 * pass the type string given to the constructor, not a position, so every row of one adapter
 * reports the same value.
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
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListenerSuggested;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.GlideApp;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

public class SuggestedSongsAdapter extends RecyclerView.Adapter<SuggestedSongsAdapter.ViewHolder> {

    private ArrayList<SongsDatum> arrayList;
    private IViewClickListenerSuggested listenerSuggested;
    private String type;

    public SuggestedSongsAdapter(ArrayList<SongsDatum> arrayList, IViewClickListenerSuggested listenerSuggested, String type) {
        this.arrayList = arrayList;
        this.listenerSuggested = listenerSuggested;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_suggested, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The loader is shown before loading because a recycled row's previous load hid it, and it
        // must cover the old image until the new one arrives.
        showProgress(holder);
        SongsDatum model = arrayList.get(holder.getAdapterPosition());
        holder.tvVideoName.setText(model.getName());
        holder.tvChannel.setText(model.getOwnerName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the thumbnail is clipped to the view's outline, so its shape
            // follows the view's background.
            holder.imageView.setClipToOutline(true);
        }
        // images are ';'-separated; the second entry is preferred when present
        String[] images = model.getImages().split(";");
        String url = images.length > 1 ? images[1] : images[0];
        if (!url.isEmpty()) {
            // The image is decoded at 200 by 112 and center-cropped, with grey on error. Both
            // listener callbacks return false, so Glide still puts the image or the error colour
            // into the view after the loader is hidden.
            GlideApp.with(holder.imageView).load(url).error(R.color.grey_700).apply(new RequestOptions().override(200, 112).centerCrop()).listener(new RequestListener<Drawable>() {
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
            // No request is made here, so no callback would hide the loader; it is hidden directly
            // before the grey colour is loaded.
            hideProgress(holder);
            GlideApp.with(holder.imageView).load(R.color.grey_800).into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same constructor-supplied type goes out for every row, whichever row is
                // tapped.
                listenerSuggested.onClick(type);
            }
        });
    }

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
        private ImageView imageView;
        private MKLoader loader;
        private TextView tvVideoName, tvChannel;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.rowSuggested_tvName);
            tvChannel = itemView.findViewById(R.id.rowSuggested_tvChannel);
            loader = itemView.findViewById(R.id.rowSuggested_loader);
            imageView = itemView.findViewById(R.id.rowSuggested_ivLogo);
        }
    }
}
