/*
 * Runs one download per instance. showDownloadDialog shows a non-cancelable progress dialog and
 * starts a worker thread running download. That thread streams the URL into the app's external
 * files directory and posts each progress step and the final result back to the UI thread. The
 * dialog's cancel button and the worker share only the volatile cancelled flag. Success dismisses
 * the dialog and opens the file with the package installer; failure dismisses it and shows a
 * toast.
 */
package org.cocos2dx.lua.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the game's update under a progress dialog and hands the file to the package installer.
 */
public class Downloader {
    private final Activity activity;
    private final String url;
    /**
     * Created in showDownloadDialog before the worker starts, so every runOnUiThread post in
     * download finds it set.
     */
    private ProgressDialog dialog;
    /**
     * Written by the button on the UI thread and read by the worker thread's loop, hence volatile.
     */
    private volatile boolean cancelled;

    public Downloader(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void showDownloadDialog() {
        dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载更新");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back key and outside taps can't dismiss the dialog, so leaving it always goes through
        // the button that sets cancelled.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        // Android forbids network access on the main thread, so the transfer runs on its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        // The name is the URL's last path segment, e.g. ".../game.apk" gives "game.apk". A second
        // download of the same name overwrites the file.
        final File file = new File(activity.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, such as a 404, is turned into an IOException and so ends
            // in the failure toast below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length. Progress then stays at 0.
            long length = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // cancelled is checked before every read, so a cancel stops the transfer after at most
            // one more 8 KB chunk. read returns -1 at end of stream.
            while (!cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Computed in long, so done * 100 can't overflow. Example: 4096 of 8192 bytes
                // gives 50.
                final int progress = length > 0 ? (int) (done * 100 / length) : 0;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(progress);
                    }
                });
            }
            out.close();
            in.close();
            connection.disconnect();
            // A cancelled transfer leaves a partial file, which is deleted and never handed to the
            // installer.
            if (cancelled) {
                file.delete();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
        } catch (IOException e) {
            // Covers failures while connecting, reading or writing, as well as a non-200 status.
            Log.e("cocos2d-x", "download failed: " + url, e);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(activity, "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
