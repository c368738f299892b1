/*
 * Holds the package's custom permission name as a string constant for other code to reference.
 */
package com.bravofen;

public final class Manifest { 
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.bravofen.permission.MIPUSH_RECEIVE";
    }
}
