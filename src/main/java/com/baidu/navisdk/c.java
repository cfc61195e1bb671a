/*
 * Static facade that lets navigation code query and notify a host through one callback object, and
 * that starts and stops system listeners. Most queries wrap their arguments in a Bundle, send a
 * numbered command through the stored callback g, and read a keyed value from the returned Bundle.
 * When g is unset or the key is absent they fall back to a fixed default (false, -1, 0, null, or a
 * locally stored setting). Context and Activity lookups prefer an installed provider over the
 * stored fields. a(Context) must run before the listener and context users, and v() undoes its
 * registrations.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.navisdk.comapi.setting.BNSettingManager;
import com.baidu.navisdk.debug.SDKDebugFileUtil;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.m;
import com.baidu.navisdk.util.common.r;
import com.baidu.navisdk.util.common.y;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.navisdk.util.listener.NetworkListener;
import com.baidu.navisdk.util.listener.SDCardListener;
import com.baidu.navisdk.util.statistic.q;

import java.io.IOException;
import java.io.InputStream;

/**
* 导航SDK基础封装
* 
*/

public class c {
  /**
   * Compared against "huawei" in w(); any other value closes that path.
   */
  public static String a_4 = "others";

  private static Activity d;

  private static Context c_3;

  /**
   * Optional provider; when it is set and its a() is non-null, s() and u() take their result from
   * it instead of d or c_3.
   */
  private static a b_3 = null;

  /**
   * Host callback that every command goes through; each method checks it for null first and
   * returns its default otherwise.
   */
  private static b g;

  /**
   * Held so C() can unregister the same receiver instances; d(Context) and e(Context) replace them
   * on each call.
   */
  private static NetworkListener e;

  private static SDCardListener f;

  /**
   * 通知所在城市及坐标
   */
  public static boolean  a(long x, long y, int cityId) {
    if (g != null) {
      Bundle bd = new Bundle();
      bd.putLong("x", x);
      bd.putLong("y", y);
      bd.putInt("cityId", cityId);
      // Command 31 carries the position as longs under keys x and y; the boolean result comes
      // straight from the host.
      return g.a(31, -1, bd);
    }
    return false;
  }

  /**
   * 获取国外城市的cityId，如果没有则返回-1
   */
  public static int a() {
    if (g != null) {
      Bundle bd = g.b(30, -1, null);
      // A null Bundle and a missing key both yield -1, so callers cannot tell a missing host from
      // having no overseas city.
      if (bd != null && bd.containsKey("key.outchina.cityid")) {
        return bd.getInt("key.outchina.cityid", -1);
      }
    }
    return -1;
  }

  /**
   * 获取车牌号
   */
  public static String b() {
    String carNum = "";
    if (g != null) {
      Bundle bd = g.b(44, 0, null);
      if (bd != null && bd.containsKey("carNum")) {
        carNum = bd.getString("carNum");
      }
    }
    // isEmpty covers both null and an empty host reply, so the local plate setting is read in
    // either case.
    if (TextUtils.isEmpty(carNum)) {
      carNum = BNSettingManager.getPlateFromLocal(u());
    }
    return carNum;
  }

  /**
   * 判断是否有车型信息
   */
  public static boolean c() {
    // A car type of 0 means none, which is also what A() returns when the host is unset or sends
    // no carType key.
    return A() != 0;
  }

  /**
   * 获取车型信息
   */
  private static int A() {
    if (g != null) {
      Bundle bd = g.b(52, 0, null);
      if (bd != null && bd.containsKey("carType")) {
        return bd.getInt("carType");
      }
    }
    return 0;
  }

  /**
   * 判断是否登陆
   */
  public static boolean d() {
    if (g != null) {
      Bundle bd = g.b(45, 0, null);
      if (bd != null && bd.containsKey("UserIsLogin")) {
        return bd.getBoolean("UserIsLogin");
      }
    }
    return false;
  }

