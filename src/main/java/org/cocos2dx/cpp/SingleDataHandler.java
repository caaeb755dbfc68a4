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
     * @param hash   MD5 of the content in hex; empty for no check
     */
    public SingleDataHandler(SakashoDownloader host, String url, String hash) {
        super(host);
        mTask = new DownloadAsyncTask(this, url, hash);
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
