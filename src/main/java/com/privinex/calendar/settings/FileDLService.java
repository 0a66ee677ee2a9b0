/*
 * Downloads server files into the app's private files directory, handling one intent at a time on
 * the IntentService worker thread. onHandleIntent branches on the "type" extra. "howto" replaces
 * files/howto with a language-specific zip's unpacked entries, or on Japanese locales only stores
 * the language. "cpi" saves an image and an optional text file under files/cpi. Any other type,
 * including none, saves a banner image under files/banner. Each URL is the server URL plus a fixed
 * asset path, a language directory and, for banner and CPI files, the name from the extras.
 * Exceptions are printed and swallowed.
 */
package com.privinex.calendar.settings;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.cf.common.android.HttpFetcher;
import com.cf.common.android.HttpResponse2;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.util.AppPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDLService extends IntentService {

    /**
     * These paths are appended after Settings2.getServerUrl() and before the language directory.
     */
    private final String bannerPath = "/petacal_fe/public/assets/img/setting_banner/";
    private final String cpiPath = "/petacal_fe/public/assets/img/setting_cpi/";
    private final String howtoPath = "/petacal_fe/public/assets/img/howto/";

    private final String jpDir = "jp/";
    private final String enDir = "en/";
    private final String koDir = "ko/";
    private final String cnDir = "cn/";
    private final String twDir = "tw/";

    /**
     * howtoDir is used when building string paths, and the literal "howto" in the File
     * constructors must name the same directory.
     */
    private final String howtoZipName = "howto.zip";
    private final String howtoDir = "/howto/";

    private final String urlKey = "url";
    private final String typeKey = "type";
    private final String howtoKey = "howto";
    private final String cpiKey = "cpi";
    private final String textKey = "text";

    /**
     * Used by the image, zip and unzip copies; downloadStream reads 4 × 1024 = 4096 bytes at a
     * time.
     */
    private final int bufferSize = 1024;

    public FileDLService() {
        // IntentService needs a public no-argument constructor so the system can create the
        // service; the name given also names its worker thread.
        super("MenuBannerService");
    }

    public FileDLService(String namekun) {
        super(namekun);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent with no extras does nothing.
        if (extras != null) {
            String type = extras.getString(typeKey);
            if (howtoKey.equals(type)) {
                // ハウトウをダウンロード
                if (LocaleUtils.isJapanese()) {
                    // 日本語の場合は言語だけ保存
                    new AppPrefs(getApplicationContext()).putString2("petacal_menu_howto_lang", Locale.getDefault().getLanguage());
                } else {
                    downloadHowto(getHowtoUrl(), howtoZipName);
                }
            } else if (cpiKey.equals(type)) {
                // CPI İmage ve Text de indir
                String url = extras.getString(urlKey);
                // The url extra is both the remote name and the local file name. For example,
                // "a.png" is fetched from
                // <server>/petacal_fe/public/assets/img/setting_cpi/en/a.png and saved as
                // files/cpi/a.png.
                if (url != null) {
                    downloadImage(getCpiUrl() + url, url, cpiKey);
                    // The text file is fetched only when url is present, and after the image
                    // attempt.
                    String text = extras.getString(textKey);
                    if (text != null) {
                        downloadStream((getCpiUrl() + text), text, cpiKey);
                    }
                }
            } else {
                // Menü banner indir
                String url = extras.getString(urlKey);
                if (url != null) {
                    downloadImage(getBannerUrl() + url, url, "banner");
                }
            }
        }
    }

    /**
     * Checks run in the order Japan, Korea, China, Taiwan, and the first match wins; otherwise
     * "en/" is used. getCpiUrl and getHowtoUrl follow the same order.
     */
    private String getBannerUrl() {
        String lang = enDir;
        if (LocaleUtils.isJapanese()) {
            lang = jpDir;
        } else if (LocaleUtils.isKorea()) {
            lang = koDir;
        } else if (LocaleUtils.isChina()) {
            lang = cnDir;
        } else if (LocaleUtils.isTaiwan()) {
            lang = twDir;
        }

        return Settings2.getServerUrl() + bannerPath + lang;
    }

    private String getCpiUrl() {
        String lang = enDir;
        if (LocaleUtils.isJapanese()) {
            lang = jpDir;
        } else if (LocaleUtils.isKorea()) {
            lang = koDir;
        } else if (LocaleUtils.isChina()) {
            lang = cnDir;
        } else if (LocaleUtils.isTaiwan()) {
            lang = twDir;
        }

        return Settings2.getServerUrl() + cpiPath + lang;
    }

    /**
     * Decodes the response into a Bitmap and re-encodes it as PNG, so the stored file is PNG
     * whatever format the server sent. PNG ignores the quality value of 100. If decoding returns
     * null, nothing is written.
     */
    private void downloadImage(String url, String filename, String dir) {
        try {
            HttpResponse2 resp = HttpFetcher.getInstance().fetch("GET", url, false);
            if (resp != null) {
                InputStream stream = resp.getStream();
                if(stream != null) {
                    File file = new File(getFilesDir(), dir);
                    // mkdir creates only the last directory level, inside getFilesDir().
                    if(!file.exists()) {
                        file.mkdir();
                    }
                    Bitmap bitmap;
                    // The stream is closed even if decoding throws.
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }

                    if (bitmap != null) {
                        FileOutputStream f = new FileOutputStream(new File(file, filename));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                        } finally {
                            f.close();
                        }
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the response bytes unchanged to files/<dir>/<fileName>. An IOException during the
     * copy deletes the partial file.
     */
    private void downloadStream(String url, String fileName, String dir) {
        try {
            HttpResponse2 resp = HttpFetcher.getInstance().fetch("GET", url, false);
            if (resp != null) {
                InputStream is = resp.getStream();
                if(is != null) {
                    File file = new File(getFilesDir(), dir);
                    if(!file.exists()) {
                        file.mkdir();
                    }
                    FileOutputStream f = new FileOutputStream(new File(file, fileName));
                    byte[] buffer = new byte[bufferSize * 4];

                    try {
                        int len = 0;
                        while (-1 != (len = is.read(buffer))) {
                            f.write(buffer, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        new File(file, fileName).delete();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (f != null) {
                                f.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private String getHowtoUrl() {
        String lang = enDir;
        if (LocaleUtils.isJapanese()) {
            lang = jpDir;
        } else if (LocaleUtils.isKorea()) {
            lang = koDir;
        } else if (LocaleUtils.isChina()) {
            lang = cnDir;
        } else if (LocaleUtils.isTaiwan()) {
            lang = twDir;
        }
        return Settings2.getServerUrl() + howtoPath + lang + howtoZipName;
    }

    /**
     * Replaces files/howto with the freshly unpacked zip. On success it stores Locale.toString()
     * (for example "en_US") as the howto language and returns. Every failure path ends by
     * resetting petacal_menu_xml_version to 0, so the next start downloads it again.
     */
    private void downloadHowto(String url, String filename) {
        AppPrefs prefs = new AppPrefs(getApplicationContext());
        try {
            HttpResponse2 resp = HttpFetcher.getInstance().fetch("GET", url, false);
            if (resp != null) {
                InputStream stream = resp.getStream();
                if(stream != null) {
                    // ダウンロード開始前にまずディレクトリごと削除
                    try {
                        // Deletes the direct children of files/howto and then the directory
                        // itself, before the download finishes. The old content is therefore gone
                        // even if the new download fails. Deletion errors are printed and the
                        // download goes on.
                        File dirFile = new File(getFilesDir(), "howto");
                        if (dirFile.exists()) {
                            File[] f = dirFile.listFiles();
                            for (File ff : f) {
                                ff.delete();
                            }
                            dirFile.delete();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    File file = new File(getFilesDir(), "howto");
                    if(!file.exists()) {
                        file.mkdir();
                    }

                    // Writes the archive as files/howto/howto.zip.
                    FileOutputStream f = new FileOutputStream(new File(file, filename));
                    try {
                        byte[] buffer = new byte[bufferSize];
                        int length = 0;
                        while((length = stream.read(buffer)) != -1) {
                            f.write(buffer, 0, length);
                        }
                    } finally {
                        // The nested finally closes the network stream even if closing the file
                        // throws.
                        try {
                            f.close();
                        } finally {
                            stream.close();
                        }
                    }

                    // zipファイル解凍
                    if(unzipHowto(getFilesDir().getPath() + howtoDir +howtoZipName)) {
                        prefs.putString2("petacal_menu_howto_lang", Locale.getDefault().toString());
                        return;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        prefs.putInt2("petacal_menu_xml_version", 0);
    }

    /**
     * Extracts each entry flat into files/howto using only the last part of its name, so
     * "img/step1.png" becomes files/howto/step1.png. Entries that share a last name overwrite each
     * other. Returns true after the zip itself is removed, and false if opening, reading or
     * cleanup throws.
     */
    private boolean unzipHowto(String filePath) {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(filePath));
            try {
                ZipEntry zentry = null;

                while((zentry = zin.getNextEntry()) != null) {
                    File f = new File(zentry.getName());
                    // フォルダは作成しないものとする
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getFilesDir().getPath() + howtoDir + f.getName()));
                    int size;
                    byte[] buffer = new byte[bufferSize];
                    while ((size = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, size);
                    }
                    // Each entry is closed before getNextEntry moves on to the next one.
                    zin.closeEntry();
                    out.close();
                }
            } finally {
                zin.close();
            }

            // zipファイル自体を消しておく
            try {
                File file = new File(getFilesDir(), "howto");
                if (file.exists()) {
                    File[] f = file.listFiles();
                    for (File ff : f) {
                        // Only howto.zip is removed, and the loop stops at the first match.
                        if (ff.getName().equals(howtoZipName)) {
                            ff.delete();
                            break;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
