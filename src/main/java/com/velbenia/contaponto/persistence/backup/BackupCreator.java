/*
 * Writes a copy of the default Realm database into a file in the storage service's temporary
 * directory and returns that file, after checking write permission and clearing earlier files
 * whose names end in bkp.
 */
package com.velbenia.contaponto.persistence.backup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.persistence.BackupException;
import com.velbenia.contaponto.storage.StorageService;
import com.velbenia.contaponto.storage.local.ExternalStorageService;

import io.realm.Realm;

import java.io.File;

public final class BackupCreator {

    private final StorageService storageService;

    public BackupCreator(@NonNull StorageService storageService) {
        this.storageService = storageService;
    }

    public BackupCreator() {
        this(new ExternalStorageService());
    }

    public File writeBackup(@NonNull Context context, @NonNull String fileName) throws BackupException {
        if (!storageService.hasWritePermission(context))
            throw new BackupException(context.getString(R.string.perm_no_write_ext_permission));

        // Runs before the new file is made, so an old file with the same name ending in bkp is
        // removed first.
        storageService.deleteTempFiles(context, "bkp");

        File file = new File(storageService.getTempDir(context), fileName);

        // try-with-resources closes the Realm instance after the copy, also when writeCopyTo
        // throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.writeCopyTo(file);
        }

        return file;
    }
}
