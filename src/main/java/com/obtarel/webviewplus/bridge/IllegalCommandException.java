/*
 * Checked exception for a method name a command does not support, with a message naming the
 * command class and the method.
 */
package com.obtarel.webviewplus.bridge;

/**
 * コマンドが持たないメソッドが呼ばれた場合の例外です。
 */
public class IllegalCommandException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalCommandException(Command cmd) {
		super("Illegal method. " + cmd.getClass().getSimpleName() + "#" + cmd.mMethodName);
	}
}
