/*
 * Carries the login reply's user record on top of BaseBean's code and msg. Gson fills the nested
 * data object by matching the field names uid, headerImg and nickName to the JSON keys, so
 * renaming a field stops it from being read.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

/**
 * Login reply. data starts non-null, so getData() only returns null after setData(null).
 */
public class UsersLogin extends BaseBean implements Serializable {

    private UsersLoginData data = new UsersLoginData();

    public UsersLoginData getData() {
        return data;
    }

    public void setData(UsersLoginData data) {
        this.data = data;
    }

    /**
     * This must stay Serializable because it sits in data of a Serializable parent. Each field
     * stays null when the reply leaves that key out.
     */
    public static class UsersLoginData implements Serializable {
        private String uid;
        private String headerImg;
        private String nickName;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getHeaderImg() {
            return headerImg;
        }

        public void setHeaderImg(String headerImg) {
            this.headerImg = headerImg;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
