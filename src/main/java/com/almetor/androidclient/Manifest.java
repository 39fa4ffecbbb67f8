/*
 * Holds the SENDMAIL permission name as a nested compile-time String constant.
 */
package com.almetor.androidclient;

public final class Manifest {
    public static final class permission {
        public static final String SENDMAIL="oem.permission.SENDMAIL";
    }
}
