/*
 * Robolectric tests of ShareActivity, opened from MainActivity's feedback button. AsyncTasks are
 * held, so tapShare runs the server request and delivers its result on demand. Choosing a platform
 * in the share dialog prints a "share to" line, which the tests capture from System.out. When
 * offline or when the server is down, the tap must end in a toast and show no dialog.
 */
package com.ixlavo.yanzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixlavo.yanzhi.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private ShareActivity share;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The tasks are held so that tapShare, not Robolectric's executor, decides when the share
        // request runs.
        StandIns.holdAsyncTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.image_feedback).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
    }

    private void tapShare() {
        share.findViewById(R.id.image_share).performClick();
        // The queued request runs first, and then the main looper is idled so that its result has
        // produced the dialog or the toast.
        StandIns.runAsyncTasks();
    }

    @Test
    public void backCloses() {
        share.findViewById(R.id.image_back).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void eachPlatformPostsServersContent() {
        // Each row pairs a logo id name with the start of the expected printed line. Only the QQ
        // row checks the full text and link. The title is null for the weibo, renren and douban
        // rows, and WeChat Moments puts the text into its title.
        String[][] platforms = {
                {"logo_qq", "QQ: title=颜龄：看看你最像哪位明星, text=我在颜龄找到了和我最像的明星，你也来试试吧！, link=http://www.sample-service.example/yanzhi"},
                {"logo_qzone", "QZONE: title=颜龄：看看你最像哪位明星, text=我在颜龄"},
                {"logo_wechat", "WEIXIN: title=颜龄：看看你最像哪位明星, text=我在颜龄"},
                {"logo_wechatmoments", "WEIXIN_CIRCLE: title=颜龄：看看你最像哪位明星 我在颜龄找到了和我最像的明星，你也来试试吧！, text="},
                {"logo_sinaweibo", "SINA: title=null, text=我在颜龄"},
                {"logo_tencentweibo", "TENCENT: title=null, text=我在颜龄"},
                {"logo_renren", "RENREN: title=null, text=我在颜龄"},
                {"logo_douban", "DOUBAN: title=null, text=我在颜龄"}};
        PrintStream out = System.out;
        for (String[] platform : platforms) {
            tapShare();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // System.out is swapped only around the click and restored in finally, so assertion
            // messages still reach the real console.
            System.setOut(new PrintStream(printed, true));
            try {
                // Views are looked up by resource name; an id that does not exist gives 0, and
                // this click then fails with a null view.
                dialog.findViewById(share.getResources().getIdentifier(platform[0], "id", share.getPackageName())).performClick();
            } finally {
                System.setOut(out);
            }
            assertTrue(printed.toString(), printed.toString().startsWith("share to " + platform[1]));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void offlineShowsToast() {
        ConnectivityManager manager = (ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tapShare();
        assertEquals("网络未连接，请设置网络，否则将影响部分功能的使用！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverFailureShowsToastAndNoDialog() throws Exception {
        StandIns.whileStopped(StandIns.app, () -> {
            tapShare();
            assertEquals("网络异常，请设置网络，否则将影响部分功能的使用！", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        });
    }

    @Test
    public void weChatCallbackClosesEntryActivity() {
        // The entry activity must finish at once, both with an empty intent and with a boolean
        // resp extra.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
        Intent resp = new Intent().putExtra("resp", true);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get().isFinishing());
    }
}
