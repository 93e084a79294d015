/*
 * Holds a reply whose data is a list of items, each with an id, a name and a cover image address,
 * on top of the common code and msg fields from BaseBean.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FreshShops extends BaseBean implements Serializable {

    /**
     * Starts as an empty list, so getData() only returns null after setData(null).
     */
    private ArrayList<FreshShopsItem> data = new ArrayList<>();

    public ArrayList<FreshShopsItem> getData() {
        return data;
    }

    /**
     * Keeps the given list itself rather than a copy, and keeps null as it is.
     */
    public void setData(ArrayList<FreshShopsItem> data) {
        this.data = data;
    }

    public static class FreshShopsItem implements Serializable {
        /**
         * A String, because it travels as the "appid" string extra.
         */
        private String id;
        private String appName;
        /**
         * The cover image address.
         */
        private String urlList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getUrlList() {
            return urlList;
        }

        public void setUrlList(String urlList) {
            this.urlList = urlList;
        }
    }
}
