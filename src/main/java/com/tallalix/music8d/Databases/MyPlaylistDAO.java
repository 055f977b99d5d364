/*
 * Room-generated access to my_playlists, plus one query that reaches into playlist_songs to remove
 * a playlist's songs by id.
 */
package com.tallalix.music8d.Databases;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes my_playlists. Deleting a playlist takes deletePlaylist and deletePlaylistSongs.
 */
@Dao
public interface MyPlaylistDAO {

    @Query("Select * from my_playlists order by playlist_id DESC")
    LiveData<List<MyPlaylistModel>> getAllPlaylists();

    @Insert
    void addNewPlaylist(MyPlaylistModel myPlaylistModel);

    /**
     * Returns the number of rows changed, 0 when no playlist has that id. The other update and
     * delete queries count the same way.
     */
    @Query("update my_playlists set playlist_name = :name where playlist_id = :id")
    int updatePlaylistName(int id, String name);

    @Query("delete from my_playlists where playlist_id = :id")
    int deletePlaylist(int id);

    @Query("delete from playlist_songs where playlist_id = :playlistId")
    int deletePlaylistSongs(int playlistId);

    /**
     * Runs synchronously and returns null when no row has the id.
     */
    @Query("Select * from my_playlists where playlist_id = :id")
    MyPlaylistModel getPlaylist(int id);

    @Query("update my_playlists set tracks_count = :count, image = :image where playlist_id = :id")
    int updatePlaylistTracksCount(int id, int count, String image);
}
