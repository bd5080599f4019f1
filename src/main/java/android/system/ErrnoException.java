/*
 * Checked exception that keeps the errno as a public field; "stat" with errno 2 gives the message
 * "stat failed: errno 2".
 */
package android.system;

/**
 * A failed system call, with the errno it gave.
 */
public class ErrnoException extends Exception {

	public final int errno;

	public ErrnoException(String functionName, int errno) {
		super(functionName + " failed: errno " + errno);
		this.errno = errno;
	}
}
