/*
 * Filename filter accepting names that end with a given suffix, used to pick temp files to delete.
 */
package com.velbenia.contaponto.storage.local;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {

    final String extension;

    ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public final boolean accept(File file, String fileName) {
        // Plain case-sensitive suffix test: with bkp, both a.bkp and abkp match.
        return fileName.endsWith(extension);
    }
}
