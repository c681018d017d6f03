/*
 * Base RecyclerView adapter that can put one header row before the items and one footer row after
 * them. getItemViewType maps each adapter position to a type, onCreateViewHolder wraps the header
 * or footer view or asks the subclass for an item holder, and onBindViewHolder binds only item
 * rows, passing the list index with the header offset removed.
 */
package com.example.lupingshenqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    protected Context context;
    private View headerView;
    private View footerView;
    protected ArrayList<T> items = new ArrayList<>();
    private int headerCount;
    private int footerCount;

    public BaseRecyclerAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        // A null list is ignored, so items stays the empty list and the counts never read null.
        if (items!=null){
            this.items=items;
        }
    }
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);
    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder,int type, int pos, T data);

    @Override
    public int getItemCount() {
        return (headerView == null ? 0 : 1) + items.size() + (footerView == null ? 0 : 1);
    }

    // view types: 0 header, 1 footer, 2 item
    @Override
    public int getItemViewType(int position) {
        // headerCount is refreshed here and read by onBindViewHolder, which calls this method
        // first, so the offset is current. Example: with a header and 3 items there are 5 rows;
        // position 0 is the header, positions 1 to 3 are items 0 to 2, and position 4 is the
        // footer.
        headerCount = headerView == null ? 0 : 1;
        footerCount = footerView == null ? 0 : 1;
        if (position < headerCount)
            return 0;
        if (position >= headerCount + items.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 2)
            bindItemViewHolder(holder, type, position - headerCount, items.get(position - headerCount));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ExtraViewHolder(headerView);
        }
        if (viewType == 1) {
            return new ExtraViewHolder(footerView);
        }
        return createItemViewHolder(parent);
    }

    public class ExtraViewHolder extends RecyclerView.ViewHolder {

        public ExtraViewHolder(View itemView) {
            super(itemView);
        }
    }

}
