/*
 * Restores the database from a backup chosen by Uri. The bytes are first copied into a separate
 * temporary Realm file and opened there; only if that opens and holds data is the live default
 * Realm file deleted and replaced by a copy of it. The temporary file is deleted on both success
 * and failure once it has been opened, and each failure reaches the caller as a BackupException
 * whose message depends on the cause.
 */
package com.velbenia.contaponto.persistence.backup;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.persistence.BackupException;
import com.velbenia.contaponto.storage.StorageService;
import com.velbenia.contaponto.storage.local.ExternalStorageService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class BackupRestorer {

    private final StorageService storageService;

    public BackupRestorer(@NonNull StorageService storageService) {
        this.storageService = storageService;
    }

    public BackupRestorer() {
        this(new ExternalStorageService());
    }

    /**
     * Builds a configuration for a file named temp.realm with the schema version passed in, which
     * the caller takes from the live database.
     */
    private RealmConfiguration createTempConfig(long version) {
        RealmConfiguration tempRealmConfig;

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            builder.name("temp.realm");
            builder.schemaVersion(version);
            tempRealmConfig = builder.build();
        }

        return tempRealmConfig;
    }

    private void restoreFromChannel(@NonNull FileChannel source) throws RestoreException, IOException {
        RealmConfiguration baseRealmConfig;
        try (Realm realm = Realm.getDefaultInstance()) {
            baseRealmConfig = realm.getConfiguration();
        }
        RealmConfiguration tempRealmConfig = createTempConfig(baseRealmConfig.getSchemaVersion());

        String tempFilePath = tempRealmConfig.getPath();

        // Copia para arquivo temporário para este ser usado para validar cópia.
        copyToFile(source, tempFilePath);

        Realm tempRealm;
        // If the copied file cannot be opened, the temp file is deleted before the error is passed
        // on.
        try {
            tempRealm = Realm.getInstance(tempRealmConfig);
        } catch (Throwable t) {
            Realm.deleteRealm(tempRealmConfig);
            throw t;
        }

        try {
            try (tempRealm) {
                // An empty backup is refused before anything is deleted, leaving the live data in
                // place.
                if (tempRealm.isEmpty()) {
                    throw new RestoreException();
                }

                // The default instance opened above was closed by its try block before the live
                // file is deleted here and the copy written to its path.
                Realm.deleteRealm(baseRealmConfig);

                File baseRealmFile = new File(baseRealmConfig.getPath());
                tempRealm.writeCopyTo(baseRealmFile);
            }
        } finally {
            Realm.deleteRealm(tempRealmConfig);
        }
    }

    private void copyToFile(@NonNull FileChannel source, @NonNull String path) throws IOException {
        try (FileChannel tempFileChannel = new FileOutputStream(new File(path)).getChannel()) {
            // Writes from position 0 of the destination, taking size() bytes from the source
            // channel's current position.
            tempFileChannel.transferFrom(source, 0, source.size());
        }
    }

    public String restoreBackup(@NonNull Context context, @NonNull Uri bkpUri) throws BackupException {
        if (!storageService.hasWritePermission(context)) {
            throw new BackupException(context.getString(R.string.perm_no_write_ext_permission));
        }

        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(bkpUri, "r")) {
            // A null descriptor becomes an IOException, which the general catch turns into the
            // restore failure message.
            if (pfd == null)
                throw new IOException("Failed to open file descriptor.");
            FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
            try (FileChannel inputChannel = inputStream.getChannel()) {
                restoreFromChannel(inputChannel);
            }

            return context.getString(R.string.bkp_restaurado);
        } catch (RestoreException e) {
            throw new BackupException(context.getString(R.string.bkp_empty));
        } catch (Exception e) {
            throw new BackupException(context.getString(R.string.bkp_falha_restauracao));
        }
    }

    private final static class RestoreException extends Exception {}
}
