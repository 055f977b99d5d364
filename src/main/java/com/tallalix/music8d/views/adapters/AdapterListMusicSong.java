/*
 * Binds a list of ConvertedSongsData into item_music_song rows showing a title, brief text and a
 * Glide-loaded image, and sends taps back through two callback interfaces. The constructor's
 * position argument picks one of two modes. At -1, every row shows a more button that opens a
 * popup menu, and the chosen item goes to OnMoreButtonClickListener. Any other value marks that
 * row as current: it gets a play icon and the other rows hide the button. Listeners are set after
 * construction and are read when a tap happens, so rows bound before a listener is set still use
 * it afterwards.
 */
package com.tallalix.music8d.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tallalix.music8d.R;
import com.tallalix.music8d.models.ConvertedSongsData;
import com.tallalix.music8d.utils.Constants;

import java.util.ArrayList;

public class AdapterListMusicSong extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, indexed by the bind-time position in both binding and click handlers.
     */
    private ArrayList<ConvertedSongsData> items;
    /**
     * Index of the current row, or -1 for menu mode; it has no setter, so it stays fixed after
     * construction.
     */
    private int currentPosition;
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private OnMoreButtonClickListener onMoreButtonClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnMoreButtonClickListener(final OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }

    public AdapterListMusicSong(Context context, ArrayList<ConvertedSongsData> items,int position) {
        this.items = items;
        ctx = context;
        currentPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_song, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder songHolder = (OriginalViewHolder) holder;
            ConvertedSongsData song = items.get(position);

            songHolder.title.setText(song.getTitle());
            songHolder.brief.setText(song.getBrief());

            // Example: with currentPosition 3, row 3 shows a visible play icon and every other row
            // hides the button; with -1, each row keeps the more-vertical icon.
            if (currentPosition > -1 && currentPosition == position) {
                songHolder.more.setVisibility(View.VISIBLE);
                songHolder.more.setImageResource(R.drawable.ic_play_arrow);
            } else {
                if(currentPosition > -1){
                    songHolder.more.setVisibility(View.GONE);
                }else {
                    songHolder.more.setImageResource(R.drawable.ic_more_vertical);
                }
            }

            // The same fallback drawable is used as placeholder and as error image; disk caching
            // is off, so each bind fetches the image source again unless Glide's memory cache
            // still holds it.
            int drw = Constants.getInstance().getDrawable();
            Glide.with(ctx).load(song.getImageDrw())
                    .placeholder(drw)
                    .error(drw)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(songHolder.image);

            // The lambda captures the bind-time position, so after items shift a row must be
            // rebound or a tap reports its old index.
            songHolder.lyt_parent.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position), position);
                }
            });

            // Nothing happens unless OnMoreButtonClickListener is set, even in current-row mode,
            // where the tap is then forwarded to the item listener instead.
            songHolder.more.setOnClickListener(v -> {
                if(onMoreButtonClickListener == null) return;

                if(currentPosition == -1){
                    onMoreButtonClick(v,position);
                }else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, items.get(position),position);
                }
            });
        }

    }

    /**
     * Builds a new PopupMenu anchored on the tapped button each time and inflates menu_song_more;
     * the chosen entry goes to OnMoreButtonClickListener with the row position, and returning true
     * marks the click as handled.
     */
    private void onMoreButtonClick(final View view,int position) {
        PopupMenu popupMenu = new PopupMenu(ctx, view);
        popupMenu.setOnMenuItemClickListener(item -> {
            onMoreButtonClickListener.onItemClick(view, position, item);
            return true;
        });
        popupMenu.inflate(R.menu.menu_song_more);
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so binding can reuse them.
     */
    static class OriginalViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, brief;
        ImageButton more;
        View lyt_parent;

        OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            brief = v.findViewById(R.id.brief);
            more = v.findViewById(R.id.more);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Receives row taps, and in current-row mode also play-button taps, together with the song at
     * that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ConvertedSongsData song, int position);
    }

    /**
     * Receives the popup menu item chosen for a row, with the anchor view and the row position.
     */
    public interface OnMoreButtonClickListener {
        void onItemClick(View view, int position, MenuItem item);
    }
}
