/*
 * Holds one bottom-sheet button: icon resource name, label and identifier.
 */
package com.bj.jhwlkj.ytcl.dynamic;

/**
 * 数据模型
 */
public class BottomSheetButtonEntity {

    public String imageResName;
    public String title;
    public String identifier;

}
