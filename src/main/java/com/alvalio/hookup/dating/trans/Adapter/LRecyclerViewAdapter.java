/*
 * Presents one list made of fixed views around an inner adapter's rows, translating positions both
 * ways by getInnerOffset. Changes reported by the inner adapter reach the RecyclerView shifted by
 * that offset, and adding any fixed view redoes the whole list. Fixed views get negative view
 * types, which onCreateViewHolder maps back to the stored View. Inner types and bindings go
 * straight to the inner adapter. On attach, a GridLayoutManager gets a span lookup that widens
 * fixed rows.
 */
package com.alvalio.hookup.dating.trans.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter for LRecyclerView. Rows run: the refresh header, the added header views,
 * the inner adapter's rows, the added footer views, then the load-more footer. The inner adapter
 * always sees its own positions.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Decides how many grid columns an inner row takes; position is the inner adapter's.
     */
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    // Inner view types are not negative, so these cannot clash with them.
    private static final int TYPE_REFRESH_HEADER = -1;
    private static final int TYPE_LOAD_MORE_FOOTER = -2;
    private static final int TYPE_HEADER_BASE = -1000;
    private static final int TYPE_FOOTER_BASE = -2000;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private View refreshHeader;
    private View loadMoreFooter;
    private SpanSizeLookup spanSizeLookup;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // The observer keeps the wrapper in step with the inner adapter; without the offset, an
        // insert at inner 0 would be reported over the first header.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not translated; the whole list is redrawn instead.
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Set by LRecyclerView.setAdapter.
     */
    public void setRefreshHeader(View refreshHeader) {
        this.refreshHeader = refreshHeader;
        // Adding or removing the refresh header shifts every later position by one, so the whole
        // list is refreshed rather than one row.
        notifyDataSetChanged();
    }

    /**
     * Set by LRecyclerView.setAdapter.
     */
    public void setLoadMoreFooter(View loadMoreFooter) {
        this.loadMoreFooter = loadMoreFooter;
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    private int getInnerOffset() {
        // The refresh header, when set, counts as one row ahead of the added headers; for example,
        // a refresh header and two headers give an offset of 3.
        return (refreshHeader != null ? 1 : 0) + headerViews.size();
    }

    private boolean isInnerPosition(int position) {
        int inner = position - getInnerOffset();
        return inner >= 0 && inner < innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // Example: a refresh header, 2 headers, 5 inner rows, 1 footer and a load-more footer give
        // 3 + 5 + 1 + 1 = 10 rows.
        return getInnerOffset() + innerAdapter.getItemCount() + footerViews.size() + (loadMoreFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (refreshHeader != null && position == 0) {
            return TYPE_REFRESH_HEADER;
        }
        int offset = getInnerOffset();
        if (position < offset) {
            // offset - headerViews.size() is 1 with a refresh header and 0 without, so this is the
            // header's index. With a refresh header and two headers, position 2 is index 1 and
            // type -1001. Up to 1000 headers stay above the footer range.
            return TYPE_HEADER_BASE - (position - (offset - headerViews.size()));
        }
        // A negative value means an inner row. With offset 3 and 5 inner rows, position 8 gives
        // footer index 0 (type -2000), and position 9, past the one footer, gives the load-more
        // type.
        int footerIndex = position - offset - innerAdapter.getItemCount();
        if (footerIndex < 0) {
            return innerAdapter.getItemViewType(position - offset);
        }
        if (footerIndex < footerViews.size()) {
            return TYPE_FOOTER_BASE - footerIndex;
        }
        return TYPE_LOAD_MORE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_REFRESH_HEADER) {
            view = refreshHeader;
        } else if (viewType == TYPE_LOAD_MORE_FOOTER) {
            view = loadMoreFooter;
        } else if (viewType <= TYPE_FOOTER_BASE) {
            view = footerViews.get(TYPE_FOOTER_BASE - viewType);
        } else if (viewType <= TYPE_HEADER_BASE) {
            view = headerViews.get(TYPE_HEADER_BASE - viewType);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the stored
        // view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fixed views need no binding; only inner rows are forwarded, with the offset removed.
        if (isInnerPosition(position)) {
            innerAdapter.onBindViewHolder(holder, position - getInnerOffset());
        }
    }

    /**
     * In a grid, headers and footers take the whole row; inner rows take what the SpanSizeLookup
     * says, or one column.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (!isInnerPosition(position)) {
                        return gridManager.getSpanCount();
                    }
                    return spanSizeLookup != null
                            ? spanSizeLookup.getSpanSize(gridManager, position - getInnerOffset()) : 1;
                }
            });
        }
        // The inner adapter is told about attach and detach as if it were set on the RecyclerView
        // directly.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
