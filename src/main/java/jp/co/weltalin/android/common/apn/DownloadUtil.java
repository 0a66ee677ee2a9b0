/*
 * Static helpers for moving bytes between HTTP responses, app-private files, assets and strings.
 * downloadToFile fetches a URL, names the file from a hash of the URL plus an extension chosen
 * from the Content-Type, and streams the body into private storage. findCachedFile rebuilds the
 * same prefixed name to locate that file later. copyStream, writeString and the read helpers close
 * the stream they are handed, and closeInputStream and closeOutputStream accept null and swallow
 * close errors.
 */
package jp.co.weltalin.android.common.apn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DownloadUtil {

    /**
     * URLへの接続を開始します
     * @param url 対象のURL
     */
    public static void fetchInBackground(String... url) {
        // Fire-and-forget: the requests run on an AsyncTask worker, response bodies are discarded
        // and no result reaches the caller.
        UrlFetchTask task = new UrlFetchTask();
        task.execute(url);
    }


    /**
     * 引数のURLからファイルをダウンロードします
     * ファイルは内部メモリに保存されます
     * @param url ダウンロードするファイルのURL
     * @return 保存したファイル名
     */
    public static String downloadToFile(Context context, String url) {
        // Stays null for a null or empty url, when no response comes back or when saving fails.
        // Otherwise the built name is returned.
        String fileName = null;

        if (url != null && url.length() != 0) {
            HttpFetcher fetcher = new HttpFetcher();
            HttpResponse response = fetcher.fetch(url);
            if (response != null) {
                Header contentTypeHeader = response.getFirstHeader("Content-Type");
                String contentType = null;
                if (contentTypeHeader != null) {
                    contentType = contentTypeHeader.getValue();
                }

                // The name is built before the body is read, so a missing Content-Type header
                // gives the bare URL hash with no prefix or extension.
                fileName = buildFileName(url, contentType);

                HttpEntity entity = response.getEntity();
                InputStream contentStream = null;
                try {
                    contentStream = entity.getContent();

                    FileOutputStream fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    // copyStream closes fileOut itself; on a failed copy the partly written file
                    // is deleted so no truncated file is left under the cached name.
                    if (!DownloadUtil.copyStream(fileOut, contentStream)) {
                        context.deleteFile(fileName);
                        fileName = null;
                    }
                } catch (IllegalStateException e) {
                    fileName = null;
                } catch (IOException e) {
                    // This also covers openFileOutput failing, since FileNotFoundException is an
                    // IOException.
                    fileName = null;
                } finally {
                    // Only the response stream is closed here; the file stream is closed by
                    // copyStream.
                    closeInputStream(contentStream);
                }
            }
        }

        return fileName;
    }

    /**
     * URL から安全な ファイル名を生成します
     * @param url json ファイルのダウンロード元の URL
     * @param contentType ダウンロードしたファイルの content-type
     * @return URLから生成したファイル名
     */
    @SuppressLint("DefaultLocale")
    public static String buildFileName(String url, String contentType) {
        String fileName = null;
        if (url != null) {
            // Without a content type the result is this hash alone, with neither prefix nor
            // extension.
            fileName = UrlHasher.hash(url);

            if (contentType != null) {
                String c = contentType.toLowerCase();
                String ext = "";

                if (c.contains("png")) {
                    ext = ".png";
                } else if (c.contains("jpeg") || c.contains("jpg")) {
                    ext = ".jpg";
                } else if (c.contains("gif")) {
                    ext = ".gif";
                } else if (c.contains("bmp")) {
                    ext = ".bmp";
                } else if (c.contains("xml")) {
                    ext = ".xml";
                } else if (c.contains("json")) {
                    ext = ".json";
                }

                fileName = "ab_peron__" + fileName + ext;
            }
        }

        return fileName;
    }

    /**
     * URLからキャッシュしたファイルを検索します
     * contentType が指定されていない場合は，ファイル名に対して拡張子（.png, .jpg, .bmp, .gif, .xml, .json）を
     * 順番に付けて検索します
     * @param url ファイルのダウンロード元URL
     * @param contentType 拡張子の指定
     * @return URLからキャッシュしたファイル File objectを返します．見つからない場合は null
     */
    public static File findCachedFile(Context context, String url, String contentType) {
        File result = null;

        if (url != null) {
            // Same prefix and hash as buildFileName, so this matches the names it builds from a
            // non-null content type.
            String fileName = "ab_peron__" + UrlHasher.hash(url);
            if (contentType == null) {
                // The first existing file in this order wins, so if one hash were stored under two
                // extensions the .png file is returned before the .jpg one.
                String[] exts = {".png", ".jpg", ".bmp", ".gif", ".xml", ".json"};
                for (int i = 0; i < exts.length; i++) {
                    File file = context.getFileStreamPath(fileName + exts[i]);
                    if (file.exists()) {
                        return file;
                    }
                }
            } else {
                // The argument is appended verbatim, so it must already be an extension such as
                // ".png", not a MIME type.
                fileName = fileName + contentType;
                File file = context.getFileStreamPath(fileName);
                if (file.exists()) {
                    return file;
                }
            }
        }

        return result;
    }

    /**
     * inputStream から outputStream の形でバイトデータをコピーします
     */
    public static boolean copyStream(OutputStream outputStream, InputStream inputStream) {
        try {
            // Copies in 8 KB chunks until read returns -1, then flushes.
            byte[] buf = new byte[8192];

            try {
                while (true) {
                    int readBytes = inputStream.read(buf);
                    if (readBytes == -1) {
                        break;
                    }
                    outputStream.write(buf, 0, readBytes);
                }

                outputStream.flush();
            } catch (IOException e) {
                ApnUtils.logError("ERROR: 書き込み時にエラーが発生しました " + e);
                // The finally block still closes outputStream before this false is returned;
                // inputStream is left open for the caller.
                return false;
            }

        } finally {
            closeOutputStream(outputStream);
        }

        return true;
    }

    public static boolean writeString(FileOutputStream out, String content) {
        // A null content returns false before the try, so in this case out is not closed.
        if (content == null) {
            return false;
        }

        try {
            // getBytes encodes with the platform default charset.
            out.write(content.getBytes());
            out.flush();
            return true;
        } catch (IOException e) {
            ApnUtils.logError("ERROR: 書き込み時にエラーが発生しました " + e);
            e.printStackTrace();
        } finally {
            closeOutputStream(out);
        }

        return false;
    }

    public static String readString(InputStream in) {
        String res = null;

        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try{
            while(true){
                int readBytes = in.read(buf);
                if(readBytes == -1) break;
                out.write(buf, 0, readBytes);
            }
            // Decodes the collected bytes with the platform default charset; an IOException
            // instead leaves res null and discards partial data.
            res = out.toString();
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }

        return res;
    }

    public static String readEntityString(HttpEntity entity) {
        String res = null;
        InputStream in = null;
        try {
            in = entity.getContent();
            // Null is returned if getContent throws or readString fails; readString already closes
            // in, and the second close in finally is absorbed by closeInputStream.
            res = readString(in);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }
        return res;
    }

    public static String readAsset(Context context, String fileName) {
        AssetManager assets = context.getResources().getAssets();

        StringBuilder result = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream is = null;

        try {
            is = assets.open(fileName);

            byte[] buf = new byte[8192];

            while(true) {
                int readBytes = is.read(buf);
                if (readBytes == -1) {
                    break;
                }

                bytes.write(buf, 0, readBytes);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
        }

        // Never returns null: if opening or reading fails, whatever bytes arrived are decoded,
        // which is an empty string when the asset could not be opened.
        result.append(bytes.toString());

        return result.toString();
    }

    /**
     * Null-safe close that ignores any IOException from close; closeOutputStream below does the
     * same for output streams.
     */
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

}
