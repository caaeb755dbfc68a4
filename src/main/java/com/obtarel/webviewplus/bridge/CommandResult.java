package com.obtarel.webviewplus.bridge;

/**
 * Unityへ返すコマンドの実行結果です。
 */
public class CommandResult {
	public final boolean isSuccess;
	// Returned to Unity as a string, e.g. "true" for CanBack.
	public String retValue;

	/**
	 * Defaults to success. Only this package can build a failing result.
	 */
	public CommandResult() {
		this(true);
	}

	CommandResult(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
