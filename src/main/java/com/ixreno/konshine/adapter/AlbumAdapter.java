/*
 * Binds a list of Album objects to list rows, one inflated album_view layout per row. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag, so the theme styling chosen
 * in the holder's constructor runs only once, when a row is first inflated. Each bind picks a
 * cover from the album's bitmap, then its Uri, then a placeholder, and fills in the album name and
 * image count. A null album list makes the adapter report no rows.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.browse.Album;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.view.RoundImageView;

import java.util.List;

/**
 * 相册适配器
 */
public class AlbumAdapter  extends BaseAdapter {
    //当前的activity
    Context context;
    //相册适配的数据
    private List<Album> albumList = null;
    /**
     * 构造方法
     * @param context
     * @param albums 相册列表
     */

    public AlbumAdapter(Context context, List<Album> albums) {
        // The context is used later by getView to inflate rows. The list is held by reference, not
        // copied, so later edits to it change what the adapter reports.
        this.context = context;
        this.albumList =albums;
    }

    /**
     * 返回子项的数量
     * @return
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing on
        // size().
        return albumList!=null? albumList.size():0;
    }
    /**
     * 返回当前位置的子项
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Returns null only when there is no list at all; a position outside a non-null list still
        // throws from List.get.
        return albumList!=null? albumList.get(position) : null;
    }
    /**
     * 返回当前位置的子项的ID
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id stays tied to the same album only while the
        // list order is unchanged.
        return position;
    }
    /**
     * 获取子view
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Only a freshly inflated row gets a new ViewHolder. A recycled row reuses the holder kept
        // in its tag, which skips the findViewById lookups and theme setup.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.album_view, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }
        //获取专辑的封面，如果封面是Uri就传递Uri，如果是bitmap就传递bitmap
        Bitmap cover = albumList.get(position).getAlbumCover();
        Uri uri = albumList.get(position).getAlbumCoverUri();
        // The bitmap wins over the Uri. With neither, the placeholder is set, so a recycled row
        // never keeps the previous album's cover.
        if(cover != null){
            vh.image_cover.setImageBitmap(cover);
        }else if( uri!= null){
            vh.image_cover.setImageURI(uri);
        }else{
            vh.image_cover.setImageResource(R.mipmap.empty_1);
        }
        vh.text_album_name.setText(albumList.get(position).getAlbumName());
        // Concatenating with an empty string turns the count into text before it reaches setText.
        vh.text_image_count.setText(albumList.get(position).getImageCount() + "");
        //加载图标
        vh.image_album_forward.setImageResource(R.mipmap.forward);
        return convertView;
    }
    /**
     * 定义ViewHolder类，更加方便的调用各个子项组件
     */
    class  ViewHolder{
        private RoundImageView image_cover;
        private TextView text_album_name;
        private TextView text_image_count;
        private ImageView image_album_forward;
        /**
         * The theme id is read once, when the row is inflated. Ids 0 and 1 differ only in
         * background drawable. Any other id uses the dark_list_style background, white name text,
         * a tertiary text colour for the count and a pale arrow tint.
         */
        ViewHolder(View view){
            image_cover = view.findViewById(R.id.image_cover);
            text_album_name = view.findViewById(R.id.text_album_name);
            text_image_count = view.findViewById(R.id.text_image_count);
            image_album_forward = view.findViewById(R.id.image_album_forward);
            PorterDuffColorFilter porterDuffColorFilter;
            if(KonshineApplication.getThemeID() == 0){
                view.setBackgroundResource(R.drawable.list_style);
                text_album_name.setTextColor(view.getResources().getColor(android.R.color.black));
                text_image_count.setTextColor(view.getResources().getColor(R.color.gray));
                // SRC_IN keeps the arrow icon's shape but replaces its colour with the tint.
                porterDuffColorFilter = new PorterDuffColorFilter(view.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            }else if(KonshineApplication.getThemeID() == 1){
                view.setBackgroundResource(R.drawable.sky_blue_list_style);
                text_album_name.setTextColor(view.getResources().getColor(android.R.color.black));
                text_image_count.setTextColor(view.getResources().getColor(R.color.gray));
                porterDuffColorFilter = new PorterDuffColorFilter(view.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            }else{
                view.setBackgroundResource(R.drawable.dark_list_style);
                text_album_name.setTextColor(view.getResources().getColor(android.R.color.white));
                text_image_count.setTextColor(view.getResources().getColor(android.R.color.tertiary_text_light));
                porterDuffColorFilter = new PorterDuffColorFilter(view.getResources().getColor(R.color.pale), PorterDuff.Mode.SRC_IN);
            }
            // The filter stays on the ImageView, so it also tints the forward icon that getView
            // sets on every bind.
            image_album_forward.setColorFilter(porterDuffColorFilter);
        }

        /**
         * 设置封面大小
         * @param view 图片组件
         */
        private void setImageSize(View view) {
            // The cast requires the view to sit in a LinearLayout, or it throws
            // ClassCastException. Width and height are both set to 72dp converted to pixels, which
            // keeps the cover square.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            int size = BasicsUtil.dp2px(view.getContext(), 72);
            params.height = params.width =size;
            view.setLayoutParams(params);
        }
    }
}
