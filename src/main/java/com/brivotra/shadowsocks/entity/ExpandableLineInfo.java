/*
 * Holds one named group of LineInfo entries with an icon; the setters store the given references
 * and the getters return them unchanged, so the list is shared with the caller rather than copied.
 */
package com.brivotra.shadowsocks.entity;

import java.util.ArrayList;

public class ExpandableLineInfo {

    private ArrayList<LineInfo> oneGroupLineInfos; //每组下的线路信息 (组内数据源)

    private String GroupName;  //组名
    private String GroupIcon; // 组图标


    public String getGroupIcon() {
        return GroupIcon;
    }

    public String getGroupName() {
        return GroupName;
    }

    public ArrayList<LineInfo> getOneGroupLineInfos() {
        return oneGroupLineInfos;
    }

    public void setGroupIcon(String groupicon){
        GroupIcon = groupicon;
    }

    public void setGroupName(String groupname) {
        GroupName = groupname;
    }

    public void setOneGroupLineInfos(ArrayList<LineInfo> onegrouplineinfos) {
        oneGroupLineInfos = onegrouplineinfos;
    }

}
