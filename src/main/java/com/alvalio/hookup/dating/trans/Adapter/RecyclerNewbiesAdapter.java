/*
 * Generic RecyclerView adapter that holds a list of items and binds each one into a
 * RecycleNewbiesHolder through the subclass's convert method. Stored VIP, like and view
 * preferences pick a row type per position, and onCreateViewHolder inflates the matching layout.
 * Each data method changes the list in place and then sends the matching notify call.
 */
package com.alvalio.hookup.dating.trans.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerNewbiesAdapter<T> extends RecyclerView.Adapter<RecycleNewbiesHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the caller's list is the one that gets changed; it must not be null at
     * construction, because getItemCount calls size on it.
     */
    private List<T> mDatas;
    private RecyclerNewbiesAdapter.OnItemChildClickListener mOnItemChildClickListener;
    private OnItemClickListener onItemClickListener;

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    public interface OnItemClickListener {
        void OnItemClickListener(View view, int position);
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mDatas;
    }

    public RecyclerNewbiesAdapter(Context mContext, List<T> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecycleNewbiesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecycleNewbiesHolder holder;
        // 0 is the plain row; 1 and 2 are the special rows placed by getItemViewType, and any
        // other value also gets the visitor layout.
        if (viewType == 0) {
            holder = new RecycleNewbiesHolder(mInflater.inflate(R.layout.like_item, parent, false));

        } else if (viewType == 1) {
            holder = new RecycleNewbiesHolder(mInflater.inflate(R.layout.some_one_like_item, parent, false));

        } else {
            holder = new RecycleNewbiesHolder(mInflater.inflate(R.layout.some_one_visitor_item, parent, false));

        }
        holder.setAdapter(this);
        return holder;
    }
    @Override
    public void onBindViewHolder(final RecycleNewbiesHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
        // Attached only if a row listener is already set when the row binds; it reports the layout
        // position at click time.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.OnItemClickListener(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    public abstract void convert(RecycleNewbiesHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        // For non-VIP users, a non-zero like value puts a type 1 row at position 8. A non-zero
        // view value puts a type 2 row at 8, or at 17 when 8 is taken. With like 1 and view 1,
        // position 8 gives 1 and 17 gives 2; VIP users get 0 everywhere.
        if (PreferenceUtil.getIntPreference("vip_status") == 0) {
            if (PreferenceUtil.getIntPreference("like") == 0) {
                if (PreferenceUtil.getIntPreference("view") == 0) {
                    return 0;
                } else {
                    return position == 8 ? 2 : 0;
                }

            } else {
                if (PreferenceUtil.getIntPreference("view") == 0) {
                    return position == 8 ? 1 : 0;

                } else {
                    if (position == 8) {
                        return 1;
                    } else if (position == 17) {
                        return 2;
                    } else {
                        return 0;
                    }

                }

            }
        } else {
            return 0;
        }

    }

    public void setNewData(List<T> data) {
        // null becomes an empty list, so later size and add calls still work.
        mDatas = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mDatas.add(position, data);
        notifyItemInserted(position);
    }

    public void addData(T data) {
        mDatas.add(data);
        notifyItemInserted(mDatas.size() - 1);
    }

    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
        // Later rows are rebound because convert receives the position: removing index 3 of 10
        // rebinds 3 through 8. Removing the last item leaves nothing after it, so this step is
        // skipped.
        if(position!=mDatas.size())notifyItemRangeChanged(position,mDatas.size()-position);
    }

    public void removeAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    public void setData(int pos, T data) {
        mDatas.set(pos, data);
        notifyItemChanged(pos);
    }

    public void addData(int position, Collection<? extends T> newData) {
        mDatas.addAll(position, newData);
        notifyItemRangeInserted(position, newData.size());
    }

    public void addData(Collection<? extends T> newData) {
        mDatas.addAll(newData);
        // The start is the new size minus the count: 5 items plus 3 gives 8 - 3 = 5.
        notifyItemRangeInserted(mDatas.size() - newData.size(), newData.size());
    }
    public void replaceData(Collection<? extends T> data) {
        // Clearing the backing list and then copying from itself would leave it empty, so in that
        // case only the refresh runs.
        if (data != mDatas) {
            mDatas.clear();
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(RecyclerNewbiesAdapter.OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }

    public final RecyclerNewbiesAdapter.OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }
}
