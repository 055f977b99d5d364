/*
 * Manages the playlists kept in the local database: it lists them, creates, renames and deletes
 * them, and picks one to add a song to. Writes never touch arrayList directly. They go to the DAO,
 * and the LiveData observer started in fetchData delivers the new table, which refills arrayList
 * and the adapter. The adapter reports taps through three callbacks: onClick1 for a row, onClick2
 * for delete and onClick3 for rename, each indexing arrayList by position. fetchData must run
 * after the loader and adapter exist, because its first delivery uses them.
 */
package com.tallalix.music8d.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.MyPlaylistModel;
import com.tallalix.music8d.Databases.PlaylistSongsModel;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IPlaylistClickListeners;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.views.adapters.MyPlaylistsAdapter;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;

/**
 * Lists the playlists from the local database, newest first. Opened with the "add" extra and a
 * SongsDatum in "data", a row tap adds that song to the playlist and closes; otherwise it opens
 * the playlist's songs.
 */
public class MyPlaylists extends AppCompatActivity implements IPlaylistClickListeners {

    /**
     * Mirrors the latest list the observer delivered; the positions passed to every callback index
     * into it.
     */
    private ArrayList<MyPlaylistModel> arrayList;
    private MyPlaylistsAdapter adapter;
    private MKLoader loader;
    /**
     * Add mode needs both this flag and a non-null songsDatum. With the flag set but no song, a
     * row tap opens the playlist as in normal mode.
     */
    private boolean isAdd;
    private SongsDatum songsDatum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlists);
        isAdd = getIntent().getBooleanExtra("add", false);
        songsDatum = getIntent().getParcelableExtra("data");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(isAdd ? "Add to playlist" : "My Playlists");
        }
        arrayList = new ArrayList<>();
        adapter = new MyPlaylistsAdapter(arrayList, this);
        loader = findViewById(R.id.myPlaylists_loader);
        RecyclerView rvPlaylists = findViewById(R.id.myPlaylists_rvPlaylists);
        rvPlaylists.setLayoutManager(new LinearLayoutManager(this));
        rvPlaylists.setAdapter(adapter);
        FloatingActionButton fab = findViewById(R.id.myPlaylists_fab);
        // The floating button passes -1, which makes showNameDialog create a playlist rather than
        // rename one.
        fab.setOnClickListener(v -> showNameDialog(-1));
        fetchData();
    }

    /**
     * One observer for the screen's life: every create, rename or delete delivers the whole list
     * again, which replaces the rows.
     */
    private void fetchData() {
        // The loader stays visible until the first non-null delivery hides it.
        loader.setVisibility(View.VISIBLE);
        // The observer is tied to this activity's lifecycle, so it stops when the screen is
        // destroyed and needs no manual removal.
        DatabaseInjection.getPlaylistDAO(this).getAllPlaylists().observe(this, playlists -> {
            if (playlists == null)
                return;
            arrayList.clear();
            arrayList.addAll(playlists);
            adapter.notifyDataSetChanged();
            loader.setVisibility(View.GONE);
            // The empty-state panel is refilled and shown every time the list becomes empty, for
            // example after the last playlist is deleted, and hidden again once any playlist
            // exists.
            if (arrayList.size() <= 0) {
                ((ImageView) findViewById(R.id.ivNoItemImage)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_playlist, getTheme()));
                ((TextView) findViewById(R.id.tvNoItemTitle)).setText(getResources().getString(R.string.no_playlists));
                ((TextView) findViewById(R.id.tvNoItemDescription)).setText(getResources().getString(R.string.click_on_to_add_playlist));
                findViewById(R.id.llNoItem).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llNoItem).setVisibility(View.GONE);
            }
        });
    }

    /**
     * A position of -1 creates a new playlist; any other renames the playlist at that position.
     * An empty name is refused and the dialog stays open.
     */
    private void showNameDialog(int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_playlist_name, null);
        dialogBuilder.setView(view);
        AlertDialog dialog = dialogBuilder.create();
        EditText etName = view.findViewById(R.id.playlistName_etName);
        Button btnSave = view.findViewById(R.id.playlistName_btnSave);
        Button btnCancel = view.findViewById(R.id.playlistName_btnCancel);
        // A rename starts with the current name already in the box.
        if (position >= 0)
            etName.setText(arrayList.get(position).getPlaylistName());
        btnSave.setOnClickListener(v -> {
            // The name is trimmed, so input made only of spaces counts as empty.
            String name = etName.getText().toString().trim();
            if (name.isEmpty()) {
                Constants.showToast(this, "Please enter playlist name.");
                return;
            }
            if (position >= 0)
                DatabaseInjection.getPlaylistDAO(this).updatePlaylistName(arrayList.get(position).getPlaylist_id(), name);
            else
                DatabaseInjection.getPlaylistDAO(this).addNewPlaylist(new MyPlaylistModel(name, 0, ""));
            // The dialog closes as soon as the write is issued; the new or renamed row reaches the
            // list through the observer, not from here.
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onClick1(int position) {
        if (position < 0)
            return;
        MyPlaylistModel playlist = arrayList.get(position);
        // In add mode the tapped playlist receives a copy of the song's fields as a new row.
        if (isAdd && songsDatum != null) {
            DatabaseInjection.getPlaylistSongDAO(this).addNewSong(new PlaylistSongsModel(playlist.getPlaylist_id(),
                    songsDatum.getVideoId(), songsDatum.getName(), songsDatum.getImages(), songsDatum.getTime(),
                    songsDatum.getViews(), songsDatum.getLikes(), songsDatum.getOwnerName(),
                    songsDatum.getOwnerChannel(), songsDatum.getOwnerImage()));
            // The newest song becomes the playlist's cover.
            DatabaseInjection.getPlaylistDAO(this).updatePlaylistTracksCount(playlist.getPlaylist_id(),
                    playlist.getTracksCount() + 1, songsDatum.getImages());
            Constants.showToast(this, "Song added to " + playlist.getPlaylistName() + ".");
            // Closing returns to the screen that asked for a playlist, once the toast confirms
            // which one got the song.
            finish();
        } else {
            // In normal mode the playlist's id and name go to PlaylistSongs, which shows its
            // songs.
            startActivity(new Intent(this, PlaylistSongs.class)
                    .putExtra("playlist_id", playlist.getPlaylist_id())
                    .putExtra("playlist_name", playlist.getPlaylistName()));
        }
    }

    @Override
    public void onClick2(int position) {
        if (position < 0)
            return;
        MyPlaylistModel playlist = arrayList.get(position);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Are you sure you want to delete this playlist and its songs?");
        alertDialog.setPositiveButton("Yes", (DialogInterface dialogInterface, int i) -> {
            // The playlist's songs are deleted only when deleting the playlist row reports more
            // than zero rows. Otherwise nothing is removed and a toast is shown. After a
            // successful delete the observer drops the row from the list.
            if (DatabaseInjection.getPlaylistDAO(this).deletePlaylist(playlist.getPlaylist_id()) > 0)
                DatabaseInjection.getPlaylistDAO(this).deletePlaylistSongs(playlist.getPlaylist_id());
            else
                Constants.showToast(this, "Can't delete playlist right now. Please try again later.");
        });
        // With a null listener, "No" only dismisses the dialog.
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    @Override
    public void onClick3(int position) {
        if (position < 0)
            return;
        // Any valid position opens the dialog in rename mode for that playlist.
        showNameDialog(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
