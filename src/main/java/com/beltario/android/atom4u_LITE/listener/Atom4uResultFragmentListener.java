/*
 * Callbacks the result list uses to report conversion start, completion and cancellation.
 */
package com.beltario.android.atom4u_LITE.listener;

public interface Atom4uResultFragmentListener {
	void onStartConverting(int itemSize);
    void onCompleteConverting(int itemSize);
    void onCancelConverting();
}
