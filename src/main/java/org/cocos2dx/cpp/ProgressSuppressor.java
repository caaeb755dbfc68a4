/*
 * Rate limit for progress reports: update returns true at most once per 20 ms, measured on the
 * elapsed-realtime clock, which wall-clock changes do not affect.
 */
package org.cocos2dx.cpp;

import android.os.SystemClock;

/**
 * 進捗通知を抑制する (頻繁すぎる進捗通知は負荷になる為)
 */
class ProgressSuppressor {
    private final static long INTERVAL_MSEC = 20; // 間隔 (ミリ秒)
    private long mPrevMsec; // 前回の更新時間

    /**
     * コンストラクタ
     */
    public ProgressSuppressor() {
        // Counting from construction means calls in the first 20 ms return false.
        mPrevMsec = SystemClock.elapsedRealtime();
    }

    /**
     * 通知を実行すべきか確認 (更新すべきであれば true を返す)
     */
    public boolean update() {
        long now = SystemClock.elapsedRealtime();
        // Example with mPrevMsec 1000: now 1019 returns false; now 1020 returns true and sets
        // mPrevMsec to 1020.
        if (now >= mPrevMsec + INTERVAL_MSEC) {
            mPrevMsec = now;
            return true;
        } else {
            return false;
        }
    }
}
