/*
 * Shows AlbumsDatum entries as rows with owner name, track count and a cover image, and reports
 * row taps to an IViewClickListener by adapter position. Each bind first shows the loader spinner.
 * It hides the spinner when Glide succeeds or fails, or at once when there is no image URL, so a
 * recycled row never keeps a spinner from its earlier item.
 */
package com.tallalix.music8d.views.adapters;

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
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.AlbumsDatum;
import com.tallalix.music8d.utils.GlideApp;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.Locale;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ViewHolder> {

    private ArrayList<AlbumsDatum> arrayList;
    private IViewClickListener listener;

    public AlbumsAdapter(ArrayList<AlbumsDatum> arrayList, IViewClickListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_albums, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.loader.setVisibility(View.VISIBLE);
        // Indexes by getAdapterPosition, the same lookup the click handler uses later, instead of
        // the position argument.
        AlbumsDatum data = arrayList.get(holder.getAdapterPosition());
        holder.tvName.setText(data.getOwnerName());
        // Locale.ENGLISH keeps the digits Western whatever the device locale; for example, 12
        // videos shows "12 Tracks".
        holder.tvTracksCount.setText(String.format(Locale.ENGLISH, "%d Tracks", data.getVideosCount()));
        // Outline clipping exists only from API 21, so older devices show the image unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageView.setClipToOutline(true);
        }
        // getOwnerImage must be non-null here, since isEmpty is called on it directly.
        if (!data.getOwnerImage().isEmpty()) {
            // The cover is fetched at a fixed 200 by 150 size and center-cropped, with grey shown
            // while loading and after a failure.
            GlideApp.with(holder.imageView)
                    .load(data.getOwnerImage())
                    .error(R.color.grey_700)
                    .placeholder(R.color.grey_700)
                    .apply(new RequestOptions().override(200, 150).centerCrop())
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false so that Glide still places the error or
                        // loaded drawable on the target after the spinner is hidden.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.loader.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loader.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.imageView);
        } else {
            // The spinner is hidden at once, and a plain grey fill replaces any cover left on the
            // recycled view.
            holder.loader.setVisibility(View.GONE);
            GlideApp.with(holder.imageView)
                    .load(R.color.grey_700)
                    .into(holder.imageView);
        }
        // The position is read at tap time, so the callback gets the row's current index; it can
        // be RecyclerView.NO_POSITION (-1) while the adapter is in the middle of an update.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the row_albums subviews, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvTracksCount;
        private MKLoader loader;
        private ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.rowAlbums_tvName);
            tvTracksCount = itemView.findViewById(R.id.rowAlbums_tvTracksCount);
            loader = itemView.findViewById(R.id.rowAlbums_loader);
            imageView = itemView.findViewById(R.id.rowAlbums_ivLogo);
        }
    }
}
