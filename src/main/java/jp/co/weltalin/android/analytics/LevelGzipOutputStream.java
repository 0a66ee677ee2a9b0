/*
 * Gzip stream that sets its inherited deflater to a caller-chosen compression level before any
 * data is written, so all of its output uses that level.
 */
package jp.co.weltalin.android.analytics;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

class LevelGzipOutputStream extends GZIPOutputStream {
  final YqlLogSender owner;
  final int level;

  LevelGzipOutputStream(YqlLogSender that, OutputStream out, int level) throws IOException {
    super(out);
    this.owner = that;
    this.level = level;
    this.def.setLevel(this.level);
  }
}
