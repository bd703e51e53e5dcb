package com.valdevex.bettersleep.logger;

/**
 * Classes implementing {@code LogNode} form a singly linked list. Each {@code
 * LogNode} is responsible for taking the intermediate {@code println()} request
 * it receives and doing something with it, e.g., formatting it. A {@code
 * LogNode} may choose to send the processed out to the next {@code LogNode} in
 * the chain, if any.
 */
public interface LogNode {

	/**
	 * @param priority
	 *            是Log.VERBOSE, Log.ERROR, Log.INFO, etc 之中的哪一个.
	 * @param tag
	 *            是Log的名字. 应用程序或类.
	 * @param msg
	 *            是实际的.
	 * @param tr
	 */
	public void println(int priority, String tag, String msg, Throwable tr);
}
