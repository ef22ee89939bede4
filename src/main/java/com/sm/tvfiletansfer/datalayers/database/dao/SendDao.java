/*
 * Data access contract for sent file records, with the same shape as the received-records DAO:
 * full and by-id reads, distinct createdDate values, per-date lists and single-row writes.
 */
package com.sm.tvfiletansfer.datalayers.database.dao;

import com.sm.tvfiletansfer.datalayers.database.model.SendData;

import java.util.List;

public interface SendDao {

    public List<SendData> getAll();

    public SendData getSendData(int id);

    List<String> getAllDate();

    public List<SendData> getDateWiseReminder(String date);

    public void insert(SendData reminder);

    public void delete(SendData reminder);

    public void update(SendData reminder);
}
