/*
 * Opens the Room database once per application context and hands out DAOs from it. Every static
 * getter goes through the synchronized getDatabase, so concurrent first calls build only one
 * database. Any Context may be passed, because only its application context is kept.
 */
package com.tallalix.music8d.Databases;

import android.content.Context;

import androidx.room.Room;

/**
 * Hands out the DAOs of one database, opened for queries on the main thread.
 */
public class DatabaseInjection {

    private static AppDatabase database;
    private static Context databaseContext;

    /**
     * The contexts are compared by reference. An application context that differs from the cached
     * one rebuilds the database on the same file name and replaces the cached instance.
     */
    private static synchronized AppDatabase getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (a test's) gets its own database.
        if (database == null || databaseContext != appContext) {
            database = Room.databaseBuilder(appContext, AppDatabase.class, "music8d.db")
                    .allowMainThreadQueries()
                    .build();
            databaseContext = appContext;
        }
        return database;
    }

    public static RecentlySearchedDAO getRecentlySearchedDAO(Context context) {
        return getDatabase(context).getRecentlySearchedDAO();
    }

    public static RecentlyPlayedDAO getRecentlyPlayedDAO(Context context) {
        return getDatabase(context).getRecentlyPlayedDAO();
    }

    public static MyFavouritesDAO getMyFavouritesDAO(Context context) {
        return getDatabase(context).getMyFavouritesDAO();
    }

    public static PlaylistSongsDAO getPlaylistSongDAO(Context context) {
        return getDatabase(context).getPlaylistSongDAO();
    }

    public static MyPlaylistDAO getPlaylistDAO(Context context) {
        return getDatabase(context).getPlaylistDAO();
    }
}
