/*
 * Downloads a list of files in parallel through a fixed set of 16 TaskHolders. Each holder runs
 * one DownloadAsyncTask at a time into the temp folder and claims its next file from the shared
 * FileManager when the current one succeeds. Progress from all holders is merged and throttled
 * before it reaches the downloader. When the last holder finishes without a recorded error, every
 * file is moved from the temp folder to the storage root and the downloader gets a single success.
 * On any error, all holders are cancelled, and the first error is reported once no holder still
 * has a task.
 */
package org.cocos2dx.cpp;

import android.os.AsyncTask;

import java.io.File;

/**
 * マルチファイルダウンロード
 */
class MultiFilesHandler extends Handler {
    private final static String TAG = "MultiFilesHandler";

    // 並列実行タスクの数 //
    private final static int MAX_TASK = 16;

    private int mTotalDownloadedCount; // ダウンロード済みのファイル数
    private UriPath[] mUriPaths; // URI形式のファイルパス (相対パスの為、mBaseUrl と結合してURLを構築する)
    private String[] mHashs; // ハッシュ配列
    private String mBaseUrl; // ファイルURLの起点
    private String mStorageRootDir; // 保存先ディレクトリのルートパス
    private FileManager mFileManager; // 未ダウンロード/ダウンロード済みのファイルを管理するクラス

    private TaskHolder[] mTaskHolders; // タスクホルダー配列
    private ProgressSuppressor mProgressSuppressor; // 進捗通知を抑制する (頻繁すぎる進捗通知は負荷になる為)
    /**
     * Only the first error is kept, and an HTTP code from handleError outranks this message when
     * the final report is made.
     */
    private String mErrorMessage; // 最初に発生したエラーメッセージ
    private int mErrorHttpResponseCode; // 最初に発生したHTTPレスポンスコード

    /**
     * コンストラクタ
     */
    public MultiFilesHandler(SakashoDownloader downloader,
                             UriPath[] uriPaths,
                             String[] hashs,
                             String baseUrl,
                             String storageRootDir,
                             FileManager fileManager) {
        super(downloader);

        // Starts from the files already flagged in FileManager, so a resumed batch counts earlier
        // downloads in its progress.
        mTotalDownloadedCount = fileManager.getDownloadedCount();
        mUriPaths = uriPaths;
        mHashs = hashs;
        mBaseUrl = baseUrl;
        mStorageRootDir = storageRootDir;
        mFileManager = fileManager;
        mErrorHttpResponseCode = -1;
        mProgressSuppressor = new ProgressSuppressor();

        // 一時ファイル用のフォルダを生成
        mFileManager.makeTmpDir();

        // ダウンロード用タスクを生成
        mTaskHolders = new TaskHolder[MAX_TASK];
        // setupInitial claims a distinct undownloaded index for each holder in turn; once files
        // run out, the remaining holders get -1 and stay idle, so a batch of fewer than 16 files
        // leaves some holders without a task.
        for (int i=0; i<MAX_TASK; ++i) {
            mTaskHolders[i] = new TaskHolder(this, mUriPaths, mHashs, mBaseUrl, i, mFileManager);
            mTaskHolders[i].setupInitial();
        }
    }

    @Override
    public void execute() {
        for (int i = 0; i < MAX_TASK; ++i) {
            // Idle holders ignore execute.
            mTaskHolders[i].execute();
        }
    }

    @Override
    public void cancel() {
        for (int i = 0; i < MAX_TASK; ++i) {
            mTaskHolders[i].cancel();
        }
    }

