/*
 * Screen that writes a backup file and shares it, or picks a file and restores from it, with both
 * buttons tied to the external-storage write permission. onStart checks that permission each time
 * the screen becomes visible, and the permission callback enables or disables both buttons.
 * Creating a backup runs on an IO coroutine, builds a dated file name, writes the file and hands
 * it to a share chooser under request code 1. Restoring opens a content picker under request code
 * 2; onActivityResult then asks for confirmation before restoreBackup runs on IO. Results and
 * BackupException messages appear as snackbars posted to the UI thread.
 */
package com.velbenia.contaponto.view.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.velbenia.contaponto.R
import com.velbenia.contaponto.persistence.BackupException
import com.velbenia.contaponto.persistence.backup.BackupCreator
import com.velbenia.contaponto.persistence.backup.BackupRestorer
import com.velbenia.contaponto.util2.NullSink
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class BackupActivity : AppCompatActivity() {

    private lateinit var mEfetuarBackupButton: Button
    private lateinit var mRestaurarBackupButton: Button

    /**
     * The restore runs off the main thread, and both the success message returned by
     * BackupRestorer and any BackupException are posted back with runOnUiThread, because snackbars
     * must be shown from the UI thread.
     */
    private fun restoreBackup(uri: Uri) = lifecycleScope.launch(Dispatchers.IO) {
        try {
            val msg = BackupRestorer().restoreBackup(this@BackupActivity, uri)
            runOnUiThread { showMessage(msg) }
        } catch (e: BackupException) {
            runOnUiThread { showError(e) }
        }
    }

    private fun showError(e: BackupException) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG)
        // The red action label marks the snackbar as an error; tapping it only passes the view to
        // NullSink.
        snackbar.setAction(R.string.error) { NullSink.INSTANCE.consume(it) }
        snackbar.setActionTextColor(Color.RED)
        snackbar.show()
    }

    private fun shareFile(file: File) {
        // The authority must match a FileProvider declared for the app; otherwise getUriForFile
        // rejects it.
        val uri = FileProvider.getUriForFile(this, "com.velbenia.contaponto.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The read grant lets the receiving app open the content URI without holding storage
            // permission itself.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_SUBJECT, file.name)
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        try {
            // Request code 1 routes the chooser's return to the success branch of
            // onActivityResult.
            startActivityForResult(Intent.createChooser(intent, file.name), 1)
        } catch (e: ActivityNotFoundException) {
            runOnUiThread { showError(BackupException(getString(R.string.bkp_no_file_manager))) }
        }
    }

    private fun showMessage(msg: String) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.ok) { NullSink.INSTANCE.consume(it) }
        snackbar.setActionTextColor(Color.GREEN)
        snackbar.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (MY_PERMISSIONS_REQUEST_CODE == requestCode) {
            // An empty result array, which happens when the request is interrupted, counts as
            // denied; only the first entry is read because exactly one permission is requested.
            val granted = if (grantResults.isEmpty()) false else PackageManager.PERMISSION_GRANTED == grantResults[0]
            setButtonsEnabled(granted)
        }
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        mEfetuarBackupButton.isEnabled = enabled
        mRestaurarBackupButton.isEnabled = enabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Code 2 comes from chooseFile and carries the picked document in the result's data;
        // nothing is restored until the user confirms.
        if (2 == requestCode && RESULT_OK == resultCode) {
            val uri = intent!!.data!!
            confirmRestore(uri)
        } else if (1 == requestCode && RESULT_OK == resultCode) {
            val msg = getString(R.string.bkp_efetuado)
            showMessage(msg)
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    private fun confirmRestore(uri: Uri) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.bkp_confirmacao_titulo))
        builder.setMessage(getString(R.string.bkp_confirmacao_texto))
        // Only the positive button starts the restore; cancelling leaves the data untouched.
        builder.setPositiveButton(getString(R.string.bkp_confirmacao_ok), { _, _ -> restoreBackup(uri) })
        builder.setNegativeButton(getString(android.R.string.cancel), { dialog, _ -> dialog.dismiss() })
        builder.show()
    }

    override fun onStart() {
        super.onStart()
        // Checking on every onStart also catches a permission revoked while the screen was in the
        // background.
        checkStoragePermission()
    }

    private fun checkStoragePermission() {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permission)) {
            return
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showPermissionRationale()
        } else {
            requestWritePermission()
        }
    }

    private fun showPermissionRationale() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.perm_write_ext_permission)
        builder.setPositiveButton(getString(android.R.string.ok), { _, _ -> requestWritePermission() })
        builder.setNegativeButton(getString(android.R.string.cancel), { dialog, _ ->
            setButtonsEnabled(false)
            dialog.dismiss()
        })
        builder.show()
    }

    private fun requestWritePermission() {
        // The answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_CODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_backup)
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        // The layout may lack a toolbar, in which case the default action bar, if any, is used.
        if (toolbar != null) {
            this.setSupportActionBar(toolbar)
        }

        this.supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }

        mEfetuarBackupButton = findViewById(R.id.ba_efetuar_backup)
        mEfetuarBackupButton.setOnClickListener { _ -> createBackup() }
        mRestaurarBackupButton = findViewById(R.id.ba_restaurar_backup)
        mRestaurarBackupButton.setOnClickListener { _ -> chooseFile() }
    }

    private fun createBackup() = lifecycleScope.launch(Dispatchers.IO) {
        // The name is app_name_no_space, an underscore, the date as eight digits (year, month,
        // day) and ".bkp", so backups made on the same day get the same name.
        val formatter = DateTimeFormat.forPattern("yyyyMMdd")
        val fileName = "%s_%s.%s".format(
                getString(R.string.app_name_no_space),
                formatter.print(LocalDate.now()),
                "bkp")
        try {
            val file = BackupCreator().writeBackup(this@BackupActivity, fileName)
            shareFile(file)
        } catch (e: BackupException) {
            runOnUiThread { showError(e) }
        }
    }

    private fun chooseFile() {
        val intent = Intent()
        intent.type = "application/octet-stream"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // Request code 2 routes the picked file back to onActivityResult; if no picker app
            // exists, only a debug log is written.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.bkp_select_file)), 2)
        } catch (ex: android.content.ActivityNotFoundException) {
            Log.d(TAG, ex.message)
        }
    }

    companion object {

        private val TAG = BackupActivity::class.java.simpleName
        /**
         * The value 1 is also used by shareFile as an activity request code, but permission and
         * activity results come back through different callbacks, so they do not collide.
         */
        private const val MY_PERMISSIONS_REQUEST_CODE = 1

    }

}
