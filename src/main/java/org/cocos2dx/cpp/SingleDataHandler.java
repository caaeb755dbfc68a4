package org.cocos2dx.cpp;

/**
 * Downloads into memory; there is no resume state for this mode.
 */
class SingleDataHandler extends Handler {

    private DownloadAsyncTask mTask;

    /**
     * Constructor
     *
     * @param host   hold context
     * @param url    download url
     * @param path   request from asset dir (you should set this like request_config)
     */
    public SingleDataHandler(SakashoDownloader host, String url, String path) {
        super(host);
        mTask = new DownloadAsyncTask(this, url, path);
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
        // true lets the running task be interrupted, not just stopped before it starts.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
