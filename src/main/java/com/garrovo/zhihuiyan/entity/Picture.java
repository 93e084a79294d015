/*
 * Holds a response whose data is one image url with its img_id. data starts as an empty
 * PictureData, so getData is non-null while both strings are still null.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

public class Picture extends BaseBean implements Serializable{

    private PictureData data = new PictureData();

    public PictureData getData() {
        return data;
    }

    public void setData(PictureData data) {
        this.data = data;
    }

    public static class PictureData implements Serializable{
        private String imgUrl;
        private String img_id;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        /**
         * The accessor keeps the underscore of the field name img_id.
         */
        public String getImg_id() {
            return img_id;
        }

        public void setImg_id(String img_id) {
            this.img_id = img_id;
        }
    }
}
