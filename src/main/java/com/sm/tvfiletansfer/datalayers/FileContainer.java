/*
 * Serializable holder for one file's name, its declared size and its content as a list of byte
 * arrays. Each field is set and read on its own, and nothing ties size to the byte total.
 */
package com.sm.tvfiletansfer.datalayers;

import java.io.Serializable;
import java.util.ArrayList;

public class FileContainer implements Serializable {

    /**
     * Content split into byte-array pieces; their count and lengths are whatever the caller
     * supplies.
     */
    private ArrayList<byte[]> data;

    private String filename;

    private long size;

    public ArrayList<byte[]> getData(){
        return data;
    }

    public String getFilename(){
        return filename;
    }

    public long getSize(){
        return size;
    }

    public void setData(ArrayList<byte[]> data){
        this.data = data;
    }

    public void setFilename(String filename){
        this.filename = filename;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
