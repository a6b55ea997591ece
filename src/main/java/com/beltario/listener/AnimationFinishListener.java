/*
 * Callback that an animation view calls once its frames have finished.
 */
package com.beltario.listener;

public interface AnimationFinishListener {
    void OnFinishAnim();
}
