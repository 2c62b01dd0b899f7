/*
 * Fetches share text, link and title through NetWorkService when the share button is pressed,
 * configures the social share controller with them, and then shows a dialog of platform logos.
 * Order matters: onPostExecute calls shareContent() before buildshareDialog(), so mController
 * exists before any logo can be tapped. Each logo click posts to one platform and closes the
 * dialog. A failed fetch shows a network toast through handler and no dialog; a reply missing any
 * of the three keys is also dropped, but without a toast.
 */
package com.ixlavo.yanzhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;
import com.ixlavo.yanzhi.myview.MyDialog;
import com.ixlavo.yanzhi.network.NetWorkService;
import com.ixlavo.yanzhi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * Inflated once in onCreate and reused on every share, so the same logo views back each dialog
     * showing.
     */
    private View sharedialog;
    private UMSocialService mController;
    /**
     * Created on the first share and shown again on later ones.
     */
    private MyDialog mysharedialog;
    private String shareUrl;
    private String shareContent;
    private String title;

    /**
     * Lets the background fetch report a failure as message 0 and have its toast shown on the main
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(ShareActivity.this, "网络异常，请设置网络，否则将影响部分功能的使用！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.image_share).setOnClickListener(this);
        sharedialog = getLayoutInflater().inflate(R.layout.share_dialog, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // The fetch runs only when Utils reports a network; otherwise only a toast is shown.
            case R.id.image_share:
                if (Utils.isNetworkAvailable(this)) {
                    new GetShareContent().execute();
                    break;
                }
                Toast.makeText(this, "网络未连接，请设置网络，否则将影响部分功能的使用！", Toast.LENGTH_LONG).show();
                break;
            // Each logo posts the content prepared in shareContent() to one platform and then
            // closes the dialog; logos are only clickable after buildshareDialog() has run, by
            // which time mController is set.
            case R.id.logo_qzone:
                mController.postShare(this, SHARE_MEDIA.QZONE, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_wechatmoments:
                mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_qq:
                mController.postShare(this, SHARE_MEDIA.QQ, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_wechat:
                mController.postShare(this, SHARE_MEDIA.WEIXIN, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_sinaweibo:
                mController.postShare(this, SHARE_MEDIA.SINA, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_tencentweibo:
                mController.postShare(this, SHARE_MEDIA.TENCENT, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_renren:
                mController.postShare(this, SHARE_MEDIA.RENREN, null);
                mysharedialog.cancel();
                break;
            case R.id.logo_douban:
                mController.postShare(this, SHARE_MEDIA.DOUBAN, null);
                mysharedialog.cancel();
                break;

            default:
                break;
        }
    }

    /**
     * Runs NetWorkService.GetShareContent off the main thread; on any exception it posts message 0
     * and returns null, which onPostExecute treats as no result.
     */
    private class GetShareContent extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject data = null;
            try {
                data = NetWorkService.GetShareContent();
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
            return data;
        }

        protected void onPostExecute(JSONObject result) {
            // All three keys must be present; a missing one throws before shareContent() runs, so
            // neither the controller setup nor the dialog happens.
            if (result != null) {
                try {
                    shareContent = result.getString("content");
                    shareUrl = result.getString("url");
                    title = result.getString("title");
                    shareContent();
                    buildshareDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets this activity again as click listener on all eight logos of the reused view on each
     * call, then shows the single dialog instance, creating it on first use.
     */
    public void buildshareDialog() {

        sharedialog.findViewById(R.id.logo_douban).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_qq).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_qzone).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_renren).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_sinaweibo).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_tencentweibo).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_wechat).setOnClickListener(this);
        sharedialog.findViewById(R.id.logo_wechatmoments)
                .setOnClickListener(this);

        if (mysharedialog == null) {
            mysharedialog = new MyDialog(this,
                    0);
            mysharedialog.setContentView(sharedialog);
        }
        mysharedialog.show();

    }

    /**
     * Builds the payload for each platform from shareUrl, shareContent and title, which must all
     * be set first. It fetches the controller from the factory on every call and uses the bundled
     * logo bitmap as the image throughout. The moments title joins title and content with a space,
     * so "A" and "B" give "A B".
     */
    public void shareContent() {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share",
                RequestType.SOCIAL);
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTargetUrl(shareUrl);
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(title);
        Bitmap shareimage = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo);
        qqShareContent.setShareImage(new UMImage(ShareActivity.this, shareimage));
        mController.setShareMedia(qqShareContent);
        String appID = "YOUR_WECHAT_APP_ID";
        UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(
                ShareActivity.this, appID, shareUrl);
        wxHandler.setWXTitle(title);
        UMWXHandler circleHandler = mController.getConfig()
                .supportWXCirclePlatform(ShareActivity.this, appID,
                        shareUrl);
        circleHandler.setCircleTitle(title + " " + shareContent);
        // 设置支持qq分享
        mController.getConfig().supportQQPlatform(this,  "YOUR_QQ_APP_ID", shareUrl);
        mController.setShareContent(shareContent);
        QZoneSsoHandler.setTargetUrl(shareUrl);
        mController.setShareImage(new UMImage(ShareActivity.this, shareimage));
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(shareUrl);
        qzone.setTitle(title);
        qzone.setShareImage(new UMImage(ShareActivity.this, shareimage));
        mController.setShareMedia(qzone);

    }

}
