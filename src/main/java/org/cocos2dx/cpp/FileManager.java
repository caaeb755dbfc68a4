/*
 * Tracks which files of a download batch are finished, hands out the next file index to each
 * download worker, and sums the byte sizes of finished files. setup must run before any index or
 * flag call. It either starts a fresh batch, with new flags and an emptied temp folder, or resumes
 * the previous batch, keeping its flags, byte total and temp files. Workers take indices through
 * getNextIndexInitial and getNextIndex and report completion through setDownloaded, which reads
 * each size from the file in the temp folder.
 */
package org.cocos2dx.cpp;

import java.io.File;

/**
 * 未ダウンロード/ダウンロード済みのファイルを管理する
 */
class FileManager {
    private final static String TAG = "FileManager";

    // 未ダウンロード/ダウンロード済みのフラグリスト (true:ダウンロード済み)
    private boolean[] mDownloadedFlags;

    // URIパス
    private UriPath[] mUriPaths;

    // 現在処理中のindex
    private int mIndex;
    // indexの最大値(exclude)
    private int mMaxIndex;
    // 一時ファイル保存用のフォルダ
    private String mTmpDir;
    // ダウンロード済みのサイズ
    private long mTotalDownloadedSize;

    /**
     * コンストラクタ
     */
    public FileManager() {
        // With both index and limit at -1, hasNextIndex is false and getNextIndex returns -1 until
        // setup runs.
        this.mMaxIndex = -1;
        this.mIndex = -1;
        // The temp folder lives under the app cache directory; only the path is built here, and
        // makeTmpDir creates the folder.
        this.mTmpDir = new File(AppActivity.getContext().getCacheDir(), "tmpast").getAbsolutePath();
    }

    /**
     * セットアップ
     *  - uriPaths: URIパスの配列
     *  - restored: 前回のURIパスでリストアする (再ダウンロード時に利用)
     */
    public void setup(UriPath[] uriPaths, boolean restored) {

        if (restored && this.mUriPaths == null) {
            restored = false; // URIパスが保存されていなければリストアできない
        }

        // Resuming keeps the old flags, URI paths and mTotalDownloadedSize, and ignores the
        // uriPaths argument; rewinding to 0 lets getNextIndexInitial skip the entries already
        // finished.
        if (restored) {
            // 残りのファイルをターゲットとする (index=0 から探索して最初の未ダウンロードのindexを取得する)
            this.mIndex = 0;
        } else {
            // すべてのファイルをターゲットとする
            this.mUriPaths = uriPaths;
            this.mDownloadedFlags = new boolean[uriPaths.length];
            // mMaxIndex is an exclusive bound, so 3 paths give indices 0 to 2, all starting
            // undownloaded.
            this.mMaxIndex = uriPaths.length;
            this.mIndex = 0;
            this.mTotalDownloadedSize = 0;

            // 一時ディレクトリ内のファイルをすべて削除する
            deleteFilesInTmpDir();
        }
    }

    /**
     * リセット
     */
    public void reset() {
        // Clearing mUriPaths makes the next setup with restored true fall back to a fresh start;
        // the byte total and the temp files are left as they are.
        this.mUriPaths = null;
        this.mDownloadedFlags = null;
        mMaxIndex = -1;
        mIndex = -1;
    }

    /**
     * 次の未ダウンロードのファイルのindexを返す (初期生成時のみ使用すること)
     */
    public synchronized int getNextIndexInitial() {
        // Scans from mIndex and skips flagged files: with flags [T,F,T,F] and mIndex 0, the first
        // call returns 1 and sets mIndex to 2, the next returns 3 and sets 4, and the third
        // returns -1.
        for (int i=mIndex; i<mMaxIndex; ++i) {
            if (mDownloadedFlags[i] == false) {
                mIndex = i+1; // 次に取得されるindex
                return i; // 未ダウンロードのファイルが残っているのでそのindexを返す
            }
        }
        // 末尾に達したら最大値(exclude)を設定して未ダウンロードのファイルが残っていないことを保証する
        mIndex = mMaxIndex;
        return -1;
    }

    /**
     * 次の未ダウンロードのファイルのindexを返す
     */
    public synchronized int getNextIndex() {
        // Unlike the initial version, this hands out indices in order without consulting the
        // flags; synchronized so two callers never get the same index.
        if (mIndex < mMaxIndex) {
            return mIndex++;
        } else {
            return -1;
        }
    }

    /**
     * 次に取得できるindexが残っているか確認する
     */
    public synchronized boolean hasNextIndex() {
        return (mIndex < mMaxIndex);
    }

    /**
     * ファイルのダウンロード済み状態をセットする
     */
    public synchronized void setDownloaded(int index) {
        mDownloadedFlags[index] = true;

        // ダウンロードファイルのサイズを進捗情報に反映する為に加算する
        String sourcePath = MultiFilesHandler.concatenate(getTmpDir(), mUriPaths[index].Path);
        File sourceFile = new File(sourcePath);
        // File.length gives 0 for a file that does not exist, so a missing temp file adds nothing
        // to the total.
        mTotalDownloadedSize += sourceFile.length();
    }

    /**
     * ダウンロード済み数
     */
    public int getDownloadedCount() {
        int count = 0;
        for (boolean flag : mDownloadedFlags) {
            if (flag) {
                count++;
            }
        }
        return count;
    }

    /**
     * ダウンロード済みのバイト数
     */
    public long getTotalDownloadedSize() {
        return mTotalDownloadedSize;
    }

    /**
     * 一時ファイル用フォルダの取得
     */
    public String getTmpDir() {
        return mTmpDir;
    }

    /**
     * 一時ファイル用フォルダの生成
     */
    public void makeTmpDir() {
        File tmpDir = new File(mTmpDir);
        if (!tmpDir.exists()) {
            boolean ret = tmpDir.mkdirs();
            if (!ret) {
                DownloadLogger.print(TAG, "CreateTmpDir Failure:", mTmpDir);
            }
        }
    }

    /**
     * 一時フォルダ内のファイルをすべて削除する
     */
    public void deleteFilesInTmpDir() {
        // Passing false keeps the temp folder itself and removes only its contents.
        deleteFilesInTmpDirRecursively(new File(mTmpDir), false);
    }

    /**
     * 一時フォルダ内のファイルを再帰的にすべて削除する (サブフォルダは再帰的に削除する)
     */
    void deleteFilesInTmpDirRecursively(File srcDir, boolean deleteDir) {
        if (!srcDir.exists()) {
            return;
        }
        // Files are deleted directly; subfolders recurse with deleteDir true, so each is emptied
        // before it is removed. Failures are only logged and the walk continues.
        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                boolean ret = file.delete();
                if (!ret) {
                    DownloadLogger.print(TAG, "DelFile Failure:", file.getAbsolutePath());
                }
            } else if (file.isDirectory()) {
                deleteFilesInTmpDirRecursively(file, true);
            }
        }
        if (deleteDir) {
            boolean ret = srcDir.delete();
            if (!ret) {
                DownloadLogger.print(TAG, "DelDir Failure:", srcDir.getAbsolutePath());
            }
        }
    }
}
