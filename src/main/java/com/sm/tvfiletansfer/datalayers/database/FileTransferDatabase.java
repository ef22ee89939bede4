/*
 * Room database for sent and received file records, built lazily as one instance per process and
 * handing out a DAO for each kind of record.
 */
package com.sm.tvfiletansfer.datalayers.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao;

public abstract class FileTransferDatabase extends RoomDatabase {

    private static String databaseName = "tvfiletransfer.db";
    private static FileTransferDatabase instance;

    public abstract SendDao sendDao();
    public abstract ReceiveDao receiveDao();

    /**
     * Build Database
     */
    private static FileTransferDatabase buildDatabase(Context context) {
        // The application context keeps the cached instance from holding an Activity.
        // allowMainThreadQueries lets the DAOs' blocking calls run on the UI thread.
        return (FileTransferDatabase) Room.databaseBuilder(context.getApplicationContext(),
                FileTransferDatabase.class,databaseName).allowMainThreadQueries().build();
    }

    /**
     * Get Database
     */
    public static FileTransferDatabase getInstance(Context context) {
        // The first call builds the database; later calls return the same instance and ignore
        // their context argument.
        if (instance == null)
            instance = buildDatabase(context);
        return instance;
    }
}
