// A small replacement of the support library's LinearLayoutManager: it lays the items of a
// RecyclerView (the replacement beside it) out as a vertical list.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }

    void applyTo(LinearLayout list) {
        list.setOrientation(LinearLayout.VERTICAL);
    }
}
