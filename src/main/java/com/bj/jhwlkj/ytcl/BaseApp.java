/*
 * Tinker entry Application that passes the all-features flag, the delegate class
 * SampleApplicationLike and the loader class name, with load verification off.
 */
package com.bj.jhwlkj.ytcl;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class BaseApp extends TinkerApplication {
    public BaseApp() {
        super(ShareConstants.TINKER_ENABLE_ALL,
                "com.bj.jhwlkj.ytcl.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
