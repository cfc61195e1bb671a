/*
 * Drives the about screen against the test server under Robolectric. It first waits until the
 * app's start has stored the update flag, then checks the header, the version and the red dot. It
 * wraps the update component in a counting component to show that a second tap while the loading
 * dialog is up starts no second check. It then follows the help entry into the web screen and
 * checks the page it loads. Last, it rebuilds the screen with the flag cleared, expects the dot
 * hidden, and expects the back button to finish it.
 */
package com.bj.jhwlkj.ytcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.web.WebActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IDynamicComponent;
import com.bj.jhwlkj.ytcl.ui.AboutActivity;
import com.bj.jhwlkj.ytcl.update.ComponentUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

public class AboutActivityTest extends AppTestBase {

    /**
     * Reads the text of the view with this id as a String; the id must belong to a TextView or the
     * cast throws.
     */
    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndRedDotChecksOnceWhileLoadingAndOpensHelp() throws Exception {
        // The app's start asks the server in the background, so building the screen before the
        // flag is stored would leave the red dot hidden and fail the VISIBLE check below.
        waitFor(() -> SPUtil.getBoolean("app_update", false));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("1.0.0", text(about, R.id.about_version_number));
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_circle_red).getVisibility());

        AtomicInteger checks = new AtomicInteger();
        IComponent update = new ComponentUpdate();
        // Registered under the same name as the real update component, it counts each call and
        // hands it to ComponentUpdate, so the real check still runs and can close the loading
        // dialog.
        IDynamicComponent counter = new IDynamicComponent() {
            @Override
            public String getName() {
                return "component_update";
            }

            @Override
            public boolean onCall(CC cc) {
                checks.incrementAndGet();
                return update.onCall(cc);
            }
        };
        // Unregistered in the finally block so that later code reaches the component without the
        // counter, even when an assertion here fails.
        CC.registerComponent(counter);
        try {
            about.findViewById(R.id.about_layout2).performClick();
            // The dialog is still up right after the first tap, so the second tap lands while the
            // check is loading.
            assertTrue(about.mLoadingDialog.isShow());
            about.findViewById(R.id.about_layout2).performClick();
            waitFor(() -> !about.mLoadingDialog.isShow());
            // One counted call proves the tap made during loading was ignored.
            assertEquals(1, checks.get());
        } finally {
            CC.unregisterComponent(counter);
        }

        about.findViewById(R.id.about_layout6).performClick();
        Intent help = nextStarted();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        WebActivity web = launch(help);
        assertEquals("帮助", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://www3.tracker.example:82/StaticPage/index.html",
                shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());

        // With the flag cleared, a fresh screen has nothing to announce.
        SPUtil.putBoolean("app_update", false);
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.iv_circle_red).getVisibility());
        again.findViewById(R.id.rl_return).performClick();
        assertTrue(again.isFinishing());
    }
}
