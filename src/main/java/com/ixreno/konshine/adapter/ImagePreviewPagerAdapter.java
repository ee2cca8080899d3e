/*
 * Pages through ImagePreview objects, each owning the ImageView shown as its page. instantiateItem
 * puts the thumbnail into that view when one exists, otherwise the image from its URI, and records
 * which of the two is shown. setDisplayOriginal later swaps a thumbnail page to the URI image,
 * once. The view itself serves as the page key.
 */
package com.ixreno.konshine.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixreno.konshine.browse.ImagePreview;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewPagerAdapter extends PagerAdapter{

    private List<ImagePreview> imageList;

    public ImagePreviewPagerAdapter(ArrayList<ImagePreview> imageList) {
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.size();
    }

    public ImagePreview getItem(int position) {
        return imageList == null ? null : imageList.get(position);
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // displayOriginal set to false means a thumbnail is shown, which setDisplayOriginal can
        // still upgrade.
        if (imageList.get(position).getImageInfo().getThumbnailsBitmap() != null) {
            imageList.get(position).getImageView().setImageBitmap(imageList.get(position).getImageInfo().getThumbnailsBitmap());
            imageList.get(position).setDisplayOriginal(false);
        }
        else {
            imageList.get(position).getImageView().setImageURI(imageList.get(position).getImageInfo().getImageUri());
            imageList.get(position).setDisplayOriginal(true);
        }

        container.addView(imageList.get(position).getImageView());
        Log.e("instantiateItem", "创建页面"+position);
        // Returning the view makes it the key that ViewPager passes back to destroyItem,
        // isViewFromObject and getItemPosition.
        return imageList.get(position).getImageView();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(imageList.get(position).getImageView());
        Log.e("destroyItem", "释放页面"+position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Accepts either the ImagePreview or its ImageView as key and matches by identity. An
        // unknown key gives POSITION_UNCHANGED, so the pager leaves that page where it is.
        for (int i = 0; i < imageList.size(); i++) {
            if (object instanceof ImagePreview) {
                if (imageList.get(i) == object)
                    return i;
            }
            else {
                if (imageList.get(i).getImageView() == object)
                    return i;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setDisplayOriginal(int position){
        // Does nothing when the position is past the end or the URI image is already shown.
        if (position < imageList.size() && !imageList.get(position).isDisplayOriginal()) {
            imageList.get(position).getImageView().setImageURI(imageList.get(position).getImageInfo().getImageUri());
            imageList.get(position).setDisplayOriginal(true);
        }
    }
}
