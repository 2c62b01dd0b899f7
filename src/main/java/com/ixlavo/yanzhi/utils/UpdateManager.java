/*
 * Downloads the update file over HTTP GET into the "zhuoen" folder on external storage. It reports
 * percent progress to a ProgressBar and a TextView, and at 100 percent finishes the activity and
 * opens the file with the package installer. The caller passes the URL and file name to execute.
 * The caller can stop the transfer at any time with setFlag(false), which leaves the partial file
 * without ever reaching 100.
 */
package com.ixlavo.yanzhi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager extends AsyncTask<String, Integer, String> {
    private ProgressBar progressBar;
    private int totallen;
    private int length;
    private String filepath;
    private String fileName;
    private int progress;
    private Activity context;
    private TextView textview;

    public UpdateManager(ProgressBar progressBar, TextView textview, Activity context) {
        this.progressBar = progressBar;
        this.context = context;
        this.textview = textview;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Starts true. The download loop checks it before writing each 1024-byte chunk, so after
     * setFlag(false) nothing more is written.
     */
    private boolean flag = true;

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            this.fileName = params[1];
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Any response other than 200 skips the download, and the task returns "0".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File file = new File(Environment.getExternalStorageDirectory(), "zhuoen");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 创建文件
                File target = new File(file, fileName);
                // The resolved path must lie inside the download folder, so a name such as
                // "../x.apk" throws and is only logged.
                if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                filepath = target.getAbsolutePath();
                FileOutputStream outStream = new FileOutputStream(filepath);
                InputStream inputStream = conn.getInputStream();
                length = conn.getContentLength();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    if (!flag) {
                        break;
                    } else {
                        outStream.write(buffer, 0, len);
                        totallen += len;
                        // The 100L keeps the product from overflowing an int on files larger than
                        // about 21 MB. For example, 512000 bytes of 1024000 gives 51200000 /
                        // 1024000 = 50. When the length is unknown (-1), progress stays at 0.
                        progress = length > 0 ? (int) ((totallen * 100L) / length) : 0;
                        publishProgress(progress);
                    }
                }
                inputStream.close();
                outStream.close();
                // Without a content length, the download is complete once the stream ends.
                if (length < 0 && flag) {
                    publishProgress(progress = 100);
                }
            }
        } catch (Exception e) {
            Log.i("wo", e.toString());
            e.printStackTrace();
        }
        // Returns the last computed percent; after an exception it returns the value reached
        // before the failure.
        return progress + "";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
        textview.setText(values[0] + "%");
        // Installation starts only when a published value equals exactly 100, so a stopped or
        // failed download never installs.
        if (values[0] == 100) {
            context.finish();
            installApk();
        }
    }

    private void installApk() {
        File apkfile = new File(filepath);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
