/*
 * Lists the download variants of one video, one row per DownloadVideoData. Each row's title is the
 * shared video title plus that entry's format as an extension, and its description is the quality.
 * A tap passes the row's current adapter position to the IViewClickListener.
 */
package com.tallalix.music8d.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.DownloadVideoData;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadSongAdapter extends RecyclerView.Adapter<DownloadSongAdapter.ViewHolder> {

    private ArrayList<DownloadVideoData> arrayList;
    /**
     * A single title shared by every row; only the extension part differs between rows.
     */
    private String videoTitle;
    private IViewClickListener listeners;

    public DownloadSongAdapter(ArrayList<DownloadVideoData> arrayList, String videoTitle, IViewClickListener listeners) {
        this.arrayList = arrayList;
        this.videoTitle = videoTitle;
        this.listeners = listeners;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DownloadVideoData data = arrayList.get(holder.getAdapterPosition());
        // Example: title "Song" with format "mp3" shows "Song.mp3".
        holder.tvTitle.setText(String.format(Locale.ENGLISH, "%s.%s", videoTitle, data.getFormat()));
        // Formatting with "%s" turns a null quality into the text "null" rather than throwing.
        holder.tvDesc.setText(String.format(Locale.ENGLISH, "%s", data.getQuality()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it reflects any moves made since binding.
                listeners.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDesc;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.rowSearch_tvTitle);
            tvDesc = itemView.findViewById(R.id.rowSearch_tvDescription);
        }
    }
}
