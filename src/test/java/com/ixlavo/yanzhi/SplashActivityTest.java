/*
 * Robolectric tests of the splash update check against the test app server, whose version is 1.0.
 * launch sets the installed versionName, builds SplashActivity and runs the held AsyncTasks. After
 * that, an equal version or a failed request leads to MainActivity, and an older version leads to
 * the update dialog. The remaining tests call GetUpdate's methods directly, with a null view and
 * handler.
 */
package com.ixlavo.yanzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlavo.yanzhi.utils.GetUpdate;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Both the check and the apk download run as held AsyncTasks, so a test can act between
        // the dialog appearing and the download running.
        StandIns.holdAsyncTasks();
    }

    /** Launches the splash screen with the given local version and runs the update check. */
    private SplashActivity launch(String localVersion) {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The version is set before the activity exists, so the check reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).versionName = localVersion;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.runAsyncTasks();
        return splash;
    }

    private static View updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // update_head marks the inflated update_dialog view, and its root holds all the buttons
        // the tests search for.
        return dialog.findViewById(R.id.update_head).getRootView();
    }

    private static File downloaded() {
        return new File(Environment.getExternalStorageDirectory(), "zhuoen/yanzhi.apk");
    }

    @Test
    public void sameVersionAsServerOpensMainScreen() {
        // Version 1.0 equals the server's, so no dialog or toast appears and the splash goes
        // straight on.
        SplashActivity splash = launch("1.0");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void olderVersionDownloadsUpdateAndOpensInstaller() {
        SplashActivity splash = launch("0.9");
        View dialog = updateDialog();
        assertEquals("颜龄 1.0", ((TextView) dialog.findViewById(R.id.versionname)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.updatelog)).getText().toString().contains("修复已知问题"));
        // While the offer is open, MainActivity must not be opened behind it.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_foot).getVisibility());
        StandIns.runAsyncTasks();

        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.updateprogressBar)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress)).getText().toString());
        // The saved file must have the same byte count as the served yanzhi.apk, and the installer
        // is given a file uri that points to it.
        assertEquals(new File(StandInServer.DIR, "yanzhi.apk").length(), downloaded().length());
        Intent installer = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(downloaded().getAbsolutePath(), installer.getData().getPath());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelButtonsCloseTheAppAndStopTheDownload() {
        SplashActivity splash = launch("0.9");
        updateDialog().findViewById(R.id.btn_cancle).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        splash = launch("0.9");
        View dialog = updateDialog();
        dialog.findViewById(R.id.btn_update).performClick();
        // The download is cancelled after it is queued but before it runs. When it does run, it
        // must start no installer, and the length check of 0 also passes if no file was written.
        dialog.findViewById(R.id.btn_cancleupdate).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StandIns.runAsyncTasks();
        assertEquals(0, downloaded().length());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsToastThenMainScreen() throws Exception {
        StandIns.whileStopped(StandIns.app, () -> {
            // A failed check shows a toast and still moves on to MainActivity, so the app can be
            // reached offline.
            SplashActivity splash = launch("1.0");
            assertEquals("网络发生异常，请检查网络设置！", ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        });
    }

    @Test
    public void answerWithoutAFieldOpensMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onPostExecute is called by reflection with an answer that holds only Result true; the
        // missing fields must lead to MainActivity rather than an exception.
        ReflectionHelpers.callInstanceMethod(new GetUpdate(splash, null, null), "onPostExecute",
                ClassParameter.from(JSONObject.class, new JSONObject().put("Result", true)));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void netErrorDialogClosesTheActivity() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        new GetUpdate(splash, null, null).buildNetErrorDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络链接异常，请检查是否连接网络", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's listener is delivered through the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deleteApkRemovesOnlyDownloadedApks() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "zhuoen");
        folder.mkdirs();
        File apk = new File(folder, "yanzhi.apk");
        File other = new File(folder, "notes.txt");
        assertTrue(apk.createNewFile() && other.createNewFile());
        // The activity is built without setup, so onCreate's update check never runs. deleteAPK
        // must remove yanzhi.apk and leave notes.txt in place.
        new GetUpdate(Robolectric.buildActivity(SplashActivity.class).get(), null, null).deleteAPK();
        assertFalse(apk.exists());
        assertTrue(other.exists());
    }
}
