/*
 * Extends the image picker's ImageItem with server picture fields, so a list of this type can hold
 * both server pictures and locally picked images.
 */
package cn.zalvotec.device.data.romote.model;

import com.lzy.imagepicker.bean.ImageItem;

/**
 * Description 设备图片列表实体
 */
public class DevicePhotoModel extends ImageItem {

    public String OriginalPic;
    public int ImgType;

    public int PicId;
    public int CId;
    public String Thumbnail;
    public String CreateTime;
    public String UpdateTime;

    /**
     * Gson uses this no-arg constructor when DevicePhotoRequest parses the picture list.
     */
    public DevicePhotoModel() {
    }

    /**
     * Copies the seven picker fields from a locally picked image; server fields such as PicId and
     * OriginalPic stay null or 0.
     */
    public DevicePhotoModel(ImageItem image) {
        this.name = image.name;
        this.path = image.path;
        this.size = image.size;
        this.width = image.width;
        this.height = image.height;
        this.mimeType = image.mimeType;
        this.addTime = image.addTime;
    }
}
