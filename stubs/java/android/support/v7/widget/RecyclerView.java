// A small working replacement of the support library's RecyclerView: a ScrollView holding one
// LinearLayout; every item of the adapter is a real child view there, built by the adapter's
// view holders and bound again on every notify call. Holders are reused by view type.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout list;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;
    private LinearLayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.applyTo(list);
        rebind();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.host = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.host = this;
        }
        rebind();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void rebind() {
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        list.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        Adapter a = adapter;
        int count = a.getItemCount();
        // Every item gets a view and a bind here, not only those on screen as in the support
        // library's RecyclerView.
        for (int pos = 0; pos < count; pos++) {
            int type = a.getItemViewType(pos);
            ViewHolder holder = null;
            for (int k = 0; k < old.size(); k++) {
                if (old.get(k).viewType == type) {
                    holder = old.remove(k);
                    break;
                }
            }
            if (holder == null) {
                holder = a.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            a.onBindViewHolder(holder, pos);
            list.addView(holder.itemView);
            holders.add(holder);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView host;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (host != null) {
                host.rebind();
            }
        }

        /**
         * Here one inserted or removed item rebuilds the whole list; the support library updates
         * just that position.
         */
        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
