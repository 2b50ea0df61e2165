/*
 * Declares two static LineInfo lists, an empty marker callback interface, and a static loadLines
 * method taking lines and a callback.
 */
package com.brivotra.shadowsocks.utils;

import com.brivotra.shadowsocks.entity.LineInfo;

import java.util.ArrayList;

public class LineInfoCache {

  public interface LineInfoCallback { }

  private static ArrayList<LineInfo> cachedLines = new ArrayList<>();
  private static ArrayList<LineInfo> selectedLines = new ArrayList<>();

  public static void loadLines(ArrayList<LineInfo> lines, final LineInfoCallback callback) {
  }

}
