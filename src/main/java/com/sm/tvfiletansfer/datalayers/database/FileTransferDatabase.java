package com.sm.tvfiletansfer.datalayers.database;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j_2;

import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao;

public abstract class FileTransferDatabase extends j_2 {

    private static String databaseName = "tvfiletransfer.db";
    private static FileTransferDatabase instance;

    public abstract SendDao sendDao();
    public abstract ReceiveDao receiveDao();

    /**
     * Build Database
     */
    private static FileTransferDatabase buildDatabase(Context context) {
        // Built from the application context, so the cached instance keeps no reference to the
        // shorter-lived context passed in.
        return (FileTransferDatabase) i_2.a(context.getApplicationContext(),
                FileTransferDatabase.class,databaseName).c().d();
    }

    /**
     * Get Database
     */
    public static FileTransferDatabase getInstance(Context context) {
        // Only the first call builds. Later calls return the cached instance and ignore their
        // context argument.
        if (instance == null)
            instance = buildDatabase(context);
        return instance;
    }
}
