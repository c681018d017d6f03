/*
 * Lists finished game downloads; each row shows icon, name, size in megabytes, the package version
 * read from the saved file, and an install button bound to the same game. The delete link opens a
 * confirmation dialog. Confirming removes the row from the adapter's list, deletes the database
 * record by download URL, refreshes the list, shows a toast and then deletes the saved file.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.db.DownloadGameDao;
import com.example.lupingshenqi.bean.table.BaseGameInfoBean;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.dialog.DeleteNoticeDialog;
import com.example.lupingshenqi.utils.CommonHelper;
import com.example.lupingshenqi.utils.ImageLoader;
import com.example.lupingshenqi.utils.ToastUtils;
import com.example.lupingshenqi.widget.DownloadProgressButton;

import java.io.File;
import java.util.ArrayList;

public class DownloadCompleteAdapter extends BaseRecyclerAdapter<DownloadGameInfoBean> {
    public DownloadCompleteAdapter(Context context, ArrayList<DownloadGameInfoBean> items) {
        super(context, items);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_download_complete_item, parent, false);
        return new DownloadCompleteViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int type, final int pos, final DownloadGameInfoBean data) {
        final DownloadCompleteViewHolder viewHolder = (DownloadCompleteViewHolder) holder;
        // endPos is the downloaded byte count, divided by 1024 twice to get megabytes and then
        // passed through doubleDeal; for example 5242880 bytes gives 5.0 before doubleDeal, shown
        // with an M suffix.
        double downloadSize = CommonHelper.doubleDeal(data.getEndPos() * 1.0 / 1024 / 1024);
        ImageLoader.loadBitmapWithPlaceholder(context, data.getGameIconUrl(), viewHolder.icon, ImageLoader.getRoundedCornerRes());

        viewHolder.name.setText(data.getGameName());
        viewHolder.size.setText(downloadSize + "M");
        // The install button gets a base game record converted from this download entry, plus the
        // entry's fromInterface flag.
        viewHolder.installButton.bind(BaseGameInfoBean.downloadApkInfoBean2BaseGameInfoBean(data),data.fromInterface);
        // The row's list index is stored on the delete button, so the confirm handler reads the
        // index this holder was most recently bound to.
        viewHolder.deleteButton.setTag(pos);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteNoticeDialog dialogDelete = new DeleteNoticeDialog(context, "您确定要删除该记录及文件吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed by the index in the tag, while the record and file
                        // removal that follow use the data captured when this listener was set.
                        DownloadCompleteAdapter.this.items.remove(Integer.parseInt(viewHolder.deleteButton.getTag().toString()));
                        DownloadGameDao.deleteByUrl(data.getGameDownloadUrl());
                        notifyDataSetChanged();
                        ToastUtils.show(context, "删除成功");
                        // The file is deleted after the list refresh and toast, and any exception
                        // from the delete is discarded.
                        try {
                            new File(data.getSavePath()).delete();
                        } catch (Exception e) {
                        }
                    }
                });
                dialogDelete.show();
            }
        });
        viewHolder.version.setText("版本 : " + CommonHelper.getPackageVersion(context, data.getSavePath()));
        // The last item hides its divider; the else branch shows it again because holders are
        // recycled between positions.
        if (pos == items.size()-1){
            viewHolder.divider.setVisibility(View.GONE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }
    private class DownloadCompleteViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        TextView size;
        TextView version;
        DownloadProgressButton installButton;
        View divider;
        TextView deleteButton;

        public DownloadCompleteViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.layotu_download_complete_game_icon);
            name = (TextView)itemView.findViewById(R.id.layotu_download_complete_game_name);
            size = (TextView)itemView.findViewById(R.id.layotu_download_complete_size);
            version = (TextView)itemView.findViewById(R.id.layotu_download_complete_version);
            installButton = (DownloadProgressButton)itemView.findViewById(R.id.layotu_download_complete_btn_install);
            divider = itemView.findViewById(R.id.layotu_download_complete_btn_line);
            deleteButton = (TextView)itemView.findViewById(R.id.layotu_download_complete_btn_delete);
            // The button colors are the same for every row, so they are set once when the holder
            // is created, not on each bind.
            installButton.setBgColor(context.getResources().getColor(R.color.huisecccccc));
            installButton.setProgressColor(context.getResources().getColor(R.color.common_tools_btn));
            installButton.setOpenTextColor(context.getResources().getColor(R.color.common_tools_btn));
            installButton.setIdleTextColor(context.getResources().getColor(R.color.white));
        }
    }
}
