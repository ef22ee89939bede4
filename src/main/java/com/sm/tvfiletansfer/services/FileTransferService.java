/*
 * Runs as a started service that both receives files on a server socket at AppConfig.serverPort
 * and sends files to another device on the same port. onCreate registers the send broadcast
 * receiver, creates the NsdHelper and DAOs, and starts ReceiveFileTask; onStartCommand then
 * advertises the port through NsdHelper. Each connection carries exactly one file: a 256-byte
 * header holding the name, headerSeparator and the size, padded with "a", followed by the raw
 * bytes. Progress, the current index, the file name and failures go out as broadcasts, and
 * completed transfers are saved through the DAOs. Both copy loops stop when the shared static
 * AppConfig.isTv reads false.
 */
package com.sm.tvfiletansfer.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.common.module.storage.AppPref;
import com.sm.tvfiletansfer.R;
import com.sm.tvfiletansfer.activities.AdsBaseActivity;
import com.sm.tvfiletansfer.activities.FileReceiveScreenActivity;
import com.sm.tvfiletansfer.datalayers.database.FileTransferDatabase;
import com.sm.tvfiletansfer.datalayers.database.dao.ReceiveDao;
import com.sm.tvfiletansfer.datalayers.database.dao.SendDao;
import com.sm.tvfiletansfer.datalayers.database.model.ReceivedData;
import com.sm.tvfiletansfer.datalayers.database.model.SendData;

import app.ads.AppConfig;
import app.ads.NsdHelper;
import app.ads.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import logging.AnalyticsLogger;
import analytics.Analytics;

public class FileTransferService extends Service {

    NsdHelper socketManager;
    SendDao sendDao;
    ReceiveDao receiveDao;

