package org.cocos2dx.cpp;

class SingleFileHandler extends Handler {

    private static final String TAG = "SingleFileHandler";

    private DownloadAsyncTask mTask;
    private String mStoragePath;

    /**
     * Constructor
     *
     * @param host   hold context
     * @param url    download url
     * @param hash   MD5 of the content in hex; empty for no check
     * @param storagePath   path where you want to store file
     */
    public SingleFileHandler(SakashoDownloader host, String url, String hash, String storagePath) {
        super(host);
        mTask = new DownloadAsyncTask(this, url, hash, storagePath);
        mStoragePath = storagePath;
    }

    /**
     * execute download task
     */
    @Override
    public void execute() {
        if (mTask != null) {
            mTask.execute();
        }
    }

    /**
     * cancel download task
     */
    @Override
    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    /**
     * A reported success is turned into a "MissingFile" error when the target file is absent, so
     * C++ never gets success without the file.
     */
    @Override
    public void onSuccessFile(int executeId) {
        if (this.isFileExists(mStoragePath) == false) {
            DownloadLogger.print(TAG, "[onSuccess]<", executeId, "> Missing File:", mStoragePath);
            onError(executeId, "MissingFile");
            return;
        }
        mDownloader.onSuccessFile();
    }
}
