/*
 * Asserts nothing and fails only through exceptions, such as a null list when no SongsFragment
 * page is found. The Intent that Splash starts is captured and used to build HomeActivity, so any
 * extras Splash passes reach the home screen.
 */
package com.tallalix.music8d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.Splash;
import com.tallalix.music8d.views.fragments.SongsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app here, with Robolectric as its host: the server stand-in, then Splash, followed to
 * HomeActivity, whose tabs and first tab's songs are printed as they arrive.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> {
            // Splash starts its next screen only after time passes, so each check first advances
            // the main looper by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The found Intent is kept in an array element because the lambda can write to that
            // but cannot assign a local.
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        System.out.println("Splash -> " + home.getClass().getSimpleName());

        TabLayout tabs = home.findViewById(R.id.home_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }

        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.home_frameLayout);
        RecyclerView rv = null;
        // The list lives in a child fragment of the one in home_frameLayout. If several pages are
        // SongsFragment, the last one's list is used. If none is, rv stays null and the wait below
        // fails.
        for (Fragment page : homeFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof SongsFragment) {
                rv = page.getView().findViewById(R.id.songs_rvSongs);
            }
        }
        RecyclerView songs = rv;
        AppTestSupport.idleUntil(() -> songs.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = songs.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound by hand, so every position is read whether or not it
            // would be on screen. Rows whose view type has no name view are skipped.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(songs, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.rowSongs_tvVideoName);
            TextView owner = holder.itemView.findViewById(R.id.rowSongs_tvVideoOwnerName);
            if (name != null) {
                System.out.println("  " + name.getText() + " - " + owner.getText());
            }
        }
    }
}
