/*
 * Tells the dialog activity that the friend list is ready to show.
 */
package com.privinex.calendar.facebook;

interface OnFriendsReadyListener {
    void onFinished();
}
