/*
 * Static logging helpers that tag each Android log entry with the calling class name and prefix
 * the message with the caller's method and line, for example "【onResp:95】". Each public method
 * goes through getInvoker, which reads a fixed depth of the current stack.
 */
package elmevan.system;

import android.util.Log;

public class ELog {

	public static void e(Exception e) {
	}
	
	// Stack frame of the code that called the logging method
	private static StackTraceElement getInvoker() {
		// Index 4 holds only while getInvoker is called directly from one of the public methods
		// below; any extra wrapper layer shifts the frame returned.
		return Thread.currentThread().getStackTrace()[4];
	}
	
	public static void d(String msg) {
		StackTraceElement stack = getInvoker();
		String content = "【" + stack.getMethodName() + ":" + stack.getLineNumber() + "】" + msg;
		Log.d(stack.getClassName(), content);
	}
	
	public static void i(String msg) {
		StackTraceElement stack = getInvoker();
		String content = "【" + stack.getMethodName() + ":" + stack.getLineNumber() + "】" + msg;
		Log.i(stack.getClassName(), content);
	}
	
	public static void v(String msg) {
		StackTraceElement stack = getInvoker();
		String content = "【" + stack.getMethodName() + ":" + stack.getLineNumber() + "】" + msg;
		Log.v(stack.getClassName(), content);
	}
	
	public static void w(String msg) {
		StackTraceElement stack = getInvoker();
		String content = "【" + stack.getMethodName() + ":" + stack.getLineNumber() + "】" + msg;
		Log.w(stack.getClassName(), content);
	}
	
	public static void e(String msg) {
		StackTraceElement stack = getInvoker();
		String content = "【" + stack.getMethodName() + ":" + stack.getLineNumber() + "】" + msg;
		Log.e(stack.getClassName(), content);
	}
}
