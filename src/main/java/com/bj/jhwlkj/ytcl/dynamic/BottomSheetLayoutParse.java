/*
 * Turns newline-separated text into button entities, one per usable line, kept in file order.
 * BottomSheetRootView passes it the raw resource text and lays out the list it returns.
 */
package com.bj.jhwlkj.ytcl.dynamic;

import java.util.ArrayList;

/**
 * 解析assets 文件
 */
public class BottomSheetLayoutParse {

    /**
     * 解析文件
     */
    public static ArrayList<BottomSheetButtonEntity> parseFileString(String fileString) {
        ArrayList<BottomSheetButtonEntity> list = new ArrayList<>();
        //以换行将文件字符串分割
        String[] allData = fileString.split("\n");
        for (int i = 0; i < allData.length; i++) {
            String s = allData[i];
            // trim also removes a trailing \r, so CRLF files parse the same as LF ones; after
            // trimming, any line with '#' anywhere in it is skipped, not only lines that start
            // with it, so '#' can't appear in a title.
            s = s.trim();
            //过滤包含'#' 或空行的数据
            if (s.contains("#") || s.equals("")) {
                continue;
            }
            //以"="将每行文件分割
            String[] dataItem = s.split("=");
            //文件格式：图片资源id名=文字=标识
            String imageResName = dataItem[0].trim();
            // Each kept line needs at least three '='-separated parts or indexing throws
            // ArrayIndexOutOfBoundsException; any parts after the third are ignored.
            String title = dataItem[1].trim();
            String identifier = dataItem[2].trim();
            BottomSheetButtonEntity entity = new BottomSheetButtonEntity();
            entity.imageResName = imageResName;
            entity.title = title;
            entity.identifier = identifier;
            list.add(entity);
        }
        return list;
    }


}
