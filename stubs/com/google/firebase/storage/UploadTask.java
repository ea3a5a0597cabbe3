/*
 * Stand-in for a Firebase Storage upload: the written file's task.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.File;

/**
 * Unlike Firebase's UploadTask, which is itself a Task, this stub only wraps one and exposes just
 * failure listeners.
 */
public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    public static class TaskSnapshot {
        private final File file;

        TaskSnapshot(File file) {
            this.file = file;
        }

        public Uri getDownloadUrl() {
            return Uri.fromFile(file);
        }
    }
}
