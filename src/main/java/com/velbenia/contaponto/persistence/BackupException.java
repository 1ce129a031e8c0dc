/*
 * Checked exception carrying the message shown when creating or restoring a backup fails.
 */
package com.velbenia.contaponto.persistence;

public class BackupException extends Exception {

    public BackupException(String message) {
        super(message);
    }
}
