/*
 * Shows song search results in row_search rows with the song name, the owner name and a thumbnail
 * picked from the model's ';'-joined image list. A null or empty list, or an empty chosen entry,
 * leaves the URL empty and loads the app logo instead. Taps forward the row's current position to
 * onClick1.
 */
package com.tallalix.music8d.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListeners;
import com.tallalix.music8d.models.SongSearchModel;
import com.tallalix.music8d.utils.GlideApp;

import java.util.ArrayList;

public class SearchSongsAdapter extends RecyclerView.Adapter<SearchSongsAdapter.ViewHolder> {


    private IViewClickListeners listeners;

    private ArrayList<SongSearchModel> arrayList;

    public SearchSongsAdapter(ArrayList<SongSearchModel> arrayList, IViewClickListeners listeners) {
        this.arrayList = arrayList;
        this.listeners = listeners;
    }

    @NonNull
    @Override
    public SearchSongsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchSongsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchSongsAdapter.ViewHolder holder, int position) {
        SongSearchModel model = arrayList.get(holder.getAdapterPosition());
        holder.tvTitle.setText(model.getName());
        holder.tvDesc.setText(model.getOwnerName());
        String url = "";
        if (model.getImages() != null && !model.getImages().isEmpty()) {
            // images are ';'-separated; the second entry is preferred when present
            String[] images = model.getImages().split(";");
            // For "a.jpg;b.jpg" the URL is b.jpg and for "a.jpg" it is a.jpg. For "a.jpg;" split
            // drops the trailing empty entry, so a.jpg is used.
            url = images.length > 1 ? images[1] : images[0];
        }

        // Remote thumbnails get a grey placeholder, the logo on error and a 150 by 150 center
        // crop. The else branch loads the logo, so a recycled row never keeps an older song's
        // image.
        if (!url.isEmpty()) {
            GlideApp.with(holder.ivImage).load(url)
                    .placeholder(R.color.grey_700)
                    .error(R.drawable.logo_new)
                    .apply(new RequestOptions().override(150, 150).centerCrop())
                    .into(holder.ivImage);
        } else {
            GlideApp.with(holder.ivImage).load(R.drawable.logo_new).into(holder.ivImage);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time, so it matches the list after insertions or
                // removals made since the bind.
                listeners.onClick1(holder.getAdapterPosition());

            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;
        private TextView tvTitle, tvDesc;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.rowSearch_ivStatus);
            tvTitle = itemView.findViewById(R.id.rowSearch_tvTitle);
            tvDesc = itemView.findViewById(R.id.rowSearch_tvDescription);
        }
    }
}
