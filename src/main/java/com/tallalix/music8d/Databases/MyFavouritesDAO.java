/*
 * Room generates the implementation. getAllSongs returns LiveData that Room refreshes whenever
 * my_favourites changes.
 */
package com.tallalix.music8d.Databases;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes my_favourites. getSong counts the rows of a video id.
 */
@Dao
public interface MyFavouritesDAO {

    @Query("Select * from my_favourites order by song_pkId DESC")
    LiveData<List<MyFavourites>> getAllSongs();

    @Query("Select count(*) from my_favourites where video_id = :videoId")
    int getSong(String videoId);

    @Insert
    void addNewSong(MyFavourites myFavourites);

    /**
     * Removes every row with that video id and returns how many went, 0 when none matched.
     */
    @Query("delete from my_favourites where video_id = :videoId")
    int deleteSong(String videoId);
}
