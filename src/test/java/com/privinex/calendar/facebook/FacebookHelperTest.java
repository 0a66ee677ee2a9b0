/*
 * Drives FacebookHelper's sign-in, friend loading and logout against LocalServer and checks what
 * their callbacks deliver. The calls report asynchronously, so a shared list collects each
 * callback's arguments or error message. waitFor idles the main looper until enough entries arrive
 * or about ten seconds pass, and the assertions then read the list by position.
 */
package com.privinex.calendar.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.facebook.Session;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Birthday import: sign-in for the local user, then the friends' birthdays from the Graph API. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    @Test
    public void signInThenFriendsBirthdays() throws Exception {
        LocalServer.start();
        // reset follows start so that the server's request log begins with this test's sign-in,
        // which the last assertion expects at index 0.
        LocalServer.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> got = new ArrayList<Object>();

        FacebookHelper.openSession(activity, new FacebookUserCallback() {
            @Override
            public void onUserLoaded(List<FacebookUser> result, String accessToken) {
                // Only the first user and the token are kept; on error a single string is added
                // instead, so waitFor still returns and the cast below fails with a
                // ClassCastException.
                got.add(result.get(0));
                got.add(accessToken);
            }

            @Override
            public void onError(String errorMessage) {
                got.add(errorMessage);
            }
        });
        waitFor(got, 1);
        FacebookUser me = (FacebookUser) got.get(0);
        assertEquals("Taro Yamada", me.getName());
        assertEquals(1990, me.getBirthdayYear());
        assertEquals(4, me.getBirthdayMonth());
        assertTrue(((String) got.get(1)).length() > 0);

        got.clear();
        FacebookHelper.loadFriends(activity, new FriendsCallback() {
            @Override
            public void onFriendsLoaded(List<FacebookUser> friends) {
                got.addAll(friends);
            }

            @Override
            public void onError(String errorMessage) {
                got.add(errorMessage);
            }
        });
        waitFor(got, 1);
        // Three friends arrive, and the second has a birthday without a year, which is reported as
        // -1.
        assertEquals(3, got.size());
        FacebookUser jiro = (FacebookUser) got.get(1);
        assertEquals("Jiro Tanaka", jiro.getName());
        assertEquals(7, jiro.getBirthdayDay());
        assertEquals(-1, jiro.getBirthdayYear());
        // The first recorded Graph request is the /me lookup made by openSession.
        assertTrue(LocalServer.requests("graph.facebook.com").get(0).startsWith("GET /me?"));
    }

    @Test
    public void logoutWithNoActiveSessionReportsLoggedOff() throws Exception {
        // With no active session, logout must still call back; 2 is the status this test expects
        // for that case.
        Session.setActiveSession(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> got = new ArrayList<Object>();

        FacebookHelper.logout(activity, new SessionStateCallback() {
            @Override
            public void onResult(int sessionStatus) {
                got.add(sessionStatus);
            }
        });
        waitFor(got, 1);
        assertEquals("[2]", got.toString());
    }

    /**
     * The loop stops once n entries are present or after 400 passes of 25 ms; any shortfall then
     * shows up in the caller's assertions.
     */
    private static void waitFor(List<Object> got, int n) throws InterruptedException {
        for (int i = 0; i < 400 && got.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
