/*
 * Base photo URL, taken from system property qqzq.server or a default.
 */
package com.hyphenate.easeui;

/**
 * servlet 地址
 * 
 *
 */
public final class HttpRequestAddress {

    public final static String EASE_PHOTO_URL = System.getProperty("qqzq.server", "http://203.0.113.24");

}
