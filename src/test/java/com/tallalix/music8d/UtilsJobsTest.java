/*
 * Opens HomeActivity and fires drawer items by menu id, then checks what each one did: the next
 * Intent it started, the latest dialog, or the fragment now in home_frameLayout. The language test
 * changes the JVM default Locale and Robolectric's qualifiers, so the default captured at
 * construction is put back after every test. The PlaySong test registers a known media length with
 * Robolectric's media player shadow and steps the main looper clock to check the time labels and
 * the seek bar against worked numbers.
 */
package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.tallalix.music8d.models.ConvertedSongsData;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.LocaleHelper;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.MoreCategories;
import com.tallalix.music8d.views.activities.PlaySong;
import com.tallalix.music8d.views.activities.SuggestedSongs;
import com.tallalix.music8d.views.activities.WebView;
import com.tallalix.music8d.views.fragments.AboutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/** The language dialog, the drawer's screens and links, and PlaySong's timer and seek bar. */
@RunWith(RobolectricTestRunner.class)
public class UtilsJobsTest {

    /**
     * JUnit makes a new instance for each test, so this holds the default from before that test
     * changed anything.
     */
    private final Locale locale = Locale.getDefault();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Returns the Intent the item started, or null when the item only shows a dialog or a
     * fragment. getNextStartedActivity removes what it returns, so each call sees only new starts.
     */
    private Intent drawer(int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        AppTestSupport.idleUntil(() -> true);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The language item starts no activity, hence the null check, and its dialog is the latest one
     * Robolectric recorded.
     */
    private Dialog languageDialog() {
        assertNull(drawer(R.id.nav_language));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void languageDialogRestartsHomeInThePickedLanguageAndCancelKeepsIt() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("en", LocaleHelper.getLanguage(home));

        Dialog dialog = languageDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.dialog_rbEnglish)).isChecked());
        dialog.findViewById(R.id.dialog_rbSpanish).performClick();
        // Cancel after picking Spanish closes the dialog and changes nothing: the language stays
        // en and home keeps running.
        dialog.findViewById(R.id.dialog_btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("en", LocaleHelper.getLanguage(home));
        assertFalse(home.isFinishing());

        dialog = languageDialog();
        dialog.findViewById(R.id.dialog_rbHindi).performClick();
        dialog.findViewById(R.id.dialog_btnSelect).performClick();
        assertEquals("hi", LocaleHelper.getLanguage(home));
        assertTrue(home.isFinishing());
        // Select stores hi and restarts the screen. The Intent it starts is reused below to build
        // the new home.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        // Even with the app's resources back in English, as on its next start, home opens in Hindi.
        Locale.setDefault(Locale.US);
        RuntimeEnvironment.setQualifiers("en-rUS");
        home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("hi", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((RadioButton) languageDialog().findViewById(R.id.dialog_rbHindi)).isChecked());
        // The first tab's title is read from the Hindi resources.
        assertEquals("गाने", ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(0).getText().toString());

        // The dialog now names the languages in Hindi, and picking Spanish there still gives its code.
        dialog = languageDialog();
        RadioButton spanish = dialog.findViewById(R.id.dialog_rbSpanish);
        assertEquals("स्पेनिश", spanish.getText().toString());
        spanish.performClick();
        dialog.findViewById(R.id.dialog_btnSelect).performClick();
        assertEquals("es", LocaleHelper.getLanguage(home));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndLinks() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String pkg = home.getPackageName();

        // In-app entries are checked by component and extras, and store links by the data address.
        Intent bollywood = drawer(R.id.nav_bollywood);
        assertEquals(SuggestedSongs.class.getName(), bollywood.getComponent().getClassName());
        assertEquals("bollywood", bollywood.getStringExtra("type"));
        assertEquals(MoreCategories.class.getName(), drawer(R.id.nav_more).getComponent().getClassName());

        Intent policy = drawer(R.id.nav_privacy_policy);
        assertEquals(WebView.class.getName(), policy.getComponent().getClassName());
        assertEquals(home.getString(R.string.privacy_policy), policy.getStringExtra(AppEnums.title.name()));
        // Only the prefix is checked, so any http or https address passes.
        assertTrue(policy.getStringExtra(AppEnums.url.name()).startsWith("http"));

        Intent share = drawer(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps its Intent in a chooser, and the wrapped Intent's text must hold a store
        // link for this package.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));

        assertEquals("market://details?id=" + pkg, drawer(R.id.nav_rate_us).getData().toString());
        // The pro link is this package's id with _paid appended.
        assertEquals("market://details?id=" + pkg + "_paid", drawer(R.id.nav_pro).getData().toString());
        assertEquals("market://search?q=pub:ExamplePublisher", drawer(R.id.nav_more_apps).getData().toString());

        // About starts no activity; it swaps AboutFragment into home_frameLayout instead.
        assertNull(drawer(R.id.nav_about));
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout);
        assertTrue(shown instanceof AboutFragment);
    }

    @Test
    public void playSongShowsTheTimerAndSeeksWithTheBar() {
        String title = "song.mp3";
        // The media length below applies only if PlaySong opens exactly this path: external
        // storage, then a folder named by app_name, then the title.
        String path = Environment.getExternalStorageDirectory() + "/"
                + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + title;
        // One hour, two minutes and five seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3725000, 0));
        // Frames run only as the clock moves: the album art turns for as long as the song plays.
        ShadowChoreographer.setPaused(true);
        ArrayList<ConvertedSongsData> items = new ArrayList<>();
        items.add(new ConvertedSongsData(null, title, "artist"));
        PlaySong play = Robolectric.buildActivity(PlaySong.class, new Intent()
                .putParcelableArrayListExtra(AppEnums.items.toString(), items)
                .putExtra(AppEnums.position.toString(), 0)).setup().get();
        TextView total = play.findViewById(R.id.tv_song_total_duration);
        TextView current = play.findViewById(R.id.playSong_tvSongCurrentDuration);
        SeekBar bar = play.findViewById(R.id.seek_song_progressbar);
        // Hours appear only for a length of an hour or more, while elapsed time starts as 0:00.
        assertEquals("1:02:05", total.getText().toString());
        assertEquals("0:00", current.getText().toString());

        // It plays once prepared; the play button pauses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65050));
        assertEquals("1:05", current.getText().toString());
        // The bar counts in ten-thousandths of the length, and its middle is 5000. 65 s of 3725 s
        // is just over 174, so it reads 174.
        assertEquals(174, bar.getProgress());
        play.findViewById(R.id.bt_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds leave the label at 1:05, which shows the click paused playback.
        assertEquals("1:05", current.getText().toString());

        // The user drags the bar to its middle and plays on from there.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(5000);
        // The listener is called in the order a real drag calls it: start, move, stop. 5000 is
        // half of 3725 s, 1862.5 s, which shows as 31:02 once play resumes.
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        play.findViewById(R.id.bt_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("31:02", current.getText().toString());
        // 100 ms is less than one step of 372.5 ms, so the bar still reads 5000.
        assertEquals(5000, bar.getProgress());
    }
}
