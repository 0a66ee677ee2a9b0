/*
 * Static helpers behind the platform API client. requestApi runs one blocking HttpURLConnection
 * exchange, buildSignature produces the OAuth 1.0 header value that requestApi can send, and
 * parseJson turns the body text into a JSONObject. The file helpers copy and unzip downloaded
 * files. Small getters report the language, the notification permission and the version code. The
 * private stream helpers are shared by the network and file code: readAll closes its stream, while
 * readAllNoClose leaves it open so unzipTo can go on to the next zip entry. No state is kept
 * between calls.
 */
package com.cf.common.android.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HTTP and file helpers of the platform API client.
 */
public class RequestUtil {

    /**
     * Sends one request. GET puts the params in the query, other methods send them form-encoded.
     * A non-empty signature goes in the Authorization header. The map holds "response" (the body
     * text), "header" (the response headers, keys in lower case) and, for raw requests or with a
     * file_path, "response_byte" (the path of a file holding the body).
     */
    public static HashMap<String, Object> requestApi(String url, String method, Bundle params,
            String file_path, boolean raw, String signature) throws IOException {
        // Params are encoded once and used either as the query or as the body; a null Bundle gives
        // an empty string, so nothing is appended.
        String query = encodeParams(params);
        // A null method counts as GET, which also keeps toUpperCase below from being called on
        // null.
        boolean isGet = method == null || "GET".equalsIgnoreCase(method);
        String target = url;
        if (isGet && query.length() > 0) {
            target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
        // A connect or read that takes longer than 30 seconds throws an IOException, which goes to
        // the caller.
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        // The method is upper-cased with Locale.US, so "post" becomes "POST" whatever the device
        // locale is.
        con.setRequestMethod(isGet ? "GET" : method.toUpperCase(Locale.US));
        if (signature != null && signature.length() > 0) {
            con.setRequestProperty("Authorization", signature);
        }
        if (!isGet) {
            // setDoOutput must come before getOutputStream. The body is written as UTF-8 bytes and
            // closed before the response is read.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }

        // getResponseCode sends the request and blocks until the status line arrives.
        int status = con.getResponseCode();
        // For 4xx and 5xx the body is read from the error stream, so error payloads still reach
        // the caller; a null error stream gives an empty body.
        InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
        byte[] body = in == null ? new byte[0] : readAll(in);

        HashMap<String, Object> result = new HashMap<String, Object>();
        Map<String, List<String>> header = new HashMap<String, List<String>>();
        // HttpURLConnection reports the status line under a null key, which is skipped. Names are
        // lower-cased, so callers can look them up whatever casing the server used.
        for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                header.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
            }
        }
        result.put("header", header);
        // The body is always decoded as UTF-8 text, even when it is also saved as bytes below.
        result.put("response", new String(body, "UTF-8"));
        if (raw || file_path != null) {
            // With file_path the bytes go to that path plus ".download", e.g. "/x/a.zip.download";
            // otherwise a new temp file is created. Nothing here deletes either file.
            File file = file_path != null ? new File(file_path + ".download")
                    : File.createTempFile("response", ".bin");
            writeFile(body, file);
            result.put("response_byte", file.getPath());
        }
        con.disconnect();
        return result;
    }

    /**
     * An OAuth 1.0 Authorization header value signed with HMAC-SHA1. The consumer key and secret
     * are the app id and secret; token and token secret may be empty.
     */
    public static String buildSignature(String url, String method, String token, String tokenSecret,
            String consumerKey, String consumerSecret, String callback, String verifier,
            String nonce, String timestamp, Bundle params, String realm) {
        try {
            // A missing nonce becomes a random 64-bit value in hex, and a missing timestamp
            // becomes the current Unix time in seconds. Passing both makes the result repeatable.
            if (nonce == null || nonce.length() == 0) {
                nonce = Long.toHexString(new SecureRandom().nextLong());
            }
            if (timestamp == null || timestamp.length() == 0) {
                timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            }
            Map<String, String> oauth = new HashMap<String, String>();
            oauth.put("oauth_consumer_key", consumerKey);
            oauth.put("oauth_nonce", nonce);
            oauth.put("oauth_signature_method", "HMAC-SHA1");
            oauth.put("oauth_timestamp", timestamp);
            oauth.put("oauth_version", "1.0");
            // Token, callback and verifier are signed only when non-empty, so empty values appear
            // neither in the base string nor in the header.
            putIfSet(oauth, "oauth_token", token);
            putIfSet(oauth, "oauth_callback", callback);
            putIfSet(oauth, "oauth_verifier", verifier);

            // Keys and values are percent-encoded before sorting. The request params are signed
            // together with the oauth_ entries.
            List<String> pairs = new ArrayList<String>();
            for (Map.Entry<String, String> e : oauth.entrySet()) {
                pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    pairs.add(encode(key) + "=" + encode(String.valueOf(params.get(key))));
                }
            }
            // Sorting the encoded "key=value" strings orders them by key and then by value, e.g.
            // "oauth_nonce=x", "b=1", "a=2" becomes "a=2&b=1&oauth_nonce=x".
            Collections.sort(pairs);
            StringBuilder normalized = new StringBuilder();
            for (String pair : pairs) {
                if (normalized.length() > 0) {
                    normalized.append('&');
                }
                normalized.append(pair);
            }
            // The base string is METHOD&url&params, and the pairs are encoded a second time here,
            // e.g. "a=1&b=2" becomes "a%3D1%26b%3D2".
            String base = (method == null ? "GET" : method.toUpperCase(Locale.US)) + "&" + encode(url)
                    + "&" + encode(normalized.toString());
            // encode turns null into an empty string, so without a token secret the key ends in a
            // bare '&'.
            String key = encode(consumerSecret) + "&" + encode(tokenSecret);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // The signature is put in the same map, so the header loop emits it along with the
            // other oauth_ entries. NO_WRAP keeps the Base64 on one line.
            oauth.put("oauth_signature",
                    Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));

