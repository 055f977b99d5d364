/*
 * Robolectric tests that drive the playlist screens, the download screen, the push service and
 * HomeActivity's routing with real clicks and intents, against the server AppTestSupport starts
 * and the DAOs from DatabaseInjection. setUp starts the server and resets app state before every
 * test, so playlists and toasts never carry over from one test to the next. One screen leads to
 * the next by catching the intent it starts (nextStarted) and building the next activity from that
 * intent. Rows and LiveData values only appear after queued main-looper work runs, so row and
 * valueOf keep idling until they show up.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyFavourites;
import com.tallalix.music8d.Databases.MyPlaylistModel;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.MyFirebaseMessagingService;
import com.tallalix.music8d.views.activities.AlbumSongs;
import com.tallalix.music8d.views.activities.DownloadSong;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.MyPlaylists;
import com.tallalix.music8d.views.activities.PlaylistSongs;
import com.tallalix.music8d.views.activities.SongDetails;
import com.tallalix.music8d.views.adapters.FavouritesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Playlists (MyPlaylists), downloading a song (DownloadSong) and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsDownloadPushTest {

    // The first song of stubs/server/songs.tsv, held in mp3 320k, mp3 128k and mp4.
    private static final String ID = "PtYgjmUhBel";
    private static final String NAME = "Monsoon Nights 8D";
    /**
     * Two image URLs, small then medium, joined by a semicolon; addSongFromRowThenOpenThePlaylist
     * checks that a playlist takes this exact string as its cover once the song is added.
     */
    private static final String IMAGES = Constants.BASE_URL + "img/" + ID + "_s.png;" + Constants.BASE_URL + "img/" + ID + "_m.png";

    /**
     * The application context, used for DAO and system-service lookups that don't belong to any
     * one screen.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any screen loads. The playlist ids 1 and 2 asserted below
        // assume that reset leaves an empty database.
        AppTestSupport.startServer();
        AppTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Waits until the list shows at least pos + 1 rows and returns row pos. */
    private static View row(Activity screen, int listId, int pos) {
        RecyclerView rv = screen.findViewById(listId);
        // Each pass moves the main looper on by 20 ms so that adapter updates and layout can run.
        // findViewHolderForAdapterPosition stays null until row pos is laid out. Nothing scrolls
        // here, so pos has to fit on the first screen.
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity screen) {
        // A one-slot array lets the lambda store what it finds. getNextStartedActivity takes the
        // intent off the queue, so it has to be kept on the same pass that sees it.
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** The name dialog opened by fab or edit: types the name and saves; returns the dialog. */
    private static Dialog saveName(View opener, String name) {
        // Returns the dialog even when the save is rejected and it stays open, which the
        // blank-name case in createRenameAndDeletePlaylists relies on.
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlistName_etName)).setText(name);
        dialog.findViewById(R.id.playlistName_btnSave).performClick();
        return dialog;
    }

    /** A favourite song's row, as FavouriteFragment shows it, in a bare screen. */
    private static AppCompatActivity favouriteRow() {
        // The RecyclerView gets the favourites list id so that row() can find it by that id. The
        // item listener does nothing, so tests reach other screens only through the row's playlist
        // and download buttons.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setId(R.id.favourites_rvSongs);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(new FavouritesAdapter(new ArrayList<>(Collections.singletonList(new MyFavourites(
                ID, NAME, IMAGES, "02:15", "456710", "27455", "Tunes", "UC8dTunesHub01", ""))), position -> {
        }));
        host.setContentView(rv);
        return host;
    }

    private static <T> T valueOf(LiveData<T> data) {
        List<T> seen = new ArrayList<>();
        // Every emitted value is collected, the method waits for at least one, and the latest is
        // returned. The observer is never removed.
        data.observeForever(seen::add);
        AppTestSupport.idleUntil(() -> !seen.isEmpty());
        return seen.get(seen.size() - 1);
    }

    @Test
    public void createRenameAndDeletePlaylists() {
        MyPlaylists screen = Robolectric.buildActivity(MyPlaylists.class).setup().get();
        View empty = screen.findViewById(R.id.llNoItem);
        // The empty state only shows after the first load from the database, so the test waits for
        // it before touching the fab.
        AppTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        View fab = screen.findViewById(R.id.myPlaylists_fab);

        // Two spaces count as no name: a toast appears, the dialog stays open, and the same dialog
        // is then reused for "Chill".
        Dialog dialog = saveName(fab, "  ");
        assertEquals("Please enter playlist name.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.playlistName_etName)).setText("Chill");
        dialog.findViewById(R.id.playlistName_btnSave).performClick();
        assertFalse(dialog.isShowing());
        saveName(fab, "Road");

        // Newest first.
        row(screen, R.id.myPlaylists_rvPlaylists, 1);
        // As soon as any playlist exists, the empty state is hidden.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Road", text(row(screen, R.id.myPlaylists_rvPlaylists, 0), R.id.rowSearch_tvTitle));
        assertEquals("0 Tracks", text(row(screen, R.id.myPlaylists_rvPlaylists, 0), R.id.rowSearch_tvDescription));
        assertEquals("Chill", text(row(screen, R.id.myPlaylists_rvPlaylists, 1), R.id.rowSearch_tvTitle));

        // Road is row 0 because it is the newest playlist.
        View edit = row(screen, R.id.myPlaylists_rvPlaylists, 0).findViewById(R.id.rowSearch_ivEdit);
        edit.performClick();
        // Clicking edit fills the dialog with the current name.
        assertEquals("Road", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlistName_etName)).getText().toString());
        // saveName clicks edit a second time, so "Trip" goes into a new dialog.
        saveName(edit, "Trip");
        // Waits for the list to reload with the new name. Road keeps id 2, which the last
        // assertion checks.
        AppTestSupport.idleUntil(() -> text(row(screen, R.id.myPlaylists_rvPlaylists, 0), R.id.rowSearch_tvTitle).equals("Trip"));

        // Deleting Chill (id 1) takes its songs with it, after a confirmation.
        DatabaseInjection.getPlaylistSongDAO(screen).addNewSong(new PlaylistSongsModel(1, ID, NAME, IMAGES, "", "", "", "", "", ""));
        // Chill is at row 1, below the newer Trip.
        row(screen, R.id.myPlaylists_rvPlaylists, 1).findViewById(R.id.rowSearch_ivDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete happens only after the positive button of the confirmation is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView rv = screen.findViewById(R.id.myPlaylists_rvPlaylists);
        // The list drops to one row only after the delete has run, so the DAO checks below are
        // read after that point.
        AppTestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertNull(DatabaseInjection.getPlaylistDAO(screen).getPlaylist(1));
        assertTrue(valueOf(DatabaseInjection.getPlaylistSongDAO(screen).getPlaylistSongs(1)).isEmpty());
        assertEquals("Trip", DatabaseInjection.getPlaylistDAO(screen).getPlaylist(2).getPlaylistName());
    }

    @Test
    public void addSongFromRowThenOpenThePlaylist() {
        // Chill starts with no tracks and no image, and gets id 1 from the fresh database.
        DatabaseInjection.getPlaylistDAO(context).addNewPlaylist(new MyPlaylistModel("Chill", 0, ""));
        AppCompatActivity host = favouriteRow();
        // The playlist button on a song row opens the playlist screen with that song as the "data"
        // extra, which the next line checks.
        row(host, R.id.favourites_rvSongs, 0).findViewById(R.id.rowSongs_ivPlaylist).performClick();
        Intent toPlaylists = nextStarted(host);
        assertEquals(ID, ((SongsDatum) toPlaylists.getParcelableExtra("data")).getVideoId());

        // Built from an intent that carries a song, MyPlaylists works as a picker: tapping a row
        // adds the song to it and closes the screen, instead of opening the playlist.
        MyPlaylists picker = Robolectric.buildActivity(MyPlaylists.class, toPlaylists).setup().get();
        row(picker, R.id.myPlaylists_rvPlaylists, 0).performClick();
        assertEquals("Song added to Chill.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        MyPlaylistModel chill = DatabaseInjection.getPlaylistDAO(context).getPlaylist(1);
        // Adding the song raises the track count from 0 to 1 and sets the song's images as the
        // playlist cover.
        assertEquals(1, chill.getTracksCount());
        assertEquals(IMAGES, chill.getImage());

        // Built without a song extra, the same screen opens PlaylistSongs when a row is tapped.
        MyPlaylists playlists = Robolectric.buildActivity(MyPlaylists.class).setup().get();
        View chillRow = row(playlists, R.id.myPlaylists_rvPlaylists, 0);
        // The count text is always "Tracks", even for a single track.
        assertEquals("1 Tracks", text(chillRow, R.id.rowSearch_tvDescription));
        chillRow.performClick();
        Intent toSongs = nextStarted(playlists);
        assertEquals(PlaylistSongs.class.getName(), toSongs.getComponent().getClassName());
        assertEquals(1, toSongs.getIntExtra("playlist_id", -1));
        assertEquals("Chill", toSongs.getStringExtra("playlist_name"));

        PlaylistSongs songs = Robolectric.buildActivity(PlaylistSongs.class, toSongs).setup().get();
        assertEquals(NAME, text(row(songs, R.id.playlistSongs_rvSongs, 0), R.id.rowSongs_tvVideoName));
    }

    @Test
    public void downloadFromRowEnqueuesTheFormatAndTellsWhenDone() {
        AppCompatActivity host = favouriteRow();
        row(host, R.id.favourites_rvSongs, 0).findViewById(R.id.rowSongs_ivDownload).performClick();
        // The download button on the row starts DownloadSong, and that intent builds the screen.
        DownloadSong screen = Robolectric.buildActivity(DownloadSong.class, nextStarted(host)).setup().get();

        // Row 2 is the mp4 format, after the two mp3 rows. Its title is the song name plus the
        // extension, and its description is the video quality.
        View mp4 = row(screen, R.id.downloadSong_rvFormats, 2);
        assertEquals(NAME + ".mp4", text(mp4, R.id.rowSearch_tvTitle));
        assertEquals("360p", text(mp4, R.id.rowSearch_tvDescription));
        // The loader is gone once the formats have arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.downloadSong_loader).getVisibility());

        mp4.performClick();
        // Request 0 is the first download queued with the system DownloadManager.
        DownloadManager.Request request = shadowOf(screen.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(Constants.BASE_URL + "files/" + ID + ".mp4", shadowOf(request).getUri().toString());
        // The file is saved under a folder named after the app on external storage, using the song
        // name and the chosen extension.
        File saved = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name) + "/" + NAME + ".mp4");
        assertEquals(saved.getPath(), shadowOf(request).getDestination().getPath());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());

        // A completion broadcast with no download id is enough to make the screen show both the
        // toast and the success dialog.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Runs the receiver the screen registered, which the broadcast only queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File downloaded successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Song downloaded successfully.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void downloadErrorsShowTheToast() {
        DownloadSong unknown = Robolectric.buildActivity(DownloadSong.class,
                new Intent(context, DownloadSong.class).putExtra("id", "noSuchSong").putExtra("name", "x")).setup().get();
        // An id the server doesn't know gives a toast and an empty format list.
        AppTestSupport.idleUntil(() -> "Song not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) unknown.findViewById(R.id.downloadSong_rvFormats)).getAdapter().getItemCount());

        // Set before the next screen is built, so its first network check already finds no active
        // network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DownloadSong offline = Robolectric.buildActivity(DownloadSong.class,
                new Intent(context, DownloadSong.class).putExtra("id", ID).putExtra("name", NAME)).setup().get();
        // No waiting is needed here: the offline toast is already shown once setup returns, and
        // the loader is hidden.
        assertEquals(Constants.NO_INTERNET_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.downloadSong_loader).getVisibility());
    }

    @Test
    public void pushPostsANotificationWhoseTapPlaysTheSong() {
        Intent message = new Intent(context, MyFirebaseMessagingService.class)
                .putExtra("title", "New song").putExtra("message", NAME).putExtra("id", ID).putExtra("type", "song");
        // startCommand hands the message intent with its extras to the service, which posts a
        // notification built from them.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New song", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The saved intent of the notification's PendingIntent is what a tap would launch.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("song", tap.getStringExtra("type"));
        assertEquals(ID, tap.getStringExtra("id"));

        // When HomeActivity is opened with type "song", it moves straight on to SongDetails for
        // that id and then finishes itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Intent toSong = nextStarted(home);
        assertEquals(SongDetails.class.getName(), toSong.getComponent().getClassName());
        assertEquals(ID, ((SongsDatum) toSong.getParcelableExtra("data")).getVideoId());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeOpensTheChannelOrTheLinkANotificationNames() {
        // Type "channel" sends HomeActivity on to AlbumSongs, with the id passed as channel_id.
        HomeActivity channel = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)
                .putExtra("type", "channel").putExtra("id", "UC8dTunesHub01")).setup().get();
        Intent toAlbum = nextStarted(channel);
        assertEquals(AlbumSongs.class.getName(), toAlbum.getComponent().getClassName());
        assertEquals("UC8dTunesHub01", toAlbum.getStringExtra("channel_id"));

        HomeActivity link = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)
                .putExtra("type", "open_link").putExtra("id", "example.com/news")).setup().get();
        Intent view = nextStarted(link);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());
    }
}
