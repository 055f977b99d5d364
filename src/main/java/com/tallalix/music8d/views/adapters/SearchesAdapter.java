/*
 * Lists recent searches from the local database in row_search rows, with the close icon made
 * visible. Each bind fills the title, the optional extra info and a thumbnail from the ';'-joined
 * image field. It also fetches the DAO that the close icon uses: a tap there deletes the record by
 * its key, removes it from the shared list and notifies the removal. Tapping elsewhere on the row
 * reports its current position through onClick3.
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
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.RecentSearchesModel;
import com.tallalix.music8d.Databases.RecentlySearchedDAO;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListeners;
import com.tallalix.music8d.utils.GlideApp;

import java.util.ArrayList;

public class SearchesAdapter extends RecyclerView.Adapter<SearchesAdapter.ViewHolder> {

    private IViewClickListeners listeners;
    private ArrayList<RecentSearchesModel> arrayList;
    /**
     * The constructor does not set this field. Each bind replaces it using the row's context, so
     * it is null until the first bind, and close handlers use whichever DAO was fetched last.
     */
    private RecentlySearchedDAO dao;

    public SearchesAdapter(ArrayList<RecentSearchesModel> arrayList, IViewClickListeners listeners) {
        this.arrayList = arrayList;
        this.listeners = listeners;
    }

    @NonNull
    @Override
    public SearchesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchesAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchesAdapter.ViewHolder holder, int position) {
        final RecentSearchesModel model = arrayList.get(holder.getAdapterPosition());
        dao = DatabaseInjection.getRecentlySearchedDAO(holder.itemView.getContext());
        holder.tvTitle.setText(model.getText());
        // Both branches set the visibility because a recycled row may still carry the other state.
        if (model.getExtraInfo().isEmpty()) {
            holder.tvDesc.setVisibility(View.GONE);
        } else {
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(model.getExtraInfo());
        }
        String image = "";
        if (model.getImage() != null && !model.getImage().isEmpty()) {
            // images are ';'-separated; the second entry is preferred when present
            String[] urls = model.getImage().split(";");
            image = urls.length > 1 ? urls[1] : urls[0];
        }
        // A URL is loaded with a grey placeholder, the logo on error and a 200 by 150 center crop.
        // With no URL the logo is loaded directly, replacing any image left from an earlier bind.
        if (!image.isEmpty()) {
            GlideApp.with(holder.ivImage).load(image)
                    .placeholder(R.color.grey_700)
                    .error(R.drawable.logo_new)
                    .apply(new RequestOptions().override(200, 150).centerCrop())
                    .into(holder.ivImage);
        } else {
            GlideApp.with(holder.ivImage).load(R.drawable.logo_new).into(holder.ivImage);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.onClick3(holder.getAdapterPosition());
            }
        });

        holder.ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RecyclerView returns -1 once this row's item has been removed, so a second tap
                // on a vanishing row is ignored.
                if (holder.getAdapterPosition() >= 0) {
                    // The database record goes first, then the list entry, then the notify. The
                    // notify can reuse the same position because the adapter has not yet been told
                    // of the removal and still reports the old index.
                    dao.deleteSearch(model.getSearch_pkId());
                    arrayList.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDesc;
        private ImageView ivCross, ivImage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.rowSearch_tvTitle);
            tvDesc = itemView.findViewById(R.id.rowSearch_tvDescription);
            ivCross = itemView.findViewById(R.id.rowSearch_ivCross);
            ivImage = itemView.findViewById(R.id.rowSearch_ivStatus);
            // The close icon starts hidden in the layout's default state and is shown for this
            // list; onBindViewHolder attaches the delete handler to it.
            ivCross.setVisibility(View.VISIBLE);
        }
    }
}
