// Stand-in for the CC component library: a small working replacement, written from this app's calls.
package com.billy.cc.core.component;

/**
 * Receives the result of an asynchronous call.
 */
public interface IComponentCallback {

    void onResult(CC cc, CCResult result);
}
