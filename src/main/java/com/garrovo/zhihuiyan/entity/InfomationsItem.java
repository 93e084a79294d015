/*
 * Holds one entry of title, picture url, link and abstract text. It extends BaseBean, unlike
 * MannersItem, so it also carries whatever BaseBean holds.
 */
package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

public class InfomationsItem extends BaseBean implements Serializable{
    private String infoTitle;
    private String infoPicsUrl;
    private String infoLink;
    private String infoAbstract;

    /**
     * All four strings are null until their setters run.
     */
    public String getInfoTitle() {
        return infoTitle;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public String getInfoPicsUrl() {
        return infoPicsUrl;
    }

    public void setInfoPicsUrl(String infoPicsUrl) {
        this.infoPicsUrl = infoPicsUrl;
    }

    public String getInfoLink() {
        return infoLink;
    }

    public void setInfoLink(String infoLink) {
        this.infoLink = infoLink;
    }

    public String getInfoAbstract() {
        return infoAbstract;
    }

    public void setInfoAbstract(String infoAbstract) {
        this.infoAbstract = infoAbstract;
    }
}
