/*
 * End-to-end Robolectric tests of the 8D converter: each writes a real WAV or MP3 to a temp
 * folder, picks it through ConvertTo8d's file chooser, converts it, then reads the output WAV's
 * bytes and checks its header and samples. The WAV test goes on through HomeActivity's Convert
 * screen to play, share and delete the copy. Storage permissions are granted in setUp, and output
 * is expected in a folder named after the app under external storage. Small helpers find started
 * intents, lay out the list so row 0 exists, and click items in a row's popup menu.
 */
package com.tallalix.music8d;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.MusicUtils;
import com.tallalix.music8d.views.activities.ConvertTo8d;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.PlaySong;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/** Convert a WAV or MP3 to 8D, then list, play, share and delete the copy. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void convertsWavThenListsPlaysSharesAndDeletesIt() throws Exception {
        // 10 s of stereo at 8 kHz, left 12000 and right 8000: mono 10000.
        int frames = 80000;
        // 80000 frames of two 16-bit samples make 320000 bytes: ten seconds at 8000 frames a
        // second.
        ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) pcm.putShort((short) 12000).putShort((short) 8000);
        File song = tmp.newFile("My Song.wav");
        Files.write(song.toPath(), concat(wavHeader(8000, 2, frames * 4), pcm.array()));

        // The folder must not exist yet; mkdirs returns false otherwise, which fails the test.
        assertTrue(folder.mkdirs());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_convert, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an empty folder shows the empty state", View.VISIBLE, home.findViewById(R.id.tvNoSongs).getVisibility());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        home.findViewById(R.id.fab).performClick();
        // Built from the intent the fab started, as the system would.
        ConvertTo8d convert = Robolectric.buildActivity(ConvertTo8d.class, next(home, ConvertTo8d.class.getName())).setup().get();
        pick(convert, song);
        // The screen shows the picked file's own name; the saved copy checked below has its space
        // turned into an underscore.
        assertEquals("My Song.wav", ((TextView) convert.findViewById(R.id.convert_tvSongName)).getText().toString());
        // The copy has an artist but no album tag.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(folder, "My_Song.wav").getPath()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
        // The artist tag was registered for the output path before the file exists, so the list
        // can read "Some Artist" later.
        convert.findViewById(R.id.convert_btnConvert).performClick();
        AppTestSupport.idleUntil(convert::isFinishing);

        File out = new File(folder, "My_Song.wav");
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The output keeps the input's 8 kHz rate as 16-bit stereo, with exactly as many frames as
        // the input.
        assertEquals(8000, readHeader(wav, frames));
        int minLeft = 10000, minRight = 10000;
        for (int i = 0; i < frames; i++) {
            // Frame i's left sample sits at byte 44 + 4i and its right at 46 + 4i, after the
            // 44-byte header.
            int l = wav.getShort(44 + i * 4), r = wav.getShort(46 + i * 4);
            // At the first frame both ears get 10000 / sqrt 2, which is 7071.
            if (i == 0) assertEquals(7071, l);
            if (i == 0) assertEquals(7071, r);
            // left² + right² stays at 10000² = 1e8, within 2e5, on every frame: the pan moves the
            // sound without changing its power.
            assertEquals(1e8, (double) l * l + (double) r * r, 2e5);
            minLeft = Math.min(minLeft, Math.abs(l));
            minRight = Math.min(minRight, Math.abs(r));
        }
        // Some frame has the left ear near silent, so nearly all 10000 went right; the next line
        // checks the mirror case.
        assertTrue("sound reaches the right ear alone", minLeft < 100);
        assertTrue("sound reaches the left ear alone", minRight < 100);

        // The fragment's list is refreshed by song_broadcast.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list);
        assertEquals("My_Song.wav", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Some Artist", ((TextView) row.findViewById(R.id.brief)).getText().toString());

        // A 10000 ms duration, matching the ten seconds written; the total-duration text must show
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        row.findViewById(R.id.lyt_parent).performClick();
        // PlaySong turns its art without end; frames then come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        PlaySong play = Robolectric.buildActivity(PlaySong.class, next(home, PlaySong.class.getName())).setup().get();
        TextView current = play.findViewById(R.id.playSong_tvSongCurrentDuration);
        assertEquals("My_Song.wav", ((TextView) play.findViewById(R.id.playSong_tvSongName)).getText().toString());
        assertEquals(new MusicUtils().milliSecondsToTimer(10000), ((TextView) play.findViewById(R.id.tv_song_total_duration)).getText().toString());
        String start = current.getText().toString();
        // Moving the clock three seconds lets the player's timer updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("playing moves the timer", start.equals(current.getText().toString()));

        menuAction(row, R.id.action_share);
        Intent chooser = next(home, null);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The receiving app reads the song through the granted content Uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the shared stream Uri must give the file's name and exact size.
        try (Cursor sent = home.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(sent.moveToFirst());
            assertEquals("My_Song.wav", sent.getString(sent.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(out.length(), sent.getLong(sent.getColumnIndex(OpenableColumns.SIZE)));
        }

        menuAction(row, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A frame must pass (the paused Choreographer) before the dialog's click message runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The file, the row and a toast all have to reflect the delete.
        assertFalse(out.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Song has been deleted successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allowingStorageListsTheSongsAndAfterADeleteTheOtherRowPlaysItsOwnSong() throws Exception {
        // Two empty files are enough, since the list shows both of them.
        assertTrue(folder.mkdirs() && new File(folder, "One.wav").createNewFile() && new File(folder, "Two.wav").createNewFile());
        // Denied first, so opening the Convert screen has to ask for READ_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_convert, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // The result is delivered by hand, as the system dialog would; the list shows its two rows
        // only after this.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // Takes whatever title sits at position 0, so the test does not depend on listing order.
        String deleted = ((TextView) row(list).findViewById(R.id.title)).getText().toString();
        menuAction(row(list), R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, deleted).exists());
        View other = row(list);
        assertFalse(deleted.equals(((TextView) other.findViewById(R.id.title)).getText().toString()));
        other.findViewById(R.id.lyt_parent).performClick();
        // The remaining row, now at position 0, must start PlaySong with position 0, not its index
        // from before the delete.
        assertEquals(0, next(home, PlaySong.class.getName()).getIntExtra(AppEnums.position.toString(), -1));
    }

    @Test
    public void convertsMp3() throws Exception {
        // Ten MPEG-1 Layer III frames of silence: 32 kb/s, 32 kHz, mono, 144 bytes each.
        byte[] mp3 = new byte[144 * 10];
        // Ten frames written one after another, each starting with the same four header bytes.
        for (int f = 0; f < 10; f++) {
            mp3[f * 144] = (byte) 0xFF;
            mp3[f * 144 + 1] = (byte) 0xFB;
            mp3[f * 144 + 2] = 0x18;
            mp3[f * 144 + 3] = (byte) 0xC0;
        }
        File song = tmp.newFile("Quiet Tune.mp3");
        Files.write(song.toPath(), mp3);
        ConvertTo8d convert = Robolectric.buildActivity(ConvertTo8d.class).setup().get();
        pick(convert, song);
        convert.findViewById(R.id.convert_btnConvert).performClick();
        AppTestSupport.idleUntil(convert::isFinishing);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(folder, "Quiet_Tune.wav").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Ten frames of 1152 samples each, at the input's 32 kHz rate; readHeader also checks the
        // output is stereo.
        assertEquals(32000, readHeader(wav, 10 * 1152));
    }

    @Test
    public void nothingPickedOrUnreadableFileShowsToast() throws Exception {
        ConvertTo8d convert = Robolectric.buildActivity(ConvertTo8d.class).setup().get();
        convert.findViewById(R.id.convert_btnConvert).performClick();
        // Converting before any pick is refused at once, with no wait needed.
        assertEquals("Please select a song first.", ShadowToast.getTextOfLatestToast());

        File notes = tmp.newFile("notes.txt");
        Files.write(notes.toPath(), "just some text, not audio".getBytes("US-ASCII"));
        pick(convert, notes);
        convert.findViewById(R.id.convert_btnConvert).performClick();
        // A file that is not audio fails only after the conversion is tried, so the toast is
        // awaited; the screen stays open and no WAV is written.
        AppTestSupport.idleUntil(() -> "Cannot read this file.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(convert.isFinishing());
        assertFalse(new File(folder, "notes.wav").exists());
    }

    private static void pick(ConvertTo8d convert, File song) {
        // Clicks Select, checks it asked for audio via GET_CONTENT, then answers with a file Uri
        // as a picker would.
        convert.findViewById(R.id.convert_btnSelect).performClick();
        ShadowActivity.IntentForResult request = shadowOf(convert).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());
        shadowOf(convert).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
    }

    /** The next activity started for that class name (null: the share chooser). */
    private static Intent next(Activity from, String className) {
        Intent intent;
        // Each getNextStartedActivity call consumes an intent, so intents skipped here are gone
        // for later calls.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            String started = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (className == null ? Intent.ACTION_CHOOSER.equals(intent.getAction()) : className.equals(started)) return intent;
        }
        throw new AssertionError("not started: " + className);
    }

    private static View row(RecyclerView list) {
        // A 1080x1920 measure and layout makes the RecyclerView bind rows; without it there is no
        // holder at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Opens the row's more menu and picks the item, as a tap on the popup would. */
    private static void menuAction(View row, int itemId) {
        row.findViewById(R.id.more).performClick();
        // The popup's content view is searched for its ListView, which may be nested.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // An item click followed by an idle pass lets the menu's handler run before the
                // caller checks the result.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static ListView findList(View view) {
        // Depth-first search; returns null when no ListView lies under view.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Checks a 16-bit stereo PCM header for that many frames and returns its sample rate. */
    private static int readHeader(ByteBuffer wav, int frames) {
        // Standard 44-byte WAV header offsets: 20 format (1 is PCM), 22 channels, 24 sample rate,
        // 34 bits per sample, 40 data size.
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals("WAVE", new String(wav.array(), 8, 4));
        assertEquals(1, wav.getShort(20));
        assertEquals(2, wav.getShort(22));
        assertEquals(16, wav.getShort(34));
        assertEquals(frames * 4, wav.getInt(40));
        assertEquals(44 + frames * 4, wav.capacity());
        return wav.getInt(24);
    }

    private static byte[] wavHeader(int rate, int channels, int dataBytes) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data, the header past its first 8 bytes plus the data. Byte rate
        // is rate × channels × 2 and block align channels × 2 for 16-bit samples, so the test's
        // input gives 8000 × 2 × 2 = 32000 bytes a second.
        h.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        return h.array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
