/*
 * Declares the names of two permissions as string constants, grouped in a nested permission class.
 */
package com.rennetor;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.rennetor.permission.JPUSH_MESSAGE";
    }
}