    AppPref appPref;
    /**
     * It is volatile because ReceiveFileTask assigns it on a worker thread, while onDestroy closes
     * it on the main thread.
     */
    private volatile ServerSocket serverSocket;
    /**
     * The sender and the receiver split the header on this exact string, so changing it on one
     * side breaks parsing on the other.
     */
    private final String headerSeparator = "_&_quite_&_";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Creates the folder, including any missing parents, if it does not exist yet, and returns the
     * path that every received file is written under.
     */
    private String getSaveDirectory() {
        File directory = new File(AppConfig.baseDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getPath();
    }

    @Override
    public void onCreate() {
        appPref = AppPref.getInstance(this);
        registerFileReceiver();
        socketManager = new NsdHelper(this);

        receiveDao = FileTransferDatabase.getInstance(getApplicationContext()).receiveDao();
        sendDao = FileTransferDatabase.getInstance(getApplicationContext()).sendDao();

        // Running on the thread pool keeps the accept loop from blocking the serial default
        // executor, so a SendFileTask can run while the receiver waits for connections.
        new ReceiveFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onCreate();
    }

    BroadcastReceiver fileTransferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a "paths" list and an "ip" extra, and starts one SendFileTask for each
            // broadcast.
            ArrayList<String> paths = intent.getStringArrayListExtra("paths");
            String ip = intent.getStringExtra("ip");
            new SendFileTask(paths, ip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private void registerFileReceiver() {
        IntentFilter filter = new IntentFilter("com.sm.tvfiletansfer.Broadcast.filetransfer");
        registerReceiver(fileTransferReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Closing the server socket frees the port and ends the receive loop's thread
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        socketManager.unregisterService();
        unregisterReceiver(fileTransferReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registration happens on every start command, and START_NOT_STICKY means the system will
        // not recreate the service after it is killed.
        socketManager.registerService(AppConfig.serverPort);
        return START_NOT_STICKY;
    }

    /**
     * Exceptions are swallowed here and in the other broadcast helpers below, so a failure to
     * report never interrupts a transfer; sendProgressBroadcast has no such guard.
     */
    private void sendExceptionBroadcast() {
        try {
            sendBroadcast(new Intent("com.sm.tvfiletansfer.Broadcast.exception"));
        } catch (Exception ignored) {
        }
    }

    private void sendIndexBroadcast(int index) {
        try {
            Intent intent = new Intent("com.sm.tvfiletansfer.Broadcast.index");
            intent.putExtra("position", index);
            sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    private void sendFileNameBroadcast(String name, String path, long size) {
        try {
            Intent intent = new Intent("com.sm.tvfiletansfer.Broadcast.file_name");
            intent.putExtra("name", name);
            intent.putExtra("path", path);
            intent.putExtra("size", size);
            sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    private void sendProgressBroadcast(int progress, long progressSize) {
        Intent intent = new Intent("com.sm.tvfiletansfer.Broadcast.progress");
        intent.putExtra("progress", progress);
        intent.putExtra("progressSize", progressSize);
        sendBroadcast(intent);
    }

    /**
     * Sends its paths one after another, opening a new connection to ip for each file. It resets
     * the per-file counters before each file and broadcasts the file's index once the connection
     * is open.
     */
    class SendFileTask extends AsyncTask<String, Void, String> {
        ArrayList<String> paths;
        String ip;
        long bytesSent;
        long fileSize;

        public SendFileTask(ArrayList<String> paths, String ip) {
            this.ip = ip;
            this.paths = paths;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Analytics.logTransferCount(paths.size());
                int index = 0;
                // Set before the loop so that the per-chunk check below only stops the send when
                // something clears the flag during the transfer.
                AppConfig.isTv = true;
                for (String path : paths) {
                    AnalyticsLogger.log("FileTransferService", "Send Call");

                    bytesSent = 0;
                    fileSize = 0;

                    File file = new File(path);
                    SendData sendData = new SendData();
                    sendData.setDate(System.currentTimeMillis());
                    sendData.setFileName(file.getName());
                    sendData.setFilePath(path);
                    sendData.setFileType(getFileType(file.getName()));

                    // The socket and the file are closed whether the transfer ends or fails
                    try (Socket socket = new Socket(ip, AppConfig.serverPort)) {
                        sendIndexBroadcast(index);
                        OutputStream outputStream = socket.getOutputStream();
                        long fileLength = file.length();
                        sendData.setSize(fileLength);

                        // Header is the name and size, padded with "a" to 256 bytes
                        String header = file.getName() + headerSeparator + file.length();
                        // Example: for "a.txt" with 10 bytes, the header is 5 + 11 + 2 = 18 bytes,
                        // so 238 "a" characters are appended to bring it to 256.
                        int length = header.getBytes().length;
                        for (int i = 0; i < 256 - length; i++) {
                            header += "a";
                        }
                        outputStream.write(header.getBytes(StandardCharsets.UTF_8));

                        fileSize = fileLength;
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            byte[] buffer = new byte[4096];
                            int len;


                            // Pushes the header out before any file data.
                            outputStream.flush();

                            long remainingBytes = fileLength;

                            // Reading at most remainingBytes caps the data sent at the length
                            // declared in the header, even if the file grew after its length was
                            // read.
                            while (remainingBytes > 0 && (len = inputStream.read(buffer, 0, (int) Math.min(buffer.length, remainingBytes))) != -1) {

                                // Closing the socket and throwing sends control to the outer
                                // catch. That reports an exception and skips every remaining path
                                // in the batch.
                                if (!AppConfig.isTv) {
                                    socket.close();
                                    throw new IOException("Cancel");
                                }
                                AppConfig.isTv = true;

                                outputStream.write(buffer, 0, len);
                                outputStream.flush();
                                remainingBytes -= len;
                                bytesSent += len;
                                // Example: 4096 of 16384 bytes sent gives 25. An empty file never
                                // enters the loop, so fileSize is never zero here.
                                int progress = (int) ((bytesSent * 100) / fileSize);
                                sendProgressBroadcast(progress, bytesSent);
                            }
                        }

                        // The history row is written only after every byte of the file has been
                        // written to the socket.
                        sendData.setCreatedDate(new SimpleDateFormat(getString(R.string.dateformate)).format(Calendar.getInstance().getTime()));
                        sendDao.insert(sendData);
                        outputStream.close();
                        Thread.sleep(1000);
                        index++;
                    }
                }
                // This is reached only when every file was sent; on an exception the flag and the
                // paths list are left as they were.
                AppConfig.isTv = false;
                paths.clear();
            } catch (Exception e) {
                sendExceptionBroadcast();
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Classifies a name by its lowercase suffix, and the first matching group wins. For example,
     * "Clip.MP4" gives "video", and any unmatched name gives "document".
     */
    private String getFileType(String path) {

        String type;

        if (path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".webp") || path.toLowerCase().endsWith(".svg")) {
            type = "image";
        } else if (path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".avi") || path.toLowerCase().endsWith(".mkv") || path.toLowerCase().endsWith(".flv") || path.toLowerCase().endsWith(".mov") ||
                path.toLowerCase().endsWith(".wmv") || path.toLowerCase().endsWith(".m4v") || path.toLowerCase().endsWith(".3gp")) {
            type = "video";
        } else if (path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".m4a") || path.toLowerCase().endsWith(".wav")) {
            type = "audio";
        } else if (path.toLowerCase().endsWith(".apk")) {
            type = ".apk";
        } else {
            type = "document";
        }
        return type;
    }

    /**
     * Accepts connections one at a time on a single server socket and saves one file per
     * connection. It resets the received-byte count for every new connection.
     */
    class ReceiveFileTask extends AsyncTask {
        long bytesReceived;
        long fileSize;

        @Override
        protected Object doInBackground(Object[] objects) {


            try {
                // If binding the port fails, the outer catch restarts discovery, reports an
                // exception and ends the task.
                serverSocket = new ServerSocket(AppConfig.serverPort);

                // When onDestroy closes the socket, accept throws, the inner catch reports the
                // exception, and this check then ends the loop.
                while (!serverSocket.isClosed()) {
                    AnalyticsLogger.log("FileTransferService", "Receive Call");
                    FileOutputStream fileOutputStream = null;
                    // A failed transfer ends only its own connection; the loop goes on accepting
                    try (Socket socket = serverSocket.accept()) {
                        AppConfig.isTv = true;

                        // Opens the receive screen unless it is already the last entry in
                        // openActivities. FLAG_ACTIVITY_NEW_TASK is required to start an activity
                        // from a service context.
                        if (!AdsBaseActivity.openActivities.isEmpty()) {
                            String name = AdsBaseActivity.openActivities.get(AdsBaseActivity.openActivities.size() - 1);
                            if (!name.equals(FileReceiveScreenActivity.class.getName())) {
                                Intent intent = new Intent(getApplicationContext(), FileReceiveScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getApplicationContext(), FileReceiveScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        ReceivedData receivedData = new ReceivedData();

                        File file = null;
                        bytesReceived = 0;

                        InputStream inputStream = socket.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                        String fileName = null;

                        byte[] bytes = new byte[4096];
                        int len;
                        String saveDirectory = getSaveDirectory();

                        // Reads until the sender closes its side, which returns -1.
                        while ((len = inputStream.read(bytes)) != -1) {


                            // Breaking here leaves bytesReceived below fileSize, so the partial
                            // file is deleted after the loop.
                            if (!AppConfig.isTv) {
                                socket.close();
                                break;
                            }
                            if (fileName == null) {
                                // First 256 bytes hold the header: name, separator, size and "a" padding.
                                // They may arrive over several reads, so the rest is read before parsing.
                                if (len < 256) {
                                    // readFully blocks until all 256 header bytes are present, and
                                    // the 4096-byte array has room for them.
                                    new DataInputStream(inputStream).readFully(bytes, len, 256 - len);
                                    len = 256;
                                }
                                baos.write(bytes, 0, 256);

                                baos.toString().lastIndexOf("a");
                                baos.flush();

                                // Example: "a.txt_&_quite_&_10aaa…" splits into "a.txt" and
                                // "10aaa…"; stripping the "a" characters from the second part
                                // leaves a size of 10.
                                String[] split = baos.toString().split(headerSeparator);

                                String path = "";
                                // Only the last path segment is used so the file stays inside the save directory
                                fileName = new File(split[0]).getName();
                                fileSize = Long.parseLong(split[1].replace("a", "").trim());

                                if (!TextUtils.isEmpty(fileName)) {
                                    path = saveDirectory + "/" + fileName;
                                    file = new File(path);

                                    // An existing file is deleted when the isOverwrite preference
                                    // is true; otherwise the data goes to a numbered name from
                                    // getUniqueFilePath.
                                    if (file.exists()) {
                                        if (appPref.getValue("isOverwrite", false)) {
                                            file.delete();
                                        } else {
                                            path = getUniqueFilePath(saveDirectory, fileName);
                                            file = new File(path);
                                        }

                                    }
                                    sendFileNameBroadcast(file.getName(), path, fileSize);
                                    fileOutputStream = new FileOutputStream(path);
                                }

                                // Example: if the first read returns 300 bytes, the 44 bytes after
                                // the header are buffered and counted; if it returns exactly 256
                                // bytes, nothing is.
                                len = len - 256;
                                buffer.write(bytes, 256, len);

                                bytesReceived += len;
                                buffer.flush();

                            } else {
                                // The buffer also still holds any data that came with the header,
                                // so writeTo flushes both and reset empties it, keeping at most
                                // one chunk in memory.
                                buffer.write(bytes, 0, len);
                                buffer.flush();

                                buffer.writeTo(fileOutputStream);
                                buffer.reset();
                                bytesReceived += len;
                            }

                            // A declared size of zero is reported as 100 so the division never
                            // runs with a zero divisor.
                            int progress = fileSize > 0 ? (int) ((bytesReceived * 100) / fileSize) : 100;
                            sendProgressBroadcast(progress, bytesReceived);
                        }
                        // Data that arrived together with the header may still be buffered
                        buffer.writeTo(fileOutputStream);
                        receivedData.setFileName(file.getName());
                        receivedData.setDate(System.currentTimeMillis());
                        receivedData.setFilePath(saveDirectory);
                        receivedData.setFileType(getFileType(file.getName()));
                        receivedData.setSize(file.length());

                        fileOutputStream.close();
                        receivedData.setCreatedDate(new SimpleDateFormat(getString(R.string.dateformate)).format(Calendar.getInstance().getTime()));
                        // Only a byte count that matches the header's size is saved, scanned and
                        // announced. A short or cancelled transfer has its file deleted instead.
                        if (fileSize == bytesReceived) {

                            receiveDao.insert(receivedData);

                            scanMediaFile(getApplicationContext(), file);
                            AppConfig.isTv = false;

                            // The notification is shown unless the isNotificationSound preference
                            // is set to false.
                            if (appPref.getValue("isNotificationSound", true)) {
                                showReceivedNotification(file.getName());
                            }
                        } else {
                            file.delete();
                        }

                    } catch (Exception e) {
                        // Closes the output on failure, then the loop moves on to accept the next
                        // connection.
                        if (fileOutputStream != null) fileOutputStream.close();
                        sendExceptionBroadcast();
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Reached only when the server socket itself fails. After this, no further files
                // are received until a new task starts.
                socketManager.startDiscovery();
                sendExceptionBroadcast();
                e.printStackTrace();
            }

            return null;
        }
    }

    private void showReceivedNotification(String name) {
        // Uses a channel id that differs from the "PUSH" one the push service uses.
        String channelId = getPackageName().concat("ANDROID");
        Intent intent = AppUtils.createSplashIntent(getApplicationContext());

        AppUtils.showNotification(getApplicationContext(), channelId, generateNotificationId(), "File Received", name, intent);
    }

    /**
     * Returns whole seconds since the epoch mod Integer.MAX_VALUE (5,000,500 ms gives 5000), or a
     * random value from 10 to 9008 if that throws.
     */
    public int generateNotificationId() {
        try {
            long time = new Date().getTime();
            return (int) ((time / 1000L) % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            Random r = new Random();
            int random = r.nextInt(8999) + 10;
            return random;
        }
    }

    private static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * Hands the new file to the media scanner so that media apps can list it; the callback does
     * nothing.
     */
    private void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, FileTransferService::onMediaScanned);
    }

    /**
     * Adds a counter before the last dot until the name is unused. For example, "photo.jpg"
     * becomes "photo(1).jpg", then "photo(2).jpg", and "notes" with no dot becomes "notes(1)".
     */
    private String getUniqueFilePath(String filePath, String fileName) {
        int count = 1;
        int dotIndex = fileName.lastIndexOf(".");
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        String baseName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        File file = new File(filePath, fileName);

        while (file.exists()) {
            fileName = baseName + "(" + count + ")" + extension;
            file = new File(filePath, fileName);
            count++;
        }

        return file.getAbsolutePath();
    }

}
