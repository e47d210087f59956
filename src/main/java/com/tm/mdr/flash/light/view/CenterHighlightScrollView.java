/*
 * Shows a horizontal, seemingly endless strip of text items that highlights the item at the centre
 * and slides it into place. setData copies the items and builds an adapter whose count is
 * Integer.MAX_VALUE; the adapter binds position p to item p modulo the data size. The list starts
 * deep in that range so it can scroll both ways. The scroll listener adds up horizontal scroll to
 * find the centre position, then highlights it, reports it and asks the adapter to centre it. The
 * handler does the centring by splitting the gap into one-pixel scroll steps 5 ms apart.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.c.a.a.a.f.Logger;
import com.flashkit.core.base.lib.util.DeviceUtils;

import java.util.ArrayList;

public class CenterHighlightScrollView extends FrameLayout {

    private RecyclerView recyclerView;
    /**
     * Sum of dx over the scroll events that are counted; the centre position is computed from it,
     * not from the child views.
     */
    private float scrollOffset = 0;
    private float itemSize;
    private float visibleCount;
    private float itemOffset;
    private OnItemSelectedListener listener;
    private float centerX;
    private ArrayList<String> items;
    private HighlightAdapter adapter;
    /**
     * Message 0 holds the gap in arg1 and expands it into single-pixel steps: message 1 scrolls by
     * +1 pixel and message -1 by -1 pixel.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    recyclerView.scrollBy(-1, 0);
                    break;
                case 0:
                    // Example: arg1 12 gives delta -12, so twelve -1 messages are queued at 5, 10,
                    // ... 60 ms, each scrolling by -1 pixel.
                    int delta = -msg.arg1;
                    if (delta > 0) {
                        for (int i = 0; i < delta; i++) {
                            sendEmptyMessageDelayed(1, 5 * (i + 1));
                        }
                    } else if (delta < 0) {
                        for (int i = 0; i < -delta; i++) {
                            sendEmptyMessageDelayed(-1, 5 * (i + 1));
                        }
                    }
                    break;
                case 1:
                    recyclerView.scrollBy(1, 0);

                    break;
            }
        }
    };
    int selectedPosition = 0;
    int scrollState = 0;
    /**
     * True until the first counted scroll event, which lets the initial event through even while
     * the scroll state is idle.
     */
    boolean pendingSelect = true;

    public CenterHighlightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView(context);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    private void initRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(recyclerView, layoutParams);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
    }

    public void setData(ArrayList<String> data, float itemSize, float visibleCount, OnItemSelectedListener listener) {
        this.itemSize = itemSize;
        this.visibleCount = visibleCount;
        // itemSize is the width of the whole visible strip; each item is itemSize / visibleCount
        // wide.
        this.itemOffset = itemSize / visibleCount;
        ArrayList<String> tmp = new ArrayList<>();
        tmp.addAll(data);
        this.items = tmp;
        this.listener = listener;
        // Right edge of the middle slot: itemSize 500 and visibleCount 5 give 100-pixel items and
        // centerX 300, the right edge of the third item.
        this.centerX = itemSize * (1f + visibleCount) / 2 / visibleCount;
        setUpAdapter();
    }

    private void setUpAdapter() {
        adapter = new HighlightAdapter(items, itemSize, visibleCount, listener);
        recyclerView.setAdapter(adapter);
        // Starting at dataSize*10000+5 leaves room to scroll both ways; the product overflows int
        // when there are more than 214,748 items.
        recyclerView.scrollToPosition(adapter.getDataSize() * 10000 + 5);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                Logger.error("newState:" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events that arrive while the state is idle are ignored, except the first
                // one.
                if (scrollState != 0 || pendingSelect) {
                    scrollOffset = scrollOffset + dx;
                    // Example: visibleCount 5 adds 2; with itemOffset 100 and scrollOffset -250,
                    // round(2.5) is 3, so with 10 items the position is 3 + 2 + 100005 = 100010.
                    int centerItemPosition = (int) (Math.round((scrollOffset) / -itemOffset) + (visibleCount + 1) / 2 - 1 + adapter.getDataSize() * 10000 + 5);

                    // Only a changed position is highlighted again, but centring and the frequency
                    // callback run on every counted event.
                    if (selectedPosition != centerItemPosition) {
                        adapter.highlightPosition(centerItemPosition);
                    }
                    selectedPosition = centerItemPosition;
                    adapter.scrollToCenter();
                    if (frequencyChangeListener != null) {
                        frequencyChangeListener.onPositionChanged(selectedPosition);
                    }
                    pendingSelect = false;
                }
            }
        });
    }

    /**
     * Returns an adapter position; taking it modulo the data size gives the item index, as
     * onBindViewHolder does.
     */
    public int getSs() {
       Logger.error("****ss:" + selectedPosition);
        return selectedPosition;
    }

    public int getNewState() {
        Logger.error("****mNewState:" + scrollState);
        return scrollState;
    }


    public class HighlightAdapter extends RecyclerView.Adapter {

        private int anchor = 0;
        private ArrayList<String> items;
        private float itemWidth;
        private float visibleCount;
        /**
         * Every holder created so far; highlightPosition searches this list because the adapter
         * keeps no map from position to view.
         */
        private ArrayList<ItemHolder> holders;
        private ItemHolder selectedHolder;
        private OnItemSelectedListener listener;

        public HighlightAdapter(ArrayList<String> items, float itemWidth, float visibleCount, OnItemSelectedListener listener) {
            this.items = items;
            this.itemWidth = itemWidth;
            this.visibleCount = visibleCount;
            this.listener = listener;
            holders = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView itemView = new TextView(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(Math.round(itemWidth / visibleCount), ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            itemView.setTextColor(parent.getContext().getResources().getColor(R.color.cm));
            itemView.setTextSize(16);
            itemView.setPadding(0, 0, 0, DeviceUtils.dpToPx(parent.getContext(), 20f));
            itemView.setBackgroundResource(R.drawable.f4);
            ItemHolder holder = new ItemHolder(itemView);
            holders.add(holder);
            return holder;
        }

        public int getDataSize() {
            return items == null ? 0 : items.size();
        }

        /**
         * Stores the bound position on the holder for highlightPosition to match; the modulo never
         * sees zero, since empty data reports no items.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemHolder) holder).textView.setText(items.get(position % getDataSize()));
            ((ItemHolder) holder).position = position;
        }

        public void highlightPosition(int position) {
            // The previous selection is reset first, even when no holder is found for the new
            // position.
            if (selectedHolder != null) {
                selectedHolder.textView.setTextColor(0xffffffff);
                selectedHolder.textView.setTextSize(16);
            }
            for (ItemHolder holder : holders) {
                if (holder.position == position) {
                    holder.textView.setTextColor(0xff333333);
                    holder.textView.setTextSize(24);
                    // The tag marks the holder as highlighted, and scrollToCenter acts only on a
                    // tagged holder.
                    holder.textView.setTag(new Object());
                    selectedHolder = holder;
                    if (listener != null) {
                        listener.onItemSelected(selectedHolder.textView.getText().toString());
                    }
                }
            }
        }

        public void scrollToCenter() {
            if (selectedHolder == null || selectedHolder.textView.getTag() == null)
                return;
            // Drops any pending plan message so only the newest gap is used; single-pixel steps
            // that are already queued still run.
            handler.removeMessages(0);
            // Gap between the centre line and the right edge of the selected item; the plan is
            // sent 100 ms later.
            int distance = (int) (centerX - selectedHolder.textView.getRight());
            Message message = new Message();
            message.what = 0;
            message.arg1 = distance;
            handler.sendMessageDelayed(message, 100);
        }

        @Override
        public int getItemCount() {
            // Integer.MAX_VALUE makes the list effectively endless; empty data yields zero items.
            return getDataSize() > 0 ? Integer.MAX_VALUE : 0;
        }


        class ItemHolder extends RecyclerView.ViewHolder {

            TextView textView;
            int position;

            public ItemHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
            }
        }


    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    public interface FrequencyChangeListener {
        void onPositionChanged(int position);
    }

    private FrequencyChangeListener frequencyChangeListener = null;

    public void setFrequencyChangeListener(FrequencyChangeListener listener) {
        this.frequencyChangeListener = listener;
    }
}
