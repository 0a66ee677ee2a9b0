// Stand-in for the Facebook SDK 3.x com.facebook.Request (sign-in service; the 3.x SDK is not
// served by a registry): the Graph requests the app makes, sent over HTTPS to graph.facebook.com
// with the session's token (stubs/server/hosts points that name at the local server). The request
// runs on its own thread and the callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Request {
    static final String GRAPH_URL = "https://graph.facebook.com";

    private final Session session;
    private final String graphPath;
    private final String method;
    private Bundle parameters = new Bundle();
    private final Callback callback;

    /**
     * The constructor is private here, while the Facebook SDK 3.x Request has public constructors
     * taking a session and graph path.
     */
    private Request(Session session, String graphPath, String method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.method = method;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", "GET", new Callback() {
            @Override
            public void onCompleted(Response response) {
                JSONObject json = response.getGraphObject() == null ? null
                        : response.getGraphObject().getInnerJSONObject();
                callback.onCompleted(json == null ? null : new User(json), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", "GET", new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                JSONArray data = response.getGraphObject() == null ? null
                        : response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                if (data != null) {
                    users = new ArrayList<GraphUser>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (item != null) {
                            users.add(new User(item));
                        }
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Request request = new Request(session, "me/feed", "POST", callback);
        request.parameters.putString("message", message);
        return request;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, whereas executeAsync in the Facebook SDK 3.x returns the
     * RequestAsyncTask it starts.
     */
    public void executeAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = execute();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    private Response execute() {
        try {
            StringBuilder query = new StringBuilder();
            for (String key : parameters.keySet()) {
                append(query, key, String.valueOf(parameters.get(key)));
            }
            if (session != null && session.getAccessToken() != null) {
                append(query, "access_token", session.getAccessToken());
            }
            boolean post = "POST".equals(method);
            String url = GRAPH_URL + "/" + graphPath + (post ? "" : "?" + query);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod(method);
            if (post) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            String body = in == null ? "" : read(in);
            con.disconnect();
            if (status != 200) {
                String message = body;
                try {
                    message = new JSONObject(body).getJSONObject("error").getString("message");
                } catch (JSONException e) {
                    // not a Graph error body: keep the text
                }
                return new Response(null, new FacebookRequestError(status, message));
            }
            return new Response(new JSONObject(body), null);
        } catch (IOException e) {
            return new Response(null, new FacebookRequestError(-1, e.toString()));
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(200, e.getMessage()));
        }
    }

    private static void append(StringBuilder query, String key, String value) throws IOException {
        query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                .append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static class User implements GraphUser {
        private final JSONObject json;

        User(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }

        @Override
        public String getBirthday() {
            return json.optString("birthday", null);
        }
    }
}
