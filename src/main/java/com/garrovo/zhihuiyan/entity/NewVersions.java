package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

/**
 * Version check reply. data starts non-null, so getData() only returns null after setData(null).
 */
public class NewVersions extends BaseBean implements Serializable {

    private NewVersionsData data = new NewVersionsData();

    public NewVersionsData getData() {
        return data;
    }

    public void setData(NewVersionsData data) {
        this.data = data;
    }

    public static class NewVersionsData implements Serializable {
        /**
         * Download address of the new version; empty or null when there is none.
         */
        private String appUrl;

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }
    }
}
