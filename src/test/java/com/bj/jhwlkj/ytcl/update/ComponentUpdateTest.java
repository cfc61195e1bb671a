/*
 * Robolectric tests of the update component, run against the in-process TrackerServer whose
 * appVersions table holds the published version. publishOnly swaps that table for a single row.
 * Each test then reads the app_update preference, dialogs, toasts and started intents to judge the
 * automatic check, the manual check from the about screen and the dotted version comparison.
 */
package com.bj.jhwlkj.ytcl.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.bj.jhwlkj.ytcl.R;
import com.bj.jhwlkj.ytcl.ui.AboutActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackerserver.TrackerServer;

public class ComponentUpdateTest extends AppTestBase {

    /** Leaves one published version on the server. */
    private static void publishOnly(String version) {
        JsonObject row = new JsonObject();
        row.addProperty("Version", version);
        row.addProperty("DownloadUrl", "http://www3.tracker.example:82/download/app-" + version + ".apk");
        // Empties the table row by row before adding, whatever it held.
        while (TrackerServer.table("appVersions").size() > 0) {
            TrackerServer.table("appVersions").remove(0);
        }
        TrackerServer.table("appVersions").add(row);
    }

    @Test
    public void startCheckStoresAppUpdateSilently() {
        // the app's start asked already: the server publishes 1.1.0 above the installed 1.0.0
        waitFor(() -> SPUtil.getBoolean("app_update", false));
        // 0.9.12 is below the installed 1.0.0, so the automatic check clears the flag and shows
        // neither dialog nor toast.
        publishOnly("0.9.12");
        CC.obtainBuilder("component_update").setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true).build().call();
        waitFor(() -> !SPUtil.getBoolean("app_update", true));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualCheckOffersTheDownloadOrReportsTheNewest() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_layout2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版本 1.1.0，是否下载？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the download intent the click leads to is started
        // before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www3.tracker.example:82/download/app-1.1.0.apk", download.getDataString());
        assertTrue(SPUtil.getBoolean("app_update", false));

        // "1.0" equals the installed "1.0.0" under compareVersion, so the manual check reports the
        // newest version by toast and clears the flag.
        publishOnly("1.0");
        about.findViewById(R.id.about_layout2).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtil.getBoolean("app_update", true));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void versionsCompareAsDottedNumbers() {
        // Parts compare as numbers, so 10 beats 9; missing parts count as zero, and leading zeros,
        // a V prefix and a trailing space are ignored.
        assertTrue(ComponentUpdate.compareVersion("1.0.10", "1.0.9") > 0);
        assertTrue(ComponentUpdate.compareVersion("1.9", "1.10") < 0);
        assertTrue(ComponentUpdate.compareVersion("2", "1.99.99") > 0);
        assertTrue(ComponentUpdate.compareVersion("1.0.0.1", "1.0.0") > 0);
        assertEquals(0, ComponentUpdate.compareVersion("1.0", "1.0.0"));
        assertEquals(0, ComponentUpdate.compareVersion("1.01", "1.1"));
        assertEquals(0, ComponentUpdate.compareVersion("V1.1 ", "1.1"));
    }
}
