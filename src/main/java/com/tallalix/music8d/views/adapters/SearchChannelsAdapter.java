/*
 * Shows channel search results in row_search rows: owner name, a track count line and the owner
 * image loaded through Glide, or the app logo when the image URL is empty. Tapping a row reports
 * its current adapter position through the listener's onClick2.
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
import com.tallalix.music8d.models.ChannelSearchModel;
import com.tallalix.music8d.utils.GlideApp;

import java.util.ArrayList;
import java.util.Locale;

public class SearchChannelsAdapter extends RecyclerView.Adapter<SearchChannelsAdapter.ViewHolder> {

    private IViewClickListeners listeners;

    private ArrayList<ChannelSearchModel> arrayList;

    public SearchChannelsAdapter(ArrayList<ChannelSearchModel> arrayList, IViewClickListeners listeners) {
        this.arrayList = arrayList;
        this.listeners = listeners;
    }

    @NonNull
    @Override
    public SearchChannelsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchChannelsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchChannelsAdapter.ViewHolder holder, int position) {
        ChannelSearchModel model = arrayList.get(holder.getAdapterPosition());
        holder.tvTitle.setText(model.getOwnerName());
        // Locale.ENGLISH keeps the formatting fixed whatever the device locale, so a count of 12
        // yields "12 Tracks".
        holder.tvDesc.setText(String.format(Locale.ENGLISH, "%s Tracks", model.getVideosCount()));
        // A non-empty URL shows a grey placeholder while loading and the logo on failure, and is
        // decoded at 200 by 150 and then center-cropped. An empty one loads the logo directly, so
        // a recycled row drops its previous image.
        if (!model.getOwnerImage().isEmpty()) {
            GlideApp.with(holder.ivImage).load(model.getOwnerImage())
                    .error(R.drawable.logo_new)
                    .placeholder(R.color.grey_700)
                    .apply(new RequestOptions().override(200, 150).centerCrop())
                    .into(holder.ivImage);
        } else {
            GlideApp.with(holder.ivImage).load(R.drawable.logo_new).into(holder.ivImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not captured at bind, so it stays
                // correct after items shift.
                listeners.onClick2(holder.getAdapterPosition());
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
            // The image view carries the shared layout's rowSearch_ivStatus id.
            ivImage = itemView.findViewById(R.id.rowSearch_ivStatus);
            tvTitle = itemView.findViewById(R.id.rowSearch_tvTitle);
            tvDesc = itemView.findViewById(R.id.rowSearch_tvDescription);
        }
    }
}
