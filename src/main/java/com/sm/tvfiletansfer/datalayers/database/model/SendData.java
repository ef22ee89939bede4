/*
 * Mutable record for the sent-file history, shaped like ReceivedData but with the selection flag
 * named isSelected and with getters for size, that flag and createdDate. All fields stay public
 * and the setters only assign.
 */
package com.sm.tvfiletansfer.datalayers.database.model;

/**
 * One sent file in the SendData table. filePath is the full path of the sent file. Rows with
 * itemType 0 are date headers built by the history screen, never stored.
 */
public class SendData {
    public int id;
    public String fileName;
    public String fileType;
    public String filePath;
    public String createdDate;
    public long size;
    public int itemType;
    /**
     * Read through isSelected(); it has no setter, so callers change the field directly.
     */
    public boolean isSelected;
    public long date;

    public SendData() {
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
