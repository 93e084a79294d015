/*
 * Holds a response whose data is a list of MannersItem; the list starts empty rather than null.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Manners extends BaseBean implements Serializable{
    private ArrayList<MannersItem> data = new ArrayList<>();

    public ArrayList<MannersItem> getData() {
        return data;
    }

    public void setData(ArrayList<MannersItem> data) {
        this.data = data;
    }
}
