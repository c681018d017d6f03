/*
 * Lists directory entries for picking a video folder, showing each file's name.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ViewInflater;

import java.io.File;
import java.util.List;

public class LocalPathAdapter extends BaseListAdapter<File> {

	public LocalPathAdapter(Context context, List<File> items) {
		super(context, items);
	}

	@Override
	public View newView(Context context, int position, View convertView) {
		return ViewInflater.inflateView(this.context, R.layout.activity_local_video_choice_path_item);
	}

	@Override
	public void bindView(Context context, int position, View view) {
		TextView name = (TextView) view.findViewById(R.id.activity_local_video_choice_path_name);
		// Row 0 always reads as the parent-directory entry, so whatever file sits at index 0
		// counts as a row but its name is never shown.
		if (position == 0) {
			name.setText("..(上一级目录)");
		} else {
			name.setText(items.get(position).getName());
		}
	}
}
