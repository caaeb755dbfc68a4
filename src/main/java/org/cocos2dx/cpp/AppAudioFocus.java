/*
 * Requests and releases lasting audio focus for the music stream, with Request and Destroy sharing
 * one AudioManager that is fetched on first use and one listener.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AppAudioFocus {

    static AudioManager s_audioManager = null;
    /**
     * Focus changes are ignored. The same instance must be passed to abandonAudioFocus, which is
     * why it lives in a static field rather than being created on each call.
     */
    static AudioManager.OnAudioFocusChangeListener s_audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * オーディオフォーカスを要求します。
     *
     * @param context コンテキストを指定します。
     */
    public static void Request(Context context) {
        // The AudioManager is cached after the first successful lookup; if the lookup returns
        // null, the next Request tries again.
        if(s_audioManager == null) {
            s_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if(s_audioManager == null) {
            Log.v("Audio Focus", "GetSystemService(Context.AUDIO_SERVICE) Failed...");
            return;
        }

        // オーディオフォーカス取得
        int result = s_audioManager.requestAudioFocus(s_audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Log.v("Audio Focus", "requestAudioFocus Failed...");
        }
    }

    /**
     * オーディオフォーカスを解放します。
     *
     */
    public static void Destroy() {
        // Calling Destroy before any successful Request does nothing.
        if(s_audioManager == null) {
            return;
        }
        // オーディオフォーカス解放
        s_audioManager.abandonAudioFocus(s_audioFocusListener);
    }
}
