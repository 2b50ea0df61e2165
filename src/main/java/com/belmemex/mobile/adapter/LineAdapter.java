/*
 * Feeds a ListView with server lines, marking the connected line and showing each line's average
 * round-trip time. updateData replaces the data and applies a filter. "good" keeps lines whose
 * names contain either of two fixed tags, "recent" swaps in LineManager's recent relay or direct
 * lines, and any other value keeps the list as given. Rows reuse a ButterKnife-bound ViewHolder
 * stored in the view's tag.
 */
package com.belmemex.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.PriceFormatter;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends BaseAdapter {

    private List<LineInfo> lines = null;
    private LineInfo selectedLine;//当前连接的线路
    private String filter;

    public void updateData(List<LineInfo> list, LineInfo lineInfo, String filter) {
        lines = list;
        selectedLine = lineInfo;
        this.filter = filter;

        // Relay mode is taken from the first line only, so a mixed list is treated like its first
        // element.
        boolean isRelay = false;
        if (!CollectionUtils.isEmpty(list)) {
            isRelay = list.get(0).isRelay;
        }

        // equals is called on filter, so filter must be non-null whenever the list is non-empty.
        // An empty list skips both filters.
        if(!CollectionUtils.isEmpty(list) && filter.equals("good")) {
            List<LineInfo> goodLines = new ArrayList<>();
            for (LineInfo lineInfo1 : list) {
                if (lineInfo1.getName().contains("优质推荐")
                        || lineInfo1.getName().contains("优质中转")) {
                    goodLines.add(lineInfo1);
                }
            }
            lines = goodLines;
        } else if(!CollectionUtils.isEmpty(list) && filter.equals("recent")) {
            List<LineInfo> recentLines = new ArrayList<>();
            if (isRelay) {
                // These entries come from LineManager, not from the passed list.
                recentLines.addAll(LineManager.getInstance().getRecentRelayLines());
            } else {
                recentLines.addAll(LineManager.getInstance().getRecentDirectLines());
            }
            lines = recentLines;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != lines && lines.size() > 0) {
            return lines.size();
        }
        return 0;
    }

    @Override
    public LineInfo getItem(int position) {
        // Returns null for an empty or null list, but a position past the end still throws.
        if (null != lines && lines.size() > 0) {
            return lines.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        viewGroup.getContext();
        // lines is used without a null check here; this relies on getCount returning 0 for a null
        // list, so no rows are requested.
        LineInfo line = lines.get(position);

        ViewHolder holder = null;

        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_line_server, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // In the recent view, an auto line shows its lineName when one is set; every other case
        // shows name.
        if (!PriceFormatter.isEmpty(filter) && filter.equals("recent")
                && line.isAuto() && !PriceFormatter.isEmpty(line.lineName)) {
            holder.name.setText(line.lineName);
        } else {
            holder.name.setText(line.name);
        }

        // Ids are compared rather than instances, so a separate LineInfo object with the same id
        // is still marked.
        if (null != selectedLine && selectedLine.id == line.id) {
            holder.check.setSelected(true);
        } else {
            holder.check.setSelected(false);
        }

        final int delay = line.avgRttMs;
        // A non-positive value, Integer.MAX_VALUE or a failed ping shows "- ms". For example,
        // avgRttMs 120 with pingSuccess true shows "120 ms".
        if (delay >= Integer.MAX_VALUE || delay <= 0 || !line.pingSuccess) {
            holder.delay.setText("- ms");
        } else {
            holder.delay.setText(String.format("%d ms", delay));
        }

        return view;
    }

    static class ViewHolder {
        @BindView(R.id.check)
        ImageView check;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.delay)
        TextView delay;

        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
