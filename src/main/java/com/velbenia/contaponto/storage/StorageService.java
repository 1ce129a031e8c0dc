/*
 * Abstracts the storage a backup needs: a temporary directory, a write permission check, and
 * cleanup of leftover temp files by extension.
 */
package com.velbenia.contaponto.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public interface StorageService {

    void deleteTempFiles(@NonNull Context context, @NonNull String extension);
    boolean hasWritePermission(@NonNull Context context);

    @Nullable File getTempDir(@NonNull Context context);
}
