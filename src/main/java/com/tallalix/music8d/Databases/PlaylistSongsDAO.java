/*
 * Plain interface, not a Room @Dao. AppDatabase builds a PlaylistSongsDAO_Impl over itself for
 * every request.
 */
package com.tallalix.music8d.Databases;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Reads and writes playlist_songs; PlaylistSongsDAO_Impl holds the SQL.
 */
public interface PlaylistSongsDAO {

    void addNewSong(PlaylistSongsModel playlistSongsModel);

    int deletePlaylistSong(int pkId);

    LiveData<List<PlaylistSongsModel>> getPlaylistSongs(int playlistId);
}
