/*
 * A Parcelable holder for one image's MediaStore fields, such as content URI, name, size in
 * kilobytes, pixel size, MIME type, times, micro thumbnail, album name, id and file path, plus a
 * selection flag. Values are set one at a time through setters after one of the constructors.
 * writeToParcel and the Parcel constructor must handle fields in the same order, and CREATOR uses
 * that constructor to rebuild copies.
 */
package com.ixreno.konshine.browse;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 图像对象
 */

public class FileImage implements Parcelable {
    private Uri imageUri;
    private String imageName;
    /**
     * The browse activity fills this from MediaStore SIZE divided by 1024.
     */
    private float size;              //图像文件大小kb
    private int imageWidth;          //图像px宽
    private int imageHeight;         //图像px高
    private String imageType;        //图像类型 image/jpeg
    private String describe;         //图像描述
    private Date creationTime;       //创建时间
    private Date modificationTime;   //修改时间
    private Bitmap thumbnailsBitmap; //图像缩略图
    private boolean select;           //是否选中
    private String albumName;        //相册名
    private long imageId;            //编号
    private String path;             //路径

    public FileImage() {
    }

    /**
     * Takes the name from the last segment of the URI path, so "/media/42" gives "42"; with a null
     * or empty path neither the URI nor the name is stored.
     */
    public FileImage(Uri imageUri) {
        String imgName = imageUri.getPath();
        if (imgName != null && imgName.length() > 0) {
            int index = imgName.lastIndexOf("/");
            imgName = imgName.substring(index + 1);
            this.imageUri = imageUri;
            this.imageName = imgName;
        }
    }

    /**
     * Stores both values as given, without deriving the name from the URI.
     */
    public FileImage(Uri imageUri, String imageName) {
        this.imageUri = imageUri;
        this.imageName = imageName;
    }

    /**
     * 设置图像所存储内存路径
     *
     * @param value
     */
    public void setImageUri(Uri value) {
        imageUri = value;
    }

    public Uri getImageUri() {
        return imageUri;
    }


    /**
     * 设置图像名称
     *
     * @param value
     */
    public void setImageName(String value) {
        imageName = value;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * 设置图像大小 为 kb
     *
     * @param var
     */
    public void setSize(float var) {
        size = var;
    }

    public float getSize() {
        return size;
    }

    /**
     * 设置图像宽度
     *
     * @param value
     */
    public void setImageWidth(int value) {
        imageWidth = value;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * 设置图像高度
     *
     * @param var
     */
    public void setImageHeight(int var) {
        imageHeight = var;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * 设置创建时间
     *
     * @param value
     */
    public void setCreationTime(Date value) {
        creationTime = value;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * 设置修改时间
     *
     * @param value
     */
    public void setModificationTime(Date value) {
        modificationTime = value;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * 设置图像类型
     *
     * @param var
     */
    public void setImageType(String var) {
        imageType = var;
    }

    public String getImageType() {
        return imageType;
    }

    /**
     * 设置图像描述
     *
     * @param value
     */
    public void setDescribe(String value) {
        describe = value;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * 设置图像缩略图
     *
     * @param bitmap
     */
    public void setThumbnailsBitmap(Bitmap bitmap) {
        thumbnailsBitmap = bitmap;
    }

    public Bitmap getThumbnailsBitmap() {
        return thumbnailsBitmap;
    }

    public void setSelect(boolean b) {
        select = b;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAlbumName(String value) {
        albumName = value;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setImageId(long var) {
        imageId = var;
    }

    public long getImageId() {
        return imageId;
    }

    public void setPath(String value){path=value;}

    public String getPath(){return path;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value written here is read back by the Parcel constructor at the same position, so
        // adding, removing or reordering one means changing both places identically.
        dest.writeParcelable(this.imageUri, flags);
        dest.writeString(this.imageName);
        dest.writeFloat(this.size);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeString(this.imageType);
        dest.writeString(this.describe);
        // The thumbnail travels inside the parcel as a Parcelable Bitmap, so its pixels add to the
        // parcel's size.
        dest.writeParcelable(this.thumbnailsBitmap, flags);
        // Parcel has no boolean writer here, so the flag is stored as byte 1 or 0 and read back as
        // "not 0".
        dest.writeByte((byte) (this.select ? 1 : 0));
        dest.writeString(this.albumName);
        dest.writeLong(this.imageId);
        dest.writeString(this.path);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; the class loaders given are those of Uri and
     * Bitmap for the two nested Parcelables.
     */
    protected FileImage(Parcel in) {
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.imageName = in.readString();
        this.size = in.readFloat();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.imageType = in.readString();
        this.describe = in.readString();
        this.thumbnailsBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.select = in.readByte() != 0;
        this.albumName = in.readString();
        this.imageId = in.readLong();
        this.path=in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild FileImage objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<FileImage> CREATOR = new Parcelable.Creator<FileImage>() {
        @Override
        public FileImage createFromParcel(Parcel source) {
            return new FileImage(source);
        }

        @Override
        public FileImage[] newArray(int size) {
            return new FileImage[size];
        }
    };
}
