/*
 * Callback for passing an action bar change, carried as a Message.
 */
package com.beltario.control;

import android.os.Message;

public interface BeltarioActionBarStatusListener {
    void OnChangeActionBar(Message message);
}
