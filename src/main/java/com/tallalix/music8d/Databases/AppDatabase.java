/*
 * Room database over five tables that also serves their DAOs. Two DAO getters stay abstract for
 * Room to implement. The other three build a new DAO object over this database on every call, so
 * callers never get the same instance back twice.
 */
package com.tallalix.music8d.Databases;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's Room database. The three DAOs whose implementations are committed are built by hand.
 */
@Database(entities = {RecentlyPlayedSongs.class, RecentSearchesModel.class, PlaylistSongsModel.class,
        MyFavourites.class, MyPlaylistModel.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract MyFavouritesDAO getMyFavouritesDAO();

    public abstract MyPlaylistDAO getPlaylistDAO();

    public RecentlySearchedDAO getRecentlySearchedDAO() {
        return new RecentlySearchedDAO_Impl(this);
    }

    public RecentlyPlayedDAO getRecentlyPlayedDAO() {
        return new RecentlyPlayedDAO_Impl(this);
    }

    public PlaylistSongsDAO getPlaylistSongDAO() {
        return new PlaylistSongsDAO_Impl(this);
    }
}
