/*
 * Lets the user pick a photo from a swipeable pager of a built-in sample, album picks and camera
 * shots, then runs a four-step face lookup against a remote face service. Each step runs on its
 * own thread and reports through handler codes 1 to 4, which start the next step on the UI thread,
 * so detect, train, search and info always run in that order. Code 0 from any step stops the
 * chain. Results pass between steps through the shared MyApp object, not message payloads. views,
 * map and types all use the page index as key, so a page's bitmap, its path or resource id, and
 * its source type stay aligned.
 */
package com.ixlavo.yanzhi;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.facepp.http.HttpRequests;
import com.facepp.http.PostParameters;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.ixlavo.yanzhi.myview.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Source of the image under analysis, sent to the result screen as a string extra; 0 marks a
     * built-in sample page. It is reset to -1 once the result screen is started.
     */
    private int type = -1; //无，相册，拍照
    /**
     * Scan bar over the pager; while it is VISIBLE an analysis is running, and onClick reads that
     * as a busy flag.
     */
    private View imageShaomiao;
    private ObjectAnimator animator;

    private ViewPager viewpager;
    private MyApp app;
    /**
     * Decoded on the UI thread in onClick and then read by the detect thread; replaced on each new
     * analysis.
     */
    private Bitmap img;
    /**
     * Directory the camera writes into; onActivityResult rebuilds the same file path from
     * curTimePic.
     */
    private File file = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
    /**
     * Millisecond timestamp that names the camera output file; it must not change between the
     * capture request and its result, or the result branch opens a different file.
     */
    private long curTimePic;
    private GuideAdapter adapter;

    /**
     * Page views in pager order; an index here is also the key into map and types.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Built-in sample pages always hold the first indexes, so any index at or past images.length
     * is a user-added page.
     */
    private int[] images = new int[]{R.drawable.yangmi};
    /**
     * Created on the main thread, so handleMessage runs there while worker threads post only bare
     * codes: 0 for any failure, 1 to 3 to launch the next network step, 4 to open the result
     * screen.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hiding the bar and cancelling the animation also clears the busy flag, so a new
                // analysis can start.
                case 0:
                    imageShaomiao.setVisibility(View.GONE);
                    animator.cancel();
                    Toast.makeText(MainActivity.this, "网络异常，请检测网络设置！", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    train();
                    break;
                case 2:
                    findStarFace(app.getDetectJson());
                    break;
                case 3:
                    getStarInfo(app.getStarFaces());
                    break;
                // Star info is already stored in MyApp, so only the source type and page id travel
                // as extras.
                case 4:
                    imageShaomiao.setVisibility(View.GONE);
                    animator.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("type", type+"");
                    intent.putExtra("id", id);
                    intent.setClass(MainActivity.this, FaceShowActivity.class);
                    startActivity(intent);
                    type = -1;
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
        setContentView(R.layout.activity_main);
        app = (MyApp) this.getApplication();
        findViewById(R.id.btn_album).setOnClickListener(this); //相册选择
        findViewById(R.id.btn_analyse).setOnClickListener(this); //在线分析
        findViewById(R.id.btn_take_photo).setOnClickListener(this); //拍照
        findViewById(R.id.layout_use).setOnClickListener(this); //直接体验
        findViewById(R.id.image_feedback).setOnClickListener(this); //反馈分享

        findViewById(R.id.image_left).setOnClickListener(this); //左移动
        findViewById(R.id.image_right).setOnClickListener(this); //右移动
        imageShaomiao = findViewById(R.id.image_saomiao);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Stores each sample's resource id as a string under its page index; this string becomes
        // the id extra for sample pages.
        for (int i = 0; i < images.length; i++) {// 加载要滑动的图片
            ImageView imageview = new ImageView(this);
            imageview.setImageResource(images[i]);
            map.put(i, images[i] + "");
            views.add(imageview);
        }
        adapter = new GuideAdapter();
        viewpager.setAdapter(adapter);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();

    }

    /**
     * First step: scales img so neither side exceeds 600 px, never enlarging it, then uploads it
     * as JPEG at quality 100. Example: 1200x800 gives min(1, 0.5, 0.75) = 0.5, so 600x400 is sent;
     * 300x200 gives 1 and is sent as is.
     */
    private void faceDetect(){
        new Thread(){
            public void run() {
                HttpRequests httpRequests = new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    float scale = Math.min(1, Math.min(600f / img.getWidth(), 600f / img.getHeight()));
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);

                    Bitmap imgSmall = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);

                    imgSmall.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] array = baos.toByteArray();
                    JSONObject detectResult = httpRequests.detectionDetect(new PostParameters().setImg(array));
                    app.setDetectJson(detectResult);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Fourth step: fetches info for the face_id of the first entry in the search result's
     * candidate array. An empty array throws, and message 0 ends the chain.
     */
    private void getStarInfo(final JSONObject starFaces){
        new Thread(){
            public void run() {
                HttpRequests httpRequests = new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false);
                try {
                    JSONObject starInfo =  httpRequests.infoGetFace(new PostParameters().addAttribute("face_id", starFaces.getJSONArray("candidate").getJSONObject(0).getString("face_id")));
                    app.setStarInfo(starInfo);
                    handler.sendEmptyMessage(4);
                } catch (Exception e1) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();

    }

    /**
     * Third step: searches the starlib faceset with the first detected face's face_id. If
     * detection found no face, the lookup throws and message 0 ends the chain.
     */
    private void findStarFace(final JSONObject detectJson) {
        new Thread(){
            public void run() {
                HttpRequests httpRequests = new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false);
                try {
                    JSONObject starFaces = httpRequests.recognitionSearch(new PostParameters().addAttribute("key_face_id", detectJson.getJSONArray("face").getJSONObject(0).getString("face_id")).addAttribute("faceset_name", "starlib"));
                    app.setStarFaces(starFaces);
                    handler.sendEmptyMessage(3);
                } catch (Exception e1) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();

    }

    /**
     * Second step: trains search on the starlib faceset; only success matters, so the response is
     * dropped and message 2 starts the search.
     */
    private void train() {
        new Thread(){
            public void run() {
                HttpRequests httpRequests = new HttpRequests("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", true, false);
                try {
                    httpRequests.trainSearch(new PostParameters().addAttribute("faceset_name", "starlib"));
                    handler.sendEmptyMessage(2);
                } catch (Exception e1) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private Map<Integer, String> map = new HashMap<Integer, String>();
    /** Maps an added page's index to its source type: 1 for the album, 2 for the camera. */
    private Map<Integer, Integer> types = new HashMap<Integer, Integer>();
    /** The map entry of the page being analysed, read when the result is shown. */
    private String id;
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sweeps the scan bar from just above the pager to its bottom and back every 2 s until message
     * 4 or 0 cancels it. Heights are read at call time, so this must run after layout.
     */
    private void anim(){
        animator = ObjectAnimator.ofFloat(imageShaomiao, "translationY",new float[] {  -imageShaomiao.getHeight(),viewpager.getHeight()- imageShaomiao.getHeight(),- imageShaomiao.getHeight()});
        animator.setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        int currItem = viewpager.getCurrentItem();
        Intent intent = new Intent();
        switch (v.getId()) {
            // The output file is named from the current time so onActivityResult can rebuild its
            // path from curTimePic.
            case R.id.btn_take_photo:
                type = 2;
                curTimePic = System.currentTimeMillis();
                Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent_camera.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(file,curTimePic + ".jpg")));
                intent_camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent_camera, 0x01);
                break;
            case R.id.btn_album:
                type = 1;
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 0x01);
                break;
            case R.id.image_feedback:
                intent.setClass(MainActivity.this, ShareActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_use:
                // The scan bar shows while an analysis runs; a second one would start another
                // scan and chain.
                if (imageShaomiao.getVisibility() == View.VISIBLE) {
                    break;
                }
                // For a sample page this is its resource id string, for an added page its file
                // path.
                id = map.get(currItem);
                imageShaomiao.setVisibility(View.VISIBLE);
                // Sample pages decode from resources with type 0; added pages decode from their
                // saved path with the type recorded when they were added.
                if (currItem < images.length) {
                    img = BitmapFactory.decodeResource(getResources(),images[currItem]);
                    type = 0;
                }else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(map.get(currItem), options);
                    // The first decode with inJustDecodeBounds only fills outWidth and outHeight.
                    // Sample size is the ceiling of the larger side over 1024, at least 1; e.g.
                    // 3000x2000 gives ceil(2.93) = 3, and 800x600 gives 1.
                    options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                            (double) options.outWidth / 1024f,
                            (double) options.outHeight / 1024f)));
                    options.inJustDecodeBounds = false;
                    img = BitmapFactory.decodeFile(map.get(currItem), options);
                    type = types.get(currItem);
                }
                // The animator is created before the first network call, so message 0 or 4 always
                // has one to cancel.
                anim();
                faceDetect();
                break;
            case R.id.image_left:
                viewpager.setCurrentItem(currItem == 0 ? 0 : currItem - 1);
                break;
            case R.id.image_right:
                viewpager.setCurrentItem(currItem == views.size()-1 ? views.size()-1 : currItem + 1);
                break;

            default:
                break;
        }
    }

    /**
     * Serves the views list directly: each page's key object is its own view, so isViewFromObject
     * is an identity check, and pages are added to or removed from the pager as they come into
     * range.
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = views.get(position);
            viewpager.removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = views.get(position);
            viewpager.addView(view);
            return view;
        }
    }

    private boolean flag = false;

    /**
     * A first back press shows a hint and arms flag, which a task delayed 3000 ms on handler
     * clears; a second press while armed ends the process. Returning true consumes every key, back
     * included.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!flag) {
                Toast.makeText(MainActivity.this, "再次点击返回退出颜龄", Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flag = false;
                    }
                }, 3000);
                flag = true;
            } else {
                System.exit(0);

            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据返回码进行相应的处理
        if (resultCode == RESULT_OK) {
            // An album pick returns a content Uri in data, while the camera writes to EXTRA_OUTPUT
            // and returns no data. Both requests use 0x01, so null data is what selects the shot
            // file.
            if (data != null) {
                // The first row's DATA column gives the image's file path, which is stored so
                // onClick can decode the image again for analysis.
                Cursor cursor = getContentResolver().query(data.getData(), null,null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(columnIndex);
                ImageView imageview = new ImageView(this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Same rule as in onClick, the ceiling of the larger side over 1024, so the
                // preview and the analysed image decode at the same scale.
                options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                        (double) options.outWidth / 1024f,
                        (double) options.outHeight / 1024f)));
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                imageview.setImageBitmap(bitmap);
                // The new page is appended last, so its index is views.size()-1, the key used for
                // map and types.
                views.add(imageview);
                adapter.notifyDataSetChanged();
                map.put(views.size()-1, path);
                types.put(views.size()-1, 1);
                // ViewPager clamps an index past the end to the last page, which is the one just
                // added.
                viewpager.setCurrentItem(views.size());
                cursor.close();
            }else {
                // Rebuilds the capture path from curTimePic, the same name given to the camera in
                // onClick.
                File uploadFile = new File(file,curTimePic + ".jpg");
                ImageView imageview = new ImageView(this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uploadFile.getAbsolutePath(), options);
                options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                        (double) options.outWidth / 1024f,
                        (double) options.outHeight / 1024f)));
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(uploadFile.getAbsolutePath(), options);
                imageview.setImageBitmap(bitmap);
                views.add(imageview);
                adapter.notifyDataSetChanged();
                viewpager.setCurrentItem(views.size());
                map.put(views.size()-1, uploadFile.getAbsolutePath());
                types.put(views.size()-1, 2);
            }
        }
    }
}
