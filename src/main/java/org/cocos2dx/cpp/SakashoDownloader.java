/*
 * Starts a download through one of three handler types and forwards its progress, success and
 * error events to native code, each tagged with this downloader's id. The post flag given to each
 * start call decides whether those events reach native code through Cocos2dxHelper.runOnGLThread
 * or directly on the calling thread. The FileManager lives as long as the downloader:
 * startMultiFiles prepares it before its handler uses it, and cleanupResume resets it. prepare
 * switches DownloadLogger for every downloader at once.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SakashoDownloader {
    private static final String TAG = "Downloader";

    /**
     * Replaced by every start call, so cancel reaches only the most recently started handler.
     */
    Handler mHandler;
    FileManager mFileManager;

    /**
     * Passed as the first argument of every native callback so native code can tell downloaders
     * apart.
     */
    int mId;
    /**
     * Set by each start call and read by every on* method when it dispatches.
     */
    boolean mIsCallInCocosThread;

    public static void prepare(boolean logging) {
        DownloadLogger.setEnabled(logging);
    }

    public static SakashoDownloader createDownloader(int id)
    {
        return new SakashoDownloader(id);
    }

    /**
     * Constructor
     * @param id downloader id
     */
    public SakashoDownloader(int id) {
        mId = id;
        mIsCallInCocosThread = false;
        mFileManager = new FileManager();

        disableConnectionReuseIfNecessary();
    }


    public void startSingleData(String url, String hash, boolean post) {
        mIsCallInCocosThread = post;
        // don't call resume if use for single data
        mHandler = new SingleDataHandler(this, url, hash);
        mHandler.execute();
    }

    public void startSingleFile(String url, String hash, String filePath, boolean post) {
        mIsCallInCocosThread = post;
        // don't call resume if use for single file
        mHandler = new SingleFileHandler(this, url, hash, filePath);
        mHandler.execute();
    }

    public void startMultiFiles(UriPath[] uriPaths, String[] hashs, String baseUrl, String storageRootDir, boolean post, boolean restored) {
        mIsCallInCocosThread = post;
        // The FileManager is given the path list and the restored flag before being handed to the
        // handler, so the handler starts from the state that setup leaves.
        mFileManager.setup(uriPaths, restored);
        mHandler = new MultiFilesHandler(this, uriPaths, hashs, baseUrl, storageRootDir, mFileManager);
        mHandler.execute();
    }

    public void cancel() {
        // Null until a start method has run, so an early cancel does nothing.
        if (mHandler != null) {
            mHandler.cancel();
        }
    }

    public void cleanupResume() {
        // Works on the FileManager only and does not stop a running handler; call cancel for that.
        mFileManager.reset();
    }

    public static native void causeOfRetryLogOnScreen(String key, String type);


    // Hook

    private void disableConnectionReuseIfNecessary() {
    }


    // Call to c++

    protected void onProgress(final int index, final int max, final int percentage, final long totalLength) {
        // When posting, the arguments are captured as finals in the Runnable and the native call
        // happens later on the GL thread, after this method has returned.
        if (mIsCallInCocosThread) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onProgress(mId, index, max, percentage, totalLength);
                }
            });
        } else {
            onProgress(mId, index, max, percentage, totalLength);
        }
    }

    /**
     * Only the array reference is captured, so a posted callback reads whatever the array holds
     * when the Runnable runs.
     */
    protected void onSuccessData(final byte[] data) {
        if (mIsCallInCocosThread) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onSuccessData(mId, data);
                }
            });
        } else {
            onSuccessData(mId, data);
        }
    }

    protected void onSuccessFile() {
        if (mIsCallInCocosThread) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onSuccessFile(mId);
                }
            });
        } else {
            onSuccessFile(mId);
        }
    }

    protected void onErrorHttp(final int code) {
        if (mIsCallInCocosThread) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onErrorHttp(mId, code);
                }
            });
        } else {
            onErrorHttp(mId, code);
        }
    }

    protected void onError(final String type) {
        if (mIsCallInCocosThread) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onError(mId, type);
                }
            });
        } else {
            onError(mId, type);
        }
    }

    /**
     * These natives overload the protected methods above with a leading downloader id; the Java
     * methods choose the thread and then call these.
     */
    private native void onProgress(int id, int index, int max, int percentage, long totalLength);
    private native void onSuccessData(int id, byte[] buffer);
    private native void onSuccessFile(int id);
    private native void onErrorHttp(int id, int code);
    private native void onError(int id, String type);
}
