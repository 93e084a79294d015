package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

/**
 * SMS code reply. data starts non-null, so getData() only returns null after setData(null).
 */
public class Smscodes extends BaseBean implements Serializable {

    private SmscodesData data = new SmscodesData();

    public SmscodesData getData() {
        return data;
    }

    public void setData(SmscodesData data) {
        this.data = data;
    }

    public static class SmscodesData implements Serializable {
        /**
         * Sent back with the code the user types; null until a code request succeeds.
         */
        private String verifyId;

        public SmscodesData() {
        }

        public String getVerifyId() {
            return verifyId;
        }

        public void setVerifyId(String verifyId) {
            this.verifyId = verifyId;
        }
    }
}
