package cn.zalvotec.map.processor;

import com.billy.cc.core.component.CC;

/**
 * One action of component_map. onActionCall returns true only when the result is sent later.
 */
public interface IActionProcessor {

    String getActionName();

    /**
     * False means the result has already been sent, as OpenRoute does before returning.
     */
    boolean onActionCall(CC cc);
}
