/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.ralrodor.apps.disease.dictionary;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralrodor.apps.disease.dictionary.permission.C2D_MESSAGE";
    }
}
