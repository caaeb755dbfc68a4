/*
 * Downloads one URL on a background thread, either into memory or into a file, can check an MD5
 * hex digest, and reports progress, success or error to a Handler on the UI thread. doInBackground
 * first calls start() to open the connection and the output stream, then download() to copy the
 * bytes and verify the hash. A retryable result closes everything, waits and goes round again. The
 * connection, streams, byte counts and error fields are instance state that these steps share.
 * onPostExecute reads the output stream after closeAll has run, and it reports mErrorMessage if
 * that is set, otherwise the HTTP status code.
 */
package org.cocos2dx.cpp;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ダウンロードをバックグラウンドで行う処理
 */
class DownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
	
	private static final String TAG = "DownloadAsyncTask";
	
	private static final int CONNECT_TIMEOUT_MS = 300000; // 5min
	private static final int READ_TIMEOUT_MS = 1800000; // 30min
	
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Chunk size for re-reading the finished data to compute its digest; it is much larger than
	 * the 1 KB download buffer.
	 */
	private static final int BUFFER_SIZE_FOR_CHECK_HASH = 1 * 1024 * 1024; // = 1MB
	private static final int SLEEP_MSEC_FOR_RETRY = 800;
	/**
	 * A single budget covers retries from both start() and download(): retryCount goes 1, 2, 3
	 * with retries, and the fourth RESULT_RETRY becomes a failure, so one download gets four
	 * attempts at most.
	 */
	private static final int MAX_RETRY_COUNT = 4;
	
	private String mUrlString;
	private String mHash;
	private String mStoragePath;
	/**
	 * Stays -1 unless the id constructor is used, and is passed unchanged to every Handler
	 * callback.
	 */
	private int mId;

	private Handler mHandler;

	private URL mUrl; 
	private URLConnection mUrlConnection;
	private BufferedInputStream mBufferedInputStream;
	private OutputStream mOutputStream;
	private byte[] mBuffer = new byte[BUFFER_SIZE]; 

	/**
	 * mTotalBytes comes from Content-Length, which is -1 when the server sends none; start()
	 * resets both counts on every attempt.
	 */
	private int mTotalBytes = 0;
	private int mCurrentBytes = 0;
	
	/**
	 * Outcome codes returned by start() and download(); only RESULT_SUCCESS after download() ends
	 * the task as a success.
	 */
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAILURE = 1;
	private static final int RESULT_RETRY = 2;
	private static final int RESULT_CANCEL = 3;
	private static final int RESULT_INVALID_HASH = 4;
	
	/**
	 * Only one of these two is meaningful at a time; setError clears the other one.
	 */
	private int mErrorHttpResponseCode = -1;
	private String mErrorMessage;
	
	private ProgressSuppressor mProgressSuppressor = new ProgressSuppressor();
	private DownloadLogger mDownloadLogger;
	
	/**
	 * メモリ上にダウンロードするコンストラクタ
	 * 
	 * @param urlString URL
	 * @param hash ハッシュ
	 * @param handler ハンドラ
	 */
	public DownloadAsyncTask(Handler handler, String urlString, String hash) {
		mHandler = handler;
		mUrlString = urlString;
		mHash = hash;
		// A null storage path is what selects the in-memory ByteArrayOutputStream in start() and
		// the byte-array callback in onPostExecute.
		mStoragePath = null;
		mId = -1;
	}

	/**
	 *　ファイル保存先パス指定版
	 * 
	 * @param urlString URL
	 * @param hash ハッシュ
	 * @param storagePath 保存先パス
	 * @param handler ハンドラ
	 */
	public DownloadAsyncTask(Handler handler, String urlString, String hash, String storagePath) {
		mHandler = handler;
		mUrlString = urlString;
		mHash = hash;
		mStoragePath = storagePath;
		mId = -1;
	}
	
	/**
	 * ID付き
	 * 
	 * @param urlString URL
	 * @param hash ハッシュ
	 * @param storagePath 保存先パス
	 * @param handler ハンドラ
	 * @param id ID
	 */
	public DownloadAsyncTask(Handler handler, String urlString, String hash, String storagePath, int id) {
		mHandler = handler;
		mUrlString = urlString;
		mHash = hash;
		mStoragePath = storagePath;
		mId = id;
	}
	
	/**
	 * 非同期実行
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		int retryCount = 0;
		boolean isHashErrorRetryOccurred = false;
		int result;
		// Each pass opens a fresh connection through start(). In a do-while, continue jumps to the
		// condition, which holds because result is still RESULT_RETRY.
		do {
			result = start();
			if (result == RESULT_RETRY) {
				retryCount++;
				if (retryCount < MAX_RETRY_COUNT) {
					mDownloadLogger.retry();
					sleepForRetry();
					cleanupForRetry();
					continue;
				}
				// 回数オーバーなら失敗扱いとして終了 => closeAll
				result = RESULT_FAILURE;
			}
			// Leaves the loop on failure, on cancel or when retries run out, without calling
			// download().
			if (result != RESULT_SUCCESS) {
				break;
			}
			result = download();
			if (result == RESULT_RETRY) {
				retryCount++;
				if (retryCount < MAX_RETRY_COUNT) {
					mDownloadLogger.retry();
					sleepForRetry();
					cleanupForRetry();
					continue;
				}
				result = RESULT_FAILURE;
			} else if (result == RESULT_INVALID_HASH) {
				// The hash retry uses its own one-time flag and does not add to retryCount.
				if (!isHashErrorRetryOccurred) {
					// ハッシュエラー時、一度だけリトライする
					isHashErrorRetryOccurred = true;
					mDownloadLogger.retry();
					sleepForRetry();
					cleanupForRetry();
					// This assignment is needed because continue evaluates the while condition,
					// and with RESULT_INVALID_HASH left in place the loop would exit.
					result = RESULT_RETRY;
					continue;
				}
				// ２回めのエラーなら、ハッシュエラーで終了
				mErrorMessage = "InvalidHash";
				result = RESULT_FAILURE;
			}
		} while (result == RESULT_RETRY);
		// Streams are closed here once for every outcome. The ByteArrayOutputStream still keeps
		// its bytes after close, so onPostExecute can read it.
		closeAll();
		if (result == RESULT_SUCCESS) {
			success = true;
		}
		return success;
	}

	/**
	 * 開始前のUIスレッド処理
	 */
	@Override
	protected void onPreExecute() {
	}

	/**
	 * 非同期処理完了による終了時のUIスレッド処理
	 */
	@Override
	protected void onPostExecute(Boolean success) {
		// Runs on the UI thread. A file download reports only the id, while a memory download
		// passes a copy of the whole buffer.
		if (success) {
			mDownloadLogger.downloaded();
			if (mStoragePath != null) {
				mHandler.onSuccessFile(mId);
			} else {
				byte[] array = ((ByteArrayOutputStream)mOutputStream).toByteArray();
				mHandler.onSuccessData(mId, array);
			}
		} else {
			if (mErrorMessage != null) {
				mDownloadLogger.error(mErrorMessage);
				mHandler.onError(mId, mErrorMessage);
			} else {
				mDownloadLogger.error(mErrorHttpResponseCode);
				mHandler.onErrorHttp(mId, mErrorHttpResponseCode);
			}
		}
	}

	/**
	 * キャンセル処理
	 */
	@Override
	protected void onCancelled(Boolean result) {
		// AsyncTask calls this instead of onPostExecute once the task has been cancelled, so a
		// cancelled task reports only the text Cancelled.
		mHandler.onError(mId, "Cancelled");
	}
	
	/**
	 * 途中経過通知のUI処理
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// progress[0] holds the bytes so far and progress[1] the total, in the order that
		// download() publishes them.
		mHandler.onProgress(mId, progress[0], progress[1]);
	}

	/**
	 * 接続準備
	 * @return リザルト値
	 */
	private int start() {
		try {
			// A new logger is made for each attempt, which restarts its five-second progress
			// timer.
			mDownloadLogger = new DownloadLogger(mUrlString, mId);
			mDownloadLogger.start();
			mUrl = new URL(mUrlString);
			mUrlConnection = mUrl.openConnection();
			mUrlConnection.setReadTimeout(READ_TIMEOUT_MS);
			mUrlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			// getInputStream sends the request, so an error status such as 404 shows up here as an
			// IOException and goes to handleIOException.
			mBufferedInputStream = createBufferedInputStream(mUrlConnection);
			if (mStoragePath == null) {
				mOutputStream = createByteArrayOutputStream();
			} else {
				// The output is opened only after the input stream was obtained, so a request that
				// fails in start() leaves any existing file untouched.
				mOutputStream = createFileOutputStream(mStoragePath);
			}
			mTotalBytes = mUrlConnection.getContentLength();
			mCurrentBytes = 0;
			DownloadLogger.print(TAG, "[start]<", mId, "> URL=", mUrlString, " Len=",  mTotalBytes);
			if (this.isCancelled()) {
				return RESULT_CANCEL;
			}
			return RESULT_SUCCESS;
		} catch (IOException e) {
			DownloadLogger.print(TAG, "[start]<", mId, "> Error:" + e.toString());
			return handleIOException(e);
		}
	}
	
	/**
	 * ダウンロード処理
	 * @return リザルト値
	 */
	private int download() {
		int length = 0;
		try {
			// Copies the data in reads of up to 1 KB until read returns -1. Cancellation is
			// checked after each chunk and returns without flushing or hashing.
			while ((length = mBufferedInputStream.read(mBuffer)) != -1) {
				mOutputStream.write(mBuffer, 0, length);
				mCurrentBytes += length;
				if (mProgressSuppressor.update()) {
					// 進捗通知は間引いて行う
					publishProgress(mCurrentBytes, mTotalBytes);
				}
				mDownloadLogger.progress(mCurrentBytes, mTotalBytes);
				if (this.isCancelled()) {
					return RESULT_CANCEL;
				}
			}
			// The flush must come before the hash check, so that the buffered tail of a file
			// download is on disk when checkHash reopens the file.
			mOutputStream.flush();
			
			if (!checkHash()) {
				return RESULT_INVALID_HASH;
			}
			return RESULT_SUCCESS;
		} catch (IOException e) {
			DownloadLogger.print(TAG, "[download]<", mId, "> Error:", e.toString());
			return handleIOException(e);
		}
	}
	
	/**
	 * 接続CLOSE
	 */
	private void closeAll() {
		// Each close has its own try, so a failure on one stream still lets the other be closed
		// and the connection be disconnected.
		try {
			if (mOutputStream != null) {
				mOutputStream.close();
			}
		} catch (IOException e) {
			DownloadLogger.print(TAG, "[closeAll]<", mId, "> Error @ mOutputStream:", e.toString());
		}
		try {
			if (mBufferedInputStream != null) {
				mBufferedInputStream.close();
			}
		} catch (IOException e) {
			DownloadLogger.print(TAG, "[closeAll]<", mId, "> Error @ mBufferedInputStream:", e.toString());
		}
		if (mUrlConnection != null) {
			((HttpURLConnection)mUrlConnection).disconnect();
		}
	}
	
	/**
	 * Nulling the fields after closing stops a later closeAll from closing them again, and
	 * getHttpStatusCode sees no connection until start() opens a new one.
	 */
	private void cleanupForRetry() {
		closeAll();
		mOutputStream = null;
		mBufferedInputStream = null;
		mUrlConnection = null;
	}

	/**
	 * バッファにより外部ストレージリソースからのデータをより効率的に読み取れるインスタンスの作成
	 * @param urlConnection コネクション
	 * @return インスタンス
	 * @throws IOException 例外
	 */
	BufferedInputStream createBufferedInputStream(URLConnection urlConnection) throws IOException {
		InputStream is = mUrlConnection.getInputStream();
		return new BufferedInputStream(is, BUFFER_SIZE);
	}
	
	/**
	 * ByteArrayOutputStream の作成
	 * @return インスタンス
	 */
	ByteArrayOutputStream createByteArrayOutputStream() {
		return new ByteArrayOutputStream();
	}

	/**
	 * 保存先のフォルダが無ければ作成し、その場所に書き込むFileOutputStreamのインスタンスを返す
	 * @param path ファイルパス
	 * @return インスタンス
	 * @throws FileNotFoundException 例外
	 */
	OutputStream createFileOutputStream(String path) throws FileNotFoundException {
		OutputStream os = null;
		File file = new File(path);
		// Missing parent directories are created first, because FileOutputStream throws
		// FileNotFoundException if the directory does not exist; an existing file is truncated.
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
		}
		os = new BufferedOutputStream(new FileOutputStream(file));
		return os;
	}

	/**
	 * リトライ時のwait
	 */
	void sleepForRetry() {
		try {
			// An interrupt only cuts the wait short, and the retry still goes ahead.
			Thread.sleep(SLEEP_MSEC_FOR_RETRY);
		} catch (InterruptedException e) {}
	}

	/**
	 * IOエラー処理
	 * @param e 例外
	 * @return リザルト値
	 */
	int handleIOException(IOException e) {
		// Retries on HTTP 404, 408, 500 or 504, or on a ProtocolException; anything else is a
		// failure. For example, a 503 sets mErrorHttpResponseCode to 503 and returns
		// RESULT_FAILURE, while an I/O error with no error status sets mErrorMessage to the
		// exception text.
		int http = getHttpStatusCode();
		setError(e, http);
		if (http == HttpURLConnection.HTTP_NOT_FOUND
				|| http == HttpURLConnection.HTTP_CLIENT_TIMEOUT
				|| http == HttpURLConnection.HTTP_INTERNAL_ERROR
				|| http == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
			mDownloadLogger.causeOfRetry(http);
			SakashoDownloader.causeOfRetryLogOnScreen(mUrlString, "HttpStatusCode=" + http);
			return RESULT_RETRY;
		} else if (e instanceof ProtocolException) {
			mDownloadLogger.causeOfRetry(e.toString());
			SakashoDownloader.causeOfRetryLogOnScreen(mUrlString, e.toString());
			return RESULT_RETRY;
		}
		return RESULT_FAILURE;
	}

	/**
	 * HTTPコードの取得
	 * @return HTTPコード
	 */
    int getHttpStatusCode() {
    	// Returns a status only when it is 400 or above. A 2xx or 3xx status, or one that cannot
    	// be read, comes back as -1, which setError treats as a message-type error.
    	int response = -1;
    	if (mUrlConnection != null) {
	    	HttpURLConnection conn = (HttpURLConnection)mUrlConnection;
	    	try {
				response = conn.getResponseCode();
			} catch (IOException e) {
				DownloadLogger.print(TAG, "[getHttpStatusCode]<", mId, "> Error:", e.toString());
				return -1;
			}
	    	if (response >= HttpURLConnection.HTTP_BAD_REQUEST) {
	    		return response;
	    	}
    	}
    	return -1;
    }

    /**
     * エラーのセット
     * @param e 例外
     * @param http HTTPコード(エラーなし -> -1)
     */
	void setError(Exception e, int http) {
		DownloadLogger.print(TAG, "[setError] e=", e.toString(), ", http=", http);
		e.printStackTrace();
		// Only one kind of error is kept: a status clears the message and a message clears the
		// status. This decides whether onPostExecute calls onErrorHttp or onError.
		if (http >= 0) {
			mErrorHttpResponseCode = http;
			mErrorMessage = null;
		} else {
			mErrorHttpResponseCode = -1;
			mErrorMessage = e.toString();
		}
	}

	/**
	 * エラーのセット
	 * @param msg エラーメッセージ
	 */
	void setError(String msg) {
		DownloadLogger.print(TAG, "[setError] msg=", msg);
		mErrorHttpResponseCode = -1;
		mErrorMessage = msg;
	}

	/**
	 * ハッシュチェック
	 * @return true -> OK / false -> ERROR
	 */
	private boolean checkHash() {
		// 指定無しはチェックなしでOK
		if (mHash == null || mHash.length() == 0) {
			// A null or empty expected hash skips the check.
			return true;
		}
		
		try {
			BufferedInputStream in = null;
			// A memory download hashes a copy of its buffer, and a file download reopens the file
			// it wrote.
			if (mStoragePath == null) {
				ByteArrayOutputStream bos = (ByteArrayOutputStream)mOutputStream;
				in = new BufferedInputStream(new ByteArrayInputStream(bos.toByteArray()));
			} else {
				in = createBufferedInputStreamFromFile(mStoragePath);
			}
			if (in == null) {
				DownloadLogger.print(TAG, "[checkHash] missing downloaded data?");
				return false;
			}
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = new byte[BUFFER_SIZE_FOR_CHECK_HASH];
			while (true) {
				int len = in.read(b, 0, b.length);
				if (len == -1) {
					break;
				}
				md.update(b, 0, len);
			}
			in.close();
			b = md.digest();
			
			StringBuffer digest = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// & 0xff turns a signed byte such as -1 into 255, printed as ff, so the digest
				// becomes 32 lowercase hex characters.
				digest.append(String.format("%02x", b[i] & 0xff));
			}
			String str = digest.toString();
			// The comparison is case-sensitive, so an expected hash written in uppercase hex never
			// matches.
			if (mHash.equals(str)) {
				return true;
			} else {
				DownloadLogger.print(TAG, "[checkHash] failed A=", mHash);
				DownloadLogger.print(TAG, "[checkHash]        B=", str);
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			DownloadLogger.print(TAG, "[checkHash] Error=", e.toString());
		} catch (IOException e) {
			DownloadLogger.print(TAG, "[checkHash] Error=", e.toString());
		}
		// If MD5 is unavailable or a read fails, the result counts as a mismatch, which
		// doInBackground retries once.
		return false;
	}
	
	/**
	 * ダウンロードしたファイルからBufferedInputStreamのインスタンスを返す
	 * @param path ファイルパス
	 * @return インスタンス
	 */
	private BufferedInputStream createBufferedInputStreamFromFile(String path) {
		File file = new File(path);
		// Returns null instead of throwing when the path is not a regular file or cannot be
		// opened; checkHash treats null as a failure.
		if (!file.isFile()) {
			DownloadLogger.print(TAG, "[bytesFromFile] file not found (", path, ")");
			return null;
		}
		
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			DownloadLogger.print(TAG, "[bytesFromFile] Error=", e.toString());
			return null;
		}
		return in;
	}
	
}
