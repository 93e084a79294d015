/*
 * Holds a response whose data part describes one entry: name, list image, ids, link, content text
 * and a list of images, each with a url and an id. data starts as an empty FreshShopsDetailsData,
 * so getData is non-null until setData(null) is called. The nested classes also implement
 * Serializable, which Java serialization needs for every object reachable from data.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.List;

public class FreshShopsDetails extends BaseBean implements Serializable{

    /**
     * Starts non-null, so callers can read fields without a null check on data itself.
     */
    private FreshShopsDetailsData data = new FreshShopsDetailsData();

    public FreshShopsDetailsData getData() {
        return data;
    }

    public void setData(FreshShopsDetailsData data) {
        this.data = data;
    }

    public static class FreshShopsDetailsData implements Serializable{
        private String appName;
        private String appListImg;
        private String appIds;
        private String appLink;
        private String appContent;
        /**
         * Unlike data, this list starts null; check it before iterating.
         */
        private List<AppImgsBean> appImgs;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppListImg() {
            return appListImg;
        }

        public void setAppListImg(String appListImg) {
            this.appListImg = appListImg;
        }

        public String getAppIds() {
            return appIds;
        }

        public void setAppIds(String appIds) {
            this.appIds = appIds;
        }

        public String getAppLink() {
            return appLink;
        }

        public void setAppLink(String appLink) {
            this.appLink = appLink;
        }

        public String getAppContent() {
            return appContent;
        }

        public void setAppContent(String appContent) {
            this.appContent = appContent;
        }

        public List<AppImgsBean> getAppImgs() {
            // Returns the stored list itself, so changes through it alter this bean.
            return appImgs;
        }

        public void setAppImgs(List<AppImgsBean> appImgs) {
            this.appImgs = appImgs;
        }

        /**
         * One image entry; both strings are null until set.
         */
        public static class AppImgsBean implements Serializable{
            private String imgUrl;
            private String id;

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
