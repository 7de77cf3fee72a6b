/*
 * Bottom popup that offers share targets in a single-row grid and reports the chosen one to a
 * listener. The constructor inflates the layout, wires the ways to close it (outside touch, tap on
 * the content, back key, close button, item pick) and builds MenuAdapter over three static arrays
 * that must stay aligned by index. show() dims the host window to half alpha and the dismiss
 * listener restores full alpha, so the context given must be an Activity. setShowShareMore drops
 * the last entry and resizes the grid to the new count.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * 分享
 */
public class ShareMenuWindow extends PopupWindow {
    /**
     * Parallel arrays: index i gives the label, the view id and the icon of one share target.
     */
    private static final String[] shareLabels = {"微信好友", "朋友圈", "更多"};
    private static final int[] shareIds = {R.id.share_wechat, R.id.share_friend_circle, R.id.share_more};
    private static final int[] shareIcons = {R.mipmap.share_wechat, R.mipmap.share_moments,
            R.mipmap.share_more};
    private boolean showShareMore = true;

    private GridView gridView;
    private Context context;
    private OnShareMenuSelectListener listener;
    private MenuAdapter menuAdapter;

    public ShareMenuWindow(Context context, OnShareMenuSelectListener listener) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the window size is set explicitly below.
        View menuView = inflater.inflate(R.layout.layout_share_window, null);
        setContentView(menuView);

        gridView = (GridView) menuView.findViewById(R.id.grid_view);
        setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A non-null background is what lets the popup react to outside touches and the back key
        // on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ShareMenuWindowAnimationStyle);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE only reaches the popup because outside touches are enabled above.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

                // Undoes the half-alpha dimming applied in show, whichever way the popup was
                // closed.
                setBackgroundAlpha(1f);
            }
        });

        // Taps on the content area that no child consumes close the popup.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                setFocusable(false);
            }
        });

        // Key events reach this view only while the popup is focusable, which show sets.
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        this.listener = listener;
        menuAdapter = new MenuAdapter();
        // Passes the current flag so the adapter count is right before the column count is read
        // from it.
        menuAdapter.setShowShareMore(showShareMore);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes first, then reports the choice.
                dismiss();
                // The id comes from getItemId, so the listener receives a view id such as
                // R.id.share_wechat, not the grid position.
                if (ShareMenuWindow.this.listener != null)
                    ShareMenuWindow.this.listener.onItemSelected((int) id);
            }
        });
        // One column per item keeps all targets in one row: 3 columns, or 2 when the last entry is
        // hidden.
        gridView.setNumColumns(menuAdapter.getCount());
        ImageButton cancelBtn = (ImageButton) menuView.findViewById(R.id.btn_close);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setShowShareMore(boolean showShareMore) {
        this.showShareMore = showShareMore;

        if (menuAdapter != null) {
            menuAdapter.setShowShareMore(showShareMore);
            // Keeps the column count equal to the new item count.
            gridView.setNumColumns(menuAdapter.getCount());
        }
    }

    public void show(View parent) {
        // Focusable is set before showing so the popup takes key events and the back key can close
        // it.
        setFocusable(true);
        setBackgroundAlpha(0.5f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // Casts the context to Activity; any other context type throws ClassCastException here.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        // Clears focus after closing; show sets it again for the next display.
        super.dismiss();
        setFocusable(false);
    }

    public interface OnShareMenuSelectListener {
        /**
         * Receives the view id taken from shareIds, despite the parameter name.
         */
        void onItemSelected(int position);
    }

    private static class MenuAdapter extends BaseAdapter {
        private boolean showShareMore = true;

        public void setShowShareMore(boolean showShareMore) {
            this.showShareMore = showShareMore;
        }

        @Override
        public int getCount() {
            // Hiding the extra entry shrinks the count to 2, so only positions 0 and 1 are shown
            // and the last entry of each array, "更多", is never reached.
            return showShareMore ? shareLabels.length : shareLabels.length - 1;
        }

        @Override
        public Object getItem(int position) {
            return shareIds[position];
        }

        @Override
        public long getItemId(int position) {
            // Returns the view resource id, which becomes the id passed to onItemClick.
            return shareIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows store their holder in the tag; recycled rows reuse it, and both get label
            // and icon from the same index.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(com.tiku.user.R.id.image);
                viewHolder.label = (TextView) convertView.findViewById(com.tiku.user.R.id.text);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.label.setText(shareLabels[position]);
            viewHolder.icon.setImageResource(shareIcons[position]);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

}
