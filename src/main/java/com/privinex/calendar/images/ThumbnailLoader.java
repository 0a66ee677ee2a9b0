/*
 * Produces bitmaps for image and video paths, either as small thumbnails or as images sized to a
 * display area, and falls back to MediaStore thumbnails when decoding or memory fails.
 * createThumbnail picks a route from the static ThumbnailSource: a MediaStore micro thumbnail
 * found by file path, a subsampled decode of the file, a display-sized image from createFsImage,
 * or a video frame. decodeScaled and the MediaStore routes hand their bitmap to cropRotate, which
 * centre-crops, scales and rotates it for the requested ThumbnailShape. All settings are static
 * fields written by the constructors, so the most recent construction governs every instance.
 */
package com.privinex.calendar.images;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import com.privinex.calendar.core.FlurryWrapper;

public final class ThumbnailLoader {
    /**
     * Static, like every field here, so each constructor call replaces it for all instances. It
     * supplies the ContentResolver and is passed to FoundImageCache and ImageCache.
     */
    private static Context context = null;

    private static ThumbnailSource source;

    /**
     * Edge length in pixels for THUMB_SHAPE_SQUARE output. Only the first constructor sets it, so
     * it keeps 150 or the last value passed there.
     */
    private static int thumbSize = 150;// store thumbnails as 150px square

    /**
     * Display-area size used by THUMB_SHAPE_ORIGINAL_RATIO and createFsImage. Only the second
     * constructor sets these, and they stay 0 until it runs.
     */
    private static int boundWidth = 0;
    private static int boundHeight = 0;

    /**
     * Pixels taken off boundHeight before fitting, in both cropRotate and createFsImage.
     */
    private static int bottomMargin = 0;

    /**
     * Sets context, source and thumbSize. It leaves boundWidth, boundHeight and bottomMargin at
     * whatever an earlier construction stored.
     */
    public ThumbnailLoader(ThumbnailSource s, Context c, int size) {
        context = c;
        source = s;
        thumbSize = size;
    }

    /**
     * Sets context, source and the display area. thumbSize keeps its previous value.
     */
    public ThumbnailLoader(ThumbnailSource s, Context c, int w, int h,
            int margin) {
        context = c;
        source = s;
        boundWidth = w;
        boundHeight = h;
        bottomMargin = margin;
    }

