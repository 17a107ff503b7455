/*
 * Holds a list of image paths, the index of the one shown and a loading flag. The list reference
 * is stored as given, and index is never checked against the list size.
 */
package com.soldetra.jiaojiao.chat;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;
import java.util.List;

public class CameraImage extends Bean implements Serializable {
    /**
     * 图片路径列表
     */
    private List<String> imagePaths;
    /**
     * 当前显示图片索引下标
     */
    private int index;

    /**
     * Starts true, unlike the boolean default of false.
     */
    private boolean isShowLoading=true;

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
