/*
 * Room entity for one user playlist. tracksCount and image are stored copies rather than values
 * derived from playlist_songs, so they change only when MyPlaylistDAO.updatePlaylistTracksCount
 * writes them.
 */
package com.tallalix.music8d.Databases;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of my_playlists. image holds the ';'-separated images of the song shown as the cover, ""
 * when the playlist is empty. playlist_id stays 0 until read from the database.
 */
@Entity(tableName = "my_playlists")
public class MyPlaylistModel {

    /**
     * The same id appears as playlist_songs.playlist_id, which MyPlaylistDAO.deletePlaylistSongs
     * matches when a playlist is removed.
     */
    @PrimaryKey(autoGenerate = true)
    private int playlist_id;
    @ColumnInfo(name = "playlist_name")
    private String playlistName;
    /**
     * This is a stored value, not a recount. It keeps what was last written even if songs are
     * added through PlaylistSongsDAO alone.
     */
    @ColumnInfo(name = "tracks_count")
    private int tracksCount;
    private String image;

    public MyPlaylistModel(String playlistName, int tracksCount, String image) {
        this.playlistName = playlistName;
        this.tracksCount = tracksCount;
        this.image = image;
    }

    public int getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(int playlist_id) {
        this.playlist_id = playlist_id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public int getTracksCount() {
        return tracksCount;
    }

    public void setTracksCount(int tracksCount) {
        this.tracksCount = tracksCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
