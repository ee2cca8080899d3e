/*
 * Holds one album's name, its cover both as a thumbnail bitmap and as an image Uri, and its image
 * count; only the name is fixed by the constructor, while the cover fields stay null and the count
 * 0 until their setters run.
 */
package com.ixreno.konshine.browse;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 相册：名称、封面（缩略图与 Uri）、图片数
 */
public class Album {
    private String albumName;       //相册名
    private Bitmap albumCover;      //封面缩略图
    private Uri albumCoverUri;      //封面图片 Uri
    private int imageCount;         //图片数

    public Album(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumCover(Bitmap albumCover) {
        this.albumCover = albumCover;
    }

    public Bitmap getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCoverUri(Uri albumCoverUri) {
        this.albumCoverUri = albumCoverUri;
    }

    public Uri getAlbumCoverUri() {
        return albumCoverUri;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getImageCount() {
        return imageCount;
    }
}
