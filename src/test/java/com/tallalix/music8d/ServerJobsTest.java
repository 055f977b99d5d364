/*
 * End-to-end Robolectric tests of the splash, home tabs, drawer, search, channel songs, requests
 * and pro entry against the server that AppTestSupport starts. All waiting goes through waitFor,
 * which moves the main looper clock forward in 100 ms steps until a condition holds, so server
 * answers reach the screens. One screen leads to the next through the intent captured by next().
 * Some state is held in static fields of Constants (songsArrayList, uploadedDeviceId and the
 * private firebaseToken) and lasts beyond a single screen. Tests set that state directly, and
 * tearDown puts the token back.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.views.activities.AlbumSongs;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.SearchSongChannels;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.activities.Splash;
import com.tallalix.music8d.views.activities.SuggestedSongs;
import com.tallalix.music8d.views.adapters.SearchChannelsAdapter;
import com.tallalix.music8d.views.adapters.SearchSongsAdapter;
import com.tallalix.music8d.views.fragments.AlbumsFragment;
import com.tallalix.music8d.views.fragments.RequestsFragment;
import com.tallalix.music8d.views.fragments.SongsFragment;
import com.tallalix.music8d.views.fragments.SuggestedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The app's screens against the server stand-in (stubs/server), whose
 * data holds 48 songs (newest "Crystal Tides 8D", 6 of type trance), and channel UC8dTunesHub01
 * with 34 songs, the oldest "Monsoon Nights 8D".
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The application; splashWithVersion changes its package info, and app strings are read from
     * it.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // The server starts before reset, and both run before every test, so no screen loads
        // before the server is up.
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Keeps a token set by one test from staying in Constants for the next test.
        setToken("");
    }

    @Test
    public void startGoesHomeWhenUpToDateAndWhenOffline() {
        // The version installed under test needs no update, so the splash goes home without any
        // dialog.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class);
        Splash offline = controller.get();
        // Each context has its own ConnectivityManager: take the splash's offline before it starts.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.setup();
        // Offline, the splash skips the version check and still goes home.
        assertEquals(HomeActivity.class.getName(), next(offline).getComponent().getClassName());
    }

    @Test
    public void startOptionalUpdateSkipsOnAndRequiredUpdateExits() {
        // The version name set here decides which dialog the server's answer leads to. With 3.1
        // the button reads as skip.
        Splash optional = splashWithVersion("3.1");
        Button skip = versionDialog().findViewById(R.id.appVersion_btnExit);
        assertEquals(app.getString(R.string.skip), skip.getText().toString());
        // Three seconds go by without the splash moving on by itself while the optional dialog is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(optional).getNextStartedActivity());
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), next(optional).getComponent().getClassName());

        // With 2.9 the update is required: the same button exits, and the splash finishes without
        // starting home.
        Splash required = splashWithVersion("2.9");
        Button exit = versionDialog().findViewById(R.id.appVersion_btnExit);
        assertFalse(exit.getText().toString().equals(app.getString(R.string.skip)));
        exit.performClick();
        assertTrue(required.isFinishing());
        assertNull(shadowOf(required).getNextStartedActivity());
    }

    @Test
    public void songsTabPagesNewestFirst() {
        HomeActivity home = home();
        RecyclerView songs = tab(home, SongsFragment.class).getView().findViewById(R.id.songs_rvSongs);
        // The first page holds 30 songs. Scrolling to row 29 asks for the next page, which brings
        // the total to all 48 songs.
        waitFor(() -> songs.getAdapter().getItemCount() == 30);
        assertEquals("Crystal Tides 8D", songName(row(songs, 0)));
        row(songs, 29);
        waitFor(() -> songs.getAdapter().getItemCount() == 48);

        // Home again: the songs held come back, and paging goes on after them.
        drawer(home).performIdentifierAction(R.id.nav_home, 0);
        // Going home again rebuilds the tab. The 48 songs kept in Constants.songsArrayList fill it
        // at once.
        View again = tab(home, SongsFragment.class).getView();
        RecyclerView held = again.findViewById(R.id.songs_rvSongs);
        assertEquals(48, held.getAdapter().getItemCount());
        // Reaching the end asks for one more page, which adds nothing. The count stays at 48 in
        // both the adapter and the static list, so no song is added twice.
        row(held, 47);
        waitFor(() -> again.findViewById(R.id.songs_loader).getVisibility() != View.VISIBLE);
        assertEquals(48, held.getAdapter().getItemCount());
        assertEquals(48, Constants.songsArrayList.size());
    }

    @Test
    public void suggestedTabShowsSectionsAndHeaderOpensTheList() throws Exception {
        HomeActivity home = home();
        View view = tab(home, SuggestedFragment.class).getView();
        RecyclerView viewed = view.findViewById(R.id.suggested_rvMostViewed);
        RecyclerView liked = view.findViewById(R.id.suggested_rvMostLiked);
        // Most viewed and most liked each show 5 songs.
        waitFor(() -> viewed.getAdapter().getItemCount() == 5 && liked.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, view.findViewById(R.id.suggested_rlMostViewed).getVisibility());
        // Each pair is a section header and its list. The header must be visible and the list must
        // hold 5 songs.
        for (int[] section : new int[][]{{R.id.suggested_rlBollywood, R.id.suggested_rvBollywood},
                {R.id.suggested_rlHollywood, R.id.suggested_rvHollywood}, {R.id.suggested_rlPakistani, R.id.suggested_rvPakistani}}) {
            assertEquals(View.VISIBLE, view.findViewById(section[0]).getVisibility());
            assertEquals(5, ((RecyclerView) view.findViewById(section[1])).getAdapter().getItemCount());
        }

        // Tapping a section header opens SuggestedSongs, and the section's key is passed as
        // "type".
        view.findViewById(R.id.suggested_rlMostViewed).performClick();
        Intent intent = next(home);
        assertEquals("most_viewed", intent.getStringExtra("type"));
        SuggestedSongs suggested = Robolectric.buildActivity(SuggestedSongs.class, intent).setup().get();
        RecyclerView list = suggested.findViewById(R.id.songs_rvSongs);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertEquals("Crystal Tides 8D", songName(row(list, 0)));

        // A pull to refresh loads page 1 again.
        refresh(suggested.findViewById(R.id.songs_srl));
        // Waiting for any rows and then checking for exactly 30 shows that the refresh replaced
        // the list instead of adding to it.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("Crystal Tides 8D", songName(row(list, 0)));
    }

    @Test
    public void drawerCategoryListsThatType() {
        HomeActivity home = home();
        // The trance category has only 6 songs, so a single page holds all of them.
        drawer(home).performIdentifierAction(R.id.nav_trance, 0);
        Intent intent = next(home);
        assertEquals("trance", intent.getStringExtra("type"));
        RecyclerView list = Robolectric.buildActivity(SuggestedSongs.class, intent).setup().get().findViewById(R.id.songs_rvSongs);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Crystal Tides 8D", songName(row(list, 0)));
    }

    @Test
    public void channelSongsPageByCursor() {
        HomeActivity home = home();
        RecyclerView channels = tab(home, AlbumsFragment.class).getView().findViewById(R.id.albums_rvAlbums);
        // The channels tab lists 5 channels, and row 0 is the channel the class comment names.
        waitFor(() -> channels.getAdapter().getItemCount() == 5);
        row(channels, 0).performClick();
        Intent intent = next(home);
        assertEquals("UC8dTunesHub01", intent.getStringExtra("channel_id"));

        RecyclerView songs = Robolectric.buildActivity(AlbumSongs.class, intent).setup().get().findViewById(R.id.songs_rvSongs);
        // A first page of 30 songs, then the next page from the cursor adds the last 4. The oldest
        // song ends up in row 33.
        waitFor(() -> songs.getAdapter().getItemCount() == 30);
        row(songs, 29);
        waitFor(() -> songs.getAdapter().getItemCount() == 34);
        assertEquals("Monsoon Nights 8D", songName(row(songs, 33)));
    }

    @Test
    public void searchSongsOpensAHitAndShowsEmptyStateOnNoMatch() {
        // The upper-case query still finds the one matching song, so the search ignores case.
        SearchSongChannels search = search("songs", "TIDES");
        RecyclerView rv = search.findViewById(R.id.search_rv);
        // Waits for the songs adapter as well as the row count, because the screen sets a new
        // adapter with each answer.
        waitFor(() -> rv.getAdapter() instanceof SearchSongsAdapter && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();
        assertEquals("Crystal Tides 8D", ((SongsDatum) next(search).getParcelableExtra("data")).getName());

        // A search with no match shows the empty state and leaves the list with no rows.
        submit(search, "no such song");
        waitFor(() -> search.findViewById(R.id.llNoItem).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void searchWithMoreThan30HitsScrolledToItsEndShowsEachHitOnce() throws Exception {
        // A token unique to this run gives the search its own device_id.
        setToken("search-" + System.nanoTime());
        SearchSongChannels search = search("songs", "8d");
        RecyclerView rv = search.findViewById(R.id.search_rv);
        waitFor(() -> rv.getAdapter() instanceof SearchSongsAdapter && rv.getAdapter().getItemCount() == 30);
        // Text typed but not searched yet does not change what the next page asks for.
        ((EditText) search.findViewById(R.id.search_etSearch)).setText("tides ");
        // Each answer puts a new adapter on the list, which brings it back to the top.
        rv.scrollToPosition(29);
        // The second page brings the total to 48, which is the whole catalogue.
        waitFor(() -> rv.getAdapter().getItemCount() == 48);
        rv.scrollToPosition(47);
        // Scrolling to the end asks for another page. The test waits until that answer is in,
        // shown by the loader going away.
        waitFor(() -> search.findViewById(R.id.search_mainLoader).getVisibility() != View.VISIBLE);
        // Collecting the titles in a set catches any hit shown twice: 48 rows and 48 distinct
        // titles.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(rv, i).findViewById(R.id.rowSearch_tvTitle)).getText().toString());
        assertEquals(48, rv.getAdapter().getItemCount());
        assertEquals(48, names.size());
    }

    @Test
    public void searchChannelsOpensAHitAndShowsEmptyStateOnNoMatch() {
        SearchSongChannels search = search("channels", "orbit");
        RecyclerView rv = search.findViewById(R.id.search_rv);
        // Only one channel matches "orbit". Tapping it opens AlbumSongs for that channel's id.
        waitFor(() -> rv.getAdapter() instanceof SearchChannelsAdapter && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();
        Intent intent = next(search);
        assertEquals(AlbumSongs.class.getName(), intent.getComponent().getClassName());
        assertEquals("UCOrbitAudio04", intent.getStringExtra("channel_id"));

        submit(search, "no such channel");
        waitFor(() -> search.findViewById(R.id.llNoItem).getVisibility() == View.VISIBLE);
    }

    @Test
    public void requestsSendListAndOpenTheApprovedSong() throws Exception {
        // A fresh token per run, so the requests list contains only what this test sends.
        String token = "requests-" + System.nanoTime();
        setToken(token);
        // The controller is kept so that the screen can be paused and resumed later, which reloads
        // the list.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        drawer(home).performIdentifierAction(R.id.nav_your_requests, 0);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout) instanceof RequestsFragment);
        View view = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout).getView();
        // Before any request is sent, the requests tab shows the empty state.
        waitFor(() -> view.findViewById(R.id.llNoItem).getVisibility() == View.VISIBLE);

        Dialog sheet = openSheet(view);
        // Sending with an empty title is refused with a toast, and the sheet stays open.
        sheet.findViewById(R.id.newRequest_btnSend).performClick();
        assertEquals("Please enter song title.", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        sendRequest(sheet, "crystal tides 8d");
        // The device token arrives only after this sheet was opened.
        setToken(null);
        // The token is null while the sheet opens and is restored before sending. The list later
        // shows 2 rows for this token, so the token is read when the request is sent, not when the
        // sheet opens.
        Dialog late = openSheet(view);
        setToken(token);
        sendRequest(late, "A Song Nobody Has");

        // Pausing and resuming reloads the requests list from the server.
        controller.pause().resume();
        RecyclerView rv = view.findViewById(R.id.requests_rvRequests);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Once it has rows, the list shows in place of the empty state.
        assertEquals(View.VISIBLE, view.findViewById(R.id.requests_srl).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.llNoItem).getVisibility());
        // Row 0, the newer request, has no song, so tapping it starts nothing even after a second
        // of idling.
        row(rv, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Row 1 is the approved request, and tapping it opens SongDetails for the matching song.
        row(rv, 1).performClick();
        Intent intent = next(home);
        assertEquals(SongDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("Crystal Tides 8D", ((SongsDatum) intent.getParcelableExtra("data")).getName());
        // The song's answer leaves the list as it was.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void proEntryFollowsTheDeviceIdAnswer() throws Exception {
        // The server doesn't treat this device id as pro, so the pro entry gets hidden.
        setToken("plain-device-" + System.nanoTime());
        HomeActivity home = home();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        waitFor(() -> !menu.findItem(R.id.nav_pro).isVisible());

        // Clearing uploadedDeviceId makes the app send the device id again. Going home triggers
        // that, and the server's answer for this token shows the pro entry.
        setToken("pro-device-token-1");
        Constants.uploadedDeviceId = false;
        menu.performIdentifierAction(R.id.nav_home, 0);
        waitFor(() -> menu.findItem(R.id.nav_pro).isVisible());
    }

    // ---- helpers ----

    /** Idles the main looper, moving its clock on, until cond holds (20 s at most). */
    private static void waitFor(BooleanSupplier cond) {
        AppTestSupport.idleUntil(() -> {
            // Each pass moves the looper clock 100 ms forward, so delayed posts and server answers
            // get delivered before cond is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    private static Intent next(Activity activity) {
        // A one-slot array keeps the intent, since getNextStartedActivity takes it off the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The Firebase token the app sends as device_id (Constants caches it in a private static). */
    private static void setToken(String token) throws Exception {
        // The field is static, so it is set through reflection with a null target.
        Field field = Constants.class.getDeclaredField("firebaseToken");
        field.setAccessible(true);
        field.set(null, token);
    }

    /** Runs the list's pull-to-refresh action, as a pull would. */
    private static void refresh(SwipeRefreshLayout srl) throws Exception {
        // Gets the listener from SwipeRefreshLayout's private field and calls onRefresh directly,
        // with no gesture and no spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static Menu drawer(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    private static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            // The home fragment holds the tabs as child fragments. A tab only counts once its view
            // exists, and the last match found is returned.
            Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout);
            for (Fragment page : homeFragment.getChildFragmentManager().getFragments())
                if (type.isInstance(page) && page.getView() != null) found[0] = page;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The laid-out row at pos, scrolled to as a user would. */
    private static View row(RecyclerView rv, int pos) {
        // Scrolls first, so rows below the first screen can be reached as well.
        rv.scrollToPosition(pos);
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String songName(View row) {
        return ((TextView) row.findViewById(R.id.rowSongs_tvVideoName)).getText().toString();
    }

    private Splash splashWithVersion(String version) {
        // Changes the version name that Robolectric's package manager reports, before the splash
        // reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        // The earlier dialog is kept so that an older dialog is not taken for this splash's
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return splash;
    }

    private static Dialog versionDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static SearchSongChannels search(String type, String text) {
        // The "name" extra is required by the screen; the "type" extra picks songs or channels
        // search.
        SearchSongChannels search = Robolectric.buildActivity(SearchSongChannels.class,
                new Intent().putExtra("type", type).putExtra("name", "Search")).setup().get();
        submit(search, text);
        return search;
    }

    private static void submit(SearchSongChannels search, String text) {
        ((EditText) search.findViewById(R.id.search_etSearch)).setText(text);
        search.findViewById(R.id.search_ivSearch).performClick();
    }

    private static Dialog openSheet(View requests) {
        requests.findViewById(R.id.requests_fab).performClick();
        // Idles once so the sheet opened by the fab is showing before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Sends a request from the sheet; the sheet closes on the server's success. */
    private static void sendRequest(Dialog sheet, String title) {
        ((EditText) sheet.findViewById(R.id.newRequest_etVideoName)).setText(title);
        sheet.findViewById(R.id.newRequest_btnSend).performClick();
        // The sheet closes only when the server confirms the request, so this wait also waits for
        // the server's answer.
        waitFor(() -> !sheet.isShowing());
    }
}
