/*
 * Stores, deletes and observes rows of the playlist_songs table through Room on behalf of
 * PlaylistSongsDAO. The constructor builds an insertion adapter and a shared delete statement
 * once, and addNewSong and deletePlaylistSong reuse them, each inside its own transaction on the
 * same RoomDatabase. getPlaylistSongs returns LiveData that re-runs its query after writes to the
 * table and maps each cursor row back into a PlaylistSongsModel. The column names in the INSERT,
 * DELETE and SELECT text must match the model's column mapping.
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

@SuppressWarnings("unchecked")
public final class PlaylistSongsDAO_Impl implements PlaylistSongsDAO {
  /**
   * The database that every statement, transaction and invalidation observer in this class runs
   * against.
   */
  private final RoomDatabase __db;

  /**
   * Binds a model's eleven fields to the INSERT statement; addNewSong reuses this one adapter for
   * every call.
   */
  private final EntityInsertionAdapter<PlaylistSongsModel> __insertionAdapterOfPlaylistSongsModel;

  /**
   * A pooled delete statement; the acquire and release calls in deletePlaylistSong let repeated
   * deletes share one compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistSong;

  public PlaylistSongsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylistSongsModel = new EntityInsertionAdapter<PlaylistSongsModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a key of 0 into NULL, so SQLite assigns a fresh key: a new model with
        // key 0 gets the next id, while a model with key 7 is inserted as 7. With INSERT OR ABORT,
        // a clash on an existing key aborts the statement and insert throws.
        return "INSERT OR ABORT INTO `playlist_songs` (`playlist_songs_pkId`,`playlist_id`,`video_id`,`name`,`images`,`time`,`views`,`likes`,`owner_name`,`owner_channel`,`owner_image`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistSongsModel value) {
        // Bind indexes follow the column list in createQuery: 1 is the key, 2 the playlist id, and
        // 3 to 11 the string columns in that order.
        stmt.bindLong(1, value.getPlaylist_songs_pkId());
        stmt.bindLong(2, value.getPlaylist_id());
        // A null field is bound with bindNull rather than bindString, and each string column
        // repeats this check.
        if (value.getVideoId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVideoId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getImages() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImages());
        }
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        if (value.getViews() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getViews());
        }
        if (value.getLikes() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLikes());
        }
        if (value.getOwnerName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOwnerName());
        }
        if (value.getOwnerChannel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOwnerChannel());
        }
        if (value.getOwnerImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOwnerImage());
        }
      }
    };
    this.__preparedStmtOfDeletePlaylistSong = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from playlist_songs where playlist_songs_pkId =?";
        return _query;
      }
    };
  }

  @Override
  public void addNewSong(final PlaylistSongsModel playlistSongsModel) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylistSongsModel.insert(playlistSongsModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deletePlaylistSong(final int pkId) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in finally, so the next caller can acquire it even when the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistSong.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pkId);
    __db.beginTransaction();
    try {
      // The count of removed rows: 1 when the key exists, 0 when it does not.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistSong.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PlaylistSongsModel>> getPlaylistSongs(final int playlistId) {
    // Rows come newest first: a song inserted later gets a higher generated key and so is listed
    // before earlier ones.
    final String _sql = "Select * from playlist_songs where playlist_id = ? order by playlist_songs_pkId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // The Callable runs again whenever a write invalidates playlist_songs, so observers see
    // inserts and deletes; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"playlist_songs"}, false, new Callable<List<PlaylistSongsModel>>() {
      @Override
      public List<PlaylistSongsModel> call() throws Exception {
        // Every refresh reuses the same bound _statement, and the cursor is closed in finally even
        // if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per refresh and throw if a column is
          // missing, so renaming a column in the model also requires changing these names.
          final int _cursorIndexOfPlaylistSongsPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_songs_pkId");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
          final int _cursorIndexOfOwnerChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_channel");
          final int _cursorIndexOfOwnerImage = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_image");
          // A playlist with no rows yields an empty list, not null.
          final List<PlaylistSongsModel> _result = new ArrayList<PlaylistSongsModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaylistSongsModel _item;
            final int _tmpPlaylist_id;
            _tmpPlaylist_id = _cursor.getInt(_cursorIndexOfPlaylistId);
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
            // The constructor takes no key, so the key is set afterwards through the setter.
            _item = new PlaylistSongsModel(_tmpPlaylist_id,_tmpVideoId,_tmpName,_tmpImages,_tmpTime,_tmpViews,_tmpLikes,_tmpOwnerName,_tmpOwnerChannel,_tmpOwnerImage);
            final int _tmpPlaylist_songs_pkId;
            _tmpPlaylist_songs_pkId = _cursor.getInt(_cursorIndexOfPlaylistSongsPkId);
            _item.setPlaylist_songs_pkId(_tmpPlaylist_songs_pkId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is reused by every refresh and is released only when this Callable is
        // finalized.
        _statement.release();
      }
    });
  }
}
