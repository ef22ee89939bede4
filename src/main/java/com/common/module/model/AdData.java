/*
 * Exposes one category's ads through a getter only; the list reads as null until the field is
 * populated.
 */
package com.common.module.model;

import java.util.List;

/** One ad category of the server's answer. */
public class AdData {

    private List<AdsOfThisCategory> adsOfThisCategory;

    public List<AdsOfThisCategory> getAdsOfThisCategory() {
        return adsOfThisCategory;
    }
}
