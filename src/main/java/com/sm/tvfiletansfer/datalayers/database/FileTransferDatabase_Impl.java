/*
 * Concrete Room database that creates, checks and opens the SQLite schema for the SendData and
 * ReceivedData tables, tracks changes to both, and lazily builds one DAO of each kind.
 * createOpenHelper hands a RoomOpenHelper delegate to the configured SQLite helper factory. That
 * delegate creates the tables on a fresh file, checks their shape after a migration, and on open
 * stores the handle and starts invalidation tracking before user callbacks run. The identity hash
 * stored in room_master_table and passed to RoomOpenHelper lets Room notice a schema that no
 * longer matches.
 */
package com.sm.tvfiletansfer.datalayers.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao;
import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao_Impl;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class FileTransferDatabase_Impl extends FileTransferDatabase {
  /**
   * Volatile, so the unlocked fast-path read in sendDao sees an instance fully published by
   * another thread under the lock.
   */
  private volatile SendDao _sendDao;

  private volatile ReceiveDao _receiveDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 2. RoomOpenHelper calls createAllTables for a new file and validateMigration
    // after upgrading an older one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Types and nullability must agree with validateMigration: TEXT columns may be NULL,
        // numeric columns are NOT NULL, and id autoincrements.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SendData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `fileType` TEXT, `filePath` TEXT, `createdDate` TEXT, `size` INTEGER NOT NULL, `itemType` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        // Same columns as SendData but in another order (date before itemType), with the flag
        // column named isSekected. The DAO looks columns up by name, so the order does not matter
        // to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceivedData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `fileType` TEXT, `filePath` TEXT, `createdDate` TEXT, `size` INTEGER NOT NULL, `date` INTEGER NOT NULL, `itemType` INTEGER NOT NULL, `isSekected` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keeps the schema identity hash in one fixed row so a later open can compare it with the
        // hash this class expects.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"305a017b7ee3243a64d7ae862cf38f7b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table stays and is overwritten by
        // createAllTables through INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `SendData`");
        _db.execSQL("DROP TABLE IF EXISTS `ReceivedData`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // User callbacks run only after createAllTables has built the schema, so they can rely on
        // both tables existing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle on the RoomDatabase and sets up change tracking for both tables
        // before any user onOpen callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected SendData shape: name, type, not-null flag and primary-key position
        // for each column. It compares this with what TableInfo.read finds on disk, and a mismatch
        // throws with both descriptions, so a faulty migration fails at open rather than on a
        // later read.
        final HashMap<String, TableInfo.Column> _columnsSendData = new HashMap<String, TableInfo.Column>(9);
        _columnsSendData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSendData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsSendData.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0));
        _columnsSendData.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        _columnsSendData.put("createdDate", new TableInfo.Column("createdDate", "TEXT", false, 0));
        _columnsSendData.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsSendData.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
        _columnsSendData.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsSendData.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSendData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSendData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSendData = new TableInfo("SendData", _columnsSendData, _foreignKeysSendData, _indicesSendData);
        final TableInfo _existingSendData = TableInfo.read(_db, "SendData");
        if (! _infoSendData.equals(_existingSendData)) {
          throw new IllegalStateException("Migration didn't properly handle SendData(com.sm.tvfiletansfer.datalayers.database.model.SendData).\n"
                  + " Expected:\n" + _infoSendData + "\n"
                  + " Found:\n" + _existingSendData);
        }
        // ReceivedData is checked the same way, and its expected column is spelled isSekected, so
        // a table with any other spelling fails here.
        final HashMap<String, TableInfo.Column> _columnsReceivedData = new HashMap<String, TableInfo.Column>(9);
        _columnsReceivedData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReceivedData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0));
        _columnsReceivedData.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0));
        _columnsReceivedData.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        _columnsReceivedData.put("createdDate", new TableInfo.Column("createdDate", "TEXT", false, 0));
        _columnsReceivedData.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsReceivedData.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsReceivedData.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
        _columnsReceivedData.put("isSekected", new TableInfo.Column("isSekected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceivedData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceivedData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceivedData = new TableInfo("ReceivedData", _columnsReceivedData, _foreignKeysReceivedData, _indicesReceivedData);
        final TableInfo _existingReceivedData = TableInfo.read(_db, "ReceivedData");
        if (! _infoReceivedData.equals(_existingReceivedData)) {
          throw new IllegalStateException("Migration didn't properly handle ReceivedData(com.sm.tvfiletansfer.datalayers.database.model.ReceivedData).\n"
                  + " Expected:\n" + _infoReceivedData + "\n"
                  + " Found:\n" + _existingReceivedData);
        }
      }
    }, "305a017b7ee3243a64d7ae862cf38f7b", "fe746508faf931c7931ca8ba1e4e2aeb");
    // Wraps the delegate in a helper configuration under the configured database name. The
    // factory's helper opens the file on first use and invokes the callbacks above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are registered, so writes to either notify observers registered through Room.
    return new InvalidationTracker(this, "SendData","ReceivedData");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, even though the builder allows main-thread DAO queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SendData`");
      _db.execSQL("DELETE FROM `ReceivedData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages back to the main
      // file and VACUUM then reclaims freed space. VACUUM is skipped while an outer transaction is
      // still open, because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SendDao sendDao() {
    // Double-checked lazy creation: the common path returns without locking, and the lock ensures
    // that only one SendDao_Impl is built even when threads race.
    if (_sendDao != null) {
      return _sendDao;
    } else {
      synchronized(this) {
        if(_sendDao == null) {
          _sendDao = new SendDao_Impl(this);
        }
        return _sendDao;
      }
    }
  }

  @Override
  public ReceiveDao receiveDao() {
    // Same lazy, locked creation for the received-records DAO.
    if (_receiveDao != null) {
      return _receiveDao;
    } else {
      synchronized(this) {
        if(_receiveDao == null) {
          _receiveDao = new ReceiveDao_Impl(this);
        }
        return _receiveDao;
      }
    }
  }
}
