/*
 * Checks that SPUtil keeps each value type under its key and returns the given default for a key
 * never set, and that Md5Util gives a lowercase hex digest.
 */
package cn.zalvotec.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bj.jhwlkj.ytcl.AppTestBase;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

    @Test
    public void spUtilKeepsEachTypeAndFallsBackToTheDefault() {
        // Before any put, both reads return the defaults passed in.
        assertEquals("none", SPUtil.getString("auto_login_account", "none"));
        assertTrue(SPUtil.getBoolean("is_first_run", true));
        SPUtil.putString("auto_login_account", "zhangsan");
        SPUtil.putBoolean("is_first_run", false);
        SPUtil.putInt("firstVisibleItemPosition", 7);
        // A value above the int range checks that a long is kept whole.
        SPUtil.putLong("101refresh_start_time", 1234567890123L);
        assertEquals("zhangsan", SPUtil.getString("auto_login_account", ""));
        assertFalse(SPUtil.getBoolean("is_first_run", true));
        assertEquals(7, SPUtil.getInt("firstVisibleItemPosition", 0));
        assertEquals(1234567890123L, SPUtil.getLong("101refresh_start_time", 0));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.encode("123456"));
        // The empty string still hashes to a full 32-digit digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.encode(""));
    }
}
