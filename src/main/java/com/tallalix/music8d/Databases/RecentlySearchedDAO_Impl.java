/*
 * Implements the recent-search store on Room for the recently_searched table, following the same
 * pattern as the recently played DAO but with three data columns instead of nine. Inserts and
 * deletes each run in their own transaction, reusing an insert adapter and a shared delete
 * statement built in the constructor. Single-row reads run synchronously with a pooled query that
 * is released in finally. getAllSearches returns LiveData that the invalidation tracker refreshes
 * whenever the table changes.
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
public final class RecentlySearchedDAO_Impl implements RecentlySearchedDAO {
  private final RoomDatabase __db;

  // Holds the compiled INSERT, which addNewSearch rebinds for every model.
  private final EntityInsertionAdapter<RecentSearchesModel> __insertionAdapterOfRecentSearchesModel;

  // Shared DELETE by key, which deleteSearch acquires and releases on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSearch;

  public RecentlySearchedDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentSearchesModel = new EntityInsertionAdapter<RecentSearchesModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps an unset key of 0 to NULL so SQLite assigns one. A model that already
        // carries key 4 is inserted as 4, and the insert aborts if that key is taken.
        return "INSERT OR ABORT INTO `recently_searched` (`search_pkId`,`search_text`,`extra_info`,`image`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSearchesModel value) {
        // Bind indexes 1 to 4 follow the column list above; the text, extra info and image become
        // SQL NULL when missing.
        stmt.bindLong(1, value.getSearch_pkId());
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        if (value.getExtraInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExtraInfo());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
      }
    };
    this.__preparedStmtOfDeleteSearch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from recently_searched where search_pkId =?";
        return _query;
      }
    };
  }

  @Override
  public void addNewSearch(final RecentSearchesModel search) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, the transaction is never marked successful and endTransaction rolls it
    // back, so no partial row remains.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentSearchesModel.insert(search);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSearch(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is returned to the shared slot in finally, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSearch.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Gives the number of rows deleted: 0 when no search has that key, otherwise 1.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSearch.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecentSearchesModel>> getAllSearches() {
    // Newest first by key; an empty table gives an empty list.
    final String _sql = "Select * from recently_searched order by search_pkId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs call() whenever recently_searched changes while observed. For that reason the query
    // object is kept until the callable is finalized rather than released after each run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"recently_searched"}, false, new Callable<List<RecentSearchesModel>>() {
      @Override
      public List<RecentSearchesModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSearchPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_pkId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "search_text");
          final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final List<RecentSearchesModel> _result = new ArrayList<RecentSearchesModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpExtraInfo;
            _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            // The constructor omits the key, so the key is read and set after construction.
            final RecentSearchesModel _item = new RecentSearchesModel(_tmpText,_tmpExtraInfo,_tmpImage);
            final int _tmpSearch_pkId;
            _tmpSearch_pkId = _cursor.getInt(_cursorIndexOfSearchPkId);
            _item.setSearch_pkId(_tmpSearch_pkId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public RecentSearchesModel getSearch(final String name) {
    // limit 1 returns a single row even if the same text was stored more than once. A null name
    // matches nothing and gives null.
    final String _sql = "Select * from recently_searched where search_text =? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSearchPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_pkId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "search_text");
      final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final RecentSearchesModel _result;
      // Returns null when nothing matches rather than throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result = new RecentSearchesModel(_tmpText,_tmpExtraInfo,_tmpImage);
        final int _tmpSearch_pkId;
        _tmpSearch_pkId = _cursor.getInt(_cursorIndexOfSearchPkId);
        _result.setSearch_pkId(_tmpSearch_pkId);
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
  public RecentSearchesModel getLastSearch() {
    // Descending order with limit 1 returns the largest search_pkId: with keys 2, 5 and 9 it
    // returns key 9. This is the opposite end from getLastSong in the played-songs DAO, which
    // sorts ascending.
    final String _sql = "Select * from recently_searched order by search_pkId DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSearchPkId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_pkId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "search_text");
      final int _cursorIndexOfExtraInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_info");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final RecentSearchesModel _result;
      if(_cursor.moveToFirst()) {
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result = new RecentSearchesModel(_tmpText,_tmpExtraInfo,_tmpImage);
        final int _tmpSearch_pkId;
        _tmpSearch_pkId = _cursor.getInt(_cursorIndexOfSearchPkId);
        _result.setSearch_pkId(_tmpSearch_pkId);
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
  public int getSearchesCount() {
    // count(*) produces one row even on an empty table, so getInt(0) yields 0 there and the else
    // branch is only a guard.
    final String _sql = "Select count(*) from recently_searched";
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
