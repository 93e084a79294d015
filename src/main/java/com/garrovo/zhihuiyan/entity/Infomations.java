/*
 * Holds a response whose data is a list of InfomationsItem; the list starts empty, so getData is
 * non-null until setData(null) is called.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Infomations extends BaseBean implements Serializable{
    private ArrayList<InfomationsItem> data = new ArrayList<>();

    public ArrayList<InfomationsItem> getData() {
        return data;
    }

    public void setData(ArrayList<InfomationsItem> data) {
        this.data = data;
    }
}
