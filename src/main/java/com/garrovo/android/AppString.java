/*
 * Shared constants for parsing and displaying results: numeric result-type codes, action names,
 * state and error strings, lookup keys, display-mode codes and a few fixed labels. The numeric
 * groups overlap, since TYPE_NULL to TYPE_CODE and show_text to show_viewpager both use values
 * from 1 upward. A value such as 2 therefore has meaning only against the group it is compared
 * with. The string constants differ in case, with actions in lower case and result types
 * capitalised, and String.equals is case-sensitive. The class also holds one static list that
 * every caller in the process shares.
 */
package com.garrovo.android;

import java.util.ArrayList;

/**
 * Holds only static members, so it is used through the class name and gains nothing from being
 * instantiated.
 */
public class AppString {

    /**
     * 聚焦返回的结果类型
     */
    /**
     * 错误
     */
    public static final int TYPE_ERROR                  = 0;
    /**
     * null数据
     */
    public static final int TYPE_NULL                   = 1;
    /**
     * 弹出消息
     */
    public static final int TYPE_POP_MSG                = 2;
    /**
     * 文本
     */
    public static final int TYPE_TEXT                   = 3;
    /**
     * 链接
     */
    public static final int TYPE_LINK                   = 4;
    /**
     * 二维码
     */
    public static final int TYPE_CODE                   = 5;
    /**
     * 新窗体打开
     */
    public static final int TYPE_LINK_NEW_WINDOW        = 6;
    /**
     *traceinfo
     */
    public static final int TYPE_ACTION_TRACEINFO        = 7;
    /**
     *phoneidentifier
     */
    public static final int TYPE_ACTION_PHONE_IDENTIFIER  = 8;
    /**
     *location
     */
    public static final int TYPE_ACTION_LOCATION         = 9;
    /**
     *popmsg + device
     */
    public static final int TYPE_POP_MSG_d                = 10;
    /**
     * action为shopping
     */
    public static final String action_shopping             = "shopping";

    /**
     * action为normal
     */
    public static final String action_normal             = "normal";
    /**
     * action为traceinfo
     */
    public static final String action_traceinfo             = "traceinfo";
    /**
     * action为update
     */
    public static final String action_update             = "update";

    /**
     * action为phoneidentifier
     */
    public static final String action_phoneidentifier             = "phoneidentifier";
    /**
     * action为location
     */
    public static final String action_location             = "location";
    /**
     * 错误 ERROR000001
     */
    public static final String state_error000001 = "ERROR000001";
    /**
     * 错误 ERROR000002
     */
    public static final String state_error000002 = "ERROR000002";
    /**
     * 错误 ERROR000003
     */
    public static final String state_error000003 = "ERROR000003";
    /**
     * 错误 ERROR000004
     */
    public static final String state_error000004 = "ERROR000004";
    /**
     * state=0
     */
    public static final String state_0 = "0";
    /**
     * state=NULL
     */
    public static final String state_null = "NULL";
    /**
     * page
     */
    public static final String page               = "page";

    /**
     * 页面类型
     */
    public static final String page_type               = "id";
    /**
     * 页面参数
     */
    public static final String page_value               = "value";
    /**
     * Text
     */
    public static final String resulttype_text               = "Text";

    /**
     * Error
     */
    public static final String resulttype_error               = "Error";
    /**
     * link
     */
    public static final String resulttype_link               = "Link";
    /**
     * linknewwindow
     */
    public static final String resulttype_linknewwindow               = "LinkNewWindow";
    /**
     * code
     */
    public static final String resulttype_code               = "Code";
    /**
     * key
     */
    public static final String key               = "key";
    /**
     * content
     */
    public static final String content               = "content";
    /**
     * http
     */
    public static final String http               = "http";
    /**
     * www
     */
    public static final String www               = "www";
    /**
     * http://
     */
    public static final String http_header               = "http://";
    /**
     * 展示textview
     */
    public static final int show_text               = 1;
    /**
     * 展示webview
     */
    public static final int show_webview               = 2;
    /**
     * 展示viewpageindicator
     */
    public static final int show_viewpager               = 3;

    /**
     * foodName
     */
    public static final String foodName              = "foodName";

    /**
     * The text "default" is kept separately from action_normal, so both strings have to be checked
     * wherever either one may appear.
     */
    public static final String def               = "default";

    /**
     * An all-lowercase key string, so a lookup under a differently cased spelling will not match
     * it.
     */
    public static final String ITEMENUM               = "itemenum";

    /**
     * A fixed upper-case marker that is compared as an exact string, so any change to it must be
     * made wherever the marker is produced as well.
     */
    public static final String CHAR_PHONE               = "SMARTVERSIONCELLPHONEIDENTIFIER";

    /**
     * Shares the prefix of CHAR_PHONE, so a check for that prefix alone would match both markers.
     */
    public static final String CHAR_LOCATION               = "SMARTVERSIONCELLPHONELOCATION";


    /**
     * A plain lowercase key string, like page and key above.
     */
    public static final String bean               = "bean";

    /**
     * tabName
     */
    public static final String tabName               = "tabName";


    /**
     * 今天
     */
    public static final String today              = "今天";

    /**
     * 昨天
     */
    public static final String yesterday              = "昨天";

    /**
     * diyue
     */
    public static final String diyue              = "diyue";

    /**
     * diyue_url
     */
    public static final String diyue_url              = "http://203.0.113.10:8321/q/m.aspx?id=";


    /**
     * This public, non-final static list holds ResultBean entries shared across the process and is
     * kept until it is cleared or reassigned. ArrayList does no locking of its own, so reads and
     * writes from more than one thread need outside synchronization.
     */
    public static ArrayList<ResultBean> list = new ArrayList<ResultBean>();

}
