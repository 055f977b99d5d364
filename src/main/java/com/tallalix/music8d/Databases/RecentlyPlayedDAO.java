/*
 * Data-access contract for RecentlyPlayedSongs rows: one LiveData stream of all songs plus
 * blocking lookups, inserts, deletes by int id and a count.
 */
package com.tallalix.music8d.Databases;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface RecentlyPlayedDAO {

    LiveData<List<RecentlyPlayedSongs>> getAllSongs();

    RecentlyPlayedSongs getSong(String videoId);

    void addNewSong(RecentlyPlayedSongs song);

    int deleteSong(int id);

    int getSongsCount();

    RecentlyPlayedSongs getLastSong();
}
