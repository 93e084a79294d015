// Stand-in for a library no registry serves: the request parameters of the app's HTTP helper.
// Written from the app's callers only.
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Ordered string parameters; putting a key again replaces its value. Null keys or values are ignored. */
public class AjaxParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public AjaxParams() {
    }

    public AjaxParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> e : source.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void remove(String key) {
        params.remove(key);
    }

    /** The pairs in insertion order (a read-only view). */
    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    public List<String> keys() {
        return new ArrayList<>(params.keySet());
    }

    public String get(String key) {
        return params.get(key);
    }

    /** k=v&k2=v2 with keys and values URL-encoded as UTF-8. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
