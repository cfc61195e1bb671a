// Stand-in for the image picker library's picked-image record (com.lzy.imagepicker): only the fields
// this app copies, written from its callers.
package com.lzy.imagepicker.bean;

/**
 * One image picked on the phone.
 */
public class ImageItem {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
