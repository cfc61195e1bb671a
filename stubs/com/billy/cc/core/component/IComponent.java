// Stand-in for the CC component library: a small working replacement, written from this app's calls.
package com.billy.cc.core.component;

/**
 * A component answers calls addressed to its name. Static components are listed, one class name a
 * line, in the resource META-INF/services/com.billy.cc.core.component.IComponent.
 */
public interface IComponent {

    String getName();

    /**
     * Handles a call on the caller's thread. Returns true when the answer comes later through
     * {@link CC#sendCCResult(String, CCResult)}; false when the answer was already sent.
     */
    boolean onCall(CC cc);
}
