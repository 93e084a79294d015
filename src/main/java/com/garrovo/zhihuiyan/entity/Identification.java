/*
 * Holds a response whose data is a list of items, each with an id, title, image and link. The list
 * starts empty, so getData is non-null until setData(null) is called.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Identification extends BaseBean implements Serializable{
    private ArrayList<IdentificationItem> data = new ArrayList<>();

    /**
     * Returns the stored list itself, so adding to or removing from it changes this bean.
     */
    public ArrayList<IdentificationItem> getData() {
        return data;
    }

    public void setData(ArrayList<IdentificationItem> data) {
        this.data = data;
    }

    /**
     * One item; all four strings are null until set. It implements Serializable so the enclosing
     * list can be serialised with it.
     */
    public static class IdentificationItem implements Serializable{
        private String id;
        private String markTitle;
        private String image;
        private String markLink;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMarkTitle() {
            return markTitle;
        }

        public void setMarkTitle(String markTitle) {
            this.markTitle = markTitle;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getMarkLink() {
            return markLink;
        }

        public void setMarkLink(String markLink) {
            this.markLink = markLink;
        }
    }
}
