/*
 * Plain mutable record for the received-file history: every field is public and the setters only
 * assign, so code may fill it either way. There are no getters, and id, itemType and isSekected
 * have no setter either.
 */
package com.sm.tvfiletansfer.datalayers.database.model;

/**
 * One received file in the ReceivedData table. filePath is the directory the file was saved in;
 * the file itself is filePath + "/" + fileName. Rows with itemType 0 are date headers built by the
 * history screen, never stored.
 */
public class ReceivedData {
    public int id;
    public String fileName;
    public String fileType;
    public String filePath;
    public String createdDate;
    public long size;
    /**
     * A long value kept beside the text createdDate; the two are set separately and nothing here
     * keeps them in step.
     */
    public long date;
    public int itemType;
    public boolean isSekected;

    public ReceivedData() {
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
}
