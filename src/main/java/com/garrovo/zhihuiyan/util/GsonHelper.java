/*
 * Reads a JSON element as a string or int, returning the default when the element is null, such as
 * a missing key.
 */
package com.garrovo.zhihuiyan.util;

import com.google.gson.JsonElement;

public class GsonHelper {

	public static String getAsString(JsonElement elem, String defaultValue){
		return elem != null ? elem.getAsString() : defaultValue;
	}
	
	public static int getAsInt(JsonElement elem, int defaultValue){
		return elem != null ? elem.getAsInt() : defaultValue;
	}
	
}
