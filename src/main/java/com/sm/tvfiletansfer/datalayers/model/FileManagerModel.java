/*
 * Immutable entry built once per listed file: all three values are fixed in the constructor and
 * only read back afterwards. The two-argument form sets subFileCount to 0, so 0 can mean either an
 * empty folder or no count given.
 */
package com.sm.tvfiletansfer.datalayers.model;

import java.io.File;

/**
 * One entry of the file manager listing: the file, its type ("file" or "directory") and, for a
 * folder, the number of visible items inside it.
 */
public class FileManagerModel {
    private final File file;
    private final String fileType;
    private final int subFileCount;

    public FileManagerModel(File file, String fileType, int subFileCount) {
        this.file = file;
        this.fileType = fileType;
        this.subFileCount = subFileCount;
    }

    public FileManagerModel(File file, String fileType) {
        this(file, fileType, 0);
    }

    public File getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public int getSubFileCount() {
        return subFileCount;
    }
}
