/*
 * Asks the user to confirm a restore from a backup that arrives as a content Uri. On yes, it
 * copies the Uri's bytes to the database's import path and restores from that copy through
 * BackupUtils. Yes, no and cancel all end in finish(). Result codes 2, 3 and 4 go to
 * showBackupResult for restored, failed (a failed copy included) and no schedules.
 */
package com.privinex.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.settings.BackupCallback;
import com.privinex.calendar.settings.BackupUtils;

import jp.co.weltalin.android.common.apn.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Restores a backup file that was opened with ACTION_VIEW (extra "uri"). The file is copied to the
 * import path, then restored as the backup screen does, after a yes/no confirmation. It finishes
 * either way and BootActivity goes on.
 */
public class BackupDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Uri is read once here and captured by the yes listener.
        final Uri uri = getIntent().getParcelableExtra("uri");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.backup_restore_confirm);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // restore runs on the UI thread before finish() is called.
                restore(uri);
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Back or an outside tap cancels the dialog, and that also finishes, so the activity is
        // never left without its dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    private void restore(Uri uri) {
        String path = CalendarDatabase.getImportBackupFilePath(this);
        InputStream in = null;
        OutputStream out = null;
        try {
            CalendarDatabase.createBackupDirs(this);
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(new File(path));
            byte[] buffer = new byte[8192];
            int n;
            // The copy ends when read returns 0 or -1. Any file already at the import path is
            // overwritten.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Closing inside the try sends a failing close to the catch. The finally also hands
            // both streams to DownloadUtil for the paths that skip these lines.
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy reports the same code as a failed restore and does not attempt the
            // restore.
            BackupUtils.showBackupResult(this, 3);
            return;
        } finally {
            DownloadUtil.closeInputStream(in);
            DownloadUtil.closeOutputStream(out);
        }
        // The restore starts only after both streams are closed, so it reads a complete copy.
        BackupUtils.restoreFromFile(this, path, new BackupCallback() {
            @Override
            public void onRestored() {
                BackupUtils.showBackupResult(BackupDialogActivity.this, 2);
            }

            @Override
            public void onRestoreFailed() {
                BackupUtils.showBackupResult(BackupDialogActivity.this, 3);
            }

            @Override
            public void onNoSchedules() {
                BackupUtils.showBackupResult(BackupDialogActivity.this, 4);
            }
        });
    }
}
