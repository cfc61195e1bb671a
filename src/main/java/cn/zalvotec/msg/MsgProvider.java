/*
 * Subclasses the CC library's RemoteProvider without adding or overriding anything.
 */
package cn.zalvotec.msg;

import com.billy.cc.core.component.remote.RemoteProvider;

public class MsgProvider extends RemoteProvider {
}
