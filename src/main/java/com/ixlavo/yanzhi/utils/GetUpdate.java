/*
 * Runs the app update check from the splash screen as an AsyncTask. doInBackground asks
 * NetWorkService.CheckAppUpdate about the installed versionName. onPostExecute then either calls
 * SplashActivity.goHome or shows a non-cancelable MyDialog built from the caller's mFloatLayout.
 * In that dialog, the update button swaps the head section for the foot section and starts an
 * UpdateManager download. The cancel buttons stop that download if one is running, close the
 * dialog and finish the activity.
 */
package com.ixlavo.yanzhi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavo.yanzhi.R;
import com.ixlavo.yanzhi.SplashActivity;
import com.ixlavo.yanzhi.myview.MyDialog;
import com.ixlavo.yanzhi.network.NetWorkService;

import java.io.File;

import org.json.JSONObject;

public class GetUpdate extends AsyncTask<Integer, Void, JSONObject> implements View.OnClickListener {
    private Activity context;
    private TextView progress;
    private Handler handler;
    private ProgressBar progressBar;
    private UpdateManager updateManager;
    private String apkurl, fileName;
    private SplashActivity splash;
    private View head, foot;
    private MyDialog updatedialog;
    private View mFloatLayout;

    /**
     * The context must be a SplashActivity, because the constructor casts it and throws
     * ClassCastException for any other Activity.
     */
    public GetUpdate(Activity context, View mFloatLayout, Handler handler) {
        this.context = context;
        this.handler = handler;
        splash = (SplashActivity) context;
        this.mFloatLayout = mFloatLayout;
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        JSONObject data = null;
        try {
            data = NetWorkService.CheckAppUpdate(getVersion());
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
        return data;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            // All five keys are read before Result is checked. If any one is missing or mistyped,
            // the JSONException lands in the catch and goes home, even when an update was offered.
            try {
                boolean isupdate = result.getBoolean("Result");
                apkurl = result.getString("url");
                fileName = result.getString("fileName");
                String updateContent = result.getString("memo");
                String verName = result.getString("verName");
                if (isupdate) {
                    buildUpdateDialog(verName, updateContent);
                } else {
                    splash.goHome();
                }
            } catch (Exception e) {
                splash.goHome();
            }
        } else {
            Toast.makeText(context, "网络发生异常，请检查网络设置！", Toast.LENGTH_LONG).show();
            splash.goHome();
        }
    }

    /**
     * Returns the installed package's versionName, or "" if the lookup throws; that value is sent
     * as localVersion.
     */
    public String getVersion() {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Every view is looked up inside mFloatLayout, which then becomes the dialog's content. head,
     * foot, progressBar and progress are kept in fields because onClick and UpdateManager use them
     * later.
     */
    public void buildUpdateDialog(String verName, String updateContent) {
        TextView updatelog = (TextView) mFloatLayout.findViewById(R.id.updatelog);
        Button btn_update = (Button) mFloatLayout.findViewById(R.id.btn_update);
        Button btn_cancle = (Button) mFloatLayout.findViewById(R.id.btn_cancle);
        Button btn_updatecancle = (Button) mFloatLayout.findViewById(R.id.btn_cancleupdate);
        head = mFloatLayout.findViewById(R.id.update_head);
        foot = mFloatLayout.findViewById(R.id.update_foot);
        TextView versionName = (TextView) mFloatLayout.findViewById(R.id.versionname);
        versionName.setText(verName);
        progressBar = (ProgressBar) mFloatLayout.findViewById(R.id.updateprogressBar);
        progress = (TextView) mFloatLayout.findViewById(R.id.progress);
        updatelog.setText(updateContent);
        btn_update.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_updatecancle.setOnClickListener(this);
        updatedialog = new MyDialog(context, 0);
        updatedialog.setContentView(mFloatLayout);
        updatedialog.setCancelable(false);
        updatedialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                head.setVisibility(View.GONE);
                foot.setVisibility(View.VISIBLE);
                // The reference is kept so that btn_cancleupdate can call setFlag(false). apkurl
                // and fileName come from the last server reply.
                updateManager = (UpdateManager) new UpdateManager(progressBar, progress, context).execute(apkurl, fileName);

                break;
            case R.id.btn_cancleupdate:
                // Stops the download, then closes as btn_cancle does.
                updateManager.setFlag(false);
            case R.id.btn_cancle:
                updatedialog.cancel();
                context.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the activity when the user confirms the network error message.
     */
    public void buildNetErrorDialog() {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("网络链接异常，请检查是否连接网络").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        }).show();
    }

    /**
     * Deletes every file ending in ".apk" in the "zhuoen" folder on external storage. If the
     * folder is missing, list returns null and nothing happens.
     */
    public void deleteAPK() {
        File file = new File(Environment.getExternalStorageDirectory(), "zhuoen");
        String[] fileNames = file.list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (fileName.endsWith(".apk")) {
                    File deleFile = new File(file, fileName);
                    deleFile.delete();
                }
            }
        }
    }
}
