/*
 * Binds each request record to a row of row_requests, picking a status word, a message from
 * Constants and, on API 21 and up, the row colour and icon from the record's status string.
 * onBindViewHolder reads the record at the holder's current position. Its click handler forwards
 * that position to the listener only for Approved records. The list is held by reference, so
 * whoever changes it must also call the matching notify method.
 */
package com.tallalix.music8d.views.adapters;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IViewClickListener;
import com.tallalix.music8d.models.MyRequestsData;
import com.tallalix.music8d.utils.Constants;

import java.util.ArrayList;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.ViewHolder> {

    /**
     * Receives only the positions of rows whose status equals Constants.Approved; see the click
     * handler in onBindViewHolder.
     */
    private IViewClickListener listener;

    private ArrayList<MyRequestsData> arrayList;

    public RequestsAdapter(ArrayList<MyRequestsData> arrayList, IViewClickListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RequestsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RequestsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_requests, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RequestsAdapter.ViewHolder holder, int position) {
        MyRequestsData data = arrayList.get(holder.getAdapterPosition());
        // These defaults stay when the status block below is skipped under API 21, so there every
        // row shows the Pending message and word whatever its real status.
        String message = Constants.Pending_Message, status = "Pending";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any status other than Pending or Rejected takes the Approved branch. A recycled row
            // first loses the red tint a rejected row may have left.
            holder.ivStatus.setImageTintList(null);
            // The message view's colours are the neutral reference, which undoes the red that a
            // Rejected row puts on the status text.
            holder.tvStatus.setTextColor(holder.tvMessage.getTextColors());
            // Pending rows get the red holo background and the clock icon, while message and
            // status keep the defaults set above.
            if (data.getStatus().equals(Constants.Pending)) {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(android.R.color.holo_red_light));
                holder.ivStatus.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_pending_clock));
            } else if (data.getStatus().equals(Constants.Rejected)) {
                // The Rejected branch puts back the layout's icon and background and tints the
                // icon and the status text red.
                holder.itemView.setBackground(null);
                holder.ivStatus.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_pending_clock));
                holder.ivStatus.setImageTintList(ColorStateList.valueOf(holder.itemView.getContext().getResources().getColor(R.color.red)));
                holder.tvStatus.setTextColor(ColorStateList.valueOf(holder.itemView.getContext().getResources().getColor(R.color.red)));
                status = "Rejected";
                message = Constants.Rejected_Message;
            } else {
                // Gets the green holo background, the tick icon, the Approved message and the word
                // Approved.
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(android.R.color.holo_green_light));
                holder.ivStatus.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_approved_tick));
                status = "Approved";
                message = Constants.Approved_Message;
            }
        }
        holder.tvTitle.setText(data.getVideoName());
        // An empty description shows the video URL instead, e.g. description "" with URL x shows
        // x.
        holder.tvDescription.setText(data.getVideoDescription().isEmpty() ? data.getVideoUrl() : data.getVideoDescription());
        holder.tvMessage.setText(message);
        holder.tvStatus.setText(status);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is an exact match on Constants.Approved, so a status that only fell
                // into the Approved display branch stays unclickable. The position is read at tap
                // time, so it follows moves made since the bind.
                if (data.getStatus().equals(Constants.Approved)) {
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivStatus;
        private TextView tvTitle, tvDescription, tvMessage, tvStatus;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.rowRequests_ivStatus);
            tvTitle = itemView.findViewById(R.id.rowRequests_tvTitle);
            tvDescription = itemView.findViewById(R.id.rowRequests_tvDescription);
            tvStatus = itemView.findViewById(R.id.rowRequests_tvStatus);
            tvMessage = itemView.findViewById(R.id.rowRequests_tvMessage);
            // Description and status text are set on every bind but start hidden, and nothing in
            // this adapter shows them again.
            tvDescription.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
        }
    }
}
