/*
 * Drives the home screen under Robolectric: its Songs and Channels tabs, a channel's song list,
 * the toolbar search and the About page. openHome builds HomeActivity and idles. tab finds the
 * wanted page among the child fragments of the fragment in home_frameLayout. row lays a list out
 * so its holder exists. next takes the latest activity that home started, so each tap is checked
 * through the intent it produced. Expected values come from Constants.songsArrayList and
 * Constants.albumsArrayList, the lists the tabs show, so the checks follow whatever data was
 * loaded.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.tallalix.music8d.models.AlbumsDatum;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.views.activities.AlbumSongs;
import com.tallalix.music8d.views.activities.DownloadSong;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.MyPlaylists;
import com.tallalix.music8d.views.activities.SearchSongChannels;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.fragments.AboutFragment;
import com.tallalix.music8d.views.fragments.AlbumsFragment;
import com.tallalix.music8d.views.fragments.SongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's Songs and Channels tabs and the About screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Set by openHome; tab and next read it, so openHome must run first.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> true);
    }

    /**
     * Throws an AssertionError that names the class when no page matches, instead of returning
     * null.
     */
    private View tab(Class<? extends Fragment> type) {
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout);
        for (Fragment page : homeFragment.getChildFragmentManager().getFragments())
            if (type.isInstance(page)) return page.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the list out and returns the holder of row pos. */
    private static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent out of the started queue, so each call
     * sees the next tap's intent, or null when nothing was started.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void songsTabShowsSongsAndItsRowsOpenTheirScreens() {
        openHome();
        RecyclerView rv = tab(SongsFragment.class).findViewById(R.id.songs_rvSongs);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        // The first page of the server's songs, in its order, fills the tab.
        assertEquals(Constants.songsArrayList.size(), rv.getAdapter().getItemCount());
        SongsDatum song = Constants.songsArrayList.get(0);
        View row = row(rv, 0);
        assertEquals(song.getName(), text(row, R.id.rowSongs_tvVideoName));
        assertEquals(song.getOwnerName(), text(row, R.id.rowSongs_tvVideoOwnerName));
        assertEquals(song.getLikes(), text(row, R.id.rowSongs_tvLikes));
        // Only the start is checked: the song's time followed by a space.
        assertTrue(text(row, R.id.rowSongs_tvDuration).startsWith(song.getTime() + " "));

        row.performClick();
        Intent details = next();
        assertEquals(SongDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(song.getVideoId(), ((SongsDatum) details.getParcelableExtra("data")).getVideoId());
        assertEquals(SongsFragment.class.getName(), details.getStringExtra("from"));
        assertEquals("0", details.getStringExtra("video_seek"));

        row.findViewById(R.id.rowSongs_ivPlaylist).performClick();
        Intent playlist = next();
        assertEquals(MyPlaylists.class.getName(), playlist.getComponent().getClassName());
        assertTrue(playlist.getBooleanExtra("add", false));
        assertEquals(song.getVideoId(), ((SongsDatum) playlist.getParcelableExtra("data")).getVideoId());

        row.findViewById(R.id.rowSongs_ivDownload).performClick();
        Intent download = next();
        assertEquals(DownloadSong.class.getName(), download.getComponent().getClassName());
        assertEquals(song.getVideoId(), download.getStringExtra("id"));
        assertEquals(song.getName(), download.getStringExtra("name"));

        row.findViewById(R.id.rowSongs_ivShare).performClick();
        // The share tap starts a chooser, so the share intent itself is read from the started
        // intent's EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://youtu.be/" + song.getVideoId()));

        // Back from the first screen closes Home instead of leaving it empty.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void channelsTabListsChannelsAndOpensTheirSongs() {
        openHome();
        RecyclerView rv = tab(AlbumsFragment.class).findViewById(R.id.albums_rvAlbums);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        AlbumsDatum channel = Constants.albumsArrayList.get(0);
        View row = row(rv, 0);
        assertEquals(channel.getOwnerName(), text(row, R.id.rowAlbums_tvName));
        assertEquals(channel.getVideosCount() + " Tracks", text(row, R.id.rowAlbums_tvTracksCount));

        row.performClick();
        Intent open = next();
        assertEquals(AlbumSongs.class.getName(), open.getComponent().getClassName());
        assertEquals(channel.getOwnerChannel(), open.getStringExtra("channel_id"));
        assertEquals(channel.getOwnerName(), open.getStringExtra("channel_name"));

        // That channel's songs, as many as its track count says.
        AlbumSongs songs = Robolectric.buildActivity(AlbumSongs.class, open).setup().get();
        RecyclerView list = songs.findViewById(R.id.songs_rvSongs);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The screen shows at most 30 songs at first, so a channel with 45 tracks gives 30 rows
        // and one with 4 gives 4.
        assertEquals(Math.min(30, channel.getVideosCount()), list.getAdapter().getItemCount());
        assertEquals(channel.getOwnerName(), text(row(list, 0), R.id.rowSongs_tvVideoOwnerName));

        // The search on this tab looks for channels.
        ((ViewPager) home.findViewById(R.id.home_viewpager)).setCurrentItem(2);
        home.invalidateOptionsMenu();
        AppTestSupport.idleUntil(() -> true);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent search = next();
        assertEquals(SearchSongChannels.class.getName(), search.getComponent().getClassName());
        assertEquals("channels", search.getStringExtra("type"));
    }

    @Test
    public void channelsPreloadedBySplashAreShownWithoutAsking() {
        // The channel is added to Constants.albumsArrayList before Home opens, and the list is
        // checked without waiting for rows. The tab must therefore show it straight from that
        // list, as one row labelled "4 Tracks".
        AlbumsDatum preloaded = new AlbumsDatum();
        preloaded.setOwnerName("Preloaded");
        preloaded.setOwnerChannel("UC-preloaded");
        preloaded.setOwnerImage("");
        preloaded.setVideosCount(4);
        Constants.albumsArrayList.add(preloaded);
        openHome();
        RecyclerView rv = tab(AlbumsFragment.class).findViewById(R.id.albums_rvAlbums);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("4 Tracks", text(row(rv, 0), R.id.rowAlbums_tvTracksCount));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        openHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the listener directly instead of going through the menu, then waits until the
        // frame holds an AboutFragment.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        AppTestSupport.idleUntil(() -> home.getSupportFragmentManager()
                .findFragmentById(R.id.home_frameLayout) instanceof AboutFragment);
        View about = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout).getView();
        assertEquals(home.getString(R.string.app_name), text(about, R.id.about_tvName));
        assertEquals("version: 3.3", text(about, R.id.about_tvVersion));
    }
}
