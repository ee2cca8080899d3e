/*
 * Mutable holder that pairs one image's info with the ImageView showing it and a flag telling
 * whether the full image has replaced the thumbnail; everything starts null or false and changes
 * only through these accessors.
 */
package com.ixreno.konshine.browse;

import android.widget.ImageView;

/**
 * 预览页：图像信息、显示它的 ImageView、是否已显示原图
 */
public class ImagePreview {
    private FileImage imageInfo;        //图像信息
    private ImageView imageView;        //显示图像的组件
    private boolean displayOriginal;    //已显示原图（不再是缩略图）

    public void setImageInfo(FileImage imageInfo) {
        this.imageInfo = imageInfo;
    }

    public FileImage getImageInfo() {
        return imageInfo;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setDisplayOriginal(boolean displayOriginal) {
        this.displayOriginal = displayOriginal;
    }

    public boolean isDisplayOriginal() {
        return displayOriginal;
    }
}