            StringBuilder header = new StringBuilder("OAuth ");
            // The realm, when given, comes first in the header and is not part of the signature.
            if (realm != null && realm.length() > 0) {
                header.append("realm=\"").append(encode(realm)).append("\", ");
            }
            boolean first = true;
            // The header needs no ordering, so entries come out in HashMap order. Each value is
            // encoded and quoted.
            for (Map.Entry<String, String> e : oauth.entrySet()) {
                if (!first) {
                    header.append(", ");
                }
                header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
                first = false;
            }
            return header.toString();
        } catch (Exception e) {
            // Any failure, such as HmacSHA1 or UTF-8 being unavailable, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null for empty text; malformed JSON throws RequestException.
     */
    public static JSONObject parseJson(String text) throws RequestException {
        // Null and empty text both give null, so a null result means no body rather than a parse
        // error.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new RequestException(e.getMessage());
        }
    }

    /**
     * Extracts the zip file at srcPath into destDir; false on any error.
     */
    public static boolean unzipTo(String srcPath, String destDir) {
        if (srcPath == null || destDir == null) {
            return false;
        }
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(srcPath));
            // The canonical form of destDir is the reference that each entry's path is checked
            // against.
            String base = new File(destDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Canonicalising collapses ".." and links. An entry such as "../x" that lands
                // neither on destDir nor below it stops the extraction and gives false; entries
                // already written stay in place.
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Directory entries only create folders. writeFile makes parent folders for
                    // files, so zips without directory entries still extract.
                    out.mkdirs();
                    continue;
                }
                // readAllNoClose reads only up to the end of the current entry and leaves the
                // stream open for getNextEntry.
                writeFile(readAllNoClose(zip), out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies the file at srcPath to destPath; false on any error.
     */
    public static boolean saveFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        try {
            // The whole source is held in memory before the destination is written, and readAll
            // closes the source stream.
            writeFile(readAll(new FileInputStream(srcPath)), new File(destPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getLangCode(Context context) {
        // The language comes from the default locale rather than from the context, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    /**
     * "1" when the app may post notifications, else "0".
     */
    public static String getPushSetting(Context context) {
        if (context == null) {
            return "0";
        }
        // A null context counts as disabled.
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? "1" : "0";
    }

    /**
     * The app's version code, which tells the server which push payloads the app understands.
     */
    public static String getPushVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // versionCode is returned as a decimal string. A null context or an unknown package
            // gives an empty string.
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null && value.length() > 0) {
            map.put(key, value);
        }
    }

    private static String encodeParams(Bundle params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Keys come in Bundle order, unsorted. String.valueOf turns a null value into the text
            // "null".
            for (String key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * RFC 3986 percent-encoding, as OAuth signing needs.
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        if (value == null) {
            return "";
        }
        // URLEncoder does form encoding, so it turns a space into '+', leaves '*' and escapes '~'.
        // The replacements change these to %20, %2A and '~', e.g. "a b*~" becomes "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return readAllNoClose(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAllNoClose(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Reads until read returns -1, 4 KB at a time, holding the whole content in memory.
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void writeFile(byte[] data, File file) throws IOException {
        // Parent folders are made first; if they still don't exist, the FileOutputStream
        // constructor throws. An existing file is overwritten.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
