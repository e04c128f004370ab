/*
 * Declares two callbacks: one receives an Exception, one takes no arguments.
 */
package jp.co.telrinia.labelink_for_smartphone;

public interface ErrorCallback {

	void notify_exception (Exception e);
	void didFindMark ();
}
