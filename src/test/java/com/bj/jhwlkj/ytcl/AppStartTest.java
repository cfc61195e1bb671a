/*
 * Checks app start-up. The runtime application is BaseApp with Tinker installed, and the upload
 * base URL comes from the system property the test base sets when it starts the server. A first
 * run goes from splash to guide to login and clears the first-run flag, and a second splash then
 * goes straight to login. A splash that is not the task root finishes during setup.
 */
package com.bj.jhwlkj.ytcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.zalvotec.base.network.FileUpload;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.ui.LoginActivity;

import com.bj.jhwlkj.ytcl.ui.GuideActivity;
import com.bj.jhwlkj.ytcl.ui.SplashActivity;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartsThroughBaseAppAndTinker() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApp);
        assertTrue(Tinker.with(app).isTinkerInstalled());
        // Equal to the property set before the app started, so uploads go to the test server.
        assertEquals(System.getProperty("tracker.base.url"), FileUpload.BASE_URL);
    }

    @Test
    public void firstRunOpensGuideOnlyOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // The splash waits before moving on; one second of virtual main-looper time runs that
        // delayed step, which is why it was not finishing just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        GuideActivity guide = launch(nextStarted());
        guide.findViewById(R.id.btn_guide_start).performClick();
        // The default true means a false result can only come from the value the start button
        // stored.
        assertFalse(SPUtil.getBoolean("is_first_run", true));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The first-run flag is now false, so this splash skips the guide.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashThatIsNotTaskRootFinishesAtOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // Set before setup because the task-root check happens while the activity is created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
    }
}
