/*
 * Lists the user's screenshot files. Each row shows the image loaded from its file path, its name
 * without suffix and its size. Tapping a row expands its open and delete menu and collapses any
 * other; this is tracked through openPosition and openMenuView, and the actions are forwarded to a
 * ScreenshotActionListener. release drops the listener and the menu reference.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.bean.UserScreenshotsBean;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.StrUtils;
import com.example.lupingshenqi.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class ScreenshotsAdapter extends BaseListAdapter<UserScreenshotsBean> {

	public interface ScreenshotActionListener {
		void open(UserScreenshotsBean item);
		void delete2(UserScreenshotsBean item);
	}

	private ScreenshotActionListener listener;
	private int openPosition = -1;
	private View openMenuView;

	public ScreenshotsAdapter(Context context, List<UserScreenshotsBean> items, ScreenshotActionListener listener) {
		super(context, items);
		this.listener = listener;
	}

	@Override
	public View newView(Context context, int position, View convertView) {
		// The row is inflated without a parent, so layout parameters on the row's root are not
		// applied from the list.
		return LayoutInflater.from(this.context).inflate(R.layout.activity_my_screenshots_item, null);
	}

	@Override
	public void bindView(Context context, final int position, View view) {
		final UserScreenshotsBean bean = items.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.activity_user_screenshots_item_icon);
		ImageLoader.loadBitmap(this.context,Uri.decode(Uri.fromFile(new File(bean.filePath)).toString()),icon);
		TextView name = (TextView) view.findViewById(R.id.activity_user_screenshots_item_name);
		name.setText(StrUtils.removeSuffix(bean.fileName));
		TextView size = (TextView) view.findViewById(R.id.activity_user_screenshots_item_size);
		size.setText(CommonHelper.formatSize(bean.size));
		view.setTag(position);
		final View menuLayout = view.findViewById(R.id.activity_user_screenshots_item_menu_layout);
		// Reset on each bind so that a recycled row shows its menu only when it is the open
		// position.
		menuLayout.setVisibility(openPosition == position ? View.VISIBLE : View.GONE);
		View contentView = view.findViewById(R.id.activity_user_screenshots_item_content);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle as in the video list: it opens the first tapped row, switches
				// between rows, or closes the open one, but it calls no listener.
				if (openPosition == -1) {
					openMenuView = menuLayout;
					openPosition = position;
				}
				if (openPosition != position) {
					openMenuView.setVisibility(View.GONE);
					openPosition = position;
				} else {
					if (openMenuView.isShown()) {
						openPosition = -1;
						openMenuView.setVisibility(View.GONE);
						return;
					}
				}
				openMenuView = menuLayout;
				openMenuView.setVisibility(View.VISIBLE);
			}
		});
		bindActions(view, bean);
	}

	public void bindActions(View view, final UserScreenshotsBean bean) {
		View open = view.findViewById(R.id.activity_user_screenshots_item_open);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.open(bean);
				}
			}
		});

		View delete = view.findViewById(R.id.activity_user_screenshots_item_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.delete2(bean);
					// closeMenu runs after delete2 returns, and only when a listener exists.
					closeMenu();
				}
			}
		});
	}

	/**
	 * Returns true when a visible menu was hidden and the open position was reset to -1.
	 */
	public boolean closeMenu() {
		if (openMenuView != null && openMenuView.getVisibility() == View.VISIBLE) {
			openMenuView.setVisibility(View.GONE);
			openPosition = -1;
			return true;
		}
		return false;
	}

	public void release() {
		// After release, the action handlers see a null listener and do nothing, and closeMenu
		// returns false until a row is tapped again.
		listener = null;
		openMenuView = null;
	}
}
