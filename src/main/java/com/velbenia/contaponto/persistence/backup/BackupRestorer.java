package com.velbenia.contaponto.persistence.backup;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.persistence.BackupException;
import com.velbenia.contaponto.storage.StorageService;
import com.velbenia.contaponto.storage.local.ExternalStorageService;

import io.realm.a0;
import io.realm.w;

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
     * The temp config uses the file name "temp.realm" and the version passed in.
     */
    private a0 createTempConfig(long version) {
        a0 tempRealmConfig;

        try (w realm = w.o()) {
            a0.a_2 builder = new a0.a_2();
            builder.a("temp.realm");
            builder.a(version);
            tempRealmConfig = builder.a();
        }

        return tempRealmConfig;
    }

    private void restoreFromChannel(@NonNull FileChannel source) throws RestoreException, IOException {
        a0 baseRealmConfig;
        try (w realm = w.o()) {
            baseRealmConfig = realm.f();
        }
        // The temp config takes its version from the base config.
        a0 tempRealmConfig = createTempConfig(baseRealmConfig.k());

        String tempFilePath = tempRealmConfig.g();

        // Copia para arquivo temporário para este ser usado para validar cópia.
        copyToFile(source, tempFilePath);

        w tempRealm;
        try {
            tempRealm = w.b(tempRealmConfig);
        } catch (Throwable t) {
            w.a(tempRealmConfig);
            throw t;
        }

        try {
            try (tempRealm) {
                // This check runs before any call on the base config, so a rejected backup never
                // reaches that step. It surfaces as the bkp_empty message.
                if (tempRealm.l()) {
                    throw new RestoreException();
                }

                w.a(baseRealmConfig);

                File baseRealmFile = new File(baseRealmConfig.g());
                tempRealm.a(baseRealmFile);
            }
        } finally {
            // Runs on both success and failure.
            w.a(tempRealmConfig);
        }
    }

    private void copyToFile(@NonNull FileChannel source, @NonNull String path) throws IOException {
        // FileOutputStream truncates any existing file at the path. The whole source, from
        // position 0 to its size, is then copied.
        try (FileChannel tempFileChannel = new FileOutputStream(new File(path)).getChannel()) {
            tempFileChannel.transferFrom(source, 0, source.size());
        }
    }

    public String restoreBackup(@NonNull Context context, @NonNull Uri bkpUri) throws BackupException {
        if (!storageService.hasWritePermission(context)) {
            throw new BackupException(context.getString(R.string.perm_no_write_ext_permission));
        }

        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(bkpUri, "r")) {
            // A null descriptor becomes an IOException, which falls into the generic failure
            // message below.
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
