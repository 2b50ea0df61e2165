/*
 * Mutes or unmutes the music stream through the system AudioManager from the app-wide context, so
 * both calls toggle the same stream mute flag.
 */
package com.belmemex.mobile.common;

import android.content.Context;
import android.media.AudioManager;

import com.brivotra.shadowsocks.BaseApp;

public class AudioMuter {
    public static void mute() {
        AudioManager am = (AudioManager) BaseApp.getAppContext2().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public static void unmute() {
        AudioManager am = (AudioManager) BaseApp.getAppContext2().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
}