  /**
   * 从基线获取版本时间
   *
   * @return 版本时间
   */
  private static String B() {
    if (g != null) {
      Bundle data = g.b(53, 0, null);
      if (data != null) {
        if (data.containsKey("baseline_vertime")) {
          return data.getString("baseline_vertime");
        }
      }
    }
    return null;
  }

  /**
   * 版本号后缀
   *
   * @return "."加版本时间或者""
   */
  public static String e() {
    // For example a baseline time of 123 gives .123; null or empty gives an empty suffix, so the
    // result can be appended unconditionally.
    String vt = B();
    return TextUtils.isEmpty(vt) ? "" : "." + vt;
  }

  public static boolean f() {
    if (g != null) {
       return g.a(16, 0, null);
     }
    return false;
  }

  public static boolean g() {
    boolean isVoice = false;
    if (g != null) {
      isVoice =  g.a(17, 0, null);
    }
    return isVoice;
  }

  /**
   * 设置打开状态
   */
  public static void a(boolean isOpen) {
    if (g != null) {
      Bundle bd = new Bundle();
      bd.putBoolean("isOpen", isOpen);
      g.b(33, 0, bd);
    }
  }


  /**
   * 获取用户账号资料Bduss
   */
  public static String h() {
    if (g != null) {
      Bundle bd = g.b(1, 0, null);
      if (bd != null && bd.containsKey("bduss")) {
        return bd.getString("bduss");
      }
    }
    return null;
  }

  /**
   * 获取用户UID
   */
  public static String i() {
    if (g != null) {
      Bundle bd = g.b(47, 0, null);
      if (bd != null && bd.containsKey("uid")) {
        return bd.getString("uid");
      }
    }
    return null;
  }

  /**
   * Unlike most boolean queries here, j() and k() default to true when no host callback is set.
   */
  public static boolean j() {
    if (g != null) {
      return g.a(2, 0, null);
    } else {
      return true;
    }
  }

  public static boolean k() {
    if (g != null) {
      return g.a(21, 0, null);
    }
    return true;
  }

  public static void l() {
    if (g != null) {
      g.b(25, 0, null);
    }
  }

  public static void m() {
    if (g != null) {
      g.b(27, 0, null);
    }
  }

  public static void a(Bundle bd) {
    if (g != null) {
      g.b(26, 0, bd);
    }
  }

  /**
   * 获取路线排序偏好
   */
  public static int n() {
    if (g != null) {
      Bundle bd = g.b(22, 0, null);
      if (bd != null && bd.containsKey("KEY_PREFER_VALUE"))
        return bd.getInt("KEY_PREFER_VALUE");
    }
    // Falls back to the locally stored sort only when the host is unset or omits the key.
    return BNSettingManager.getDefaultRouteSort();
  }

  /**
   * 设置路线排序偏好
   */
  public static void a(int preferValue) {
    if(g != null){
      // With a host, the value goes only to command 23 as a boxed int and is not written locally;
      // without one it is stored through BNSettingManager, which n() reads back as its fallback.
      g.b(23, 0, preferValue);
    }else {
      BNSettingManager.setDefaultRouteSort(preferValue);
    }
  }

  public static void o() {
    if (g != null) {
      g.a(3, 0, null);
    }
  }

  public static void b(int streamType) {
    if (g != null) {
      g.a(4, streamType, null);
    }
  }

  public static void p() {
    if (g != null) {
      g.a(5, 0, null);
    }
  }

  public static void q() {
    if (g != null) {
      g.a(11, 0, null);
    }
  }

  /**
   * 判断是否已经获取权限
   */
  public static boolean a(String permission) {
    if (g != null) {
      return g.a(18, 0, permission);
    }
    return false;
  }

  public static boolean b(String permission) {
    // Sends event 3001 through y and always returns false, whatever the permission string.
    y.a().a(3001, null);
    return false;
  }

  public static void r() {
    if (g != null) {
      g.b(19, 0, null);
    }
  }

