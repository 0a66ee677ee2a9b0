/*
 * Registers a device for push notifications through the singleton RequestManager and checks what
 * comes back. The listener queues each result as status, tag and object, and the test waits on
 * that queue. A call with a device token must succeed under the "message.postIdCode" tag and leave
 * a recorded request that carries the token and an empty langcode field. A call with an empty
 * token must report failure with the required-fields message.
 */
package com.cf.common.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration with the platform API: a signed POST whose JSON status reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void registrationIsPostedAndARefusalReported() throws Exception {
        LocalServer.start();
        LocalServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        // A blocking queue lets the test wait for a result delivered on another thread; poll
        // returns null after 20 seconds, and the index then fails the test.
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(4);
        RequestManager manager = RequestManager.getInstance();
        manager.init("app", "secret", context);
        manager.setListener(new ResultListener() {
            @Override
            public void onResult(boolean status, String tag, Object obj) {
                results.add(new Object[] {status, tag, obj});
            }
        });

        manager.newNotificationKeyUpdater().updateNotificationKey("calendar", "5.0.0", "uuid-1", "dev",
                "token-1", "model", "15", "1", "1", "1", "");
        Object[] ok = results.poll(20, TimeUnit.SECONDS);
        assertEquals(true, ok[0]);
        assertEquals("message.postIdCode", ok[1]);
        assertTrue(String.valueOf(ok[2]).contains("registered uuid-1"));
        // The first record kept under this name is the registration just sent.
        String record = LocalServer.records("platform.apps.example").get(0);
        assertTrue(record, record.contains("device_token=token-1") && record.contains("langcode="));

        // The same arguments, except that the fifth one, the device token, is empty.
        manager.newNotificationKeyUpdater().updateNotificationKey("calendar", "5.0.0", "uuid-1", "dev",
                "", "model", "15", "1", "1", "1", "");
        Object[] refused = results.poll(20, TimeUnit.SECONDS);
        assertEquals(false, refused[0]);
        assertEquals("device_uuid and device_token are required", refused[2]);
    }
}
