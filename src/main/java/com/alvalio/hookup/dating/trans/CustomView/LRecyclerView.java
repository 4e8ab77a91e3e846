package com.alvalio.hookup.dating.trans.CustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * RecyclerView with pull-to-refresh and load-more. Pulling down at the top past the header's
 * height, or refresh(), calls the OnRefreshListener; coming to rest with the last row shown
 * calls the OnLoadMoreListener, unless a refresh or load is running or setNoMore(true) was
 * called. refreshComplete ends either.
 */
public class LRecyclerView extends RecyclerView {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;

    private final LinearLayout refreshHeader;
    private final ProgressBar refreshProgress;
    private final TextView refreshHint;
    private final LinearLayout loadMoreFooter;
    private final ProgressBar footerProgress;
    private final TextView footerHint;
    private final int refreshHeight;
    private float lastY = -1;

    private String loadingHint = "";
    private String noMoreHint = "";
    private String noNetworkHint = "";

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeight = dp(60);

        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshProgress = new ProgressBar(context);
        refreshProgress.setVisibility(GONE);
        refreshHeader.addView(refreshProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        refreshHint = new TextView(context);
        refreshHint.setPadding(dp(8), 0, 0, 0);
        refreshHeader.addView(refreshHint);

        loadMoreFooter = new LinearLayout(context);
        loadMoreFooter.setGravity(Gravity.CENTER);
        loadMoreFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context);
        loadMoreFooter.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footerHint = new TextView(context);
        footerHint.setPadding(dp(8), 0, 0, 0);
        loadMoreFooter.addView(footerHint);
        updateFooter();
    }

    public void setAdapter(LRecyclerViewAdapter adapter) {
        adapter.setRefreshHeader(refreshHeader);
        adapter.setLoadMoreFooter(loadMoreFooter);
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * After true, load-more stops and the footer shows the "no more" hint until the next refresh.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        updateFooter();
    }

    /**
     * There is one indicator style, the platform spinner, so the style number is not read.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * As setRefreshProgressStyle: one style only.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * Color resource ids for the spinner, the hint text and the background of the refresh header.
     */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        refreshProgress.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), indicatorColor)));
        refreshHint.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        refreshHeader.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    /**
     * Color resource ids for the spinner, the hint text and the background of the load-more footer.
     */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footerProgress.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), indicatorColor)));
        footerHint.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        loadMoreFooter.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    /**
     * Texts the footer shows while loading and once there is no more. The network error text is
     * kept, but nothing reports a network error to the list.
     */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        this.loadingHint = loading;
        this.noMoreHint = noMore;
        this.noNetworkHint = noNetwork;
        updateFooter();
    }

    /**
     * Scrolls to the top and starts a refresh, unless one is already running.
     */
    public void refresh() {
        if (refreshing || refreshListener == null) {
            return;
        }
        scrollToPosition(0);
        startRefresh();
    }

    /**
     * Ends the running refresh or load-more. pageSize is the number of rows asked for per page.
     */
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            refreshProgress.setVisibility(GONE);
            refreshHint.setText("");
            setHeaderHeight(0);
        }
        loadingMore = false;
        updateFooter();
    }

    private void startRefresh() {
        refreshing = true;
        noMore = false;
        loadingMore = false;
        updateFooter();
        setHeaderHeight(refreshHeight);
        refreshProgress.setVisibility(VISIBLE);
        refreshHint.setText("Refreshing...");
        refreshListener.onRefresh();
    }

    /**
     * The refresh header is the first row; the list is at its top while the header is on screen
     * at the top edge.
     */
    private boolean isAtTop() {
        return refreshHeader.getParent() == this && refreshHeader.getTop() >= getPaddingTop();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        params.height = Math.max(0, height);
        refreshHeader.setLayoutParams(params);
    }

    private void updateFooter() {
        boolean showProgress = loadingMore;
        String hint = loadingMore ? loadingHint : (noMore ? noMoreHint : "");
        boolean showHint = hint != null && hint.length() > 0;
        footerProgress.setVisibility(showProgress ? VISIBLE : GONE);
        footerHint.setVisibility(showHint ? VISIBLE : GONE);
        footerHint.setText(hint);
        int padding = showProgress || showHint ? dp(10) : 0;
        loadMoreFooter.setPadding(0, padding, 0, padding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshListener == null || refreshing) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastY == -1) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                int height = refreshHeader.getLayoutParams().height;
                if (isAtTop() && (dy > 0 || height > 0)) {
                    // Half the finger's travel, so the header follows the pull with some weight.
                    int step = (int) (dy / 2);
                    lastY += step * 2;
                    setHeaderHeight(height + step);
                    refreshHint.setText(height >= refreshHeight ? "Release to refresh" : "Pull to refresh");
                    return true;
                }
                lastY = e.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (refreshHeader.getLayoutParams().height >= refreshHeight) {
                    startRefresh();
                } else if (refreshHeader.getLayoutParams().height > 0) {
                    refreshHint.setText("");
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || refreshing || loadingMore || noMore) {
            return;
        }
        // The load-more footer is the adapter's last row, so the row before it being on screen
        // means the end of the list has been reached.
        LayoutManager manager = getLayoutManager();
        Adapter adapter = getAdapter();
        if (manager instanceof LinearLayoutManager && adapter != null
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
            loadingMore = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }
}
