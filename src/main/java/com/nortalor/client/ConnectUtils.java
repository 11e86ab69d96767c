/*
 * Formats the current time, in the JVM's default time zone, as a yyyy-MM-dd HH:mm:ss string.
 */
package com.nortalor.client;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectUtils {

    /**
     * 当前时间 (yyyy-MM-dd HH:mm:ss)
     */
    public static String stringNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
