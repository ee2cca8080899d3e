/*
 * Backs a grid of image thumbnails in which at most one item is selected at a time. getView binds
 * each cell's picture and check mark from the FileImage at that position and tags both views with
 * the position, so the shared onClick can find the item again. A tap on the check mark goes
 * through selectItem, which toggles that item, clears every other one, records selectPosition and
 * tells the select listener. A tap on the picture is forwarded to the item click listener.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixreno.konshine.R;
import com.ixreno.konshine.browse.FileImage;
import com.ixreno.konshine.util.BasicsUtil;

import java.util.List;

public class ImageAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private List<FileImage> imageList;
    /**
     * -1 means nothing is selected; otherwise the value indexes imageList.
     */
    private int selectPosition = -1;

    public ImageAdapter(Context context, List<FileImage> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public interface OnItemSelectListener{
        void OnItemSelect(View v, int selectPosition, boolean isSelect);
    }
    private OnItemSelectListener listener;
    public void setOnItemSelectListener(OnItemSelectListener listener){
        this.listener = listener;
    }

    private AdapterView.OnItemClickListener clickListener;
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public FileImage getItem(int position) {
        return imageList == null ? null : imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FileImage getSelectItem() {
        FileImage item = null;
        // The bounds check makes an out-of-range selectPosition, for example after the list
        // shrinks, yield null instead of throwing.
        if (imageList != null && selectPosition > -1 && selectPosition < imageList.size()) {
            item = imageList.get(selectPosition);
        }
        return item;
    }

    public int getSelectPosition(){
        return selectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.image_view, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();
        // A thumbnail bitmap wins over the image URI, and the empty placeholder is used when
        // neither exists.
        Bitmap bm = imageList.get(position).getThumbnailsBitmap();
        Uri imageUri = imageList.get(position).getImageUri();
        if (bm != null)
            viewHolder.image.setImageBitmap(bm);
        else if (imageUri != null)
            viewHolder.image.setImageURI(imageUri);
        else {
            viewHolder.image.setImageResource(R.mipmap.empty_1);
        }
        viewHolder.image_chck.setBackgroundResource(R.drawable.chack_style);

        // The position tag is rewritten on every bind because recycled views move between
        // positions, and onClick reads it back.
        viewHolder.image_chck.setTag(position);
        viewHolder.image_chck.setSelected(imageList.get(position).isSelect());
        // Image resource 0 clears the tick, so a recycled cell shows no leftover check.
        if (imageList.get(position).isSelect())
            viewHolder.image_chck.setImageResource(R.drawable.ic_done_black_24dp);
        else
            viewHolder.image_chck.setImageResource(0);
        viewHolder.image.setTag(position);

        viewHolder.image_chck.setOnClickListener(this);
        viewHolder.image.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
       if (v.getId()==R.id.image_chck){
            // The check mark's tag holds the int position set in getView, and its parent view is
            // what the select listener receives.
            selectItem((View) v.getParent(),(int) v.getTag());
       }
       else if (v.getId()==R.id.image){
            if (clickListener != null) {
                // The picture is expected to sit two levels under the AdapterView in the layout.
                // The position is passed both as position and as id, matching getItemId.
                clickListener.onItemClick((AdapterView) v.getParent().getParent(), v, (int) v.getTag(), (int) v.getTag());
            }
       }
    }

    public void selectItem(View parentView, int position) {

        // Keeps the single-choice rule. With item 2 selected, tapping item 5 clears 2, selects 5
        // and sets selectPosition to 5. Tapping 5 again unselects it and resets selectPosition to
        // -1.
        for (int i = 0; i < imageList.size(); i++) {
            if (i == position) {
                imageList.get(i).setSelect(!imageList.get(i).isSelect());
                if (imageList.get(i).isSelect()) {
                    selectPosition = position;
                } else {
                    selectPosition = -1;
                }

                if (listener != null)
                    listener.OnItemSelect(parentView, position, imageList.get(i).isSelect());
            } else {
                imageList.get(i).setSelect(false);
            }
        }
        //重新绘制列表
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView image;
        ImageView image_chck;

        ViewHolder(View view) {
            image = view.findViewById(R.id.image);
            image_chck = view.findViewById(R.id.image_chck);
            setImageTypeSize(image,false);
            setImageTypeSize(image_chck,true);
        }

        /**
         * 设置类型View大小
         * @param view
         * @param smaller
         */
        private void setImageTypeSize(View view, boolean smaller) {
            // Each cell is a square a quarter of the display width less the margin, and the check
            // mark is a quarter of that. For a 1080-pixel width and a 9-pixel margin, (1080 − 9) /
            // 4 = 267, and the check mark is 267 / 4 = 66 pixels.
            Point point = BasicsUtil.getDisplaySize(view.getContext());
            int margin = BasicsUtil.dp2px(view.getContext(), 3);
            int width = (point.x - margin) / 4;
            if (smaller)
                width = (int)(width / 4f);
            // The cast requires both views to be direct children of a RelativeLayout in
            // image_view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            view.setLayoutParams(layoutParams);
        }
    }
}
