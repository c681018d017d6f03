/*
 * Lists local video files with a thumbnail, name and size, and lets one row at a time expand a
 * play, share and delete menu. Thumbnails are read from the cache directory under each video's
 * md5; when that file is missing and the list is not in select mode, the fragment's callback is
 * asked to create it. The menu state in openPosition and openMenuView is shared by the click
 * handlers of all rows.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.bean.VideoLocalBean;
import com.example.lupingshenqi.fragments.LocalVideoFragment;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.StrUtils;
import com.example.lupingshenqi.utils.ImageLoader;
import com.example.lupingshenqi.utils.ViewInflater;

import java.io.File;
import java.util.List;

public class LocalVideoAdapter extends BaseListAdapter<VideoLocalBean> {

	/**
	 * Position whose menu is expanded, or -1 when none is.
	 */
	private int openPosition = -1;
	/**
	 * Menu view of the expanded row; it is hidden when another row opens or when closeMenu runs.
	 */
	private View openMenuView;
	private VideoActionListener listener;
	private LocalVideoFragment.ThumbnailCallback thumbnailCallback;

	public interface VideoActionListener {
		void onItemClick(int position);

		void play(VideoLocalBean item);

		void delete(VideoLocalBean item);

		void share(VideoLocalBean item);
	}

	public LocalVideoAdapter(Context context, List<VideoLocalBean> items, VideoActionListener listener, LocalVideoFragment.ThumbnailCallback thumbnailCallback) {
		super(context, items);
		this.listener = listener;
		this.thumbnailCallback=thumbnailCallback;
	}

	@Override
	public View newView(Context context, int position, View convertView) {
		return ViewInflater.inflateView(this.context, R.layout.fragment_local_video_item);
	}

	@Override
	public void bindView(final Context context, final int position, final View view) {
		VideoLocalBean bean = items.get(position);
		ImageView iconView = (ImageView) view.findViewById(R.id.fragment_local_video_item_icon);
		TextView name = (TextView) view.findViewById(R.id.fragment_local_video_item_name);
		TextView size = (TextView) view.findViewById(R.id.fragment_local_video_item_size);
		name.setText(StrUtils.removeSuffix(bean.fileName));
		size.setText(CommonHelper.formatSize(bean.size));
		// The bean carries this row's icon view and position, so code that receives the bean
		// through the thumbnail callback can reach the row.
		bean.imageView=iconView;
		bean.position=position;
		// thumbnail is cached under the video's md5; request it when missing
		if (!new File(this.context.getCacheDir(),bean.md5).exists()&&!selectMode){
			thumbnailCallback.createThumbnail(bean);
		}
		// The cache path is loaded even when the file is missing, with the default placeholder
		// resource passed to the loader.
		String uri = Uri.decode(Uri.fromFile(new File(this.context.getCacheDir(),bean.md5)).toString());
		ImageLoader.loadBitmapWithPlaceholder(this.context, uri, iconView,ImageLoader.getDefaultRes());
		final View menuLayout = view.findViewById(R.id.fragment_local_video_item_menu_layout);
		// Visibility is set on every bind because a recycled row may still show a menu opened at
		// another position.
		menuLayout.setVisibility(openPosition == position ? View.VISIBLE : View.GONE);
		View contentView = view.findViewById(R.id.fragment_local_video_item_content_layout);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: with no menu open, tapping row 2 records row 2; the positions match and
				// its menu is hidden, so the menu is shown and onItemClick(2) fires. Tapping row 2
				// again closes the menu and returns with no callback. Tapping row 5 while row 2 is
				// open hides row 2's menu, opens row 5's and fires onItemClick(5).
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
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		bindActions(view, bean);
	}

	public void bindActions(View view, final VideoLocalBean bean) {
		View play = view.findViewById(R.id.fragment_local_video_item_play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.play(bean);
				}
			}
		});
		View share = view.findViewById(R.id.fragment_local_video_item_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.share(bean);
				}
			}
		});
		View delete = view.findViewById(R.id.fragment_local_video_item_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.delete(bean);
					// The menu is collapsed after the delete callback returns, and only when a
					// listener exists.
					closeMenu();
				}
			}
		});
	}

	/**
	 * Returns true only when it hid an open menu, so the caller knows whether anything changed.
	 */
	public boolean closeMenu() {
		if (openMenuView != null && openMenuView.getVisibility() == View.VISIBLE) {
			openMenuView.setVisibility(View.GONE);
			openPosition = -1;
			return true;
		}
		return false;
	}
}
