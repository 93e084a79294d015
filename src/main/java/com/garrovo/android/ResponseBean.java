package com.garrovo.android;

import java.io.Serializable;

/**
 * Scan service reply, read by Gson. state "0" is success; result carries what to show.
 */
public class ResponseBean implements Serializable {
    private String state;
    private ResultBean result;
    private String productId;

    public String getState() {
        return state;
    }

    public ResultBean getResult() {
        return result;
    }

    public String getProductId() {
        return productId;
    }
}
