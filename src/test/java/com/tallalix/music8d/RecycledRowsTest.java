/*
 * Checks that adapters reset what each row looks like when a holder laid out for one item is bound
 * to another, the way a list reuses rows while scrolling. firstRow lays out a real RecyclerView so
 * that position 0 gets a holder. bind then calls bindViewHolder on that same holder with a
 * different position, which reproduces row reuse without any scrolling. Each test binds a holder
 * to an item with one look, moves it to an item with another, and checks that nothing of the first
 * look is left.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tallalix.music8d.Databases.RecentSearchesModel;
import com.tallalix.music8d.models.ConvertedSongsData;
import com.tallalix.music8d.models.MyRequestsData;
import com.tallalix.music8d.views.adapters.AdapterListMusicSong;
import com.tallalix.music8d.views.adapters.RequestsAdapter;
import com.tallalix.music8d.views.adapters.SearchesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** A row view that scrolling hands on to another item shows that item's own looks. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {

    /**
     * The application context, used to inflate rows and build the lists outside any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The holder laid out for the first row, as a list would hand it on. */
    private RecyclerView.ViewHolder firstRow(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // The list has no window, so it is measured and laid out by hand. Without that, no holder
        // exists and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(0);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position) {
        // A raw adapter type lets a holder of wildcard type be passed in. bindViewHolder sets the
        // position and runs onBindViewHolder.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void requestRowsShowTheirOwnStatus() {
        // Row A has status 1 and row B has status -1, matching the approved and rejected cases
        // named in the test.
        MyRequestsData[] requests = new Gson().fromJson("[{\"video_name\":\"A\",\"video_description\":\"\",\"video_url\":\"u\",\"status\":1},"
                + "{\"video_name\":\"B\",\"video_description\":\"\",\"video_url\":\"u\",\"status\":-1}]", MyRequestsData[].class);
        RequestsAdapter adapter = new RequestsAdapter(new ArrayList<>(Arrays.asList(requests)), position -> { });
        // This holder was bound to A, the approved row, during layout.
        RecyclerView.ViewHolder holder = firstRow(adapter);
        // Approved, then rejected: the approved green goes.
        assertNull(bind(adapter, holder, 1).getBackground());
        // Rejected, then approved: the rejected red tint goes.
        assertNull(((ImageView) bind(adapter, holder, 0).findViewById(R.id.rowRequests_ivStatus)).getImageTintList());
    }

    @Test
    public void searchAndPlaylistRowsShowWhatTheirItemHas() {
        // The holder first shows "old", which has an empty description. Rebinding it to "Raat" has
        // to make the description visible again.
        ArrayList<RecentSearchesModel> searches = new ArrayList<>(Arrays.asList(
                new RecentSearchesModel("old", "", ""), new RecentSearchesModel("Raat", "3 songs found.", "")));
        SearchesAdapter searchesAdapter = new SearchesAdapter(searches, null);
        View search = bind(searchesAdapter, firstRow(searchesAdapter), 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rowSearch_tvDescription).getVisibility());

        // The player's list marks the song playing (1) with its button; the other rows hide theirs.
        ArrayList<ConvertedSongsData> songs = new ArrayList<>(Arrays.asList(
                new ConvertedSongsData(null, "One.wav", ""), new ConvertedSongsData(null, "Two.wav", "")));
        AdapterListMusicSong playing = new AdapterListMusicSong(app, songs, 1);
        // firstRow binds the holder to song 0, which is not playing, and then it is rebound to the
        // playing song.
        View song = bind(playing, firstRow(playing), 1);
        assertEquals(View.VISIBLE, song.findViewById(R.id.more).getVisibility());
    }
}
