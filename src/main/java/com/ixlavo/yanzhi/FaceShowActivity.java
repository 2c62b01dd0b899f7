/*
 * Displays the analysed photo beside the best-matching star. onCreate loads the photo named by the
 * intent extras, reads the star's tag and url from MyApp's star info and the similarity from
 * MyApp's first star-face candidate, then fetches the star's photo on a worker thread. That thread
 * hands the bitmap to handler, which sets it on the main thread. Back finishes the activity.
 */
package com.ixlavo.yanzhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavo.yanzhi.myview.MyApp;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Shows the analysed photo beside the look-alike star that MainActivity's Face++ chain left on
 * MyApp. The extra "type" is "0" for a built-in page, whose "id" is the drawable id as text;
 * otherwise "id" is the image file's path.
 */
public class FaceShowActivity extends Activity implements View.OnClickListener {
    private ImageView imageMingxing;

    /**
     * Message 1 carries the star's photo, fetched on a worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                imageMingxing.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_face_show);
        findViewById(R.id.image_back).setOnClickListener(this);
        imageMingxing = (ImageView) findViewById(R.id.image_mingxing);
        ImageView imageShow = (ImageView) findViewById(R.id.image_show);
        String id = getIntent().getStringExtra("id");
        if ("0".equals(getIntent().getStringExtra("type"))) {
            // This parse sits outside the try, so a type-0 id that is not a decimal number makes
            // onCreate throw.
            imageShow.setImageResource(Integer.parseInt(id));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(id, options);
            // The first decode reads only the bounds. The sample size is the larger side divided
            // by 1024, rounded up, and at least 1: a 3000×2000 photo gives ceil(2.93)=3, which the
            // decoder may round down to a power of two.
            options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                    (double) options.outWidth / 1024f,
                    (double) options.outHeight / 1024f)));
            options.inJustDecodeBounds = false;
            imageShow.setImageBitmap(BitmapFactory.decodeFile(id, options));
        }
        MyApp app = (MyApp) getApplication();
        try {
            // An empty array or a missing key throws here and is caught below, leaving both the
            // text and the star photo unset.
            final JSONObject star = app.getStarInfo().getJSONArray("face_info").getJSONObject(0);
            double similarity = app.getStarFaces().getJSONArray("candidate").getJSONObject(0).getDouble("similarity");
            ((TextView) findViewById(R.id.txt_star_info)).setText("最像的明星：" + star.getString("tag") + "\n相似度：" + similarity + "%");
            // Android does not allow network reads on the main thread; a failed fetch is only
            // printed.
            new Thread() {
                public void run() {
                    try {
                        InputStream in = new URL(star.getString("url")).openStream();
                        handler.obtainMessage(1, BitmapFactory.decodeStream(in)).sendToTarget();
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }
}
