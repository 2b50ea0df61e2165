/*
 * Package-private static helpers that forward file, URI and intent requests to other utility
 * classes here, plus one launcher-activity lookup through the package manager. It is linked with
 * FileUtils both ways: toFile and isFileAccessible call FileUtils, and FileUtils.fileFromPath
 * calls isEmptyPath.
 */
package com.tordevio.core.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.tordevio.core.FobApp;

import java.io.File;
import java.util.List;

class FileBridge {

  static Uri toUri(File file){
    return UriHelper.toUri(file);
  }

  static File toFile(String path){
    return FileUtils.fileFromPath(path);
  }

  static Intent intentFromUri(Uri uri){
    return IntentHelper2.intentFromUri(uri);
  }

  static Intent intentFromFile(File file){
    return IntentHelper2.intentFromFile(file);
  }

  static Intent intentFromPath(String path){
    return IntentHelper2.intentFromPath(path);
  }

  /**
   * Queries activities matching MAIN plus LAUNCHER within the given package and returns the first
   * one's class name. It returns an empty string for an empty package name or when nothing
   * resolves.
   */
  public static String getLauncherActivity(@NonNull final String pkg) {
    if (isEmptyPath(pkg)) return "";
    Intent intent = new Intent(Intent.ACTION_MAIN, null);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setPackage(pkg);
    List<ResolveInfo> info = FobApp.getAppContext().getPackageManager().queryIntentActivities(intent, 0);
    if (info == null || info.size() == 0) return "";
    return info.get(0).activityInfo.name;
  }

  static SpUtils getLogger() {
    return SpUtils.get("Utils");
  }

  static Intent createIntent(String value){
    return IntentHelper2.createIntent(value);
  }

  static boolean isFileAccessible(File file){
    return FileUtils.fileExists(file);
  }

  static boolean isIntentResolvable(Intent intent){
    return IntentHelper2.isIntentResolvable(intent);
  }

  static boolean isEmptyPath(String path) {
    return PriceFormatter.isEmpty(path);
  }

  static void initialize() {
    IntentHelper.relaunchApp();
  }
}
