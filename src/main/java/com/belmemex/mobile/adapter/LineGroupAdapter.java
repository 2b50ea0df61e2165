/*
 * Feeds an ExpandableListView with named groups of server lines. A group row shows its name and
 * marks its check image selected while the group is expanded. A child row shows a line's name, a
 * check when its id matches the selected line, and its round-trip time or "- ms". setData swaps in
 * new groups and a new selected line together, then refreshes the list. The count and getter
 * methods return 0 or null for a null group list or for a group with no line list.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.ExpandableLineInfo;
import com.brivotra.shadowsocks.entity.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class LineGroupAdapter extends BaseExpandableListAdapter {


    /**
     * Both holder fields are reassigned on every view request and are read only while that row is
     * being built.
     */
    private LineViewHolder childHolder;
    private LineViewHolder groupHolder;
    private Context context;
    private List<ExpandableLineInfo> groups;
    /**
     * Stays null until setData is called, so the constructor alone marks no child.
     */
    private LineInfo selectedLine;

    public void setData(List<ExpandableLineInfo> list, LineInfo info) {
        groups = list;
        selectedLine = info;
        notifyDataSetChanged();
    }


    public LineGroupAdapter(List<ExpandableLineInfo> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups == null)
            return null;
        ArrayList<LineInfo> lines = groups.get(groupPosition).getOneGroupLineInfos();
        if (lines == null)
            return null;
        return lines.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0.
        return 0;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_server, parent, false);
            childHolder = new LineViewHolder();
            childHolder.name = (TextView) convertView.findViewById(R.id.name);
            childHolder.check = (ImageView) convertView.findViewById(R.id.check);
            childHolder.delay = (TextView) convertView.findViewById(R.id.delay);
            convertView.setTag(childHolder);
        } else {
            childHolder = (LineViewHolder) convertView.getTag();
        }

        // Unlike getChild, this reads the group's line list without a null check. It relies on
        // getChildrenCount returning 0 for a null list, so no child is requested.
        LineInfo line = (LineInfo) groups.get(groupPosition).getOneGroupLineInfos().get(childPosition);

        if (null != selectedLine && selectedLine.id == line.id) {
            childHolder.check.setSelected(true);
        } else {
            childHolder.check.setSelected(false);
        }

        int delay = line.avgRttMs;

        String name = line.getName();
        childHolder.name.setText(name);
        // A non-positive value, Integer.MAX_VALUE or a failed ping shows "- ms". For example, 85
        // with pingSuccess true shows "85 ms".
        if (delay >= Integer.MAX_VALUE || delay <= 0 || !line.pingSuccess) {
            childHolder.delay.setText("- ms");
        } else {
            childHolder.delay.setText(String.format("%d ms", delay));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null)
            return 0;
        ArrayList<LineInfo> lines = groups.get(groupPosition).getOneGroupLineInfos();
        if (lines == null)
            return 0;
        return lines.size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups == null)
            return null;
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groups == null)
            return 0;
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, which shift when the list changes; this agrees with
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (null == convertView) {
            // Group rows use a separate layout and never look up a delay view, so
            // groupHolder.delay stays null.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_group_server, parent, false);
            groupHolder = new LineViewHolder();
            groupHolder.name = (TextView) convertView.findViewById(R.id.name);
            groupHolder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (LineViewHolder) convertView.getTag();
        }

        String name = groups.get(groupPosition).getGroupName();
        groupHolder.name.setText(name);

        // The check image shows the expanded state through its selected flag.
        if (isExpanded) {
            groupHolder.check.setSelected(true);
        } else {
            groupHolder.check.setSelected(false);
        }

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class LineViewHolder {
        ImageView check;
        TextView name;
        TextView delay;
    }
}
