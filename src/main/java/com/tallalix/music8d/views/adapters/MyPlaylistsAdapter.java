/*
 * Lists saved playlists as rows that reuse the row_search layout, each with a name, a track count
 * and a cover taken from the playlist's stored image list. Taps go to three callbacks of
 * IPlaylistClickListeners: the row body to onClick1, delete to onClick2 and edit to onClick3. Each
 * callback is given the row's current adapter position.
 */
package com.tallalix.music8d.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tallalix.music8d.Databases.MyPlaylistModel;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IPlaylistClickListeners;
import com.tallalix.music8d.utils.GlideApp;

import java.util.ArrayList;
import java.util.Locale;

public class MyPlaylistsAdapter extends RecyclerView.Adapter<MyPlaylistsAdapter.ViewHolder> {
    private ArrayList<MyPlaylistModel> arrayList;
    private IPlaylistClickListeners listeners;

    public MyPlaylistsAdapter(ArrayList<MyPlaylistModel> arrayList, IPlaylistClickListeners listeners) {
        this.arrayList = arrayList;
        this.listeners = listeners;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MyPlaylistModel data = arrayList.get(holder.getAdapterPosition());
        holder.tvTitle.setText(data.getPlaylistName());
        // Example: 7 tracks shows "7 Tracks"; Locale.ENGLISH keeps the digits Western.
        holder.tvDesc.setText(String.format(Locale.ENGLISH, "%d Tracks", data.getTracksCount()));
        // Images are stored as a ';'-separated list; prefer the second entry when present
        String[] images = data.getImage().split(";");
        String image;
        // Example: "a.jpg;b.jpg" uses b.jpg, while "a.jpg;" uses a.jpg because split drops
        // trailing empty entries.
        if (images.length > 1) {
            image = images[1];
        } else {
            image = images[0];
        }
        // The cover is loaded at 200 by 150 and center-cropped, with grey while loading and the
        // app logo on failure.
        if (!image.isEmpty()) {
            GlideApp.with(holder.ivImage)
                    .load(image)
                    .placeholder(R.color.grey_700)
                    .error(R.drawable.logo_new)
                    .apply(new RequestOptions().override(200, 150).centerCrop())
                    .into(holder.ivImage);
        } else {
            // With no stored image, the app logo is shown, which also replaces any cover left on a
            // recycled row.
            GlideApp.with(holder.ivImage)
                    .load(R.drawable.logo_new)
                    .into(holder.ivImage);
        }
        // The position is read at tap time, so the callback gets the row's current index; it may
        // be RecyclerView.NO_POSITION (-1) during an update.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listeners.onClick1(holder.getAdapterPosition());
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listeners.onClick2(holder.getAdapterPosition());
            }
        });
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listeners.onClick3(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Reuses the row_search ids; ivImage maps to the rowSearch_ivStatus view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDesc;
        private ImageView ivDelete, ivEdit, ivImage;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.rowSearch_tvTitle);
            tvDesc = itemView.findViewById(R.id.rowSearch_tvDescription);
            ivDelete = itemView.findViewById(R.id.rowSearch_ivDelete);
            ivEdit = itemView.findViewById(R.id.rowSearch_ivEdit);
            ivImage = itemView.findViewById(R.id.rowSearch_ivStatus);
            // The delete and edit icons are made visible once per inflation, and no bind path
            // hides them again.
            ivDelete.setVisibility(View.VISIBLE);
            ivEdit.setVisibility(View.VISIBLE);
        }
    }
}
