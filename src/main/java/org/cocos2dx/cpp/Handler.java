/*
 * Base for download handlers. It holds the SakashoDownloader and forwards each download event to
 * it, ignoring the worker index. Subclasses supply execute and cancel and may override the events
 * to combine several workers.
 */
package org.cocos2dx.cpp;

import java.io.File;

/**
 * ダウンロードハンドラの基底クラス
 */
abstract class Handler {
    protected SakashoDownloader mDownloader;

    /**
     * コンストラクタ
     */
    public Handler(SakashoDownloader downloader) {
        mDownloader = downloader;
    }

    /**
     * タスクの実行
     */
    public abstract void execute();

    /**
     * タスクのキャンセル
     */
    public abstract void cancel();

    /**
     * ダウンロードの進捗イベント
     *  - 進捗パーセント(byte単位)を通知 (50% => 50を通知する)
     */
    public void onProgress(int threadIndex, int current, int total) {
        // The multiply happens before the divide, in long, so current 50 of total 200 gives 25.
        int percent = (int) (current * 100L / total); // 進捗パーセントを計算
        // A single download is reported as file 0 of 1, with the percentage and the current byte
        // count used as the downloaded size.
        mDownloader.onProgress(0, 1, percent, current);
    }

    /**
     * ダウンロード成功(データ)イベント (単一ファイルの場合)
     */
    public void onSuccessData(int threadIndex, byte[] data) {
        mDownloader.onSuccessData(data);
    }

    /**
     * ダウンロード成功(ファイル)イベント (マルチファイルの場合はすべてのファイルを取得した後にコールされる)
     */
    public void onSuccessFile(int threadIndex) {
        // threadIndex is unused here, so subclasses may pass -1.
        mDownloader.onSuccessFile();
    }

    /**
     * ダウンロード失敗(HTTPステータスコード異常)イベント
     */
    public void onErrorHttp(int threadIndex, int statusCode) {
        mDownloader.onErrorHttp(statusCode);
    }

    /**
     * ダウンロード失敗イベント
     */
    public void onError(int threadIndex, String failureMessage) {
        mDownloader.onError(failureMessage);
    }

    /**
     * ファイルの存否確認
     */
    protected boolean isFileExists(String path) {
        // Only existence is checked; a folder at the path also counts.
        return new File(path).exists();
    }
}
