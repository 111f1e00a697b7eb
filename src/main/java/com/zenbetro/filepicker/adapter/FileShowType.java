/*
 * Lists the two modes the file picker can be shown in.
 */
package com.zenbetro.filepicker.adapter;

public enum FileShowType {
    Normal,   //各种文件选择
    Select,    //文件选择
}
