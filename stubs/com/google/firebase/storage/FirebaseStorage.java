/*
 * Stand-in for Firebase Storage (not served by any registry): the files of a bucket
 * gs://NAME are those under the folder NAME of the folder that the system property
 * firebase.storage.dir names (stubs/storage when it is unset).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** gs://bucket/path gives the reference of path in that bucket. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String bucketAndPath = fullUrl.substring("gs://".length());
        File root = new File(System.getProperty("firebase.storage.dir", "stubs/storage"));
        return new StorageReference(new File(root, bucketAndPath));
    }
}
