/*
 * Tracks one file being transferred: its name, path, total size, bytes done and an int progress
 * value. It also keeps flags for sending, exception, completion and whether progress is displayed.
 * It holds a ProgressBar reference, so an instance can be tied to the view that shows it. All
 * state changes go through plain setters.
 */
package com.sm.tvfiletansfer.datalayers.model;

import android.widget.ProgressBar;

public class ProgressData {
    private String name;
    private String path;
    private long size;
    private long progressSize;
    private boolean isSend;
    private boolean isException;
    private boolean isProcessComplete;
    private boolean isProgressDisplay;
    private ProgressBar progressBar;

    /**
     * The empty constructor leaves the strings and the bar null, the numbers at 0 and every flag
     * false.
     */
    public ProgressData() {
    }

    /**
     * This constructor does not set progressSize, the exception and completion flags, or the
     * ProgressBar, so they start at 0, false and null.
     */
    public ProgressData(boolean isSend, boolean isProgressDisplay, long size, String name, String path, int progress) {
        this.isSend = isSend;
        this.isProgressDisplay = isProgressDisplay;
        this.size = size;
        this.name = name;
        this.path = path;
        this.progress = progress;
    }

    /**
     * The field has no initializer, so declaring it below the constructor does not overwrite the
     * value the constructor assigns.
     */
    private int progress;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public boolean isProcessComplete() {
        return isProcessComplete;
    }

    public void setProcessComplete(boolean processComplete) {
        isProcessComplete = processComplete;
    }

    public long getProgressSize() {
        return progressSize;
    }

    public void setProgressSize(long progressSize) {
        this.progressSize = progressSize;
    }

    public boolean isException() {
        return isException;
    }

    public void setException(boolean exception) {
        isException = exception;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getProgress() {
        return progress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public boolean isProgressDisplay() {
        return isProgressDisplay;
    }

    public void setProgressDisplay(boolean progressDisplay) {
        isProgressDisplay = progressDisplay;
    }
}
