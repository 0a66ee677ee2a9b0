/*
 * Callback with one method for confirming and one for cancelling.
 */
package com.privinex.calendar.settings;

interface SettingsCallback {
    void onConfirm();

    void onCancel();
}
