/*
 * Implements ReceiveDao with explicit SQL against the ReceivedData table of the database passed
 * in. Writes go through three reusable statement adapters built in the constructor, and each write
 * runs in its own transaction. Reads acquire a pooled RoomSQLiteQuery, map each cursor row onto a
 * new ReceivedData by column name, then close the cursor and release the query in a finally block.
 * The boolean flag is stored as 0 or 1, and the four string fields may be NULL.
 */
package com.sm.tvfiletansfer.datalayers.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sm.tvfiletansfer.datalayers.database.model.ReceivedData;

import java.util.ArrayList;
import java.util.List;

public final class ReceiveDao_Impl implements ReceiveDao {
  /**
   * Shared database: it supplies transactions, runs queries and owns the statements the adapters
   * prepare.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReceivedData> __insertionAdapterOfReceivedData;

  private final EntityDeletionOrUpdateAdapter<ReceivedData> __deletionAdapterOfReceivedData;

  private final EntityDeletionOrUpdateAdapter<ReceivedData> __updateAdapterOfReceivedData;

  public ReceiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceivedData = new EntityInsertionAdapter<ReceivedData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement key.
        // For example, a record with id 0 gets a fresh key, while id 7 is inserted as 7, and if 7
        // already exists OR ABORT makes the statement fail.
        return "INSERT OR ABORT INTO `ReceivedData`(`id`,`fileName`,`fileType`,`filePath`,`createdDate`,`size`,`date`,`itemType`,`isSekected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedData value) {
        // Parameter positions follow the column list above: id, then four strings bound as NULL
        // when absent, then size, date, itemType and the flag.
        stmt.bindLong(1, value.id);
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        if (value.fileType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileType);
        }
        if (value.filePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.filePath);
        }
        if (value.createdDate == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.createdDate);
        }
        stmt.bindLong(6, value.size);
        stmt.bindLong(7, value.date);
        stmt.bindLong(8, value.itemType);
        final int _tmp;
        // The flag is written as 1 for true and 0 for false to fit the NOT NULL INTEGER column.
        _tmp = value.isSekected ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__deletionAdapterOfReceivedData = new EntityDeletionOrUpdateAdapter<ReceivedData>(__db) {
      @Override
      public String createQuery() {
        // Matches only on id, so the record's other fields are ignored; an id with no row deletes
        // nothing.
        return "DELETE FROM `ReceivedData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfReceivedData = new EntityDeletionOrUpdateAdapter<ReceivedData>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id equals the record's id. id is set to that same
        // value, so the key does not change.
        return "UPDATE OR ABORT `ReceivedData` SET `id` = ?,`fileName` = ?,`fileType` = ?,`filePath` = ?,`createdDate` = ?,`size` = ?,`date` = ?,`itemType` = ?,`isSekected` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedData value) {
        stmt.bindLong(1, value.id);
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        if (value.fileType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileType);
        }
        if (value.filePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.filePath);
        }
        if (value.createdDate == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.createdDate);
        }
        stmt.bindLong(6, value.size);
        stmt.bindLong(7, value.date);
        stmt.bindLong(8, value.itemType);
        final int _tmp;
        _tmp = value.isSekected ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // Tenth parameter is the WHERE key, bound to the same id as position 1.
        stmt.bindLong(10, value.id);
      }
    };
  }

  @Override
  public void insert(ReceivedData reminder) {
    // If the adapter throws, endTransaction runs without setTransactionSuccessful and the insert
    // is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceivedData.insert(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ReceivedData reminder) {
    __db.beginTransaction();
    try {
      // Binds the record's id and runs the prepared DELETE; the count of affected rows is
      // discarded.
      __deletionAdapterOfReceivedData.handle(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ReceivedData reminder) {
    __db.beginTransaction();
    try {
      // Same transaction wrapping as insert; a record whose id matches no row changes nothing.
      __updateAdapterOfReceivedData.handle(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ReceivedData> getAll() {
    // No filter and no ORDER BY, so every row comes back in no guaranteed order. An empty table
    // gives an empty list, not null.
    final String _sql = "SELECT * FROM  ReceivedData";
    // No bind arguments. The pooled query must be released after use, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Resolving indices by name keeps the mapping right whatever the table's column order; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
      final int _cursorIndexOfIsSekected = _cursor.getColumnIndexOrThrow("isSekected");
      // Sized from the row count so the list does not grow while filling.
      final List<ReceivedData> _result = new ArrayList<ReceivedData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReceivedData _item;
        _item = new ReceivedData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileType = _cursor.getString(_cursorIndexOfFileType);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.createdDate = _cursor.getString(_cursorIndexOfCreatedDate);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.itemType = _cursor.getInt(_cursorIndexOfItemType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSekected);
        // Any non-zero stored value reads back as true.
        _item.isSekected = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ReceivedData getReceiveData(int id) {
    // Filters on the primary key, so at most one row matches.
    final String _sql = "SELECT  * FROM ReceivedData where id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
      final int _cursorIndexOfIsSekected = _cursor.getColumnIndexOrThrow("isSekected");
      final ReceivedData _result;
      // Only the first row is mapped; when no row has the id, the method returns null instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new ReceivedData();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.fileType = _cursor.getString(_cursorIndexOfFileType);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.createdDate = _cursor.getString(_cursorIndexOfCreatedDate);
        _result.size = _cursor.getLong(_cursorIndexOfSize);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.itemType = _cursor.getInt(_cursorIndexOfItemType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSekected);
        _result.isSekected = _tmp != 0;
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
  public List<String> getAllDate() {
    // DISTINCT collapses repeated createdDate strings, so each appears once; rows with a NULL
    // createdDate add a single null entry.
    final String _sql = "SELECT DISTINCT createdDate  FROM ReceivedData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only selected column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReceivedData> getDateWiseReminder(String date) {
    // Newest id first: rows with ids 3, 8 and 5 that share a date come back as 8, 5, 3.
    final String _sql = "Select * from ReceivedData where createdDate =? Order By id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds as NULL. Since createdDate = NULL is never true in SQL, the result is then
    // empty rather than the rows that have no date.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
      final int _cursorIndexOfIsSekected = _cursor.getColumnIndexOrThrow("isSekected");
      final List<ReceivedData> _result = new ArrayList<ReceivedData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReceivedData _item;
        _item = new ReceivedData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileType = _cursor.getString(_cursorIndexOfFileType);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.createdDate = _cursor.getString(_cursorIndexOfCreatedDate);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.itemType = _cursor.getInt(_cursorIndexOfItemType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSekected);
        _item.isSekected = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
