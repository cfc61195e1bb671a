// Stand-in for the lzy ImagePicker library (image picking): a small working replacement.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * One picked image as the pick screen read it from the phone's media store.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
