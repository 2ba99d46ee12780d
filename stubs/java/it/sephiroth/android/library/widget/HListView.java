// Stand-in for the HListView library (not served by any registry): a horizontal list that lays
// its adapter's views side by side in a row and scrolls them sideways; the row is built again
// whenever the adapter's data changes, and a tap on an item goes to the OnItemClickListener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    /** The item view type each child of row was made for, so it can be handed back as convertView. */
    private final List<Integer> rowTypes = new ArrayList<Integer>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = row.indexOfChild(v);
            if (position >= 0 && adapter != null && position < adapter.getCount()) {
                performItemClick(v, position, adapter.getItemId(position));
            }
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        row.removeAllViews();
        rowTypes.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    /** Makes one view per item, reusing the previous view at the same place when its type matches. */
    private void fillRow() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < row.getChildCount(); i++) {
            old.add(row.getChildAt(i));
        }
        List<Integer> oldTypes = new ArrayList<Integer>(rowTypes);
        row.removeAllViews();
        rowTypes.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            View convertView = i < old.size() && oldTypes.get(i) == type ? old.get(i) : null;
            View item = adapter.getView(i, convertView, row);
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            ViewGroup.LayoutParams params = item.getLayoutParams();
            LinearLayout.LayoutParams itemParams;
            if (params instanceof LinearLayout.LayoutParams) {
                itemParams = (LinearLayout.LayoutParams) params;
            } else if (params instanceof ViewGroup.MarginLayoutParams) {
                itemParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
            } else if (params != null) {
                itemParams = new LinearLayout.LayoutParams(params);
            } else {
                itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            row.addView(item, itemParams);
            rowTypes.add(type);
            // An adapter's own listener on the item view wins, as with a list's clickable rows.
            if (!item.hasOnClickListeners()) {
                item.setOnClickListener(itemClick);
            }
        }
        requestLayout();
    }
}