    /**
     * Dispatches on the static source rather than on an argument, so the route depends on the last
     * constructor call. THUMB_FS_IMG ignores shape. Returns null when the chosen route yields
     * nothing.
     */
    @SuppressLint("NewApi")
    public Bitmap createThumbnail(String path, ThumbnailShape shape) {
        ImageInfo ii = null;
        Bitmap bm = null;
        switch (source) {
        // MediaStore のサムネイルを利用
        case THUMB_MEDIA_DEC:
            ContentResolver cr = context.getContentResolver();
            StringBuilder where = new StringBuilder();
            where.append(Media.DATA).append(" = ?");
            String selection = where.toString();
            Cursor cursor;
            // Looks up the media row whose DATA column equals path. With several matches the
            // newest datetaken comes first, and only that first row is used.
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null,
                    selection, new String[] { path }, "datetaken DESC");
            if (cursor != null) {
                // No matching row leaves bm null. The cursor is closed either way.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor
                            .getColumnIndexOrThrow(Media._ID));
                    bm = Thumbnails.getThumbnail(cr, id,
                            Thumbnails.MICRO_KIND, null);
                    if (bm != null) {
                        // Rotation 0 is passed because this route has no ImageInfo, so the micro
                        // thumbnail is only cropped and scaled.
                        bm = cropRotate(bm, 0, shape);
                    }
                }
                cursor.close();
            }
            break;
        // 画像の読み込み
        case THUMB_SELF_DEC:
            // ImageInfo.position holds the rotation in degrees that decodeScaled and cropRotate
            // apply.
            ii = FoundImageCache.getImageInfo(context, path);
            bm = decodeScaled(path, ii.position, shape);
            break;
        // 表示領域サイズの画像を作成
        case THUMB_FS_IMG:
            bm = createFsImage(path);
            break;
        // 動画用ストレージから取得した時に使われる
        case THUMB_MOVIE:
            ThumbnailUtils ut = new ThumbnailUtils();
            // Mini-kind frame for the video, cropped to shape without rotation.
            bm = ut.createVideoThumbnail(path, Video.Thumbnails.MINI_KIND);
            if (bm != null) {
                bm = cropRotate(bm, 0, shape);
            }
        // THUMB_NATIVE_DEC and any other value reach here with bm still null.
        default:
        }

        return bm;

    }

    /**
     * サムネイル画像をキャッシュに格納
     * 
     * @param p
     * @param bm
     */
    public void cacheThumbnail(String p, Bitmap bm, ImageSize size) {
        // The removal runs before the put for the same p and size. decodeScaled calls this from
        // its memory-error retry with IMG_SIZE_LARGE.
        ImageCache.removeBitmap(context, p, size);
        ImageCache.putBitmap(context, p, bm, size);
    }

    // 指定形状に合わせて縮小デコードする
    private Bitmap decodeScaled(String filePath, int rotation,
            ThumbnailShape shape) {
        Bitmap bm = null;
        // The first pass reads only the dimensions and allocates no pixels, so outWidth and
        // outHeight are known before inSampleSize is chosen.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;

        opts.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops alpha. inSampleSize
        // starts at 1, so an image within bounds decodes at full size.
        opts.inPreferredConfig = Config.RGB_565;
        opts.inSampleSize = 1;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // cropの必要なサムネイルサイズ
        switch (shape) {
        case THUMB_SHAPE_SQUARE:
            // Subsamples by the longer side divided by thumbSize, truncated. Example: 4000x3000
            // with thumbSize 150 gives 4000 / 150 = 26, and cropRotate then crops and scales the
            // decoded result down to thumbSize.
            if (width > thumbSize || height > thumbSize) {
                if (width < height) {
                    opts.inSampleSize = height / thumbSize;
                } else {
                    opts.inSampleSize = width / thumbSize;
                }
            }
            break;

        case THUMB_SHAPE_ORIGINAL_RATIO:
            // 90度or270度回転している場合は、表示領域の縦横とオリジナル画像の縦横を合わせる
            if (rotation == 90 || rotation == 270) {
                // With a quarter turn, the source height will lie along the display width, so the
                // axes are paired crosswise. Example: a 3000x4000 source and a 720x1280 area give
                // 4000 / 720 = 5 and 3000 / 1280 = 2, so inSampleSize is 5.
                if (height > boundWidth || width > boundHeight) {
                    int hscale = height / boundWidth;
                    int wscale = width / boundHeight;
                    opts.inSampleSize = Math.max(hscale, wscale);
                }
            } else {
                // Unrotated, so the axes are paired directly. Example: a 3000x4000 source and a
                // 720x1280 area give 4000 / 1280 = 3 and 3000 / 720 = 4, and the larger value, 4,
                // becomes inSampleSize.
                if (height > boundHeight || width > boundWidth) {
                    int hscale = height / boundHeight;
                    int wscale = width / boundWidth;
                    opts.inSampleSize = Math.max(hscale, wscale);
                }
            }
            break;
        default:
        }
        try {
            // If the file can't be decoded, the fallback uses the MediaStore thumbnail for
            // ii.imageId: micro for square, mini otherwise, turned by ii.position.
            bm = BitmapFactory.decodeFile(filePath, opts);
            // A successful decode goes through cropRotate with the same rotation that was used to
            // pick the sample size.
            if (bm != null) {
                // crop result bitmap to final thumbnail size
                bm = cropRotate(bm, rotation, shape);
            } else {

                // fallback in case of the BitmapFactory could not decode it
                ImageInfo ii;
                ii = FoundImageCache.getImageInfo(context, filePath);
                switch (shape) {
                case THUMB_SHAPE_SQUARE:
                    bm = Thumbnails.getThumbnail(context.getContentResolver(),
                            ii.imageId, Thumbnails.MICRO_KIND, null);
                    break;
                default:
                    bm = Thumbnails.getThumbnail(context.getContentResolver(),
                            ii.imageId, Thumbnails.MINI_KIND, null);
                    break;
                }
                // The MediaStore thumbnail is only rotated here, not passed through cropRotate, so
                // its size is whatever MediaStore supplies. A null ImageInfo or a null thumbnail
                // throws NullPointerException, which the outer catch handles.
                Matrix matrix = new Matrix();
                matrix.postRotate(ii.position);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
            // A memory failure anywhere in the try block lands here. The handler retries with the
            // same options and does not raise inSampleSize.
            FlurryWrapper.logError("Thumbnail", "createThumbnail", e);
            e.printStackTrace();
            try {

                // A non-null bm means some step produced a bitmap before the error, so the file is
                // decoded and cropped again and the result is also cached. A null bm goes straight
                // to the MediaStore thumbnail.
                if (bm != null) {
                    bm = BitmapFactory.decodeFile(filePath, opts);
                    if (bm != null) {
                        bm = cropRotate(bm, rotation, shape);
                        // Cached as IMG_SIZE_LARGE under filePath, whatever the shape.
                        cacheThumbnail(filePath, bm, ImageSize.IMG_SIZE_LARGE);
                    }
                } else {
                    try {
                        ImageInfo ii;

                        ii = FoundImageCache.getImageInfo(context, filePath);
                        switch (shape) {
                        case THUMB_SHAPE_SQUARE:
                            bm = Thumbnails.getThumbnail(
                                    context.getContentResolver(), ii.imageId,
                                    Thumbnails.MICRO_KIND, null);
                            break;
                        default:
                            bm = Thumbnails.getThumbnail(
                                    context.getContentResolver(), ii.imageId,
                                    Thumbnails.MINI_KIND, null);
                            break;
                        }

                        Matrix matrix = new Matrix();
                        matrix.postRotate(ii.position);
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                bm.getHeight(), matrix, true);
                    } catch (Exception e1) {
                        FlurryWrapper.logError("Thumbnail", "createThumbnail",
                                e1);
                        // Any failure of this fallback gives a null result.
                        bm = null;
                    }
                }
            } catch (OutOfMemoryError e1) {
                // A second memory failure gets one more MediaStore attempt, but only when bm is
                // non-null. Otherwise bm is returned as it stands.
                FlurryWrapper.logError("Thumbnail", "createThumbnail", e1);
                e1.printStackTrace();
                if (bm != null) {
                    try {
                        ImageInfo ii;

                        ii = FoundImageCache.getImageInfo(context, filePath);
                        switch (shape) {
                        case THUMB_SHAPE_SQUARE:
                            bm = Thumbnails.getThumbnail(
                                    context.getContentResolver(), ii.imageId,
                                    Thumbnails.MICRO_KIND, null);
                            break;
                        default:
                            bm = Thumbnails.getThumbnail(
                                    context.getContentResolver(), ii.imageId,
                                    Thumbnails.MINI_KIND, null);
                            break;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postRotate(ii.position);
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                bm.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e3) {
                        FlurryWrapper.logError("Thumbnail", "createThumbnail",
                                e3);
                        e3.printStackTrace();
                    } catch (NullPointerException e3) {
                        FlurryWrapper.logError("Thumbnail", "createThumbnail",
                                e3);
                        e3.printStackTrace();
                    }
                }
            } catch (NullPointerException e2) {
                // A NullPointerException during the retry, such as from a null ImageInfo or
                // thumbnail, gets the MediaStore fallback regardless of bm. Failures of that
                // fallback are logged, and bm keeps its last value.
                try {
                    ImageInfo ii;

                    ii = FoundImageCache.getImageInfo(context, filePath);
                    switch (shape) {
                    case THUMB_SHAPE_SQUARE:
                        bm = Thumbnails.getThumbnail(
                                context.getContentResolver(), ii.imageId,
                                Thumbnails.MICRO_KIND, null);
                        break;
                    default:
                        bm = Thumbnails.getThumbnail(
                                context.getContentResolver(), ii.imageId,
                                Thumbnails.MINI_KIND, null);
                        break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(ii.position);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    FlurryWrapper.logError("Thumbnail", "createThumbnail", e3);
                    e3.printStackTrace();
                } catch (NullPointerException e3) {
                    FlurryWrapper.logError("Thumbnail", "createThumbnail", e3);
                    e3.printStackTrace();
                }
                FlurryWrapper.logError("Thumbnail", "createThumbnail", e2);
                e2.printStackTrace();
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the main attempt, for example from a null ImageInfo or a
            // null MediaStore thumbnail in the fallback, leads to one more try of that fallback.
            // If getThumbnail returns null again, bm is already null when createBitmap throws, so
            // null is returned.
            FlurryWrapper.logError("Thumbnail", "createThumbnail", e);
            e.printStackTrace();
            try {
                ImageInfo ii;

                ii = FoundImageCache.getImageInfo(context, filePath);
                switch (shape) {
                case THUMB_SHAPE_SQUARE:
                    bm = Thumbnails.getThumbnail(context.getContentResolver(),
                            ii.imageId, Thumbnails.MICRO_KIND, null);
                    break;
                default:
                    bm = Thumbnails.getThumbnail(context.getContentResolver(),
                            ii.imageId, Thumbnails.MINI_KIND, null);
                    break;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(ii.position);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), matrix, true);
            } catch (OutOfMemoryError e1) {
                FlurryWrapper.logError("Thumbnail", "createThumbnail", e1);
                e.printStackTrace();
            } catch (NullPointerException e2) {
                FlurryWrapper.logError("Thumbnail", "createThumbnail", e2);
                e.printStackTrace();
            } catch (Exception e3) {
                FlurryWrapper.logError("Thumbnail", "createThumbnail", e3);
                e.printStackTrace();
            }
        }
        // May be null when every route failed.
        return bm;
    }

    /**
     * 指定した形状に合わせて切り抜き、回転させる
     */
    private Bitmap cropRotate(Bitmap srcBitmap, int rotation,
            ThumbnailShape shape) {
        // Works out one source rectangle (offsetX, offsetY, width, height) and one matrix for
        // scale and rotation, then makes a single createBitmap call, so cropping, scaling and
        // rotation happen in one copy.
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int offsetX = 0;
        int offsetY = 0;
        Matrix matrix = new Matrix();
        switch (shape) {
        case THUMB_SHAPE_SQUARE:
            // Bitmaps no larger than thumbSize on both sides are neither cropped nor scaled.
            // Example: 300x200 with thumbSize 150 gives offsetX = (300 - 200) / 2 = 50, width =
            // 200 and scale 150 / 200 = 0.75, which yields a centred 150x150.
            if (thumbSize < width || thumbSize < height) {
                if (width < height) {
                    offsetY = (height - width) / 2;
                    height = width;
                } else {
                    offsetX = (width - height) / 2;
                    width = height;
                }
                float scaleL = (float) thumbSize / width;
                matrix.setScale(scaleL, scaleL);
            }
            break;
        case THUMB_SHAPE_ORIGINAL_RATIO:
            // 下部マージン分を表示領域の高さから差し引く
            int boundHeight = ThumbnailLoader.boundHeight - bottomMargin;
            float aw = boundWidth;
            float ah = boundHeight;
            float scale = 1;
            // Zero or negative bounds, as when the first constructor was used, leave scale at 1
            // with no crop, so only rotation applies.
            if (aw > 0 && ah > 0) {
                // 90度or270度回転時は、縦表示を基準にスケーリングする
                if (rotation == 90 || rotation == 270) {
                    // The bitmap is rotated after scaling, so its height is fitted to the area
                    // width and its width to the area height.
                    float wscale = aw / (float) height;
                    float hscale = ah / (float) width;
                    // The larger of the two ratios is taken. The scaled size minus the area size
                    // is halved to give a centred offset and divided by scale to give the source
                    // pixels removed from that side.
                    if (hscale < wscale) {
                        scale = wscale;
                        int w = (int) (width * scale) - boundHeight;
                        offsetX = w / 2;
                        int ow = (int) (w / scale);
                        width = width - ow;
                    } else {
                        scale = hscale;
                        int h = (int) (height * scale) - boundWidth;
                        offsetY = h / 2;
                        int oh = (int) (h / scale);
                        height = height - oh;
                    }
                    matrix.setScale(scale, scale);
                } else {
                    float wscale = aw / (float) width;
                    float hscale = ah / (float) height;
                    // Same steps as the rotated branch, with the axes paired directly.
                    if (hscale < wscale) {
                        scale = wscale;
                        int w = (int) (width * scale) - boundWidth;
                        offsetX = w / 2;
                        int ow = (int) (w / scale);
                        width = width - ow;
                    } else {
                        scale = hscale;
                        int h = (int) (height * scale) - boundHeight;
                        offsetY = h / 2;
                        int oh = (int) (h / scale);
                        height = height - oh;
                    }
                    matrix.setScale(scale, scale);
                }
            }
            break;
        default:
        }

        // Both 0 and 360 mean no turn. Any other angle is applied after the scale.
        if (rotation != 0 && rotation != 360) {
            matrix.postRotate(rotation);
        }

        try {

            // Keeps the rectangle inside the source, since createBitmap rejects out-of-range
            // rectangles. If offset plus size would overrun an axis, that axis falls back to the
            // whole bitmap with offset 0.
            if (srcBitmap.getWidth() < offsetX + width) {
                width = srcBitmap.getWidth();
                offsetX = 0;
            }
            if (srcBitmap.getHeight() < offsetY + height) {
                height = srcBitmap.getHeight();
                offsetY = 0;
            }

            // Filtering is on for smoother scaling. srcBitmap is reassigned only if the call
            // returns.
            srcBitmap = Bitmap.createBitmap(srcBitmap, offsetX, offsetY,
                    width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            // 一度だけ再試行する
            try {
                // If the retry also fails, srcBitmap still refers to the input, which is returned
                // uncropped and unscaled.
                srcBitmap = Bitmap.createBitmap(srcBitmap, offsetX, offsetY,
                        width, height, matrix, true);
            } catch (OutOfMemoryError e1) {
                FlurryWrapper.logError("Thumbnail", "cropRotate", e1);
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                FlurryWrapper.logError("Thumbnail", "cropRotate", e1);
                e1.printStackTrace();
            } catch (Exception e1) {
                FlurryWrapper.logError("Thumbnail", "cropRotate", e1);
                e1.printStackTrace();
            }
            FlurryWrapper.logError("Thumbnail", "cropRotate", e);
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Logged only, and the input bitmap is returned.
            FlurryWrapper.logError("Thumbnail", "cropRotate", e);
            e.printStackTrace();
        }

        return srcBitmap;
    }

    /**
     * 表示領域に合わせたデコードオプションを作成する
     */
    private BitmapFactory.Options computeOptions(String path) {
        // Reads only the dimensions, then derives inSampleSize from the display area.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The division is between ints and is truncated before the cast. Example: a 4000x3000
        // source and a 720x1280 area give 4000 / 720 = 5 and 3000 / 1280 = 2, so inSampleSize is
        // 5.
        float xscale = (float) (opts.outWidth / boundWidth);
        float yscale = (float) (opts.outHeight / boundHeight);
        float scale = Math.max(xscale, yscale);
        // A source that fits inside the area gives 0, which BitmapFactory treats as 1, a full-size
        // decode.
        opts.inSampleSize = (int) scale;
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Config.RGB_565;
        // Unlike in decodeScaled, this decode is not purgeable.
        opts.inPurgeable = false;
        return opts;
    }

    // 表示領域サイズの画像を作成する
    public Bitmap createFsImage(String srcPath) {
        // Decodes with computeOptions, then fits the width to boundWidth. If the result is taller
        // than the area minus bottomMargin, it trims equal bands from top and bottom. The rotation
        // from ImageInfo is applied in the same createBitmap call.
        Bitmap bm = null;
        ContentResolver cr = context.getContentResolver();
        ImageInfo imageInfo = FoundImageCache.getImageInfo(context, srcPath);
        Matrix matrix = new Matrix();
        BitmapFactory.Options opts = computeOptions(srcPath);
        int width = 0;
        int height = 0;
        int offsetY = 0;
        try {
            bm = BitmapFactory.decodeFile(srcPath, opts);
            // An undecodable file returns null without any fallback.
            if (bm == null) {
                return bm;
            }
            width = bm.getWidth();
            height = bm.getHeight();

            // The rotation goes onto the matrix first and the scale after it. The offsets below
            // are in unrotated decoded pixels.
            if (imageInfo.position != 0 && imageInfo.position != 360) {
                matrix.postRotate(imageInfo.position);
            }
            float toScale = 1.0f;
            if (boundWidth < bm.getWidth()) {
                toScale = (float) boundWidth / bm.getWidth();
                width = boundWidth;
                height = (int) (bm.getHeight() * toScale);
                // Example: with a 720x1280 area, a margin of 100 and a decoded 1000x2000 bitmap,
                // toScale = 0.72 and the scaled height of 1440 exceeds 1180, so offsetY =
                // (int)(100 / 0.72 + 160 / 0.72) / 2 = 361 / 2 = 180.
                if (height > boundHeight - bottomMargin) {
                    // はみ出した高さとマージンの半分を上端のオフセットにする
                    offsetY = (int) (bottomMargin / toScale
                            + (height - boundHeight) / toScale) / 2;
                    height = boundHeight - bottomMargin;
                } else {
                    // The scaled height fits, so nothing is trimmed.
                    offsetY = 0;
                    width = bm.getWidth();
                    height = bm.getHeight();
                }
            } else if (boundHeight < bm.getHeight()) {
                // The bitmap is not wider than the area but is taller, so it is scaled to
                // boundHeight without trimming.
                toScale = (float) boundHeight / bm.getHeight();
            }
            matrix.postScale(toScale, toScale);

            // Takes rows offsetY up to height - offsetY. In the example above, rows 180 to 1820
            // (1640 rows) scaled by 0.72 give about 720x1181.
            bm = Bitmap.createBitmap(bm, 0, offsetY, bm.getWidth(),
                    bm.getHeight() - (2 * offsetY), matrix, true);

        } catch (OutOfMemoryError e) {
            FlurryWrapper.logError("Thumbnail", "createFSImage", e);
            e.printStackTrace();
            try {
                // Retries the same decode and crop once, only when the first decode had produced a
                // bitmap. Otherwise bm stays null.
                if (bm != null) {
                    bm = BitmapFactory.decodeFile(srcPath, opts);
                    if (bm != null) {
                        bm = Bitmap.createBitmap(bm, 0, offsetY, bm.getWidth(),
                                bm.getHeight() - (2 * offsetY), matrix, true);
                    }
                }
            } catch (OutOfMemoryError e1) {
                FlurryWrapper.logError("Thumbnail", "createFSImage", e1);
                e1.printStackTrace();
                try {
                    if (bm != null) {
                        matrix.postScale(1.0f, 1.0f);
                        // Last resort: the MediaStore mini thumbnail for imageInfo.imageId,
                        // given the same rotation and scale.
                        bm = Thumbnails.getThumbnail(cr,
                                imageInfo.imageId, Thumbnails.MINI_KIND, null);
                        if (bm != null) {
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                    bm.getHeight(), matrix, true);
                        }
                    }
                } catch (OutOfMemoryError e2) {
                    FlurryWrapper.logError("Thumbnail", "createFSImage", e2);
                    e2.printStackTrace();
                } catch (NullPointerException e3) {
                    FlurryWrapper.logError("Thumbnail", "createFSImage", e3);
                    e3.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            FlurryWrapper.logError("Thumbnail", "createFSImage", e);
            e.printStackTrace();
            // When a bitmap had been decoded, falls back to the MediaStore mini thumbnail with the
            // same matrix.
            try {
                if (bm != null) {
                    matrix.postScale(1.0f, 1.0f);
                    bm = Thumbnails.getThumbnail(cr,
                            imageInfo.imageId, Thumbnails.MINI_KIND, null);
                    if (bm != null) {
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                bm.getHeight(), matrix, true);
                    }
                }
            } catch (OutOfMemoryError e1) {
                FlurryWrapper.logError("Thumbnail", "createFSImage", e1);
                e1.printStackTrace();
            } catch (NullPointerException e2) {
                FlurryWrapper.logError("Thumbnail", "createFSImage", e2);
                e2.printStackTrace();
            }
        }

        // Null when decoding and every fallback failed.
        return bm;
    }
}
