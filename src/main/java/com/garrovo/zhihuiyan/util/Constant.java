/*
 * Base URL that ApiRequest prefixes to each api path; it can be reassigned at runtime.
 */
package com.garrovo.zhihuiyan.util;

public class Constant {

	public static String API_URL = "https://api.example/app/Public/";

}
