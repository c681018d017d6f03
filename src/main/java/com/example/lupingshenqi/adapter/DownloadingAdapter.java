/*
 * Lists downloads in progress. Each row is a DownloadingItemLayout that receives its download
 * record on bind, plus a last-item or normal style depending on whether it is the final entry in
 * the list.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.bean.table.DownloadGameInfoBean;
import com.example.lupingshenqi.widget.DownloadingItemLayout;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseRecyclerAdapter<DownloadGameInfoBean> {

    public DownloadingAdapter(Context context, ArrayList<DownloadGameInfoBean> items) {
        super(context, items);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
        return new DownloadingViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int type, final int pos, final DownloadGameInfoBean data) {
        DownloadingViewHolder viewHolder = (DownloadingViewHolder) holder;
        viewHolder.itemLayout.setDownloadInfoBean(data);
        // Both styles are set explicitly because a recycled row may still carry the other one.
        if (pos == items.size() - 1){
            viewHolder.itemLayout.setLastItemStyle();
        }else{
            viewHolder.itemLayout.setNormalItemStyle();
        }
    }

    private class DownloadingViewHolder extends RecyclerView.ViewHolder{
        private DownloadingItemLayout itemLayout;
        public DownloadingViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be a DownloadingItemLayout, or this cast
            // throws.
            itemLayout = (DownloadingItemLayout)itemView;
        }
    }

}
