/*
 * Names six pages, five numbered items and a home page.
 */
package com.garrovo.android;

import java.io.Serializable;

public enum Page implements Serializable {

    ITEM1,
    ITEM2,
    ITEM3,
    ITEM4,
    ITEM5,
    Home
}
