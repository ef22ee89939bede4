/*
 * Maps SendData objects to rows of the SendData table and back through a RoomDatabase. The
 * constructor builds three statement adapters: insert, delete by id and update by id. Each write
 * method runs its adapter inside its own transaction. Each of the four read methods acquires a
 * RoomSQLiteQuery, binds any argument and runs it on the same database. It copies each cursor row
 * into a new object or string, then closes the cursor and releases the query in a finally block.
 */
package com.sm.tvfiletansfer.datalayers.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sm.tvfiletansfer.datalayers.database.model.SendData;

import java.util.ArrayList;
import java.util.List;

public final class SendDao_Impl implements SendDao {
    /**
     * Every adapter and method uses this one database for all of its statements and transactions.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SendData> __insertionAdapterOfSendData;

    private final EntityDeletionOrUpdateAdapter<SendData> __deletionAdapterOfSendData;

    private final EntityDeletionOrUpdateAdapter<SendData> __updateAdapterOfSendData;

    public SendDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // bind fills placeholders 1 to 9 in the same order as the column list of the query, so
        // adding or reordering a column means changing both the query and every bind index.
        this.__insertionAdapterOfSendData = new EntityInsertionAdapter<SendData>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an object whose id was never set
                // does not store the literal 0, while an id such as 5 is stored as 5. OR ABORT
                // makes a constraint clash fail the statement with an exception instead of
                // replacing the row.
                return "INSERT OR ABORT INTO `SendData`(`id`,`fileName`,`fileType`,`filePath`,`createdDate`,`size`,`itemType`,`isSelected`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SendData value) {
                stmt.bindLong(1, value.id);
                // A null string is bound as SQL NULL explicitly, so bindString is only ever called
                // with a value.
                if(value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if(value.fileType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileType);
                }
                if(value.filePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.filePath);
                }
                if(value.createdDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.createdDate);
                }
                stmt.bindLong(6, value.size);
                stmt.bindLong(7, value.itemType);
                final int _tmp;
                // true is stored as 1 and false as 0, and the readers below turn any non-zero
                // value back into true.
                _tmp = value.isSelected ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.date);
            }
        };
        // Only the id is bound, so every other field of the passed object is ignored when
        // deleting, and an id with no matching row deletes nothing.
        this.__deletionAdapterOfSendData = new EntityDeletionOrUpdateAdapter<SendData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SendData` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SendData value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfSendData = new EntityDeletionOrUpdateAdapter<SendData>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `SendData` SET `id` = ?,`fileName` = ?,`fileType` = ?,`filePath` = ?,`createdDate` = ?,`size` = ?,`itemType` = ?,`isSelected` = ?,`date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SendData value) {
                // The id goes both to placeholder 1 and to the WHERE placeholder 10, so the row is
                // found by the object's id and keeps that key. For example, id 7 gives SET id = 7
                // ... WHERE id = 7, and if no row has id 7 nothing changes.
                stmt.bindLong(1, value.id);
                if(value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if(value.fileType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.fileType);
                }
                if(value.filePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.filePath);
                }
                if(value.createdDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.createdDate);
                }
                stmt.bindLong(6, value.size);
                stmt.bindLong(7, value.itemType);
                final int _tmp;
                _tmp = value.isSelected ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.date);
                stmt.bindLong(10, value.id);
            }
        };
    }

    @Override
    public void insert(SendData data) {
        // Begin, mark successful, end in finally: if the adapter throws, for example on an OR
        // ABORT conflict, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back before the exception leaves the method.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSendData.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(SendData data) {
        __db.beginTransaction();
        try {
            // Same transaction pattern as insert; the row count that handle returns is dropped, so
            // callers cannot tell whether a row was deleted.
            __deletionAdapterOfSendData.handle(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(SendData data) {
        __db.beginTransaction();
        try {
            // Same transaction pattern; the affected-row count is dropped here too.
            __updateAdapterOfSendData.handle(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SendData> getAll() {
        final String _sql = "SELECT * FROM  SendData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs without a transaction, and the cursor must be closed in the finally block
        // below or it stays open.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name, so the column order of SELECT * does
            // not matter; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            // The list is sized to the row count up front, and an empty table gives an empty list,
            // not null.
            final List<SendData> _result = new ArrayList<SendData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SendData _item;
                _item = new SendData();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.fileName = _cursor.getString(_cursorIndexOfFileName);
                _item.fileType = _cursor.getString(_cursorIndexOfFileType);
                _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.createdDate = _cursor.getString(_cursorIndexOfCreatedDate);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.itemType = _cursor.getInt(_cursorIndexOfItemType);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                _item.isSelected = _tmp != 0;
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the query object to Room's shared pool, so it must not be used
            // after this.
            _statement.release();
        }
    }

    @Override
    public SendData getSendData(int uid) {
        final String _sql = "SELECT  * FROM SendData where id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int uid is widened to long for binding.
        _statement.bindLong(_argIndex, uid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
            final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
            final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final SendData _result;
            // Only the first row is read; with no match the method returns null instead of
            // throwing, so callers must check for null.
            if(_cursor.moveToFirst()) {
                _result = new SendData();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.fileName = _cursor.getString(_cursorIndexOfFileName);
                _result.fileType = _cursor.getString(_cursorIndexOfFileType);
                _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
                _result.createdDate = _cursor.getString(_cursorIndexOfCreatedDate);
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.itemType = _cursor.getInt(_cursorIndexOfItemType);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                _result.isSelected = _tmp != 0;
                _result.date = _cursor.getLong(_cursorIndexOfDate);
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
        // DISTINCT returns each createdDate once, and all rows whose createdDate is null add a
        // single null entry. With no ORDER BY, the list order is whatever SQLite yields.
        final String _sql = "SELECT DISTINCT createdDate  FROM SendData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Index 0 is the only column this query selects.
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
    public List<SendData> getDateWiseReminder(String date) {
        // Rows come with the highest id first: ids 3, 7 and 5 sharing one createdDate return as 7,
        // 5, 3. The match is exact string equality on createdDate.
        final String _sql = "Select * from SendData where createdDate =? Order By id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null date binds NULL, and since NULL = NULL is not true in SQL, the result is then an
        // empty list rather than the rows whose createdDate is null.
        if(date == null) {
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
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final List<SendData> _result = new ArrayList<SendData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SendData _item;
                _item = new SendData();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.fileName = _cursor.getString(_cursorIndexOfFileName);
                _item.fileType = _cursor.getString(_cursorIndexOfFileType);
                _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.createdDate = _cursor.getString(_cursorIndexOfCreatedDate);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                _item.itemType = _cursor.getInt(_cursorIndexOfItemType);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                _item.isSelected = _tmp != 0;
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
