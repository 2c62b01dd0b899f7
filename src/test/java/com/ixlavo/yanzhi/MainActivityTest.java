/*
 * Robolectric tests that drive MainActivity through its buttons. setUp starts the shared test
 * servers before it builds the activity. The helpers feed a camera shot or a gallery pick back
 * through receiveResult. analyse and result then wait, while the Face++ calls run on other
 * threads, until either a started activity or a toast appears.
 */
package com.ixlavo.yanzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavo.yanzhi.myview.MyApp;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private ViewPager pager;

    /** Stands in for the gallery: each picked image's row gives its file in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * The field is static because Robolectric builds the provider itself; pickFromAlbum sets
         * it before registering the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // There is always one row, id 1 with the path, whatever the uri, projection, selection
            // or order.
            cursor.addRow(new Object[]{1, path});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.viewpager);
    }

    private static File star(String name) {
        return new File(StandInServer.DIR, "starlib/" + name + ".png");
    }

    /** Takes a photo of the given star's placeholder image through the camera button. */
    private void takePhoto(String name) throws Exception {
        main.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The shot is written to the file the app named in EXTRA_OUTPUT, and RESULT_OK comes back
        // with null data, so the app must read the photo from that file.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.copy(star(name).toPath(), shot.toPath());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private ImageView page(int index) {
        // The pager's child at this index is taken as that page, so the check relies on children
        // being kept in page order.
        return (ImageView) pager.getChildAt(index);
    }

    /** Analyses the shown page and waits for the result screen or a toast. */
    private Intent analyse() throws Exception {
        main.findViewById(R.id.layout_use).performClick();
        return result();
    }

    private Intent result() throws Exception {
        // The test polls rather than idling once because the answer arrives from another thread. A
        // toast also ends the wait, and getNextStartedActivity then gives null.
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void builtInPageAndArrowsClampedAtBothEnds() throws Exception {
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(R.drawable.yangmi, shadowOf(page(0).getDrawable()).getCreatedFromResId());
        takePhoto("liudehua");
        // From two pages, two clicks each way show that the arrows stop at 0 and at the last index
        // instead of wrapping around.
        main.findViewById(R.id.image_left).performClick();
        main.findViewById(R.id.image_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.image_right).performClick();
        main.findViewById(R.id.image_right).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void albumPickAddsAndShowsPage() throws Exception {
        pickFromAlbum(star("fanbingbing").getAbsolutePath());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(64, ((BitmapDrawable) page(1).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cameraShotAddsAndShowsPage() throws Exception {
        takePhoto("liudehua");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(64, ((BitmapDrawable) page(1).getDrawable()).getBitmap().getWidth());
    }

    private void pickFromAlbum(String path) {
        Gallery.path = path;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        main.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
    }

    @Test
    public void analysingBuiltInPageOpensResultWithClosestStar() throws Exception {
        Intent result = analyse();
        assertEquals(FaceShowActivity.class.getName(), result.getComponent().getClassName());
        // The built-in page is sent as type 0 with its drawable id as text, which FaceShowActivity
        // turns back into an int with parseInt.
        assertEquals("0", result.getStringExtra("type"));
        assertEquals(String.valueOf(R.drawable.yangmi), result.getStringExtra("id"));
        MyApp app = (MyApp) main.getApplication();
        assertEquals("yangmi", app.getStarInfo().getJSONArray("face_info").getJSONObject(0).getString("tag"));
        assertEquals(3, app.getStarFaces().getJSONArray("candidate").length());
    }

    @Test
    public void resultScreenShowsPhotoStarAndSimilarity() throws Exception {
        takePhoto("liudehua");
        Intent result = analyse();
        // A camera shot is type 2, while an album pick is type 1 and the built-in page is type 0.
        assertEquals("2", result.getStringExtra("type"));
        FaceShowActivity show = Robolectric.buildActivity(FaceShowActivity.class, result).setup().get();
        ImageView photo = show.findViewById(R.id.image_show);
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        String info = ((TextView) show.findViewById(R.id.txt_star_info)).getText().toString();
        double similarity = ((MyApp) main.getApplication()).getStarFaces().getJSONArray("candidate").getJSONObject(0).getDouble("similarity");
        // The shot is a copy of the liudehua image, so the best match must be above 99%. The text
        // must print the candidate's double exactly as it is, followed by %.
        assertTrue(info, info.contains("liudehua") && info.contains(similarity + "%") && similarity > 99);
        ImageView star = show.findViewById(R.id.image_mingxing);
        // The star photo arrives from a worker thread through the handler, so the test waits for
        // it.
        StandIns.waitFor(() -> star.getDrawable() != null);
        show.findViewById(R.id.image_back).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void resultGetsSourceAndImageOfAnalysedPage() throws Exception {
        pickFromAlbum(star("fanbingbing").getAbsolutePath());
        takePhoto("liudehua");
        // With pages built-in, album and camera, Left moves to the album page (index 1). Analysis
        // starts, and Left then moves to page 0 before the answer arrives. The result must still
        // name the album file, so the source has to be fixed when analysis starts.
        main.findViewById(R.id.image_left).performClick();
        main.findViewById(R.id.layout_use).performClick();
        main.findViewById(R.id.image_left).performClick();
        Intent result = result();
        assertEquals("1", result.getStringExtra("type"));
        assertEquals(star("fanbingbing").getAbsolutePath(), result.getStringExtra("id"));
    }

    @Test
    public void failedAnalysisShowsNetworkToastAndStopsScan() throws Exception {
        StandIns.whileStopped(StandIns.face, () -> {
            // The click inside analyse lands while this first scan is still running and must be
            // ignored. After all the work settles, exactly one network toast is shown and the scan
            // image is gone.
            main.findViewById(R.id.layout_use).performClick();
            assertEquals(null, analyse());
            assertEquals("网络异常，请检测网络设置！", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, main.findViewById(R.id.image_saomiao).getVisibility());
            // The sleep and idle give a possible second request time to fail and post its own
            // toast, so the count of 1 proves that only one request ran.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("a second click while scanning ran again", 1, ShadowToast.shownToastCount());
        });
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再次点击返回退出颜龄", ShadowToast.getTextOfLatestToast());
        // Moving the paused main looper past 3000 ms expires the first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNotNull("a press after 3 s only warns again", ShadowToast.getLatestToast());
        // checkExit turns System.exit into an exception the test can catch, and the empty
        // checkPermission blocks nothing else. The finally removes the manager for later tests.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("second press within 3 s did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void reportsUsageAndEnablesPush() {
        assertEquals(1, ShadowLog.getLogsForTag("PushAgent").size());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.startsWith("onResume"));
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        // Index 2 relies on the second activity logging its onResume at index 1 before its
        // onPause.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(2).msg.startsWith("onPause"));
    }
}
