/*
 * Builds one clickable path entry inside a parent LinearLayout. The constructor inflates a single
 * file_path view. AddPathItem labels that view, records its absolute path and id, and adds it to
 * the parent. remove detaches it again. A click passes the view and the stored path to the
 * listener given through setOnClickListener.
 */
package com.ixreno.konshine.browse.explorer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.konshine.R;

public class CreatePathItem {
	TextView textpath;
	LinearLayout parentLayout;
	private View View_path_item;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private int ItemID;
	private String aPath = null;
	OnClickListenerEx ClickListener = null;

	public CreatePathItem(Context context,LinearLayout parentLayout) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(this.context);
		// Inflated once per object, so AddPathItem should run only once, since Android rejects
		// adding a view that already has a parent.
		View_path_item = mLayoutInflater.inflate(R.layout.file_path, null);
		this.parentLayout = parentLayout;
	}

	public void setOnClickListener(OnClickListenerEx listener) {
		ClickListener = listener;
	}

	public void setVisibility(int j){
	}
	
	// 创建路径
	public void AddPathItem(int itemID, String pathName,String aPath) {

		// textpath is only looked up here, so GetPathName and updatePathItem need AddPathItem to have
		// run first.
		textpath = View_path_item.findViewById(R.id.textpath);
		textpath.setText(pathName);
		this.aPath = aPath;
		ItemID=itemID;
		View_path_item.setOnClickListener(new MyOnClickListener());
		parentLayout.addView(View_path_item);
		parentLayout.setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
	}

	// 路径名
	public String getAbsolutePath() {
		return aPath;
	}

	// 移除路径
	public void remove() {
		parentLayout.removeView(View_path_item);
	}

	public int getItemID(){
		return ItemID;
	}
	
	public void SetItemID(int itemId) {
		ItemID = itemId;
	}
	
	public String GetPathName(){
		CharSequence Name= textpath.getText();
		return (String)Name;
	}
	
	public void updatePathItem(int itemID, String pathName) {
		// A null name keeps the current label.
		if( pathName != null) 
			textpath.setText(pathName);
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ClickListener must be set before the first click, because it is called here without
			// a null check.
			ClickListener.ClickEx(v,aPath);

		}

	}

	public interface OnClickListenerEx {
		void ClickEx(View v,String aPath);
	}

}
