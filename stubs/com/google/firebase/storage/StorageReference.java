/*
 * Stand-in for a Firebase Storage reference: a file under the storage folder. Its tasks are
 * play-services Tasks, whose listeners run on the main thread.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /** Fails when the file is missing or larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        if (!file.isFile()) {
            source.setException(new IOException("Object does not exist at location: " + file));
        } else if (file.length() > maxDownloadSizeBytes) {
            source.setException(new IOException("The maximum allowed buffer size was exceeded: " + file));
        } else {
            try {
                source.setResult(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                source.setException(e);
            }
        }
        return source.getTask();
    }

    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            source.setResult(new UploadTask.TaskSnapshot(file));
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }
}
