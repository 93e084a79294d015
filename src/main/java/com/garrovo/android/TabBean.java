/*
 * An immutable pair of a tab label and its value, Serializable so it can travel inside
 * ResultBean's tab list.
 */
package com.garrovo.android;

import java.io.Serializable;

public class TabBean implements Serializable {
    private String tab;
    private String value;

    public TabBean(String tab, String value) {
        this.tab = tab;
        this.value = value;
    }

    public String getTab() {
        return tab;
    }

    public String getValue() {
        return value;
    }

}
