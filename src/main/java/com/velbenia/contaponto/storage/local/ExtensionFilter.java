package com.velbenia.contaponto.storage.local;

import d.b0.c_2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts files by name only, and the directory argument is unused.
 */
final class ExtensionFilter implements FilenameFilter {

    final String extension;

    ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public final boolean accept(File file, String fileName) {
        return c_2.a(fileName, extension, false, 2, null);
    }
}
