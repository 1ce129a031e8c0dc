/*
 * Implements the storage service over the app's external files directory named temp, judging write
 * access by the WRITE_EXTERNAL_STORAGE permission; cleanup and getTempDir use the same directory.
 */
package com.velbenia.contaponto.storage.local;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velbenia.contaponto.storage.StorageService;

import java.io.File;

public final class ExternalStorageService implements StorageService {

    @Override
    public void deleteTempFiles(@NonNull Context context, @NonNull String extension) {
        File externalStorage = context.getExternalFilesDir("temp");

        // getExternalFilesDir returns null when shared storage is unavailable, and listFiles
        // returns null on an I/O error; either way there is nothing to delete.
        if (externalStorage == null)
            return;

        File[] files = externalStorage.listFiles(new ExtensionFilter(extension));

        if (files == null)
            return;

        for (File file : files) {
            // A file that cannot be deleted does not stop the loop.
            file.delete();
        }
    }

    @Override
    public boolean hasWritePermission(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    @Override
    public File getTempDir(@NonNull Context context) {
        return context.getExternalFilesDir("temp");
    }
}
