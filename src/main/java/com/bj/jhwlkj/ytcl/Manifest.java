/*
 * Constants holding the app's custom permission strings, including those used by push services;
 * they are plain strings and register nothing.
 */
package com.bj.jhwlkj.ytcl;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bj.jhwlkj.ytcl.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.bj.jhwlkj.ytcl.push.permission.MESSAGE";
    /**
     * 小米推送
     */
    public static final String MIPUSH_RECEIVE = "com.bj.jhwlkj.ytcl.permission.MIPUSH_RECEIVE";
    public static final String ytcl = "getui.permission.GetuiService.com.bj.jhwlkj.ytcl";
  }
}
