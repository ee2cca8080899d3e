/*
 * Feeds a list widget with file rows, each described by a string-keyed map. getView inflates
 * file_row only when no recycled row is given and caches the row's child views in a ViewHolder
 * kept as the row's tag. It then fills the icon, play badge, forward arrow, title and description
 * from the map at that position. The list is held by reference, so later changes to it are the
 * caller's.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.konshine.R;

import java.util.List;
import java.util.Map;

public class ExplorerAdapter extends BaseAdapter{
    private Context mContext;
    private List<Map<String, Object>> fileList;

    public ExplorerAdapter(Context mContext,List<Map<String, Object>> mlist){
        this.mContext = mContext;
        fileList = mlist;
    }
    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList == null ? null : fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the application context and no parent. The ViewHolder constructor
            // stores itself with setTag, which is why its result is not kept here.
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.file_row, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // 得到数据对象
        Map<String, Object> item = (Map<String, Object>) getItem(position);
        if (item != null && holder != null) {
            // 设置图标
            Object tmp_image = item.get("image");
            // The "image" entry may be a resource id, a Drawable or a Bitmap. Anything else,
            // including a missing entry, falls back to the generic file icon.
            if (tmp_image instanceof Integer) {
                holder.image.setImageResource((Integer) tmp_image);
            } else if (tmp_image instanceof Drawable) {
                holder.image.setImageDrawable((Drawable) tmp_image);
            } else if (tmp_image instanceof Bitmap) {
                holder.image.setImageBitmap((Bitmap) tmp_image);
            } else {
                holder.image.setImageResource(R.mipmap.file_type_other);
            }
            // Every item must hold a Boolean under "isVideoImage". It is unboxed directly, so a
            // missing entry throws a NullPointerException.
            boolean isShowVideoImage = (Boolean) item.get("isVideoImage");
            if (isShowVideoImage){
                holder.imgVideo.setImageResource(R.mipmap.play);
                holder.imgVideo.setVisibility(View.VISIBLE);
            }
            else {
                // Both branches set the badge explicitly, so a recycled row never keeps the play
                // icon from an earlier video item.
                holder.imgVideo.setImageDrawable(null);
                holder.imgVideo.setVisibility(View.INVISIBLE);
            }
            // An empty or absent "extend" value shows the forward arrow. Any other value hides it
            // with GONE, so it takes no space in the row.
            String extend = (String) item.get("extend");
            //不是文件夹时显示转到图标
            if (extend == null || extend.length() == 0){
                holder.imgforward.setImageResource(R.mipmap.forward_1);
                holder.imgforward.setVisibility(View.VISIBLE);
            }
            else {
                holder.imgforward.setVisibility(View.GONE);
            }

            // 设置文件名称
            holder.textTitle.setText((String) item.get("title"));

            // 设置文件描述信息
            holder.textDesc.setText((String) item.get("desc"));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView imgforward;
        ImageView imgVideo;
        TextView textTitle;
        TextView textDesc;

        public ViewHolder(final View view) {
            image = view.findViewById(R.id.img);
            imgVideo = view.findViewById(R.id.imgVideo);
            imgforward = view.findViewById(R.id.img_forward);
            textTitle = view.findViewById(R.id.name);
            textDesc = view.findViewById(R.id.desc);
            view.setTag(this);
        }
    }
}
