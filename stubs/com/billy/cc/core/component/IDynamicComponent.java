// Stand-in for the CC component library: a small working replacement, written from this app's calls.
package com.billy.cc.core.component;

/**
 * A component registered at run time with {@link CC#registerComponent(IDynamicComponent)}.
 */
public interface IDynamicComponent extends IComponent {
}
