/*
 * Lists saved address entries, each row showing the address with a default marker, an edit control
 * and a delete control. The owner passes an OnJiaocheDidianAdapterListener to the constructor and
 * fills the rows through build, which replaces the contents and refreshes the list. getView binds
 * each row from its current entry and sends clicks on the three controls to that listener. The
 * adapter never changes the entries itself, so a change appears only after build is called again
 * with new data.
 */
package cn.teldevio.chesudi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.JiaocheDidian;
import cn.teldevio.chesudi.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class JiaocheDidianAdapter extends BaseAdapter {
    /**
     * Callbacks for the row actions; each receives the entry of the row that was clicked.
     */
    public static interface OnJiaocheDidianAdapterListener {
        void edit(JiaocheDidian didian);

        void delete(JiaocheDidian didian);

        void setDefault(JiaocheDidian didian);
    }

    /**
     * The inflater comes from the application-wide context, so the adapter needs no Context
     * argument.
     */
    private final LayoutInflater mInflater = LayoutInflater.from(ClientApp.sContext);
    private OnJiaocheDidianAdapterListener mListener;

    private List<JiaocheDidian> mList = new ArrayList<>();

    public JiaocheDidianAdapter(OnJiaocheDidianAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not reach it. When Utils.isNonEmptyList rejects the argument, the adapter ends up empty.
     * notifyDataSetChanged then makes the list view rebind its rows.
     */
    public void build(List<JiaocheDidian> list) {
        mList.clear();
        if (Utils.isNonEmptyList(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as its tag, so view injection runs only once for
        // each inflated row.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_jiaoche_didian, container, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        final JiaocheDidian jiaocheDidian = mList.get(position);
        holder.address.setText(jiaocheDidian.getAddress());
        // An isDefault of 0 marks an ordinary entry, which offers the set-as-default action and
        // can be deleted. Any other value is drawn as the default entry. Its delete control is
        // hidden with INVISIBLE rather than GONE, so the row keeps its spacing.
        if (jiaocheDidian.getIsDefault() == 0) {
            holder.defaultIcon.setImageResource(R.drawable.jiaochedidian_feimoren);
            holder.defaultText.setText("设为默认");
            holder.defaultText.setTextColor(0xFF505050);
            holder.setDeleteVisible(true);
        } else {
            holder.defaultIcon.setImageResource(R.drawable.jiaochedidian_moren);
            holder.defaultText.setText("默认");
            holder.defaultText.setTextColor(0xFF00B9FF);
            holder.setDeleteVisible(false);
        }

        // The listeners are replaced on every bind, so a recycled row reports the entry it shows
        // now and not the one it was first created for.
        holder.defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDefault is called only when the entry is not already marked 1. If the
                // listener is null, every control does nothing.
                if (jiaocheDidian.getIsDefault() != 1) {
                    if (mListener != null) {
                        mListener.setDefault(jiaocheDidian);
                    }
                }
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.edit(jiaocheDidian);
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.delete(jiaocheDidian);
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        @ViewInject(R.id.item_jiaoche_didian_default)
        LinearLayout defaultLayout;
        @ViewInject(R.id.item_jiaoche_didian_default_icon)
        ImageView defaultIcon;
        @ViewInject(R.id.item_jiaoche_didian_default_text)
        TextView defaultText;

        @ViewInject(R.id.item_jiaoche_didian_edit)
        LinearLayout editLayout;

        @ViewInject(R.id.item_jiaoche_didian_delete)
        LinearLayout deleteLayout;
        @ViewInject(R.id.item_jiaoche_didian_delete_icon)
        ImageView deleteIcon;
        @ViewInject(R.id.item_jiaoche_didian_delete_text)
        TextView deleteText;

        @ViewInject(R.id.item_jiaoche_didian_address)
        TextView address;


        ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }

        /**
         * Enables or disables the delete container, its icon and its label together, so all three
         * always share one state.
         */
        public void setDeleteEnable(boolean b) {
            deleteLayout.setEnabled(b);
            deleteIcon.setEnabled(b);
            deleteText.setEnabled(b);
        }

        public void setDeleteVisible(boolean b) {
            deleteLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
