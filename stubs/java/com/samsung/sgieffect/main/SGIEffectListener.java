/*
 * Stand-in for the OEM effect renderer's listener interface: the callbacks the renderer raises.
 */
package com.samsung.sgieffect.main;

public interface SGIEffectListener {
    void onFirstRenderFinished();

    void onAnimateHideFinished();

    void onAnimateShowFinished();
}