  /**
   * 进行导航SDK初始化
   */
  public static void a(Context ctx) {
    // The application context is stored first because the three registration calls below get it
    // through u(), and f(Context) dereferences u() directly.
    c_3 = ctx.getApplicationContext();
    m.a(ctx);
    d(u());
    e(u());
    f(u());

    // 检测 assets 中 jar 包是否存在
    InputStream is = null;
    // Assumes the jar is present until opening it from assets throws; any exception, not only a
    // missing file, clears the flag.
    boolean hasJar = true;
    try {
      is = ctx.getAssets().open(JarUtils.getJarName());
    } catch (Exception e) {
      hasJar = false;
    }
    // The stream is opened only to probe for the file and is closed at once; close failures are
    // printed and ignored.
    if (is != null) {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (hasJar) {
      JarUtils.setAsJar(ctx);
    }
    q.a().g();

  }

  public static void b(Context ctx) {
  }

  /**
   * Passing null clears the stored context, after which u() returns null unless a provider
   * supplies an Activity.
   */
  public static void c(Context ctx) {
    if (ctx == null) {
      c_3 = null;
    } else {
      c_3 = ctx.getApplicationContext();
    }
  }


  public static void a(Activity activity) {
    d = activity;
  }

  /**
   * s() uses the provider's a() and t() uses its b(), each falling back to the Activity stored by
   * a(Activity).
   */
  public static Activity s() {
    if (b_3 != null && b_3.a() != null) {
      return b_3.a();
    } else {
      return d;
    }
  }

  public static Activity t() {
    if (b_3 != null && b_3.b() != null) {
      return b_3.b();
    } else {
      return d;
    }
  }

  public static void a(a activityProvider) {
    b_3 = activityProvider;
  }

  /**
   * 检测是否有新的离线数据
   *
   * @param checkNewData 是否检测新数据
   */
  public static void b(boolean checkNewData) {
    com.baidu.navisdk.comapi.offlinedata.a.a().a(checkNewData);
    com.baidu.navisdk.comapi.statistics.b.a();
  }

  /**
   * 获取当前的 application context
   */
  public static Context u() {
    // Calls a() twice and uses the second call's result, so a provider should return the same
    // Activity both times.
    if (b_3 != null && b_3.a() != null) {
      return b_3.a().getApplicationContext();
    } else {
      return c_3;
    }
  }

  public static interface a {
    public Activity a();

    public Activity b();
  }

  /**
   * 宿主回调，按命令号分发
   */
  public static interface b {
    /**
     * Command dispatch: b returns a Bundle of results keyed by name and a returns a yes/no answer;
     * extra carries a small int argument and data an arbitrary payload such as a Bundle, String or
     * Context.
     */
    public Bundle b(int cmd, int extra, Object data);

    public boolean a(int cmd, int extra, Object data);
  }

  public static void d(Context ctx) {
    c.e = new NetworkListener(true);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    if (ctx != null) {
      try {
        // Registration failures are swallowed, so e stays set even if it was never registered; C()
        // then catches the resulting unregister exception.
        ctx.getApplicationContext().registerReceiver(c.e, filter, null, null);
      } catch (Exception e) {
      }
    }
  }

  public static void e(Context ctx) {
    f = new SDCardListener();
    IntentFilter sdcardfilter = new IntentFilter();
    sdcardfilter.addAction(Intent.ACTION_MEDIA_REMOVED);
    sdcardfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    sdcardfilter.addAction(Intent.ACTION_MEDIA_EJECT);
    sdcardfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    // Media intents carry a file: URI, so without this data scheme the filter would match none of
    // them.
    sdcardfilter.addDataScheme("file");
    if (ctx != null) {
      try {
        ctx.getApplicationContext().registerReceiver(f, sdcardfilter);
      } catch (Exception e) {
      }
    }
  }

  public static void f(Context ctx) {
    // Ignores ctx and uses u() instead, so the stored or provided context must be non-null.
    com.baidu.navisdk.util.listener.b.b(u().getApplicationContext());
  }

  /**
   * Unregisters through u() rather than the context used to register; each receiver is nulled even
   * if unregistering threw, so a repeat call skips it.
   */
  private static void C() {
    if (c.e != null && u() != null) {
      try {
        u().getApplicationContext().unregisterReceiver(c.e);
      } catch (Exception e) {
      }

      c.e = null;
    }
    if (f != null && u() != null) {
      try {
        u().getApplicationContext().unregisterReceiver(f);
      } catch (Exception e) {
      }
      f = null;
    }
    com.baidu.navisdk.util.listener.b.a();
  }

  /**
   * Teardown counterpart of a(Context): the receivers are released first, then calls go to several
   * statistics and utility singletons in a fixed order.
   */
  public static void v() {
    C();
    q.a().b();
    com.baidu.navisdk.comapi.statistics.a.a().d();
    com.baidu.navisdk.comapi.statistics.a.a().c();
    r.a().b();
    com.baidu.navisdk.util.statistic.datacheck.a.a().b();
  }

  public static void g(Context appCtx) {
    if (g != null) {
      g.b(32, 0, appCtx);
    }
  }


  public static boolean w() {
    boolean on = false;
    // Three gates in order: the cloud config flag, then a_4 equal to huawei, then a host callback.
    // The first two log why they refused, and any failed gate returns false.
    if (!com.baidu.navisdk.module.cloudconfig.b.a().c.A) {
      LogUtil.e("GPS", "HW MM cloud closed");
      SDKDebugFileUtil.getInstance().addCoreLog("CoreLog_Common: ", "hwmm closed_c");
    } else if (!"huawei".equals(c.a_4)) {
      LogUtil.e("GPS", "HW MM closed not huawei source");
      SDKDebugFileUtil.getInstance().addCoreLog("CoreLog_Common: ", "hwmm closed_s");
    } else if (c.g != null) {
      return c.g.a(36, 0, null);
    }

    return on;
  }

  public static boolean x() {
    if (g != null) {
      return g.a(38, 0, null);
    }
    return false;
  }

  public static boolean y() {
    if (g != null) {
      return g.a(39, 0, null);
    }
    return false;
  }

  public static boolean a(com.baidu.navisdk.preset.model.a presetModel) {
    if (g != null) {
      return g.a(40, 0, presetModel);
    }
    return false;
  }

  /**
   * h, i and j differ only in the command number; the voice component call runs whether or not a
   * host is set.
   */
  public static void h(Context activity) {
    if (g != null) {
      g.b(41, 0, activity);
    }
    com.baidu.navisdk.ui.routeguide.asr.xdvoice.c.b().f();
  }

  public static void i(Context activity) {
    if (g != null) {
      g.b(42, 0, activity);
    }
    com.baidu.navisdk.ui.routeguide.asr.xdvoice.c.b().f();
  }

  public static void j(Context activity) {
    if (g != null) {
      g.b(43, 0, activity);
    }
    com.baidu.navisdk.ui.routeguide.asr.xdvoice.c.b().f();
  }


  /**
   * 设置地址名称及坐标
   */
  public static void a(String addrName, int MCx, int MCy) {
    // Destination here and origin in b(String,int,int) with command 51 share one Bundle layout,
    // addr plus integer MCx and MCy; the host's boolean reply is discarded.
    if (g != null) {
      Bundle des = new Bundle();
      des.putString("addr", addrName);
      des.putInt("MCx", MCx);
      des.putInt("MCy", MCy);
      g.a(50, 0, des);
    }

  }

  /**
   * 设置地址名称及坐标
   */
  public static void b(String addrName, int MCx, int MCy) {
    if (g != null) {
      Bundle origin = new Bundle();
      origin.putString("addr", addrName);
      origin.putInt("MCx", MCx);
      origin.putInt("MCy", MCy);
      g.a(51, 0, origin);
    }

  }

  public static boolean z() {
    if (g != null) {
      return g.a(54, 0, null);
    }
    return false;
  }
}
