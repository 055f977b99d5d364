/*
 * Drives the app's screens under Robolectric and checks what they store through the DAOs that
 * DatabaseInjection returns for the test application. Each test builds an activity and acts on it
 * through its views. It then waits with AppTestSupport.idleUntil until a DAO or adapter reaches
 * the expected state, and only then reads rows. The row, text and click helpers share one pattern:
 * lay the list out at a fixed size so view holders exist, read or tap a child by id, then idle
 * before the caller asserts. The tests cover seeding of suggested searches, recent-search order
 * and size, favourites, removing songs from a playlist and the recently played list.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyPlaylistDAO;
import com.tallalix.music8d.Databases.MyPlaylistModel;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.Databases.RecentSearchesModel;
import com.tallalix.music8d.Databases.RecentlySearchedDAO;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.PlaylistSongs;
import com.tallalix.music8d.views.activities.SearchSongChannels;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.activities.Splash;
import com.tallalix.music8d.views.fragments.SuggestedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The jobs that keep their data in the local database, driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    /**
     * Used for every DAO lookup and string resource, so the DAOs the tests read are the ones the
     * screens write through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test; later checks assume the tables start empty, for example the
        // favourites screen is expected to show its empty state first.
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    /**
     * Waits a fixed wall-clock time instead of for a condition; it is for checks that nothing
     * changes, where no condition could end the wait. For example, idleFor(1500) keeps looping
     * until more than 1.5 s have passed.
     */
    private static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Measures and lays the list out at an exact 480 by 4000 px so the adapter binds its rows and
     * findViewHolderForAdapterPosition can find the holder. Calling it again after a data change
     * rebinds the rows, which is why callers fetch a row afresh each time instead of keeping one.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * After the click, idleUntil is given a condition that already holds. The tests take this step
     * after any tap whose effect they read next.
     */
    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        AppTestSupport.idleUntil(() -> true);
    }

    @Test
    public void splashSeedsTheEightSuggestedSearchesOnce() {
        RecentlySearchedDAO dao = DatabaseInjection.getRecentlySearchedDAO(app);
        Robolectric.buildActivity(Splash.class).setup();
        // Waits until exactly eight searches are stored; the newest seeded one is then checked by
        // its text.
        AppTestSupport.idleUntil(() -> dao.getSearchesCount() == 8);
        assertEquals("tamil songs", dao.getLastSearch().getText());
        // A second Splash launch must not seed again; nothing is expected to change, so the test
        // gives it a fixed 1.5 s and then expects the count still at 8.
        Robolectric.buildActivity(Splash.class).setup();
        idleFor(1500);
        assertEquals(8, dao.getSearchesCount());
    }

    /**
     * Types the text, taps the search icon and waits until the newest stored search has that text.
     * The null check comes first because the table may be empty before the first search. It
     * returns the same screen so that calls can be nested, as in search(search(screen, "Monsoon"),
     * "Chandni").
     */
    private SearchSongChannels search(SearchSongChannels screen, String text) {
        RecentlySearchedDAO dao = DatabaseInjection.getRecentlySearchedDAO(app);
        ((EditText) screen.findViewById(R.id.search_etSearch)).setText(text);
        screen.findViewById(R.id.search_ivSearch).performClick();
        AppTestSupport.idleUntil(() -> dao.getLastSearch() != null && text.equals(dao.getLastSearch().getText()));
        return screen;
    }

    /**
     * Opens a fresh song search screen and waits until its recent-search list has at least one
     * row, so it only returns once some search has been stored.
     */
    private static SearchSongChannels openSearch() {
        SearchSongChannels s = Robolectric.buildActivity(SearchSongChannels.class,
                new Intent().putExtra("type", "songs")).setup().get();
        AppTestSupport.idleUntil(() -> ((RecyclerView) s.findViewById(R.id.search_rv)).getAdapter().getItemCount() > 0);
        return s;
    }

    @Test
    public void recentSearchesMoveToTheTopKeepTwelveAndTheCrossDeletesOne() {
        RecentlySearchedDAO dao = DatabaseInjection.getRecentlySearchedDAO(app);
        SearchSongChannels screen = Robolectric.buildActivity(SearchSongChannels.class,
                new Intent().putExtra("type", "songs")).setup().get();
        // After both searches, "Chandni" is newest and "Monsoon" sits at row 1 of a newest-first
        // list.
        search(search(screen, "Monsoon"), "Chandni");
        assertTrue(dao.getSearch("Monsoon").getExtraInfo().endsWith("songs found."));

        // A tap on the older search runs it again: it moves to the top, not added twice.
        screen = openSearch();
        RecyclerView rv = screen.findViewById(R.id.search_rv);
        assertEquals("Monsoon", text(row(rv, 1), R.id.rowSearch_tvTitle));
        row(rv, 1).performClick();
        AppTestSupport.idleUntil(() -> "Monsoon".equals(dao.getLastSearch().getText()));
        // The count stays at 2, so running an older search again reorders the list instead of
        // adding a row.
        assertEquals(2, dao.getSearchesCount());

        // Ten rows added straight through the DAO bring the table to 12. Searching "Raat" would
        // make 13, so a count of 12 afterwards shows that one row is dropped to keep twelve.
        for (int i = 0; i < 10; i++) dao.addNewSearch(new RecentSearchesModel("old " + i, "", ""));
        search(screen, "Raat");
        assertEquals(12, dao.getSearchesCount());

        screen = openSearch();
        RecyclerView list = screen.findViewById(R.id.search_rv);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Raat", text(row(list, 0), R.id.rowSearch_tvTitle));
        // The cross on row 0 removes "Raat" both from the table and from the adapter, taking each
        // from 12 to 11.
        click(row(list, 0), R.id.rowSearch_ivCross);
        assertEquals(11, dao.getSearchesCount());
        assertNull(dao.getSearch("Raat"));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * Opens SongDetails for a fixed song titled "Song played first", with seek "0" and from
     * "most_liked". It then waits until the related list has rows, because the tests tap those
     * rows next.
     */
    private static SongDetails openSong() {
        SongsDatum song = new SongsDatum(1, "notOnServer", "Song played first", "a.jpg;b.jpg", "02:15",
                "10", "5", "Owner", "UC8dTunesHub01", "");
        SongDetails details = Robolectric.buildActivity(SongDetails.class, new Intent()
                .putExtra("data", song).putExtra("video_seek", "0").putExtra("from", "most_liked")).setup().get();
        RecyclerView rv = details.findViewById(R.id.songDetails_rvRelated);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        return details;
    }

    /**
     * Builds a new HomeActivity each time, so the favourites list is read again, and selects
     * favourites from the navigation menu. The loader is first checked for null because the
     * fragment's views exist only after the transaction runs; its going GONE marks the end of
     * loading.
     */
    private static View favouritesScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.favourites_loader) != null
                && home.findViewById(R.id.favourites_loader).getVisibility() == View.GONE);
        return home.findViewById(R.id.home_frameLayout);
    }

    @Test
    public void relatedSongsHeartAddsAndRemovesAFavouriteThatTheFavouritesScreenLists() {
        View empty = favouritesScreen();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llNoItem).getVisibility());
        assertEquals(app.getString(R.string.no_favt), text(empty, R.id.tvNoItemTitle));

        RecyclerView related = openSong().findViewById(R.id.songDetails_rvRelated);
        String name = text(row(related, 0), R.id.rowVideos_tvVideoName);
        click(row(related, 0), R.id.rowVideos_ivFavourite);

        View favourites = favouritesScreen();
        RecyclerView rv = favourites.findViewById(R.id.favourites_rvSongs);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(name, text(row(rv, 0), R.id.rowSongs_tvVideoName));
        assertEquals(View.GONE, favourites.findViewById(R.id.llNoItem).getVisibility());

        // Forces row 0 to rebind so the heart reflects the stored favourite, and then a second tap
        // removes it again.
        related.getAdapter().notifyItemChanged(0);
        CheckBox heart = row(related, 0).findViewById(R.id.rowVideos_ivFavourite);
        assertTrue(heart.isChecked());
        click(row(related, 0), R.id.rowVideos_ivFavourite);
        assertEquals(View.VISIBLE, favouritesScreen().findViewById(R.id.llNoItem).getVisibility());
    }

    @Test
    public void removingAPlaylistSongAfterConfirmationUpdatesTheCountAndImage() {
        MyPlaylistDAO playlists = DatabaseInjection.getPlaylistDAO(app);
        // Playlist 1 starts with a count of 3 and image "img-A", and its songs A, B and C use
        // images named "img-" plus the song name. The screen is opened with playlist_id 1, so this
        // playlist must get id 1.
        playlists.addNewPlaylist(new MyPlaylistModel("Chill", 3, "img-A"));
        for (String n : new String[]{"A", "B", "C"})
            DatabaseInjection.getPlaylistSongDAO(app).addNewSong(new PlaylistSongsModel(1, "id" + n, n,
                    "img-" + n, "03:00", "1", "1", "Owner", "UC", ""));
        // A one-element array lets the lambda store the latest list. observeForever keeps it
        // current without a lifecycle owner.
        List<?>[] stored = new List[1];
        DatabaseInjection.getPlaylistSongDAO(app).getPlaylistSongs(1).observeForever(l -> stored[0] = l);

        PlaylistSongs screen = Robolectric.buildActivity(PlaylistSongs.class, new Intent()
                .putExtra("playlist_id", 1).putExtra("playlist_name", "Chill")).setup().get();
        RecyclerView rv = screen.findViewById(R.id.playlistSongs_rvSongs);
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 3 && stored[0] != null);

        // The first delete is cancelled with the negative button, so the stored list must still
        // hold 3 songs.
        click(row(rv, 1), R.id.rowSongs_ivDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> true);
        assertEquals(3, stored[0].size());

        // Deletes row 1 (B) first and then row 0 twice, confirming each time. The image check
        // traces as follows: after B goes, rows A and C remain and the image is "img-A"; after A
        // goes, the image is "img-C"; once the list is empty it is "".
        for (int left = 2; left >= 0; left--) {
            View removed = row(rv, left == 2 ? 1 : 0);
            click(removed, R.id.rowSongs_ivDelete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A copy of left, because the lambda needs an effectively final value.
            int n = left;
            AppTestSupport.idleUntil(() -> stored[0].size() == n);
            // Taps on the row while it goes away do nothing.
            for (int icon : new int[]{R.id.rowSongs_ivPlaylist, R.id.rowSongs_ivDownload, R.id.rowSongs_ivShare})
                removed.findViewById(icon).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertEquals(left, rv.getAdapter().getItemCount());
            MyPlaylistModel p = playlists.getPlaylist(1);
            assertEquals(left, p.getTracksCount());
            assertEquals(left == 0 ? "" : "img-" + text(row(rv, 0), R.id.rowSongs_tvVideoName), p.getImage());
        }
    }

    @Test
    public void suggestedTabShowsTheRecentlyPlayedSongsNewestFirst() {
        RecyclerView related = openSong().findViewById(R.id.songDetails_rvRelated);
        String played = text(row(related, 0), R.id.rowVideos_tvVideoName);
        // Playing a related song adds it to the recently played list after the song that openSong
        // opened.
        row(related, 0).performClick();
        AppTestSupport.idleUntil(() -> true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout);
        View tab = null;
        for (Fragment page : homeFragment.getChildFragmentManager().getFragments())
            if (page instanceof SuggestedFragment) tab = page.getView();
        RecyclerView rv = tab.findViewById(R.id.suggested_rvRecentlyPlayed);
        // Exactly two entries are expected: the tapped related song at row 0 and "Song played
        // first" at row 1, newest first.
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.suggested_rlRecentlyPlayed).getVisibility());
        assertEquals(played, text(row(rv, 0), R.id.rowSuggested_tvName));
        assertEquals("Song played first", text(row(rv, 1), R.id.rowSuggested_tvName));
    }
}
