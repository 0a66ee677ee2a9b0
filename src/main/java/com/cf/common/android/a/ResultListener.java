/*
 * Receives a task's outcome: a success flag, the task's tag, and a message or response.
 */
package com.cf.common.android.a;

public interface ResultListener {

    public void onResult(boolean status, String tag, Object obj);

}
