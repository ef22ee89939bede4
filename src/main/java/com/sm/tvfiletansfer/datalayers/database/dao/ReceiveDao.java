/*
 * Data access contract for received file records: whole-table and by-id reads, the distinct
 * createdDate values, the records for one such value, and single-row insert, delete and update.
 */
package com.sm.tvfiletansfer.datalayers.database.dao;

import com.sm.tvfiletansfer.datalayers.database.model.ReceivedData;

import java.util.List;

public interface ReceiveDao {

    public List<ReceivedData> getAll();

    public ReceivedData getReceiveData(int id);

    List<String> getAllDate();

    public List<ReceivedData> getDateWiseReminder(String date);

    public void insert(ReceivedData reminder);

    public void delete(ReceivedData reminder);

    public void update(ReceivedData reminder);
}
