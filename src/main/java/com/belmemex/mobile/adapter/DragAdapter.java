/*
 * Shows a reorderable list of apps in a RecyclerView, each row with a name, an icon, a drag handle
 * and a button that launches the app's package. The adapter keeps the caller's LinkedList and
 * changes it in place: a move swaps two entries and a dismissal removes one, each followed by the
 * matching RecyclerView notification. A press on a row's handle passes that row's holder to the
 * ItemStateListener, and every move also reports onListChanged so the caller can act on the new
 * order. DragHolder raises a row while it is selected and lowers it again when it is cleared.
 */
package com.belmemex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.core.entity.AppInfo;
import com.belmemex.mobile.R;
import com.belmemex.mobile.helper.ItemStateListener;
import com.belmemex.mobile.helper.ItemTouchListener;
import com.belmemex.mobile.helper.ItemTouchViewHolder;
import com.belmemex.mobile.common.LocaleUtils;

import java.util.Collections;
import java.util.LinkedList;

public class DragAdapter extends RecyclerView.Adapter<DragAdapter.DragHolder>
        implements ItemTouchListener {

    /**
     * This is the same list object the caller passed in, not a copy, so removals and swaps made
     * here are visible to the caller.
     */
    private LinkedList<AppInfo> items;
    private ItemStateListener listener;
    private Context context;

    public DragAdapter(LinkedList<AppInfo> items, ItemStateListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(DragHolder holder, @SuppressLint("RecyclerView") int position) {
        final AppInfo item = items.get(position);
        holder.titleView.setText(item.getAppName());
        holder.iconView.setImageDrawable(item.getIcon());

        // Only the initial down press triggers onItemBound. Returning false leaves the touch event
        // unconsumed, so the rest of the touch handling still receives it.
        holder.dragHandle.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) //it's just equal to zero.
                listener.onItemBound(holder);
            return false;
        });

        holder.startButton.setOnClickListener(v -> LocaleUtils.launchPackage(context, item.getPackageName()));
    }

    @NonNull
    @Override
    public DragHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quick_start, parent, false);
        return new DragHolder(view);
    }

    /**
     * A removal notifies the RecyclerView only; onListChanged is reported by onItemMove alone.
     */
    @Override
    public void onItemDismiss(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two positions, which matches a one-step drag between neighbours; for example,
        // a move from 2 to 3 exchanges entries 2 and 3, and the RecyclerView is then told about
        // the move.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        listener.onListChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DragHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private ImageView dragHandle;
        private Button startButton;

        DragHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            iconView = (ImageView) view.findViewById(R.id.iv_app_icon);
            dragHandle = (ImageView) view.findViewById(R.id.iv_drag);
            startButton = (Button) view.findViewById(R.id.btn_start);
        }

        @Override
        public void onItemSelected() {
            // Lifts the row by 10 pixels of elevation while it is selected; onItemClear sets it
            // back to 0.
            itemView.setTranslationZ(10);
        }

        @Override
        public void onItemClear() {
            itemView.setTranslationZ(0);
        }
    }

}