    @Override
    public void onProgress(int threadIndex, int current, int total) {
        // 現在のバイト数/総バイト数を更新する
        mTaskHolders[threadIndex].updateProgress(current, total);

        // 進捗通知を抑制する (頻繁すぎる進捗通知は負荷になる為)
        if (mProgressSuppressor.update()) {
            // ダウンロードが終わっているファイルのサイズを加算しておく
            long downloadedBytes = mFileManager.getTotalDownloadedSize();

            // 進捗情報を集計
            // (ダウンロード済みのサイズに実行中のタスクのバイト数を加算している)
            int percentage = 0;
            // Example: two running holders, one at 50 of 100 bytes and one with total 0, give (50
            // + 0) / 2 = 25. A holder with total 0 still counts in the divisor but adds no bytes.
            int count = 0;
            for (int i = 0; i < MAX_TASK; ++i) {
                TaskHolder taskHolder = mTaskHolders[i];
                if (taskHolder.isExecuting()) {
                    if (taskHolder.getProgressTotalBytes() > 0) {
                        percentage += (int)Math.min(taskHolder.getProgressCurrentBytes() * 100L / taskHolder.getProgressTotalBytes(), 100);
                        downloadedBytes += taskHolder.getProgressCurrentBytes();
                    }
                    ++count;
                }
            }
            // The percentage averages only the files in flight. Overall position comes from the
            // completed-file count and the byte total passed below.
            if (count > 0) {
                // 作業中の各タスクの平均値とする
                percentage = percentage / count;
            }
            // 集計した結果を通知する
            mDownloader.onProgress(mTotalDownloadedCount,
                    mUriPaths.length,
                    percentage,
                    downloadedBytes);
        }
    }

    @Override
    public void onSuccessFile(int threadIndex) {
        // 1つのファイルのダウンロード完了
        ++mTotalDownloadedCount; // 加算しておく

        // next marks the file as finished and claims another index; when it gets one, the same
        // holder starts it at once, so a worker stays busy until the list runs out.
        if (mTaskHolders[threadIndex].next()) {
            mTaskHolders[threadIndex].execute();
        } else {
            // Only the holder that finds every other holder idle and no error recorded moves the
            // files; the others just stop.
            if (isAllTaskCompleted()) {
                // すべてのタスクが正常に完了した場合、一時ファイルを保存フォルダに移動する
                boolean containsErrors = false;
                // Every path in the batch is moved, including files finished in an earlier resumed
                // run, because resuming keeps the temp folder.
                for (int i = 0; i < mUriPaths.length; ++i) {
                    String subPath = mUriPaths[i].Path;
                    String tmpPath = concatenate(mFileManager.getTmpDir(), subPath);
                    String destPath = concatenate(mStorageRootDir, subPath);
                    // 移動
                    moveFile(tmpPath, destPath);

                    // 移動後に同名のファイルが存在すれば成功
                    if (!isFileExists(destPath)) {
                        // 移動に失敗していた場合
                        DownloadLogger.print(TAG, "[onSuccess]<", threadIndex, "> Missing File:", destPath);
                        containsErrors = true;
                    }
                }

                // すべての一時ファイルを削除
                mFileManager.deleteFilesInTmpDir();

                // 移動に失敗したファイルがあった場合は、エラーイベントをシミュレートする
                if (containsErrors) {
                    // Goes through the normal error path. This holder is already idle, so
                    // handleError finds nothing running and reports MissingFile via
                    // Handler.onError.
                    onError(threadIndex, "MissingFile");
                } else {
                    // -1 because the base class ignores threadIndex.
                    super.onSuccessFile(-1);
                }
            }
        }
    }

    @Override
    public void onErrorHttp(int threadIndex, int statusCode) {
        handleError(threadIndex, statusCode, null);
    }

    @Override
    public void onError(int threadIndex, String failureMessage) {
        handleError(threadIndex, -1, failureMessage);
    }

