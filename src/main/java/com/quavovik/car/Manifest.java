/*
 * Permission name strings for the Baidu location service and this app's JPush message permission.
 */
package com.quavovik.car;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.quavovik.car.permission.JPUSH_MESSAGE";
    }
}
