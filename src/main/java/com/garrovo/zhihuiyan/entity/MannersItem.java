/*
 * Holds one entry: an id, a title, a picture string backkPic and three int counters, agreeTimes,
 * hots and boringTimes. Unlike the list wrappers, it does not extend BaseBean.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

public class MannersItem implements Serializable{
    private String id;
    /**
     * The counters are ints, so they read 0 until set and never null.
     */
    private int agreeTimes;
    private String title;
    private String backkPic;
    private int hots;
    private int boringTimes;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAgreeTimes() {
        return agreeTimes;
    }

    public void setAgreeTimes(int agreeTimes) {
        this.agreeTimes = agreeTimes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBackkPic() {
        return backkPic;
    }

    public void setBackkPic(String backkPic) {
        this.backkPic = backkPic;
    }

    public int getHots() {
        return hots;
    }

    public void setHots(int hots) {
        this.hots = hots;
    }

    public int getBoringTimes() {
        return boringTimes;
    }

    public void setBoringTimes(int boringTimes) {
        this.boringTimes = boringTimes;
    }
}
