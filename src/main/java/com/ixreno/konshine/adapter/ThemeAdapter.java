/*
 * Shows the selectable themes as rows with a color swatch, a name and a check mark, and marks only
 * the tapped theme as current. The adapter is itself the click handler for every row: getView
 * stores the position on the swatch's frame, onClick reads it back, reports it to the optional
 * listener and then calls setRadio. setRadio updates the current flag on the Theme objects in the
 * caller's list and redraws every row.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.theme.Theme;

import java.util.List;

public class ThemeAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private List<Theme> themeList;
	/**
	 * Reuses AdapterView's listener type; onClick passes the row's parent cast to AdapterView, and
	 * that cast fails if the parent is not one.
	 */
	private OnItemClickListener clickListener;

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public ThemeAdapter(Context context, List<Theme> themeList) {
		this.context = context;
		this.themeList = themeList;
	}

	@Override
	public int getCount() {
		return themeList != null ? themeList.size() : 0;
	}

	@Override
	public Theme getItem(int position) {
		return themeList != null ? themeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.theme_view, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Theme theme = themeList.get(position);
		viewHolder.imgThemeColor.setBackgroundResource(theme.getThemeColorResID());
		viewHolder.textThemeName.setText(theme.getTheneName());
		// The check mark's selected state mirrors isCurrentTheme on each bind.
		viewHolder.imgThemeChck.setSelected(theme.isCurrentTheme());

		// the position is kept on the color frame, the first child of the clickable row
		FrameLayout parentView = (FrameLayout) viewHolder.imgThemeColor.getParent();
		parentView.setTag(position);
		((ViewGroup) parentView.getParent()).setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// v is the row view registered in getView; its first child is expected to be the frame
		// tagged there.
		int position = (int) ((ViewGroup) v).getChildAt(0).getTag();
		if (clickListener != null) {
			// The position is also passed as the id, matching getItemId. The listener runs before
			// setRadio, so it still sees the previous theme flagged as current.
			clickListener.onItemClick((AdapterView<?>) v.getParent(), v, position, position);
		}
		setRadio(position);
	}

	/**
	 * Sets the flag on every theme: with three themes, setRadio(1) leaves false, true, false. A
	 * position outside the list clears all of them. Invalidating rebuilds all rows so each check
	 * mark is redrawn.
	 */
	public void setRadio(int position) {
		for (int i = 0; i < themeList.size(); i++) {
			if (i != position) {
				themeList.get(i).setCurrentTheme(false);
			} else {
				themeList.get(i).setCurrentTheme(true);
			}
		}
		notifyDataSetInvalidated();
	}

	class ViewHolder {

		ImageView imgThemeColor;
		ImageView imgThemeChck;
		TextView textThemeName;

		/**
		 * The theme id is read only when the holder is built; themes 0 and 1 each get their own
		 * light border with grey text, and other ids the dark border with a pale text color.
		 */
		ViewHolder(View convertView) {
			imgThemeColor = convertView.findViewById(R.id.imgThemeColor);
			imgThemeChck = convertView.findViewById(R.id.imgThemeChck);
			textThemeName = convertView.findViewById(R.id.textThemeName);
			if (KonshineApplication.getThemeID() == 0) {
				convertView.setBackgroundResource(R.drawable.rounded_border_style);
				textThemeName.setTextColor(convertView.getContext().getResources().getColor(R.color.gray));
			} else if (KonshineApplication.getThemeID() == 1) {
				convertView.setBackgroundResource(R.drawable.sky_blue_rounded_border_style);
				textThemeName.setTextColor(convertView.getContext().getResources().getColor(R.color.gray));
			} else {
				convertView.setBackgroundResource(R.drawable.dark_rounded_border_style);
				textThemeName.setTextColor(convertView.getContext().getResources().getColor(R.color.pale_1));
			}
		}
	}

}
