/*
 * Read-only shape of the ad server's answer, with getters only. A field that is never set reads as
 * false or null, so callers check isError and nulls before using data or changeStatus.
 */
package com.common.module.model;

import java.util.List;

/**
 * The ad server's answer: an error flag, the ad categories and the in-house promotion
 * (changeStatus) that replaces the ads while it is set.
 */
public class AdDataResponse {

    private boolean isError;
    private List<AdData> data;
    private ChangeStatus changeStatus;

    public boolean getIsError() {
        return isError;
    }

    public List<AdData> getData() {
        return data;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }
}
