package com.sm.tvfiletansfer.datalayers.database;

import androidx.room.g_2;
import androidx.room.j_2;
import androidx.room.l_2;

import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao;
import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao_Impl;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class FileTransferDatabase_Impl extends FileTransferDatabase {
  /**
   * volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
   * that read it in the unlocked first check.
   */
  private volatile SendDao _sendDao;

  private volatile ReceiveDao _receiveDao;

  @Override
  protected k2.c_2 createOpenHelper(androidx.room.a_2 config) {
    final l_2 _openCallback = new l_2(config, new l_2.a_2(2) {
      @Override
      public void createAllTables(k2.b_2 _db) {
        // IF NOT EXISTS lets this run against a file where the tables already exist. ReceivedData
        // spells its flag column isSekected and puts date before itemType, so statements must use
        // each table's own names.
        _db.g("CREATE TABLE IF NOT EXISTS `SendData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `fileType` TEXT, `filePath` TEXT, `createdDate` TEXT, `size` INTEGER NOT NULL, `itemType` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        _db.g("CREATE TABLE IF NOT EXISTS `ReceivedData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `fileType` TEXT, `filePath` TEXT, `createdDate` TEXT, `size` INTEGER NOT NULL, `date` INTEGER NOT NULL, `itemType` INTEGER NOT NULL, `isSekected` INTEGER NOT NULL)");
        _db.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with INSERT OR REPLACE keeps a single row here. Its hash is the same
        // literal passed alongside the callback below, so the two must change together.
        _db.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"305a017b7ee3243a64d7ae862cf38f7b\")");
      }

      @Override
      public void dropAllTables(k2.b_2 _db) {
        // Only the two data tables are dropped; room_master_table stays in place.
        _db.g("DROP TABLE IF EXISTS `SendData`");
        _db.g("DROP TABLE IF EXISTS `ReceivedData`");
      }

      @Override
      protected void onCreate(k2.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(k2.b_2 _db) {
        // Assigned before invalidation tracking starts and before the callbacks, so it is already
        // set when they run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      protected void validateMigration(k2.b_2 _db) {
        // Expected shape of each table, written to match createAllTables: the boolean follows NOT
        // NULL, and the last number is 1 only for the primary key id. A mismatch with what _db
        // holds throws instead of opening.
        final HashMap<String, j2.g_2.a_2> _columnsSendData = new HashMap<String, j2.g_2.a_2>(9);
        _columnsSendData.put("id", new j2.g_2.a_2("id", "INTEGER", true, 1));
        _columnsSendData.put("fileName", new j2.g_2.a_2("fileName", "TEXT", false, 0));
        _columnsSendData.put("fileType", new j2.g_2.a_2("fileType", "TEXT", false, 0));
        _columnsSendData.put("filePath", new j2.g_2.a_2("filePath", "TEXT", false, 0));
        _columnsSendData.put("createdDate", new j2.g_2.a_2("createdDate", "TEXT", false, 0));
        _columnsSendData.put("size", new j2.g_2.a_2("size", "INTEGER", true, 0));
        _columnsSendData.put("itemType", new j2.g_2.a_2("itemType", "INTEGER", true, 0));
        _columnsSendData.put("isSelected", new j2.g_2.a_2("isSelected", "INTEGER", true, 0));
        _columnsSendData.put("date", new j2.g_2.a_2("date", "INTEGER", true, 0));
        final HashSet<j2.g_2.b_2> _foreignKeysSendData = new HashSet<j2.g_2.b_2>(0);
        final HashSet<j2.g_2.d_2> _indicesSendData = new HashSet<j2.g_2.d_2>(0);
        final j2.g_2 _infoSendData = new j2.g_2("SendData", _columnsSendData, _foreignKeysSendData, _indicesSendData);
        final j2.g_2 _existingSendData = j2.g_2.a(_db, "SendData");
        if (! _infoSendData.equals(_existingSendData)) {
          throw new IllegalStateException("Migration didn't properly handle SendData(com.sm.tvfiletansfer.datalayers.database.model.SendData).\n"
                  + " Expected:\n" + _infoSendData + "\n"
                  + " Found:\n" + _existingSendData);
        }
        final HashMap<String, j2.g_2.a_2> _columnsReceivedData = new HashMap<String, j2.g_2.a_2>(9);
        _columnsReceivedData.put("id", new j2.g_2.a_2("id", "INTEGER", true, 1));
        _columnsReceivedData.put("fileName", new j2.g_2.a_2("fileName", "TEXT", false, 0));
        _columnsReceivedData.put("fileType", new j2.g_2.a_2("fileType", "TEXT", false, 0));
        _columnsReceivedData.put("filePath", new j2.g_2.a_2("filePath", "TEXT", false, 0));
        _columnsReceivedData.put("createdDate", new j2.g_2.a_2("createdDate", "TEXT", false, 0));
        _columnsReceivedData.put("size", new j2.g_2.a_2("size", "INTEGER", true, 0));
        _columnsReceivedData.put("date", new j2.g_2.a_2("date", "INTEGER", true, 0));
        _columnsReceivedData.put("itemType", new j2.g_2.a_2("itemType", "INTEGER", true, 0));
        _columnsReceivedData.put("isSekected", new j2.g_2.a_2("isSekected", "INTEGER", true, 0));
        final HashSet<j2.g_2.b_2> _foreignKeysReceivedData = new HashSet<j2.g_2.b_2>(0);
        final HashSet<j2.g_2.d_2> _indicesReceivedData = new HashSet<j2.g_2.d_2>(0);
        final j2.g_2 _infoReceivedData = new j2.g_2("ReceivedData", _columnsReceivedData, _foreignKeysReceivedData, _indicesReceivedData);
        final j2.g_2 _existingReceivedData = j2.g_2.a(_db, "ReceivedData");
        if (! _infoReceivedData.equals(_existingReceivedData)) {
          throw new IllegalStateException("Migration didn't properly handle ReceivedData(com.sm.tvfiletansfer.datalayers.database.model.ReceivedData).\n"
                  + " Expected:\n" + _infoReceivedData + "\n"
                  + " Found:\n" + _existingReceivedData);
        }
      }
    }, "305a017b7ee3243a64d7ae862cf38f7b", "fe746508faf931c7931ca8ba1e4e2aeb");
    final k2.c_2.b_2 _sqliteConfig = k2.c_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final k2.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 createInvalidationTracker() {
    // Lists the same two tables that createAllTables creates and clearAllTables empties. A new
    // table has to be added in all three places.
    return new g_2(this, "SendData","ReceivedData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final k2.b_2 _db = super.getOpenHelper().D();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, and setTransactionSuccessful is reached only if
      // neither throws.
      _db.g("DELETE FROM `SendData`");
      _db.g("DELETE FROM `ReceivedData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally after endTransaction, so it happens even when a DELETE throws. SQLite
      // does not allow VACUUM inside an open transaction, so VACUUM also has to come after
      // endTransaction.
      _db.E("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.T()) {
        _db.g("VACUUM");
      }
    }
  }

  @Override
  public SendDao sendDao() {
    // Unlocked fast path. The lock is only taken until the first DAO exists, and the second null
    // check stops two threads from both constructing one.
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
