/*
 * Backs a list of connection lines, showing each line's name and average round-trip time, with a
 * mark on the selected one. setLines rebuilds two lists, one of all lines and one of the
 * WebSocket-only subset, and each is headed by a synthetic auto-select entry with id -1. The
 * webSocket flag decides which list every read uses. Neither setWebSocketOnly nor setSelectedId
 * triggers a redraw. The subset is filled only inside setLines while the flag is true, so the flag
 * has to be set before setLines for the filtered view to contain any lines.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordevio.core.util.CollectionUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class LineListAdapter extends BaseAdapter {

    Context context;
    List<LineInfo> allLines = new ArrayList<>();
    List<LineInfo> webSocketLines = new ArrayList<>();
    /**
     * The value -1 matches the auto entry, so until setSelectedId is called the auto entry shows
     * as selected.
     */
    private int selectedId = -1;
    boolean useWebSocket;

    public LineListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every read goes through this method, so getCount, getItem and getView always agree on which
     * list is shown.
     */
    private List<LineInfo> currentLines() {
        return useWebSocket ? webSocketLines : allLines;
    }

    @Override
    public LineInfo getItem(int pos) {
        return currentLines().get(pos);
    }

    public void setLines(List<LineInfo> lines) {
        // A null or empty input leaves both lists and the displayed rows as they were.
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }

        allLines.clear();
        webSocketLines.clear();

        LineInfo all = new LineInfo(-1, context.getString(R.string.auto_select1));
        if (useWebSocket) {
            for (LineInfo line : lines) {
                if (line.isWebSocket()) {
                    webSocketLines.add(line);
                }
            }
            // The auto entry is inserted at the front after filtering, so it heads the subset just
            // as it heads allLines.
            webSocketLines.add(0, all);
        }
        allLines.add(all);
        allLines.addAll(lines);
        this.notifyDataSetChanged();
    }

    public void setWebSocketOnly(boolean useWebSocket) {
        this.useWebSocket = useWebSocket;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    @Override
    public int getCount() {
        return currentLines().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LineHolder holder;
        if (convertView == null) {
            holder = new LineHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_line_list, null);
            holder.signalIcon = (ImageView) view.findViewById(R.id.iv_signal);
            holder.selectIcon = (ImageView) view.findViewById(R.id.iv_sel);
            holder.delayText = (TextView) view.findViewById(R.id.tv_ms);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LineHolder) view.getTag();
        }

        LineInfo lineInfo = currentLines().get(position);

        // The selected row turns its name and delay green and shows the check icon. INVISIBLE
        // keeps the icon's space so that all rows stay aligned.
        if (lineInfo.getId() == selectedId) {
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.pay_green));
            holder.delayText.setTextColor(ContextCompat.getColor(context, R.color.pay_green));
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.col_black));
            holder.delayText.setTextColor(ContextCompat.getColor(context, R.color.col_gray));
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // The auto entry has no delay of its own, so its delay text is removed from the layout.
        if (lineInfo.getId() == -1) {
            holder.delayText.setVisibility(View.GONE);
        } else {
            holder.delayText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(lineInfo.name)) {
            holder.nameText.setText(lineInfo.name);
        }
        // An average of zero or less means there is no measurement and shows "--ms"; a value of 85
        // shows "85ms".
        if (lineInfo.getAvgRttMs() <= 0) {
            holder.delayText.setText("--ms");
        } else {
            holder.delayText.setText(lineInfo.getAvgRttMs() + "ms");
        }
        return view;
    }

    class LineHolder {
        ImageView signalIcon;
        ImageView selectIcon;
        TextView nameText;
        TextView delayText;
    }
}
