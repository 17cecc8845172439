package com.ss.union.appid;

/**
 * A request parameter: a name and its value.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