    /**
     * エラーハンドリング（１つでもエラーが発生した場合は、すべてのタスクをキャンセルする）
     */
    void handleError(int threadIndex, int statusCode, String failureMessage) {
        // TaskHolder をクリアしておく
        mTaskHolders[threadIndex].clear();

        // The holder was cleared just above, so isAnyTaskExecuting no longer counts it. An HTTP
        // code is stored even after a message, but a message is kept only while no HTTP code
        // exists. For example, a message followed by status 404 reports 404. Status -1 with a null
        // message records nothing.
        if (statusCode >= 0) {
            if (mErrorHttpResponseCode < 0) {
                mErrorHttpResponseCode = statusCode;
            }
        } else if (failureMessage != null) {
            if (mErrorHttpResponseCode < 0 && mErrorMessage == null) {
                mErrorMessage = failureMessage;
            }
        }

        // すべての作業が終了するのを待ってからエラー処理を実行する (最初に発生したエラーを返却する)
        if (isAnyTaskExecuting()) {
            // すべてのタスクをキャンセルする
            cancel();
        } else {
            // すべてのタスクが終了した

            // 異常が発生した箇所のイベントを再発行する
            if (mErrorHttpResponseCode >= 0) {
                // HTTPコードの「正常」以外は再発行する
                super.onErrorHttp(-1, mErrorHttpResponseCode);
            } else {
                // Reached only once no holder has a task. cancel() does not clear a holder, so a
                // cancelled holder still counts as executing until clear() runs for it here.
                super.onError(-1, mErrorMessage);
            }
        }
    }

