/*
 * Drives the SongDetails screen under Robolectric by opening it with an Intent that carries the
 * song, a seek position in seconds and the name it was opened from. Each test then reads the
 * player address last loaded into the WebView, the header texts and the related-songs
 * RecyclerView. The "from" value chooses what fills the related rows: Constants.songsArrayList,
 * the server's songs for a channel or a type, a local playlist, the favourites, or the recently
 * played table. The tests add to Constants.songsArrayList and then assert exact row lists, so they
 * rely on setUp's reset leaving it empty.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyFavourites;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.Databases.RecentlyPlayedDAO;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.views.activities.AlbumSongs;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.PlaylistSongs;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.fragments.FavouriteFragment;
import com.tallalix.music8d.views.fragments.SongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SongDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    /**
     * Only the id varies between songs, and the rows show the name as "Name " + id (for example
     * "Name tap_b" for "tap_b"), which is the text the row assertions compare against.
     */
    private static SongsDatum song(String id) {
        return new SongsDatum(0, id, "Name " + id, "", "3:00", "5", "2", "Owner " + id, "ch_" + id, "");
    }

    /**
     * setup() takes the screen through create, start and resume with the three extras it reads.
     * Entries in extras are merged in afterwards, so a key that matches one of the three replaces
     * it.
     */
    private static ActivityController<SongDetails> open(SongsDatum d, String seek, String from, Intent extras) {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), SongDetails.class)
                .putExtra("video_seek", seek).putExtra("from", from).putExtra("data", d);
        if (extras != null) i.putExtras(extras);
        return Robolectric.buildActivity(SongDetails.class, i).setup();
    }

    /**
     * The URL comes from Robolectric's WebView shadow, so the tests see which song and start
     * second were chosen without any page being fetched.
     */
    private static String url(SongDetails details) {
        return shadowOf((android.webkit.WebView) details.findViewById(R.id.songDetails_webView)).getLastLoadedUrl();
    }

    /**
     * The expected player address for an id and a start second. The tests compare it whole with
     * url(), so any change to the query the screen builds fails them.
     */
    private static String player(String id, int start) {
        return "https://www.youtube.com/embed/" + id + "?autoplay=1&start=" + start;
    }

    private static RecyclerView related(SongDetails details) {
        return details.findViewById(R.id.songDetails_rvRelated);
    }

    // Lays the related list out tall enough for every row and reads one text of each row.
    private static List<String> rows(SongDetails details, int textId) {
        RecyclerView rv = related(details);
        // RecyclerView binds holders only for rows that fit. At 720 by 100000 pixels every row
        // fits, so findViewHolderForAdapterPosition finds a holder at each position instead of
        // null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 100000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        return out;
    }

    private static void tap(SongDetails details, int position) {
        // The layout is done first because a row has no holder to click until it has been bound.
        rows(details, R.id.rowVideos_tvVideoName);
        related(details).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work that the click posted, such as loading the tapped song, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Asks the server stand-in directly, through the same proxy the app uses.
    private static SongsModel ask(String form) throws Exception {
        // setDoOutput together with writing the body makes this a POST of the form to the same
        // address the app uses.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + Constants.BASE_URL_PATH).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = connection.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \\A delimiter makes next() return the whole body as one token for Gson. An empty
        // body makes next() throw NoSuchElementException.
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(s.next(), SongsModel.class);
        }
    }

    /**
     * The first song of the most viewed list is used so that the song and its channel really exist
     * on the server.
     */
    private static SongsDatum mostViewed() throws Exception {
        return ask("case=get_videos_by_type&type=most_viewed&page=1&locale=en").getData().get(0);
    }

    private static int views(String id) throws Exception {
        return Integer.parseInt(ask("case=get_videos_by_id&id=" + id).getData().get(0).getViews());
    }

    @Test
    public void fromSongsFragmentPlaysTheSongListsTheSongsAndCountsAView() throws Exception {
        SongsDatum s = mostViewed();
        // The count is read before the screen opens so that the test can wait for exactly one more
        // view.
        int before = views(s.getVideoId());
        // With SongsFragment as the origin, the rows follow this list in order: the played song
        // first, then sf_other.
        Constants.songsArrayList.addAll(Arrays.asList(s, song("sf_other")));
        SongDetails details = open(s, "25", SongsFragment.class.getName(), null).get();

        assertEquals(player(s.getVideoId(), 25), url(details));
        assertEquals(s.getName(), ((TextView) details.findViewById(R.id.songDetails_tvName)).getText().toString());
        assertEquals(s.getOwnerName(), ((TextView) details.findViewById(R.id.songDetails_tvChannel)).getText().toString());
        assertEquals(s.getViews() + " views", ((TextView) details.findViewById(R.id.songDetails_tvViews)).getText().toString());
        assertEquals(s.getLikes(), ((TextView) details.findViewById(R.id.songDetails_tvLikes)).getText().toString());
        assertEquals(Arrays.asList(s.getName(), "Name sf_other"), rows(details, R.id.rowVideos_tvVideoName));
        // The view is counted after creation, so the test waits until the server reports before +
        // 1. A second count would give before + 2 and would never match. A failed request fails
        // the test as an AssertionError.
        AppTestSupport.idleUntil(() -> {
            try {
                return views(s.getVideoId()) == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void fromAChannelOrATypeListsTheServersSongs() throws Exception {
        SongsDatum s = mostViewed();
        // The channel is the song's own owner channel, so every AlbumSongs row must name the same
        // owner.
        Intent channel = new Intent().putExtra("channel_id", s.getOwnerChannel());
        SongDetails album = open(s, "0", AlbumSongs.class.getName(), channel).get();
        assertEquals(player(s.getVideoId(), 0), url(album));
        AppTestSupport.idleUntil(() -> related(album).getAdapter().getItemCount() > 0);
        for (String owner : rows(album, R.id.rowVideos_tvChannelName))
            assertEquals(s.getOwnerName(), owner);

        // With a type as the origin, the rows must be ordered by views, highest first. The number
        // before the first space of each views text is compared, so "900 views" before "12 views"
        // passes.
        SongDetails type = open(s, "0", Constants.VALUES.MOST_VIEWED, null).get();
        // At least two rows are needed before the order can be checked.
        AppTestSupport.idleUntil(() -> related(type).getAdapter().getItemCount() > 1);
        List<String> views = rows(type, R.id.rowVideos_tvViews);
        for (int i = 1; i < views.size(); i++)
            assertTrue(Integer.parseInt(views.get(i - 1).split(" ")[0]) >= Integer.parseInt(views.get(i).split(" ")[0]));
    }

    @Test
    public void fromAPlaylistOrTheFavouritesListsThoseSongs() {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        // Both songs are stored under playlist 4242, and that id is passed as playlist_id below.
        for (String id : new String[]{"pl_a", "pl_b"})
            DatabaseInjection.getPlaylistSongDAO(context).addNewSong(new PlaylistSongsModel(4242, id, "Name " + id, "", "1:00", "1", "1", "o", "ch", ""));
        SongDetails pl = open(song("pl_a"), "4", PlaylistSongs.class.getName(), new Intent().putExtra("playlist_id", 4242)).get();
        assertEquals(player("pl_a", 4), url(pl));
        AppTestSupport.idleUntil(() -> related(pl).getAdapter().getItemCount() > 0);
        // The rows come back in reverse order of insertion, pl_b first, even though pl_a is the
        // song playing.
        assertEquals(Arrays.asList("Name pl_b", "Name pl_a"), rows(pl, R.id.rowVideos_tvVideoName));

        for (String id : new String[]{"fav_a", "fav_b"})
            DatabaseInjection.getMyFavouritesDAO(context).addNewSong(new MyFavourites(id, "Name " + id, "", "1:00", "1", "1", "o", "ch", ""));
        SongDetails fav = open(song("fav_a"), "0", FavouriteFragment.class.getName(), null).get();
        AppTestSupport.idleUntil(() -> related(fav).getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Name fav_b", "Name fav_a"), rows(fav, R.id.rowVideos_tvVideoName).subList(0, 2));
    }

    @Test
    public void aRelatedTapPlaysItThereAndEachSongResumesWhereItWasLeft() {
        Constants.songsArrayList.addAll(Arrays.asList(song("tap_a"), song("tap_b")));
        Constants.map.put("tap_a", "10");
        ActivityController<SongDetails> controller = open(song("tap_a"), "10", SongsFragment.class.getName(), null);
        SongDetails details = controller.get();
        // Seven seconds of playback pass on the main looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        tap(details, 1);
        assertEquals(player("tap_b", 0), url(details));
        assertEquals("Name tap_b", ((TextView) details.findViewById(R.id.songDetails_tvName)).getText().toString());
        // Leaving tap_a stored 17, which is the opening seek of 10 plus the 7 seconds played.
        // tap_b had nothing stored, so it started at 0.
        assertEquals("17", Constants.map.get("tap_a"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(details, 0);
        // Returning to tap_a resumes it at its stored 17 rather than from 0.
        assertEquals(player("tap_a", 17), url(details));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        details.onBackPressed();
        controller.pause().stop().destroy();
        // By the end of back and teardown, tap_a holds 17 plus 3 more seconds, 20, and tap_b keeps
        // the 4 seconds it played before it was left.
        assertEquals("20", Constants.map.get("tap_a"));
        assertEquals("4", Constants.map.get("tap_b"));
        SongDetails again = open(song("tap_a"), Constants.map.get("tap_a"), SongsFragment.class.getName(), null).get();
        // Reopening with the stored value resumes tap_a at 20, so positions outlive the screen.
        assertEquals(player("tap_a", 20), url(again));
    }

    @Test
    public void recentlyPlayedKeepsTheTwelveNewestFirstWithoutDuplicates() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            Constants.songsArrayList.add(song("rp_" + i));
            names.add("Name rp_" + i);
        }
        SongDetails details = open(song("rp_0"), "0", SongsFragment.class.getName(), null).get();
        // rp_0 is played by opening the screen and rp_1 to rp_12 by tapping their rows, thirteen
        // plays in all for a table that keeps twelve.
        for (int i = 1; i < 13; i++) tap(details, i);
        RecentlyPlayedDAO dao = DatabaseInjection.getRecentlyPlayedDAO(details);
        assertEquals(12, dao.getSongsCount());
        // The oldest play, rp_0, was dropped, and getLastSong gives the oldest entry left, rp_1.
        assertNull(dao.getSong("rp_0"));
        assertEquals("rp_1", dao.getLastSong().getVideoId());

        // Replaying rp_1 moves it to the newest place without adding a row, so the count stays at
        // 12 and rp_2 becomes the oldest.
        tap(details, 1);
        assertEquals(12, dao.getSongsCount());
        assertEquals("rp_2", dao.getLastSong().getVideoId());

        // Opening rp_12 from recently played moves it to the front, so the rows read rp_12, rp_1,
        // then rp_11 down to rp_2.
        SongDetails recent = open(song("rp_12"), "0", Constants.VALUES.RECENTLY_PLAYED, null).get();
        AppTestSupport.idleUntil(() -> related(recent).getAdapter().getItemCount() > 0);
        List<String> expected = new ArrayList<>(Arrays.asList("Name rp_12", "Name rp_1"));
        for (int i = 11; i > 1; i--) expected.add(names.get(i));
        assertEquals(expected, rows(recent, R.id.rowVideos_tvVideoName));
    }

    @Test
    public void backOpensHomeOnlyWithReload() {
        SongDetails plain = open(song("bk_a"), "0", SongsFragment.class.getName(), null).get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        // Without reload, back only finishes the screen and starts nothing.
        assertNull(shadowOf(plain).getNextStartedActivity());

        SongDetails reload = open(song("bk_a"), "0", AlbumSongs.class.getName(), new Intent().putExtra("reload", true).putExtra("channel_id", "ch_bk_a")).get();
        // With reload set, the up button finishes the screen and starts HomeActivity.
        shadowOf(reload).clickMenuItem(android.R.id.home);
        assertTrue(reload.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(reload).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePipReceiverBroadcastClosesIt() {
        ActivityController<SongDetails> controller = open(song("pip_a"), "0", SongsFragment.class.getName(), null);
        controller.get().sendBroadcast(new Intent("pip_receiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Nothing is left registered for pip_receiver after destroy, so the screen's receiver is
        // removed when it goes away.
        assertTrue(shadowOf(controller.get().getApplication()).getReceiversForIntent(new Intent("pip_receiver")).isEmpty());
    }
}
