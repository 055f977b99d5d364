/*
 * Implements the recently-played song store on Room for the recently_played table. The constructor
 * builds two reusable helpers tied to the same RoomDatabase that every query method uses: an
 * insert adapter and a shared delete statement. Writes run inside a transaction that commits only
 * if setTransactionSuccessful is reached. Single-row reads take a pooled RoomSQLiteQuery, copy the
 * cursor into RecentlyPlayedSongs objects, then close the cursor and release the query.
 * getAllSongs instead hands its query to the invalidation tracker, which re-runs it whenever the
 * table changes and delivers each result through LiveData.
 */
package com.tallalix.music8d.Databases;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentlyPlayedDAO_Impl implements RecentlyPlayedDAO {
  // The database every statement and query here runs against; both helpers built in the
  // constructor are bound to this same instance.
  private final RoomDatabase __db;

  // Holds the INSERT compiled once, which addNewSong rebinds for each song it is given.
  private final EntityInsertionAdapter<RecentlyPlayedSongs> __insertionAdapterOfRecentlyPlayedSongs;

  // Reusable DELETE by primary key. deleteSong acquires it and releases it afterwards so the next
  // delete can reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSong;

  public RecentlyPlayedDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentlyPlayedSongs = new EntityInsertionAdapter<RecentlyPlayedSongs>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unset key into NULL so SQLite picks the next key. A song with
        // song_pkId 0 gets a fresh id, while one with song_pkId 7 is stored as 7, and under OR
        // ABORT the insert fails if 7 already exists.
        return "INSERT OR ABORT INTO `recently_played` (`song_pkId`,`video_id`,`name`,`images`,`time`,`views`,`likes`,`owner_name`,`owner_channel`,`owner_image`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentlyPlayedSongs value) {
        // Indexes 1 to 10 follow the column order in the INSERT text above, so a new column must
        // go at the same position in both places. The key is always bound as a long; the nullif in
        // the SQL handles the 0 case.
        stmt.bindLong(1, value.getSong_pkId());
        // Each nullable string field is written as SQL NULL when missing and as text otherwise;
        // the same pattern repeats for indexes 3 to 10.
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getImages() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImages());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        if (value.getViews() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getViews());
        }
        if (value.getLikes() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLikes());
        }
        if (value.getOwnerName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOwnerName());
        }
        if (value.getOwnerChannel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOwnerChannel());
        }
        if (value.getOwnerImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOwnerImage());
        }
      }
    };
    this.__preparedStmtOfDeleteSong = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Single placeholder for the song_pkId to remove, which deleteSong binds at index 1.
        final String _query = "delete from recently_played where song_pkId =?";
        return _query;
      }
    };
  }

  @Override
  public void addNewSong(final RecentlyPlayedSongs song) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentlyPlayedSongs.insert(song);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSong(final int id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement, which is handed back in the finally block whether or
    // not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSong.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Gives the number of rows removed: 1 when a song with that id exists and 0 when none does,
      // since song_pkId is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSong.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecentlyPlayedSongs>> getAllSongs() {
    // Highest keys come first, so with auto-assigned ids the most recently inserted songs lead the
    // list.
    final String _sql = "Select * from recently_played order by song_pkId DESC";
    // The second argument is the number of bind placeholders, zero here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches recently_played and re-runs call() after each change while the LiveData
    // is observed. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"recently_played"}, false, new Callable<List<RecentlyPlayedSongs>>() {
      @Override
      public List<RecentlyPlayedSongs> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally. The query object itself is kept,
        // because every re-run uses it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfSongPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_pkId");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
          final int _cursorIndexOfOwnerChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_channel");
          final int _cursorIndexOfOwnerImage = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_image");
          // Pre-sizes the list to the row count. An empty table yields an empty list, not null.
          final List<RecentlyPlayedSongs> _result = new ArrayList<RecentlyPlayedSongs>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpVideoId;
            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpImages;
            _tmpImages = _cursor.getString(_cursorIndexOfImages);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpViews;
            _tmpViews = _cursor.getString(_cursorIndexOfViews);
            final String _tmpLikes;
            _tmpLikes = _cursor.getString(_cursorIndexOfLikes);
            final String _tmpOwnerName;
            _tmpOwnerName = _cursor.getString(_cursorIndexOfOwnerName);
            final String _tmpOwnerChannel;
            _tmpOwnerChannel = _cursor.getString(_cursorIndexOfOwnerChannel);
            final String _tmpOwnerImage;
            _tmpOwnerImage = _cursor.getString(_cursorIndexOfOwnerImage);
            // The constructor takes every column except the key, so the key is read separately and
            // set on the item afterwards.
            final RecentlyPlayedSongs _item = new RecentlyPlayedSongs(_tmpVideoId,_tmpName,_tmpImages,_tmpTime,_tmpViews,_tmpLikes,_tmpOwnerName,_tmpOwnerChannel,_tmpOwnerImage);
            final int _tmpSong_pkId;
            _tmpSong_pkId = _cursor.getInt(_cursorIndexOfSongPkId);
            _item.setSong_pkId(_tmpSong_pkId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage-collected, since every
        // re-run of call() still needs it.
        _statement.release();
      }
    });
  }

  @Override
  public RecentlyPlayedSongs getSong(final String videoId) {
    // Matches on video_id with no limit; if several rows share a video_id, only the first row the
    // cursor returns is used.
    final String _sql = "Select * from recently_played where video_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null videoId is bound as NULL, and video_id = NULL matches no row in SQL, so that call
    // returns null.
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    // Runs as a blocking query on the calling thread, and the result is not observed for later
    // changes.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSongPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_pkId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
      final int _cursorIndexOfOwnerChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_channel");
      final int _cursorIndexOfOwnerImage = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_image");
      final RecentlyPlayedSongs _result;
      // moveToFirst is false on an empty result, which leads to a null return rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpViews;
        _tmpViews = _cursor.getString(_cursorIndexOfViews);
        final String _tmpLikes;
        _tmpLikes = _cursor.getString(_cursorIndexOfLikes);
        final String _tmpOwnerName;
        _tmpOwnerName = _cursor.getString(_cursorIndexOfOwnerName);
        final String _tmpOwnerChannel;
        _tmpOwnerChannel = _cursor.getString(_cursorIndexOfOwnerChannel);
        final String _tmpOwnerImage;
        _tmpOwnerImage = _cursor.getString(_cursorIndexOfOwnerImage);
        _result = new RecentlyPlayedSongs(_tmpVideoId,_tmpName,_tmpImages,_tmpTime,_tmpViews,_tmpLikes,_tmpOwnerName,_tmpOwnerChannel,_tmpOwnerImage);
        final int _tmpSong_pkId;
        _tmpSong_pkId = _cursor.getInt(_cursorIndexOfSongPkId);
        _result.setSong_pkId(_tmpSong_pkId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are given back on every path, including when a column
      // lookup throws.
      _statement.release();
    }
  }

  @Override
  public RecentlyPlayedSongs getLastSong() {
    // Ascending order with limit 1 picks the smallest song_pkId: with keys 3, 8 and 12 present it
    // returns the row with key 3. It returns null when the table is empty.
    final String _sql = "Select * from recently_played order by song_pkId ASC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSongPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_pkId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
      final int _cursorIndexOfOwnerChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_channel");
      final int _cursorIndexOfOwnerImage = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_image");
      final RecentlyPlayedSongs _result;
      if(_cursor.moveToFirst()) {
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpViews;
        _tmpViews = _cursor.getString(_cursorIndexOfViews);
        final String _tmpLikes;
        _tmpLikes = _cursor.getString(_cursorIndexOfLikes);
        final String _tmpOwnerName;
        _tmpOwnerName = _cursor.getString(_cursorIndexOfOwnerName);
        final String _tmpOwnerChannel;
        _tmpOwnerChannel = _cursor.getString(_cursorIndexOfOwnerChannel);
        final String _tmpOwnerImage;
        _tmpOwnerImage = _cursor.getString(_cursorIndexOfOwnerImage);
        _result = new RecentlyPlayedSongs(_tmpVideoId,_tmpName,_tmpImages,_tmpTime,_tmpViews,_tmpLikes,_tmpOwnerName,_tmpOwnerChannel,_tmpOwnerImage);
        final int _tmpSong_pkId;
        _tmpSong_pkId = _cursor.getInt(_cursorIndexOfSongPkId);
        _result.setSong_pkId(_tmpSong_pkId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSongsCount() {
    // count(*) always yields exactly one row, so the else branch is only a guard; an empty table
    // gives 0 through getInt(0).
    final String _sql = "Select count(*) from recently_played";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
