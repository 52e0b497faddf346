/*
 * Contract for screens that register and unregister a UI update receiver and refresh all their UI.
 */
package com.sec.android.app.mediasync;

public interface UiUpdater {
    void registerUiUpdateReceiver();
    void unregisterUiUpdateReceiver();
    void updateUiAll();
}