    /**
     * すべてのタスクが正常に終了したか確認する
     */
    boolean isAllTaskCompleted() {
        if (isAnyTaskExecuting()) {
            return false;
        } else {
            // Completed means every holder is idle and handleError has recorded nothing.
            if (mErrorHttpResponseCode < 0 && mErrorMessage == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * タスクを実行中のものが残っているか確認する
     */
    boolean isAnyTaskExecuting() {
        for (int i = 0; i < MAX_TASK; ++i) {
            if (mTaskHolders[i].isExecuting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * パスの結合 (区切りの '/' が1つになるように結合する)
     */
    public static String concatenate(String s1, String s2) {
        // Both strings must be non-empty, since their last and first characters are read.
        // Examples: "a/" + "/b" gives "a/b", "a" + "/b" gives "a/b", and "a" + "b" gives "a/b".
        if (s1.charAt(s1.length() - 1) == '/') {
            if (s2.charAt(0) == '/') {
                return s1.concat(s2.substring(1));
            }
            return s1.concat(s2);
        }
        if (s2.charAt(0) == '/') {
            return s1.concat(s2);
        }
        return s1.concat("/").concat(s2);
    }

    /**
     * ファイルの移動
     */
    void moveFile(String pathFrom, String pathTo) {
        File fileFrom = new File(pathFrom);
        File fileTo = new File(pathTo);
        File fileToDir = fileTo.getParentFile();
        if (!fileToDir.exists()) {
            fileToDir.mkdirs(); // 移動先のフォルダを作成しておく
        }
        // renameTo moves only within one filesystem and gives no reason on failure; the failure is
        // just logged, and onSuccessFile checks the destination instead.
        boolean ret = fileFrom.renameTo(fileTo);
        if (!ret) {
            DownloadLogger.print(TAG, "Move Failure: '", fileFrom.getAbsolutePath(), "' to '", fileTo.getAbsolutePath());
        }
    }

    /**
     * タスクホルダークラス
     */
    class TaskHolder {
        /**
         * Equals the holder's position in mTaskHolders and is handed to DownloadAsyncTask; the
         * handler's callbacks look up holders by threadIndex.
         */
        private int mId; // 作業を識別するID
        private int mCurrentIndex; // 現在処理中のindex
        private Handler mHandler; // ハンドラーのインスタンスを保持しておく為の参照
        private UriPath[] mUriPaths; // URI形式のファイルパス (相対パスの為、mBaseUrl と結合してURLを構築する)
        private String[] mHashs; // ハッシュ配列
        private String mBaseUrl; // ファイルURLの起点
        private FileManager mFileManager; // 未ダウンロード/ダウンロード済みのファイルを管理するクラス

        private DownloadAsyncTask mTask; // ダウンロードタスク
        private int mProgressCurrentBytes; // 進捗情報値 (現在のバイト数)
        private int mProgressTotalBytes; // 進捗情報値 (総バイト数)

        /**
         * コンストラクタ
         */
        public TaskHolder(Handler handler, UriPath[] uriPaths, String[] hashs, String baseUrl, int id, FileManager fileManager) {
            mHandler = handler;
            mUriPaths = uriPaths;
            mHashs = hashs;
            mBaseUrl = baseUrl;
            mId = id;
            mFileManager = fileManager;
            mCurrentIndex = -1;
            mProgressCurrentBytes = 0;
            mProgressTotalBytes = 0;
        }

        /**
         * 初期生成時のセットアップ
         */
        public void setupInitial() {
            setupCore(mFileManager.getNextIndexInitial());
        }

        /**
         * ファイルに依存するセットアップ
         */
        public void setup() {
            setupCore(mFileManager.getNextIndex());
        }

        /**
         * セットアップ共通処理
         */
        private void setupCore(int index) {
            mCurrentIndex = index;

            // The hash comes from the array parallel to mUriPaths. The URL is the base plus Uri,
            // and the target file is the temp folder plus Path.
            if (mCurrentIndex >= 0) {
                String md5 = mHashs[mCurrentIndex];
                String url = MultiFilesHandler.concatenate(mBaseUrl, mUriPaths[mCurrentIndex].Uri);
                String fileName = MultiFilesHandler.concatenate(mFileManager.getTmpDir(), mUriPaths[mCurrentIndex].Path);
                mTask = new DownloadAsyncTask(mHandler, url, md5, fileName, mId);
            } else { // mCurrentIndex = -1 は未ダウンロードのファイルが無い事を表す
                clear();
            }
        }

        public void clear() {
            mTask = null;
        }

        /**
         * 次の未ダウンロードのファイルにタスクを切り替える (残っていない場合はタスクをクリアする)
         */
        boolean next() {
            // Called only after the current file succeeded, so mCurrentIndex is a claimed index
            // here.
            mFileManager.setDownloaded(mCurrentIndex); // ダウンロードが完了しているので、ダウンロード済みにしておく
            mProgressCurrentBytes = 0;
            // setDownloaded has just added this file's size to the FileManager total, so keeping
            // these bytes would count the file twice in onProgress.
            mProgressTotalBytes = 0;

            // 未ダウンロードのファイルが残っているかチェック
            if (mFileManager.hasNextIndex()) {
                setup(); // indexを更新してセットアップする
                // hasNextIndex and getNextIndex are separate calls, so another holder can take the
                // last index in between. getNextIndex then gives -1, setupCore clears the task,
                // and this returns false.
                return isExecuting();
            } else {
                // 残っていない場合
                clear(); // オブジェクトをクリアする
                return false;
            }
        }

        /**
         * 実行
         */
        public void execute() {
            if (mTask != null) {
                // THREAD_POOL_EXECUTOR lets holders run side by side instead of one at a time on
                // the default serial executor. setupCore builds a new task per file because an
                // AsyncTask runs only once.
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * 停止
         */
        public void cancel() {
            if (mTask != null) {
                // true allows the running thread to be interrupted; mTask stays set, so
                // isExecuting remains true.
                mTask.cancel(true);
            }
        }

        /**
         * 進捗情報の更新
         */
        public void updateProgress(int current, int total) {
            mProgressCurrentBytes = current;
            mProgressTotalBytes = total;
        }

        /**
         * 実行中か確認
         */
        public boolean isExecuting() {
            // True means a file is assigned, whether or not its task has started or been
            // cancelled.
            return mTask != null;
        }

        /**
         * プログレス情報の現在のバイト数を取得
         * @return プログレス情報の現在のバイト数
         */
        public int getProgressCurrentBytes() {
            return mProgressCurrentBytes;
        }

        /**
         * プログレス情報の総バイト数を取得
         * @return プログレス情報の総バイト数
         */
        public int getProgressTotalBytes() {
            return mProgressTotalBytes;
        }
    }
}
