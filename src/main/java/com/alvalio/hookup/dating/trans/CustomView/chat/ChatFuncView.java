/*
 * Panel of chat actions shown as a grid. The constructor inflates the panel layout, then init
 * fills a list with an album entry and a camera entry, each holding a title, an icon and a request
 * code. Tapping a grid cell sends that code as an empty message to the handler returned by the
 * hosting ChatActivity's getFuncHandler, so the activity decides what each action does.
 */
package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFuncView extends RelativeLayout {

    /**
     * Backs the grid adapter; the order of additions is the display order.
     */
    private List<FuncItem> funcList = new ArrayList<>();

    public ChatFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_chat_func_view, this);
        init();
    }

    public ChatFuncView(Context context) {
        this(context, null);
    }

    private void init() {
        // request codes: 2 picks from the album, 1 takes a photo
        funcList.add(new FuncItem(getResources().getString(R.string.album), R.mipmap.pic_icon, 2));
        funcList.add(new FuncItem(getResources().getString(R.string.camera), R.mipmap.photo_icon, 1));

        // The grid only exists after the inflate in the constructor, so init must run after it.
        GridView funcGrid = findViewById(R.id.chat_func_grid);
        funcGrid.setAdapter(new FuncAdapter());
    }

    private class FuncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return funcList.size();
        }

        @Override
        public Object getItem(int position) {
            return funcList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated on every call and convertView is not used, so nothing
            // from a previous cell carries over.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_func_item, null);
            final FuncItem data = (FuncItem) getItem(position);
            ((ImageView) view.findViewById(R.id.chat_func_item_icon)).setImageResource(data.iconRes);
            ((TextView) view.findViewById(R.id.chat_func_item_text)).setText(data.title);
            // The click handler casts the context to ChatActivity, so this panel must live inside
            // that activity.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) getContext()).getFuncHandler().sendEmptyMessage(data.requestCode);
                }
            });
            return view;
        }
    }

    /**
     * requestCode is the what value sent to the activity's handler when the item is tapped.
     */
    private class FuncItem {

        String title;
        int iconRes;
        int requestCode;

        public FuncItem(String title, int iconRes, int requestCode) {
            this.title = title;
            this.iconRes = iconRes;
            this.requestCode = requestCode;
        }
    }
}
