/*
 * Holds one installed app's data for sortable lists: name, icon, package name, version, install
 * and update times, and a selection flag. Three static comparators order such lists by name or by
 * time. Each comparator casts both elements to AppModel, so it works only on lists of AppModel.
 */
package com.sm.tvfiletansfer.datalayers.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Comparator;

public class AppModel implements Serializable {
    /**
     * Neither constructor sets id or newUpdate, so they stay 0 and null until setId or
     * setNewUpdate is called.
     */
    int id;
    public String appName, version, packageName;
    String newUpdate;
    public Drawable icon;
    public long installDate, updateDate;
    public boolean isSelected;
    public AppModel(String appName, Drawable icon, String pname, String version, long installDate, long updateDate) {
        this.appName = appName;
        this.icon = icon;
        this.packageName = pname;
        this.version = version;
        this.installDate = installDate;
        this.updateDate = updateDate;
    }
    /**
     * This constructor leaves version null and both dates at 0, so its objects sort after any with
     * positive dates under the two date comparators.
     */
    public AppModel(String appName, Drawable image, String packageName) {
        this.appName = appName;
        this.icon = image;
        this.packageName = packageName;
    }

    public String getAppName() {
        return this.appName;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getVersion() {
        return this.version;
    }

    public String getNewUpdate() {
        return this.newUpdate;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setSelected (boolean selected) {
        this.isSelected = selected;
    }

    public void setIcon (Drawable icon) {
        this.icon = icon;
    }

    public void setNewUpdate (String update) {
        this.newUpdate = update;
    }

    public void setAppName (String appName) {
        this.appName = appName;
    }

    public void setPackageName (String packageName) {
        this.packageName = packageName;
    }

    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static Comparator<Object> sortByAppName = new Comparator<Object>() {

        public int compare(Object object, Object object1) {
            // Upper-casing both names makes the order ignore case, so "apple" sorts before
            // "Banana". A null appName throws NullPointerException, and a non-AppModel element
            // throws ClassCastException.
            String appname1 = ((AppModel) object).getAppName().toUpperCase();
            String appname2 = ((AppModel) object1).getAppName().toUpperCase();
            return appname1.compareTo(appname2);

        }
    };

    // Newest update first
    public static Comparator<Object> sortByappUpdateDate = new Comparator<Object>() {

        public int compare(Object object, Object object1) {
            long updateDate1 = ((AppModel) object).getUpdateDate();
            long updateDate2 = ((AppModel) object1).getUpdateDate();
            // Comparing the second date against the first reverses the natural order: update times
            // 100 and 200 put 200 first.
            return Long.valueOf(updateDate2).compareTo(updateDate1);

        }
    };

    // Newest install first
    public static Comparator<Object> sortByappInstallDate = new Comparator<Object>() {

        public int compare(Object object, Object object1) {
            long installDate1 = ((AppModel) object).getInstallDate();
            long installDate2 = ((AppModel) object1).getInstallDate();
            // Install times are reversed the same way, and Long.compareTo avoids the overflow that
            // subtracting two longs could cause.
            return Long.valueOf(installDate2).compareTo(installDate1);

        }
    };
}
