/*
 * Shows the .mp4 files in the local video folder, newest first, in a ListView with an empty-state
 * view. BaseFragment's lazy load calls loadData, which rescans the folder into the list the
 * adapter shares. When the adapter asks for a thumbnail, a JPEG frame is written on a background
 * thread into the cache directory under the bean's md5, and the list is then refreshed on
 * mHandler. Play and share send ACTION_VIEW and ACTION_SEND intents with a file Uri. Delete
 * confirms through a DeleteFileDialog, and only one dialog is kept open at a time.
 */
package com.example.lupingshenqi.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.adapter.LocalVideoAdapter;
import com.example.lupingshenqi.bean.VideoLocalBean;
import com.example.lupingshenqi.dialog.DeleteFileDialog;
import com.example.lupingshenqi.utils.ActivityDataUtils;
import com.example.lupingshenqi.utils.Constants;
import com.example.lupingshenqi.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地视频：保存目录下的 mp4，新的在前
 */
public class LocalVideoFragment extends BaseFragment implements LocalVideoAdapter.VideoActionListener {

    /** 视频缩略图，以视频的 md5 为名缓存 */
    public interface ThumbnailCallback {
        /**
         * The adapter calls this with a row's bean. The implementation here returns at once and
         * does its work on a new thread.
         */
        void createThumbnail(VideoLocalBean bean);
    }

    private ListView listView;
    private View emptyView;
    /**
     * Shared by reference with the adapter, so clearing and refilling it here changes what the
     * adapter shows.
     */
    private List<VideoLocalBean> videos = new ArrayList<VideoLocalBean>();
    private LocalVideoAdapter adapter;
    private DeleteFileDialog deleteDialog;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_local_video;
    }

    @Override
    public String setPagerName() {
        return "本地视频界面";
    }

    @Override
    protected void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragment_local_video_list);
        emptyView = view.findViewById(R.id.fragment_local_video_empty);
        // The fragment serves as the adapter's action listener for play, share and delete, and the
        // callback routes thumbnail requests to createThumbnailFile.
        adapter = new LocalVideoAdapter(getActivity(), videos, this, new ThumbnailCallback() {
            @Override
            public void createThumbnail(VideoLocalBean bean) {
                createThumbnailFile(bean);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        reloadData();
    }

    public void reloadData() {
        // Cleared first so a rescan replaces rows instead of adding to them.
        videos.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty and shows the empty view.
        File[] files = new File(ActivityDataUtils.getLocalVideoPath(getActivity())).listFiles();
        if (files != null) {
            for (File f : files) {
                // Only regular files whose names end in TYPE_MP4 are listed; the match is
                // case-sensitive and subfolders are skipped.
                if (f.isFile() && f.getName().endsWith(Constants.TYPE_MP4)) {
                    VideoLocalBean bean = new VideoLocalBean();
                    bean.fileName = f.getName();
                    bean.filePath = f.getAbsolutePath();
                    bean.size = f.length();
                    bean.lastModified = f.lastModified();
                    // The key hashes the path joined with the modification time. For example,
                    // /v/a.mp4 modified at 1000 hashes the string /v/a.mp41000, so a rewritten
                    // file gets a new thumbnail name.
                    bean.md5 = Md5Utils.getMD5(bean.filePath + bean.lastModified);
                    videos.add(bean);
                }
            }
        }
        Collections.sort(videos, new Comparator<VideoLocalBean>() {
            @Override
            public int compare(VideoLocalBean lhs, VideoLocalBean rhs) {
                // The arguments are compared in reverse, so times 100 and 200 sort as 200 then
                // 100, newest first.
                return Long.compare(rhs.lastModified, lhs.lastModified);
            }
        });
        adapter.notifyDataSetChanged();
        // Recomputed after every rescan, as is done again after a delete.
        emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void createThumbnailFile(final VideoLocalBean bean) {
        // The flag is never reset on a bean, so a failed thumbnail is not retried until reloadData
        // builds new beans.
        if (bean.isRequest) {
            return;
        }
        bean.isRequest = true;
        // Resolved on the calling thread because getActivity is needed for the cache directory.
        final File cache = new File(getActivity().getCacheDir(), bean.md5);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns null when no frame can be taken, and then nothing is written or
                // refreshed.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(bean.filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    return;
                }
                try {
                    // Quality 80 JPEG; if any write step throws, the refresh below is skipped.
                    FileOutputStream out = new FileOutputStream(cache);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (Exception e) {
                    return;
                }
                // The redraw is posted to the main-thread handler, because views cannot be touched
                // from this worker thread.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** 有打开的菜单时先关闭菜单 */
    public boolean consumeBackPressed() {
        // True means an open row menu was closed and the back press is used up. It is false when
        // there is no adapter or no menu was open.
        return adapter != null && adapter.closeMenu();
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void play(VideoLocalBean item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri typed video/mp4 lets the system choose a video player.
        intent.setDataAndType(Uri.fromFile(new File(item.filePath)), "video/mp4");
        startActivity(intent);
    }

    @Override
    public void share(VideoLocalBean item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.filePath)));
        // The chooser is titled with the share-video string resource.
        startActivity(Intent.createChooser(intent, getString(R.string.text_share_video)));
    }

    @Override
    public void delete(final VideoLocalBean item) {
        // Closes any earlier dialog so the field always refers to the one being shown.
        dismissDeleteDialog();
        deleteDialog = new DeleteFileDialog(getActivity(), item.fileName, new DeleteFileDialog.DeleteFileCallback() {
            @Override
            public void onConfirm() {
                // Deletes the file, then drops its row and updates the empty view the same way
                // reloadData does.
                new File(item.filePath).delete();
                videos.remove(item);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                dismissDeleteDialog();
            }

            @Override
            public void onCancel() {
                dismissDeleteDialog();
            }
        });
        deleteDialog.show();
    }

    private void dismissDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    protected void releaseRes() {
        // Dismissed so no dialog outlives the view; the adapter and list data are kept.
        dismissDeleteDialog();
        listView = null;
        super.releaseRes();
    }
}
