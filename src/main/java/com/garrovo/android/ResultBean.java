/*
 * Holds one scan result, both as the Gson target for a response's result object and as an ORMLite
 * row in the shopping table. The seven annotated fields plus the generated id are stored.
 * Foodname, cooperators, tabs and tag live only in memory, and only tag has a setter among them.
 * It is Serializable so that GetInfo can put it in a Bundle.
 */
package com.garrovo.android;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "shopping")
public class ResultBean implements Serializable {
    /**
     * 产品标识码
     */
    @DatabaseField(columnName = "goodsid")//字段
    private String GoodsID;
    /**
     * 行为
     */
    @DatabaseField(columnName = "action")
    private String action = "normal";
    /**
     * 结果类型
     */
    @DatabaseField(columnName = "resulttype")
    private String resulttype;
    /**
     * 最终要显示的内容  或者 json字符
     */
    @DatabaseField(columnName = "content")
    private String content;
    /**
     * 公司名称
     */
    @DatabaseField(columnName = "companyname")
    private String CompanyName;
    /**
     * 产品名称
     */
    @DatabaseField(columnName = "goodsname")
    private String GoodsName;
    /**
     * 生产批次时间
     */
    @DatabaseField(columnName = "putintotime")
    private String PutIntoTime;
    /**
     * ORMLite assigns this on insert; it is 0 for beans built by Gson or by either constructor.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Not annotated, so these are not stored; only Gson can fill these three, as they have no
     * setters.
     */
    private String foodname;
    private String[] cooperators;
    private ArrayList<TabBean> tabs;

    private int tag;

    /**
     * Gson uses this no-argument constructor, so field initializers run and action stays "normal"
     * when the JSON omits it.
     */
    public ResultBean() {
    }

    /**
     * Sets every stored column except id; passing a null action replaces the "normal" default.
     */
    public ResultBean(String GoodsID, String action, String resulttype, String content, String CompanyName,
                      String GoodsName, String PutIntoTime) {
        this.GoodsID = GoodsID;
        this.action = action;
        this.resulttype = resulttype;
        this.content = content;
        this.CompanyName = CompanyName;
        this.GoodsName = GoodsName;
        this.PutIntoTime = PutIntoTime;
    }

    public String getAction() {
        return action;
    }

    public String getResulttype() {
        return resulttype;
    }


    public String getContent() {
        return content;
    }


    public String getGoodsID() {
        return GoodsID;
    }

    public String getCompanyName() {
        return CompanyName;
    }


    public String getGoodsName() {
        return GoodsName;
    }


    public String getPutIntoTime() {
        return PutIntoTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGoodsID(String goodsID) {
        this.GoodsID = goodsID;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setResulttype(String resulttype) {
        this.resulttype = resulttype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public void setPutIntoTime(String putIntoTime) {
        PutIntoTime = putIntoTime;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getFoodname() {
        return foodname;
    }

    public ArrayList<TabBean> getTabs() {
        // Returns the list itself, so callers can change the bean's tabs.
        return tabs;
    }

    public String[] getCooperators() {
        return cooperators;
    }


}
