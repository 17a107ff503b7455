/*
 * Holds the app's custom permission name strings as constants for code that refers to them.
 */
package com.soldetra.jiaojiao;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.soldetra.jiaojiao.permission.C2D_MESSAGE";
        public static final String jiaojiao = "getui.permission.GetuiService.com.soldetra.jiaojiao";
    }
}
