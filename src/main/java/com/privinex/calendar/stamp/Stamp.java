/*
 * Models one calendar stamp and resolves it to a Drawable. A stamp is identified by a category and
 * an ordinal packed into one int id. Built-in stamps map through the stampDrawableIds table to a
 * bundled resource. Category 3000 stamps come from StampManager slots and are loaded through
 * DecoStampDao, with two reserved ordinals drawn as plus and minus button images. Static factories
 * hand out instances through a soft-referenced SparseArray, and each instance keeps soft caches of
 * its rendered images. StampManager's refresh, downloading and new-stamp flags decide which cached
 * image is reused, and StampIterator walks a display category through getCategoryCount, lookupId
 * and those factories.
 */
package com.privinex.calendar.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.privinex.calendar.R;
import com.privinex.calendar.database.StampKeywordQuery;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Instances stay mutable through setOrdinal, setLabel and setDrawable after they are cached, so a
 * change made by one caller is seen by every later caller that gets the same cached instance.
 */
public class Stamp {

    /**
     * All three image caches start as empty soft references, so the first getDrawable or
     * getThumbnail call on a new instance always builds its image.
     */
    public Stamp(int category, int ordinal, Resources resources)
    {
        this.category = category;
        this.ordinal = ordinal;
        this.resources = resources;
        this.colorCache = new SoftReference<Drawable>(null);
        this.plainCache = new SoftReference<Drawable>(null);
        this.widgetCache = new SoftReference<Drawable>(null);
    }

    /**
     * Packs the pair into one int with the category in the ten-thousands and above: makeId(2, 85)
     * is 20085, which getCached splits back with / 10000 and % 10000. The round trip only holds
     * while the ordinal stays between 0 and 9999.
     */
    private static int makeId(int category, int ordinal)
    {
        return category * 10000 + ordinal;
    }

    /**
     * Computed from the current fields on every call, so setOrdinal changes the id and with it
     * equals. The SparseArray entry the instance was cached under keeps its old key.
     */
    public int getId()
    {
        return makeId(this.category, this.ordinal);
    }

    public int getOrdinal()
    {
        return this.ordinal;
    }

    /**
     * The soft image caches are not cleared here, so images built for the old ordinal can still be
     * returned afterwards.
     */
    public void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }

    public int getCategory()
    {
        return this.category;
    }
    
    /**
     * Equality compares only getId, so two instances with the same category and ordinal are equal
     * whatever their label, drawable or cached images.
     */
    @Override
    public boolean equals(Object another)
    {
        if (another == null || !(another instanceof Stamp))
        {
            return false;
        }
        return ((Stamp)another).getId() == this.getId();
    }

    /**
     * Indexes stampDrawableIds by category and then by ordinal, and returns 0 when either is past
     * the end of its row. For example, category 0 with ordinal 2 gives R.drawable.stamp_cherry. A
     * custom stamp, with category 3000, always gets 0 because the table has far fewer rows.
     */
    public int getResourceId()
    {
    	int resource = 0;
    	if(stampDrawableIds.length > category) {
    		int[] dids = stampDrawableIds[category];
    		if(dids.length > ordinal) {
    		    // Logs on every successful lookup. getThumbnail, hasSpecialStyle and
    		    // composeWithPalette each call this method, so one colored thumbnail request can
    		    // log several times.
    		    com.privinex.calendar.util.DebugLog.logMessage("Stamp", "category=" + category + " ordinal=" + ordinal);
    			resource = dids[ordinal];
    		}
    	}
    	
        return resource;
    }
    
    private final int category;
    private int ordinal;
    /**
     * Set only through setDrawable and returned by the no-argument getDrawable; it is independent
     * of the three soft caches below.
     */
    private Drawable drawable;
    /**
     * Used for every resource lookup and as the target resources of the BitmapDrawables built by
     * the compose methods.
     */
    private final Resources resources;
    /**
     * スタンプの名称
     */
    private String label; 
    /**
     * Shared by all instances. The category 5 branch of getCategoryCount and getSearchResults both
     * read its current value at call time.
     */
    public static String searchKeyword;
    static Drawable placeholderDrawable = null;
    /**
     * Decoded by composeWithPalette the first time it runs, then reused by every instance.
     */
    static Bitmap newBadgeBitmap;
    /**
     * Decoded and scaled to 72 by 72 by composeWithBatu the first time it is needed, then shared
     * by every instance.
     */
    static Bitmap batuBitmap;

    /**
     * Holds the processed image. getDrawable fills it when colored is true and StampManager
     * reports downloading, and getButtonDrawable stores the tc button variant here.
     */
    private SoftReference<Drawable> colorCache;
    /**
     * Holds the unprocessed image. getDrawable, getButtonDrawable and getThumbnail all read and
     * write this same slot, so whichever fills it first answers the others until the referent is
     * collected.
     */
    private SoftReference<Drawable> plainCache;
    /**
     * Read and written only by getThumbnail, for the badge-composed images of stamps that
     * hasSpecialStyle accepts.
     */
    private SoftReference<Drawable> widgetCache;

    /**
     * カスタムスタンプかどうか判定
     *
     * @return カスタムスタンプの場合 true
     */
    public boolean isCustom() {
        // 3000 is the category getOrCreateCustom gives every instance it builds, so this holds for
        // all of them.
        return getCategory() == 3000;
    }

    /**
     * スタンプのDrawableを取得
     *
     * @param context
     * @param colored 加工済みのドローアブルが必要な場合true
     * @return スタンプのDrawable
     */
    public Drawable getDrawable(Context context, boolean colored) {
        Drawable newStamp;

        // Custom ordinals are offset by 3001. getOrCreateCustom stores the StampManager id plus
        // 3001 and keeps 3000 and 3001 for the buttons, so id here is the stored id, -1 for the
        // plus button or 0 for the minus button. For example, ordinal 3058 gives id 57.
        int id = this.ordinal - 3001;

        // Any id below 1 goes to getButtonDrawable, which only handles -1 and 0. A stamp whose
        // ordinal is below 3000, such as those built from lookupId, lands here and gets null.
        if (id < 1) {
            newStamp = getButtonDrawable(id);
        } else {
            // While StampManager asks for a refresh, the caches are bypassed, and the image is
            // rebuilt and re-cached on every call.
            if (!StampManager.getRefreshNeeded()) {
                // The same colored-and-downloading test picks the slot here and again when
                // building and storing below. The read, the build and the write therefore use one
                // slot, as long as the flag does not change between them.
                newStamp =  colored && StampManager.getDownloading() ? colorCache.get() : plainCache.get();
                if (newStamp != null) {
                    return newStamp;
                }
            }

                // The processed form overlays the batu bitmap on the stored image; the plain form
                // loads the stored image unchanged.
                if (colored && StampManager.getDownloading()) {
                    // 加工時
                    newStamp = composeWithBatu(context, id);
                } else {
                    // プレーン
                    newStamp = DecoStampDao.loadStampDrawable(context, id, false);
                }

                // Covers a missing stored image on the plain path. composeWithBatu always returns
                // a new BitmapDrawable with its own star fallback, so the processed path never
                // reaches this with null.
                if (newStamp == null) {
                    // The star is cached below like any loaded image, so a missing stored image is
                    // not looked up again until the soft reference clears or a refresh is
                    // requested.
                    newStamp = this.resources.getDrawable(R.drawable.stamp_star);
                }

                if (colored && StampManager.getDownloading()) {
                    this.colorCache = new SoftReference<Drawable>(newStamp);
                } else {
                    this.plainCache = new SoftReference<Drawable>(newStamp);
                }
        }

        return newStamp;
    }

    /**
     * Returns the plus image for id -1 and the minus image for id 0, each in a tc variant kept in
     * colorCache or a df variant kept in plainCache. Unlike getDrawable, this method never checks
     * the refresh flag, and any other id returns null.
     */
    private Drawable getButtonDrawable(int id) {
        Drawable newStamp = null;
        int drawableId;
        // The plus button's look follows StampManager.getHasNewStamp(): the tc variant when it
        // reports a new stamp, the df variant otherwise.
        if (id == -1) {
            if (StampManager.getHasNewStamp()) {
                newStamp = colorCache.get();
                if (newStamp == null) {
                    drawableId = R.drawable.plus_bt_tc;
                    newStamp = this.resources.getDrawable(drawableId);
                    this.colorCache = new SoftReference<Drawable>(newStamp);
                }
            } else {
                newStamp = plainCache.get();
                if (newStamp == null) {
                    drawableId = R.drawable.plus_bt_df;
                    newStamp = this.resources.getDrawable(drawableId);
                    this.plainCache = new SoftReference<Drawable>(newStamp);
                }
            }
        } else if (id == 0) {

            // The minus button's look follows StampManager.getDownloading(), the same flag
            // getDrawable uses to choose the batu overlay.
            if (StampManager.getDownloading()) {
                newStamp = colorCache.get();
                if (newStamp == null) {
                    drawableId = R.drawable.minus_bt_tc;
                    newStamp = this.resources.getDrawable(drawableId);
                    this.colorCache = new SoftReference<Drawable>(newStamp);
                }
            } else {
                newStamp = plainCache.get();
                if (newStamp == null) {
                    drawableId = R.drawable.minus_bt_df;
                    newStamp = this.resources.getDrawable(drawableId);
                    this.plainCache = new SoftReference<Drawable>(newStamp);
                }
            }
        }
        return newStamp;
    }
        
    /**
     * Builds the list image from the bundled resource table. Stamps accepted by hasSpecialStyle
     * get the badge composed on when colored is true; every other case uses the plain resource.
     * The cache is checked before the resource id, so a plainCache entry left by getDrawable is
     * returned for any stamp, including custom ones whose getResourceId is 0.
     */
    public Drawable getThumbnail(boolean colored)
    {
        Drawable thumbnail;

        if (colored && this.hasSpecialStyle()) {
            thumbnail = this.widgetCache.get();
            if (thumbnail != null)
            {
                return thumbnail;
            }
        } else {
            thumbnail = this.plainCache.get();
            if (thumbnail != null)
            {
                return thumbnail;
            }
        }
        
        int id = getResourceId();
        // No table entry, as for every custom stamp: the method returns null and caches nothing,
        // so the lookup repeats on each call.
        if(id == 0) {
            thumbnail = null;
        }
        else {
    
            if (colored && this.hasSpecialStyle())
            {
                // The composed form goes to widgetCache, while the same stamp's uncolored form
                // goes to plainCache, so both forms can be cached at once.
                thumbnail = this.composeWithPalette();
                this.widgetCache = new SoftReference<Drawable>(thumbnail);
            }
            else
            {
                if(id == 2999 || id == 2998) {
                    thumbnail = this.resources.getDrawable(R.drawable.widget_stamp_space70);
                } else {
                	thumbnail = this.resources.getDrawable(id);
                }
                if(thumbnail == null) {
                    this.resources.getDrawable(R.drawable.stamp_star);
                }
                this.plainCache = new SoftReference<Drawable>(thumbnail);
            }
        }
        
        return thumbnail;
    }
    
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
    
    public Drawable getDrawable()
    {
        return this.drawable;
    }
    
    /**
     * スタンプの名称を返す
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * スタンプの名称をセット
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Custom stamps never match, because their resource id is 0. The five listed resources are the
     * last entries of the final stampDrawableIds row.
     */
    private boolean hasSpecialStyle()
    {
        switch (this.getResourceId())
        {
            // パレット用の装飾を重ねるスタンプ
            case R.drawable.stamp_695:
            case R.drawable.stamp_696:
            case R.drawable.stamp_697:
            case R.drawable.stamp_698:
            case R.drawable.stamp_699:
                return true;
        }
        
        return false;
    }
    
    /**
     * Draws the stamp bitmap and then the shared badge bitmap, both at the top-left, into a new
     * bitmap the size of the stamp. The badge is not scaled, so any part of it beyond the stamp's
     * size is clipped. Each call decodes and composes again; getThumbnail avoids repeats by
     * caching the result in widgetCache.
     */
    private Drawable composeWithPalette()
    {
        // Only reached after hasSpecialStyle has accepted the stamp, so the resource id is one of
        // the five listed resources and never 0.
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, this.getResourceId());
        
        if (Stamp.newBadgeBitmap == null)
        {
            Stamp.newBadgeBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.palette_stamp_new);
        }
        
        // The new ARGB_8888 bitmap starts fully transparent and has an alpha channel, so the
        // stamp's transparent areas stay transparent under the badge.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(Stamp.newBadgeBitmap, 0, 0, null);

        return new BitmapDrawable(this.resources, newBitmap);
    }

    /**
     * Builds the processed custom image: the stored bitmap for this id, or the star scaled to 72
     * by 72 when none loads, with the batu bitmap drawn over it. The stored Drawable is expected
     * to be a BitmapDrawable; the cast throws ClassCastException for any other type.
     */
    private Drawable composeWithBatu(Context context, int id) {

        Drawable stored = DecoStampDao.loadStampDrawable(context, id, false);
        Bitmap bitmap = stored == null ? null : ((BitmapDrawable) stored).getBitmap();
        if(bitmap == null) {
        	bitmap = ((BitmapDrawable) this.resources.getDrawable(R.drawable.stamp_star)).getBitmap();
        	// Scaling the fallback to 72 by 72 gives it the same size as the overlay.
        	bitmap = Bitmap.createScaledBitmap(bitmap, 72, 72, true);
        }
        if (Stamp.batuBitmap == null) {

            Stamp.batuBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.batu_bt_df, null);
            // The decoded overlay is replaced by its scaled copy, so later calls skip both
            // decoding and scaling.
            Stamp.batuBitmap = Bitmap.createScaledBitmap(batuBitmap, 72, 72, true);
        }

        // The canvas takes the base bitmap's size. A stored bitmap larger than 72 pixels has the
        // overlay only in its top-left corner, and a smaller one clips the overlay.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(Stamp.batuBitmap, 0, 1, null);	// 1px下にずらして重ねる

        return new BitmapDrawable(this.resources, newBitmap);
    }

    static private int[] categoryIndexes = { 0, 1, 2, 3, 4 };
    // 先頭の桁がカテゴリ+1、残りの桁がカテゴリ内の位置
    static private int[][] stampCodes = {
        {
            10, 11, 12, 13, 14, 618, 15, 16, 17, 18,
            19, 110, 111, 112, 113, 114, 393, 394, 296, 297,
            290, 291, 292, 293, 298, 129, 141, 147, 640, 177,
            178, 179, 180, 648, 530, 643, 128, 444, 663, 445,
            538, 539, 540, 541, 542, 576, 577, 573, 130, 131,
            191, 188, 574, 388, 654, 183, 182, 692, 581, 174,
            616, 558, 600, 575, 559, 395, 299, 443, 181, 175,
            506, 189, 176, 665, 664, 571, 396, 379, 380, 192,
            381, 397, 653, 382, 187, 186, 658, 659, 373, 531,
            195, 537, 570, 552, 493, 501, 495, 508, 509, 517,
            547, 498, 196, 197, 198, 556, 199, 278, 568, 389,
            533, 603, 560, 194, 185, 572, 652, 190, 565, 561,
            562, 145, 142, 569, 143, 144, 372, 135, 136, 137,
            138, 139, 140, 632, 132, 520, 646, 133, 134, 146,
            193, 125, 126, 127, 650, 124, 184, 284, 523, 409,
            410, 411, 412, 413, 414, 415, 416, 417,	418,
            583, 584, 585, 586, 587, 588, 589,		590, 591, 592,
            593, 594, 595, 596, 597,
            672, 673, 674, 675, 676, 677, 678, 679, 680, 681,
            682, 683, 684, 685, 686, 687, 688, 689,
            450, 451, 452, 453, 454, 455, 456, 457, 458, 459,
            460, 461, 462, 463, 464, 465, 466, 467, 468, 469,
            470, 471, 472, 473, 474, 475
        },
        {
            20, 260, 261, 263, 639, 536, 25, 635, 557, 237,					// 10
            620, 294, 295, 272, 698, 269, 270, 283, 216, 21,				// 20
            238, 22, 604, 563, 241, 265, 23, 24, 548, 546,					// 30
            605, 259, 657, 398, 264, 268, 266, 215, 383, 280,				// 40
            699, 510, 494, 500, 655, 621, 285, 210, 217, 218,				// 50
            219, 286, 287, 267, 671, 502, 694, 262, 242, 243,				// 60
            275, 276, 288, 271, 514, 505, 244, 209, 206, 627,				// 70
            384, 211, 212, 213, 277, 274, 281, 214, 208, 279,				// 80
            282, 240, 256, 551, 550, 566, 525, 225, 226, 227,				// 90
            228, 229, 245, 246, 651, 522, 521, 633, 532, 545,				// 100
            236, 235, 234, 253, 251, 247, 248, 252, 254, 249,				// 110
            661, 662, 660, 255, 250, 273, 580, 649, 667, 578,				// 120
            579, 289, 385, 386, 399, 480, 647, 582, 481, 482,				// 130
            624, 483, 623, 484, 485, 499									// 136
        },
        {
            45, 46, 47, 48, 374, 390, 360, 27, 486, 612,					// 10
            363, 117, 151, 150, 544, 606, 507, 221, 636, 155,				// 20
            511, 610, 613, 608, 553, 622, 369, 231, 232, 567,				// 30
            233, 371, 368, 634, 607, 691, 641, 549, 220, 258,				// 40
            487, 375, 353, 354, 365, 626, 355, 357, 358, 645,				// 50
            359, 361, 165, 166, 167, 168, 224, 156, 157, 158,				// 60
            159, 497, 391, 160, 161, 162, 163, 642, 564, 513,				// 70
            164, 115, 116, 148, 628, 629, 149, 154, 222, 625,				// 80
            376, 169, 602, 601, 170, 171, 223, 424, 669, 364,				// 90
            392, 630, 695, 118, 119, 172, 173, 535, 696, 362,				// 100
            656, 239, 153, 152, 366, 367, 351, 350, 329, 356,				// 110
            377, 387, 120, 121, 122, 123, 690, 257, 519, 230,				// 120
            370, 378, 599, 554, 488, 617, 496, 697, 614, 528,				// 130
            529, 637, 40, 41, 42, 43, 44									// 137
        },
        {
            446, 30, 598, 31, 32, 492, 33, 34, 35, 430,						// 10
            437, 335, 336, 337, 338, 419, 449, 693, 448, 420,				// 20
            36, 37, 38, 39, 352, 527, 477, 504, 503, 310,					// 30
            311, 512, 447, 619, 489, 425, 428, 312, 543, 313,				// 40
            524, 314, 315, 439, 429, 433, 330, 331, 332, 333,				// 50
            516, 478, 421, 644, 316, 668, 438, 431, 426, 490,				// 60
            317, 318, 491, 319, 440, 320, 422, 321, 322, 515,				// 70
            555, 670, 323, 324, 442, 615, 611, 432, 476, 609,				// 80
            325, 326, 327, 518, 328, 346, 347, 348, 349, 423,				// 90
            479, 435, 638, 434, 436, 427, 334, 631, 534, 339,				// 100
            340, 341, 441, 342, 343, 344, 526, 345  						// 108
        },
        // カスタムスタンプ（件数は別に取得）
        {},
        // 検索（件数は別に取得）
        {}
    };

    /**
     * Row is the category and column the ordinal of a makeId id. stampCodes above holds, per
     * display category, entries whose first digit minus 1 selects a row here and whose remaining
     * digits select a column. Display order can therefore differ from the order of this table.
     */
    static private int[][] stampDrawableIds = {
        {
            R.drawable.stamp_star,			R.drawable.stamp_hart,			// 2
            R.drawable.stamp_cherry,		R.drawable.stamp_musical1,		// 4
            R.drawable.stamp_musical2,		R.drawable.stamp_bear,			// 6
            R.drawable.stamp_panda,			R.drawable.stamp_dog,			// 8
            R.drawable.stamp_cat,			R.drawable.stamp_greenhorn,		// 10
            R.drawable.stamp_happy,			R.drawable.stamp_sad,			// 12
            R.drawable.stamp_angry,			R.drawable.stamp_lazy,			// 14
            R.drawable.stamp_flash,			R.drawable.stamp_boy,			// 16
            R.drawable.stamp_girl,			R.drawable.stamp_packed,		// 18
            R.drawable.stamp_kindergarten,	R.drawable.stamp_nurse,			// 20
            R.drawable.stamp_hospital,		R.drawable.stamp_post,			// 22
            R.drawable.stamp_bank,			R.drawable.stamp_shcool,		// 24
            R.drawable.stamp_car,			R.drawable.stamp_train,			// 26
            R.drawable.stamp_shinkansen,	R.drawable.stamp_airplane,		// 28
            R.drawable.stamp_key,			R.drawable.stamp_ribbon,		// 30
            R.drawable.stamp_up,			R.drawable.stamp_down,			// 32
            R.drawable.stamp_baseball,		R.drawable.stamp_soccer,		// 34
            R.drawable.stamp_tennis,		R.drawable.stamp_sunny,			// 36
            R.drawable.stamp_moon,			R.drawable.stamp_cloudiness,	// 38
            R.drawable.stamp_rain,			R.drawable.stamp_thunder,		// 40
            R.drawable.stamp_snowman,		R.drawable.stamp_study2,		// 42
            R.drawable.stamp_skull,			R.drawable.stamp_star_2,		// 44
            R.drawable.stamp_hart_2,		R.drawable.stamp_hart_3,		// 46
            R.drawable.stamp_basketball_1,				R.drawable.stamp_rabbit,		// 48
            R.drawable.stamp_baby,			R.drawable.stamp_shit,			// 50
            R.drawable.stamp_reservation,	R.drawable.stamp_delivery,		// 52
            R.drawable.stamp_public,		R.drawable.stamp_park,			// 54
            R.drawable.stamp_temperature,	R.drawable.stamp_belonging,		// 56
            R.drawable.stamp_combustible,	R.drawable.stamp_incombustible,	// 58
            R.drawable.stamp_can,			R.drawable.stamp_pet,			// 60
            R.drawable.stamp_catching,		R.drawable.stamp_gass,			// 62
            R.drawable.stamp_water,			R.drawable.stamp_electricity,	// 64
            R.drawable.stamp_credit,		R.drawable.stamp_kome,			// 66
            R.drawable.stamp_meat,			R.drawable.stamp_fish,			// 68
            R.drawable.stamp_milk,			R.drawable.stamp_piano,			// 70
            R.drawable.stamp_swim,			R.drawable.stamp_syuji,			// 72
            R.drawable.stamp_start_kindergarten,						// 73
            R.drawable.stamp_kindergarten2,	R.drawable.stamp_home2,			// 75
            R.drawable.stamp_phone,			R.drawable.stamp_presen,		// 77
            R.drawable.stamp_tiger,			R.drawable.stamp_pig,			// 79
            R.drawable.stamp_bird,			R.drawable.stamp_sheep,			// 81
            R.drawable.stamp_tv,			R.drawable.stamp_batu,			// 83
            R.drawable.stamp_maru,			R.drawable.stamp_bass,			// 85
            R.drawable.stamp_book,			R.drawable.stamp_doughnut,		// 87
            R.drawable.stamp_ice,			R.drawable.stamp_left,			// 89
            R.drawable.stamp_mail,			R.drawable.stamp_money_2,		// 91
            R.drawable.stamp_right,			R.drawable.stamp_shoes,			// 93
            R.drawable.stamp_volleyball,	R.drawable.stamp_weight,		// 95
            R.drawable.stamp_cupcake,		R.drawable.stamp_cocktail,		// 97
            R.drawable.stamp_beer,			R.drawable.stamp_spaghetti,		// 99
            R.drawable.stamp_sushi											// 100
        },
        {
            R.drawable.stamp_play,			R.drawable.stamp_girlstalk,		// 2
            R.drawable.stamp_banquet,		R.drawable.stamp_lunch,			// 4
            R.drawable.stamp_dinner,		R.drawable.stamp_shopping,		// 6
            R.drawable.stamp_beauty,		R.drawable.stamp_girlday,		// 8
            R.drawable.stamp_contact_lens,	R.drawable.stamp_birthday,		// 10
            R.drawable.stamp_sel,			R.drawable.stamp_esute,			// 12
            R.drawable.stamp_eyelashes,		R.drawable.stamp_oss_of_hair,	// 14
            R.drawable.stamp_nail,			R.drawable.stamp_movie,			// 16
            R.drawable.stamp_karaoke,		R.drawable.stamp_live,			// 18
            R.drawable.stamp_travel,		R.drawable.stamp_stay,			// 20
            R.drawable.stamp_money,			R.drawable.stamp_meet,			// 22
            R.drawable.stamp_lessons,		R.drawable.stamp_english,		// 24
            R.drawable.stamp_trash,			R.drawable.stamp_date,			// 26
            R.drawable.stamp_memorial,		R.drawable.stamp_safety,		// 28
            R.drawable.stamp_danger,		R.drawable.stamp_hotel,			// 30
            R.drawable.stamp_dentist,		R.drawable.stamp_medicine,		// 32
            R.drawable.stamp_examination,	R.drawable.stamp_injection,		// 34
            R.drawable.stamp_year_end,		R.drawable.stamp_xmas1,			// 36
            R.drawable.stamp_xmas2,			R.drawable.stamp_going,			// 38
            R.drawable.stamp_cafe,			R.drawable.stamp_mama_friend,	// 40
            R.drawable.stamp_weddings,		R.drawable.stamp_second,		// 42
            R.drawable.stamp_sport,			R.drawable.stamp_game,			// 44
            R.drawable.stamp_golf,			R.drawable.stamp_snowboard,		// 46
            R.drawable.stamp_skis,			R.drawable.stamp_hatumoude,		// 48
            R.drawable.stamp_new_year,		R.drawable.stamp_valentine_day,	// 50
            R.drawable.stamp_whiteday,		R.drawable.stamp_new_years,		// 52
            R.drawable.stamp_seijinsiki,	R.drawable.stamp_kagamimoti,	// 54
            R.drawable.stamp_setubun,		R.drawable.stamp_hinamaturi,	// 56
            R.drawable.stamp_houji,			R.drawable.stamp_eye_doctor,	// 58
            R.drawable.stamp_home,			R.drawable.stamp_celebration,	// 60
            R.drawable.stamp_event,			R.drawable.stamp_gyouji,		// 62
            R.drawable.stamp_sale,			R.drawable.stamp_party2,		// 64
            R.drawable.stamp_dousoukai,		R.drawable.stamp_eat,			// 66
            R.drawable.stamp_kangeikai,		R.drawable.stamp_onsen,			// 68
            R.drawable.stamp_soubetukai,		R.drawable.stamp_amusement_park,			// 70
            R.drawable.stamp_aquarium,		R.drawable.stamp_contest,		// 72
            R.drawable.stamp_feast,		R.drawable.stamp_flower_watching,			// 74
            R.drawable.stamp_gym,		R.drawable.stamp_support,			// 76
            R.drawable.stamp_tournament,		R.drawable.stamp_yoga,			// 78
            R.drawable.stamp_hamburger,		R.drawable.stamp_cut,			// 80
            R.drawable.stamp_drama,		R.drawable.stamp_massage,			// 82
            R.drawable.stamp_shampoo,		R.drawable.stamp_zoo,			// 84
            R.drawable.stamp_bicycle,		R.drawable.stamp_concert,			// 86
            R.drawable.stamp_bbq,		R.drawable.stamp_camping,			// 88
            R.drawable.stamp_presentation2,		R.drawable.stamp_gw,			// 90
            R.drawable.stamp_lazy_2,		R.drawable.stamp_hot,			// 92
            R.drawable.stamp_cold,		R.drawable.stamp_influenza,			// 94
            R.drawable.stamp_sea,		R.drawable.stamp_mountain,			// 96
            R.drawable.stamp_am,		R.drawable.stamp_pm,			// 98
            R.drawable.stamp_capsule,		R.drawable.stamp_pc			// 100
        },
        {
            R.drawable.stamp_go,			R.drawable.stamp_day_shift,		// 2
            R.drawable.stamp_night_shift,	R.drawable.stamp_early,			// 4
            R.drawable.stamp_middle,		R.drawable.stamp_slow,			// 6
            R.drawable.stamp_fixed_time,	R.drawable.stamp_overtime,		// 8
            R.drawable.stamp_pay_day,		R.drawable.stamp_bonus,			// 10
            R.drawable.stamp_rest1,			R.drawable.stamp_rest2,			// 12
            R.drawable.stamp_paid_holiday,	R.drawable.stamp_part,			// 14
            R.drawable.stamp_arbeit1,		R.drawable.stamp_arbeit2,		// 16
            R.drawable.stamp_test,			R.drawable.stamp_practice,		// 18
            R.drawable.stamp_study,			R.drawable.stamp_class,			// 20
            R.drawable.stamp_club,			R.drawable.stamp_seminar,		// 22
            R.drawable.stamp_circle,		R.drawable.stamp_committee,		// 24
            R.drawable.stamp_interview,		R.drawable.stamp_new_school,	// 26
            R.drawable.stamp_spring_vacation,	R.drawable.stamp_summer_vacation,			// 28
            R.drawable.stamp_christmas_holidays,	R.drawable.stamp_pta,			// 30
            R.drawable.stamp_elementary_school,		R.drawable.stamp_econdary_school,			// 32
            R.drawable.stamp_high_school,		R.drawable.stamp_college,			// 34
            R.drawable.stamp_juku,		R.drawable.stamp_halfday,			// 36
            R.drawable.stamp_duty,		R.drawable.stamp_duty_morning,			// 38
            R.drawable.stamp_meeting,		R.drawable.stamp_moot_court,			// 40
            R.drawable.stamp_examination2,		R.drawable.stamp_nnounce,			// 42
            R.drawable.stamp_caption,		R.drawable.stamp_interview2,			// 44
            R.drawable.stamp_internship,		R.drawable.stamp_visit,			// 46
            R.drawable.stamp_starting_bell,		R.drawable.stamp_lets_out,			// 48
            R.drawable.stamp_enter_schoo,		R.drawable.stamp_graduation,			// 50
            R.drawable.stamp_official,		R.drawable.stamp_get_together,			// 52
            R.drawable.stamp_business_trip,		R.drawable.stamp_visitor,			// 54
            R.drawable.stamp_shopping_2,		R.drawable.stamp_cleaning,			// 56
            R.drawable.stamp_visit_school,		R.drawable.stamp_cleaning_2,			// 58
            R.drawable.stamp_touban,		R.drawable.stamp_gathering,			// 60
            R.drawable.stamp_importance,		R.drawable.stamp_medical_examination,			// 62
            R.drawable.stamp_scool_plays,		R.drawable.stamp_vulation,		// 64
            R.drawable.stamp_ballet,		R.drawable.stamp_change,			// 66
            R.drawable.stamp_pta_2,		R.drawable.stamp_round_tableconference,			// 68
            R.drawable.stamp_stroll,		R.drawable.stamp_watering,			// 70
            R.drawable.stamp_otolaryngology,		R.drawable.stamp_prevention,			// 72
            R.drawable.stamp_hart_4,		R.drawable.stamp_strawberry,			// 74
            R.drawable.stamp_boyfriend,		R.drawable.stamp_visit_grave,			// 76
            R.drawable.stamp_abacus,		R.drawable.stamp_child_meeting,			// 78
            R.drawable.stamp_dermatology,		R.drawable.stamp_dress,			// 80
            R.drawable.stamp_high_heels,		R.drawable.stamp_cooking,		// 82
            R.drawable.stamp_coffee,		R.drawable.stamp_movie_mark,			// 84
            R.drawable.stamp_cat1,		R.drawable.stamp_fireworks,			// 86
            R.drawable.stamp_bikini,		R.drawable.stamp_visit1,			// 88
            R.drawable.stamp_question,		R.drawable.stamp_onigiri,			// 90
            R.drawable.stamp_master,		R.drawable.stamp_gs,			// 92
            R.drawable.stamp_gymnastics,		R.drawable.stamp_shooting_star,			// 94
            R.drawable.stamp_kirakira,		R.drawable.stamp_smartphone,			// 96
            R.drawable.stamp_ring,		R.drawable.stamp_cooking2,		// 98
            R.drawable.stamp_bowling,		R.drawable.stamp_pool			// 100
        },
        {
            R.drawable.stamp_presentation,	R.drawable.stamp_deadline,		// 2
            R.drawable.stamp_payment,		R.drawable.stamp_transfer,		// 4
            R.drawable.stamp_return,		R.drawable.stamp_father,		// 6
            R.drawable.stamp_mother,		R.drawable.stamp_grandfather,	// 8
            R.drawable.stamp_grandmother,	R.drawable.stamp_text0,			// 10
            R.drawable.stamp_text1,			R.drawable.stamp_text2,			// 12
            R.drawable.stamp_text3,			R.drawable.stamp_text4,			// 14
            R.drawable.stamp_text5,			R.drawable.stamp_text6,			// 16
            R.drawable.stamp_text7,			R.drawable.stamp_text8,			// 18
            R.drawable.stamp_text9,			R.drawable.stamp_mtg,			// 20
            R.drawable.stamp_presentation1,		R.drawable.stamp_subject,			// 22
            R.drawable.stamp_club_yasumi,		R.drawable.stamp_athletic_meet,			// 24
            R.drawable.stamp_dance,		R.drawable.stamp_early_2,			// 26
            R.drawable.stamp_final_test,		R.drawable.stamp_inspect,			// 28
            R.drawable.stamp_late,		R.drawable.stamp_license,			// 30
            R.drawable.stamp_middle_of_the_night,		R.drawable.stamp_middle_test,			// 32
            R.drawable.stamp_morning_practice,		R.drawable.stamp_official_approval,			// 34
            R.drawable.stamp_school_excursion,		R.drawable.stamp_school_festival,			// 36
            R.drawable.stamp_schoolchild_excursion,		R.drawable.stamp_semi_night,			// 38
            R.drawable.stamp_small_test,		R.drawable.stamp_staudy_meeting,			// 40
            R.drawable.stamp_supplementary,		R.drawable.stamp_syukatu,			// 42
            R.drawable.stamp_practice2,		R.drawable.stamp_camera,			// 44
            R.drawable.stamp_clover,		R.drawable.stamp_rose,			// 46
            R.drawable.stamp_company,		R.drawable.stamp_holiday_work,			// 48
            R.drawable.stamp_inventory,		R.drawable.stamp_mtg2,			// 50
            R.drawable.stamp_a,		R.drawable.stamp_b,			// 52
            R.drawable.stamp_c,		R.drawable.stamp_d,			// 54
            R.drawable.stamp_e,		R.drawable.stamp_f,			// 56
            R.drawable.stamp_g,		R.drawable.stamp_h,			// 58
            R.drawable.stamp_i,		R.drawable.stamp_j,			// 60
            R.drawable.stamp_k,		R.drawable.stamp_l,			// 62
            R.drawable.stamp_m,		R.drawable.stamp_n,			// 64
            R.drawable.stamp_o,		R.drawable.stamp_p,			// 66
            R.drawable.stamp_q,		R.drawable.stamp_r,			// 68
            R.drawable.stamp_s,		R.drawable.stamp_t,			// 70
            R.drawable.stamp_u,		R.drawable.stamp_v,			// 72
            R.drawable.stamp_w,		R.drawable.stamp_x,			// 74
            R.drawable.stamp_y,		R.drawable.stamp_z,			// 76
            R.drawable.stamp_camp,		R.drawable.stamp_already_return,			// 78
            R.drawable.stamp_school_lunch,		R.drawable.stamp_athletic_meet1,			// 80
            R.drawable.stamp_bon,		R.drawable.stamp_ship,			// 82
            R.drawable.stamp_suika,		R.drawable.stamp_dolphin,			// 84
            R.drawable.stamp_fish2,		R.drawable.stamp_sunflower,			// 86
            R.drawable.stamp_physiology_end,		R.drawable.stamp_parents_home,			// 88
            R.drawable.stamp_pediatrics,		R.drawable.stamp_help,			// 90
            R.drawable.stamp_tuisi,		R.drawable.stamp_school_holiday,			// 92
            R.drawable.stamp_all_the_day,		R.drawable.stamp_apple,			// 94
            R.drawable.stamp_artmuseum,		R.drawable.stamp_grape,			// 96
            R.drawable.stamp_hujinka,		R.drawable.stamp_kaishu,			// 98
            R.drawable.stamp_lamen,		R.drawable.stamp_momiji			// 100
        },
        {
            R.drawable.stamp_museum,		R.drawable.stamp_peach,			// 2
            R.drawable.stamp_volunteer,		R.drawable.stamp_afternoon_rest,			// 4
            R.drawable.stamp_morning_rest,		R.drawable.stamp_fishing,	// 6
            R.drawable.stamp_radio,		R.drawable.stamp_promise,			// 8
            R.drawable.stamp_persimmon,		R.drawable.stamp_chestnut,			// 10
            R.drawable.stamp_library,		R.drawable.stamp_preparation,			// 12
            R.drawable.stamp_change_holiday,		R.drawable.stamp_collection_of_money,			// 14
            R.drawable.stamp_hike,		R.drawable.stamp_club2,			// 16
            R.drawable.stamp_going_to_school_day,		R.drawable.stamp_mushroom,			// 18
            R.drawable.stamp_fall_vacation,		R.drawable.stamp_internal_medicine,			// 20
            R.drawable.stamp_badminton,		R.drawable.stamp_pumpkin,			// 22
            R.drawable.stamp_halloween,		R.drawable.stamp_motorbike,			// 24
            R.drawable.stamp_side_job,		R.drawable.stamp_visit3,			// 26
            R.drawable.stamp_seminar2,		R.drawable.stamp_entertainment,			// 28
            R.drawable.stamp_hospitalization,		R.drawable.stamp_leaving_hospital,			// 30
            R.drawable.stamp_hamster,		R.drawable.stamp_candy,			// 32
            R.drawable.stamp_shitigosan,		R.drawable.stamp_bread,			// 34
            R.drawable.stamp_driving_school,		R.drawable.stamp_shortening,			// 36
            R.drawable.stamp_cracker,		R.drawable.stamp_pancake,			// 38
            R.drawable.stamp_nya1,		R.drawable.stamp_nya2,			// 40
            R.drawable.stamp_nya3,		R.drawable.stamp_nya4,			// 42
            R.drawable.stamp_nya5,		R.drawable.stamp_paidholiday,			// 44
            R.drawable.stamp_ticket,		R.drawable.stamp_illuminations,			// 46
            R.drawable.stamp_nabeparty,		R.drawable.stamp_sweetpotato,			// 48
            R.drawable.stamp_roastmeat,		R.drawable.stamp_diet,			// 50
            R.drawable.stamp_feneral,		R.drawable.stamp_feneral2,			// 52
            R.drawable.stamp_mikan,		R.drawable.stamp_check,			// 54
            R.drawable.stamp_orthopedics,		R.drawable.stamp_rehearsal,			// 56
            R.drawable.stamp_curry,		R.drawable.stamp_fleamarket,			// 58
            R.drawable.stamp_mailbox,		R.drawable.stamp_scissors,			// 60
            R.drawable.stamp_tooth,		R.drawable.stamp_valentine,			// 62
            R.drawable.stamp_white_day,			R.drawable.stamp_jointparty,			// 64
            R.drawable.stamp_payment2,		R.drawable.stamp_deadlinesign,			// 66
            R.drawable.stamp_deathday,		R.drawable.stamp_inspection,			// 68
            R.drawable.stamp_pizza,			R.drawable.stamp_bomb,			// 70
            R.drawable.stamp_strawberrycake,		R.drawable.stamp_nailpolish,			// 72
            R.drawable.stamp_cd,		R.drawable.stamp_water2,			// 74
            R.drawable.stamp_exclamation_mark,		R.drawable.stamp_gomiicon,			// 76
            R.drawable.stamp_nikukyu,		R.drawable.stamp_wakaba,			// 78
            R.drawable.stamp_fatherday,		R.drawable.stamp_motherday,			// 80
            R.drawable.stamp_sakura,		R.drawable.stamp_bag,			// 82
            R.drawable.stamp_tulip,		R.drawable.stamp_10,			// 84
            R.drawable.stamp_11,		R.drawable.stamp_12,			// 86
            R.drawable.stamp_13,		R.drawable.stamp_14,			// 88
            R.drawable.stamp_15,		R.drawable.stamp_16,			// 90
            R.drawable.stamp_17,		R.drawable.stamp_18,			// 92
            R.drawable.stamp_19,		R.drawable.stamp_20,			// 94
            R.drawable.stamp_21,		R.drawable.stamp_22,			// 96
            R.drawable.stamp_23,		R.drawable.stamp_24,			// 98
            R.drawable.stamp_absence,		R.drawable.stamp_born_hospital			// 100
        },
        {
            R.drawable.stamp_post_office,	R.drawable.stamp_trumpet,		// 2
            R.drawable.stamp_violin,		R.drawable.stamp_egg,			// 4
            R.drawable.stamp_drinking_athome,		R.drawable.stamp_octopus_dumplings,			// 6
            R.drawable.stamp_rental,		R.drawable.stamp_walk,			// 8
            R.drawable.stamp_automobileinspection,		R.drawable.stamp_expedition,			// 10
            R.drawable.stamp_move,		R.drawable.stamp_lesson,			// 12
            R.drawable.stamp_scheduledday,		R.drawable.stamp_delivery2,			// 14
            R.drawable.stamp_operation,		R.drawable.stamp_practice_game,			// 16
            R.drawable.stamp_torii,		R.drawable.stamp_veterinarian,			// 18
            R.drawable.stamp_2238,		R.drawable.stamp_4103,			// 20
            R.drawable.stamp_3124,		R.drawable.stamp_2237,			// 22
            R.drawable.stamp_2236,		R.drawable.stamp_2084,			// 24
            R.drawable.stamp_2085,		R.drawable.stamp_2086,			// 26
            R.drawable.stamp_2087,		R.drawable.stamp_2088,			// 28
            R.drawable.stamp_628, R.drawable.stamp_629, R.drawable.stamp_630, R.drawable.stamp_631,
            R.drawable.stamp_632, R.drawable.stamp_633, R.drawable.stamp_634, R.drawable.stamp_635,
            R.drawable.stamp_636, R.drawable.stamp_637, 				// 38
            R.drawable.stamp_638, R.drawable.stamp_639, R.drawable.stamp_640, R.drawable.stamp_641,
            R.drawable.stamp_642, R.drawable.stamp_643, R.drawable.stamp_644, R.drawable.stamp_645,
            R.drawable.stamp_646, R.drawable.stamp_647, 				// 48
            R.drawable.stamp_648, R.drawable.stamp_649, R.drawable.stamp_650, R.drawable.stamp_651,
            R.drawable.stamp_652, R.drawable.stamp_653, R.drawable.stamp_654, R.drawable.stamp_655,
            R.drawable.stamp_656, R.drawable.stamp_657, 				// 58
            R.drawable.stamp_658, R.drawable.stamp_659, R.drawable.stamp_660, R.drawable.stamp_661,
            R.drawable.stamp_662, R.drawable.stamp_663, R.drawable.stamp_664, R.drawable.stamp_665,  // 66
            R.drawable.stamp_pta,                                           // 67
            R.drawable.stamp_667, R.drawable.stamp_668, R.drawable.stamp_669, R.drawable.stamp_670,
            R.drawable.stamp_671, R.drawable.stamp_672, R.drawable.stamp_673,                      // 74
            R.drawable.stamp_674, R.drawable.stamp_675, R.drawable.stamp_676, R.drawable.stamp_677,
            R.drawable.stamp_678, R.drawable.stamp_679, R.drawable.stamp_680, R.drawable.stamp_681,
            R.drawable.stamp_682, R.drawable.stamp_683,               // 84
            R.drawable.stamp_684, R.drawable.stamp_685, R.drawable.stamp_686, R.drawable.stamp_687,
            R.drawable.stamp_688, R.drawable.stamp_689, R.drawable.stamp_690, R.drawable.stamp_691,
            R.drawable.stamp_692, R.drawable.stamp_693,               // 94
            R.drawable.stamp_694, R.drawable.stamp_695, R.drawable.stamp_696, R.drawable.stamp_697,
            R.drawable.stamp_698, R.drawable.stamp_699                // 100
        }
    };

    /**
     * Shared by getCached, which keys it by makeId ids, and getOrCreateCustom, which keys it by
     * the position ordinal 3000 plus index. The soft references let the collector drop instances,
     * and the next request then rebuilds them with empty image caches.
     */
    static private final SparseArray<SoftReference<Stamp>> cache = new SparseArray<SoftReference<Stamp>>();

    /**
     * Counts the positions of a display category. It returns 0 outside the stampDrawableIds row
     * range, 0 to 5, and the StampManager count plus two for the buttons in category 4. Category 5
     * gets the keyword match count plus 30, and categories 0 to 3 get their stampCodes row length.
     * For example, five custom stamps give 7: positions 0 and 1 are the buttons and 2 to 6 are the
     * slots.
     */
    public static int getCategoryCount(Context context, int category) {
        if(category < 0 || category >= stampDrawableIds.length) {
            return 0;
        }
        else if(category == 4) {
            // カスタムスタンプ
            return StampManager.getStampCount() + 2; // ボタン分
        }
        else if(category == 5) {
            // 検索
            return StampKeywordQuery.getInstance(context).countByKeyword(searchKeyword) + 30;
        }
        else {
            return stampCodes[category].length;
        }
    }

    /**
     * Reads the stampCodes entry as decimal text: the first digit minus 1 is the category and the
     * rest is the ordinal. For example, stampCodes[0][5] is 618, giving category 5, ordinal 18 and
     * id 50018. 110 gives category 0, ordinal 10, and 10 gives category 0, ordinal 0. A single
     * leading digit can only encode categories 0 to 8.
     */
    static int lookupId(int category, int ordinal) {
        return makeId(Integer.valueOf(String.valueOf(stampCodes[category][ordinal]).substring(0, 1)) - 1,
                      Integer.valueOf(String.valueOf(stampCodes[category][ordinal]).substring(1)));
    }

    /**
     * Nothing is looked up until iteration starts, and each iterator reads the category size when
     * it is created.
     */
    public static Iterable<Stamp> getStampsIterable(Context context, final int category, final int start, Resources resources) {
        return new StampIterable(start, context, category, resources);
    }

    /**
     * 検索キーワードに一致するスタンプの一覧を取得
     *
     * @param context
     * @return 一致したスタンプ
     */
    static public ArrayList<Stamp> getSearchResults(Context context) {

        Resources resources = context.getResources();
        ArrayList<Stamp> results = new ArrayList<Stamp>();

        StampKeywordQuery stampQuery = StampKeywordQuery.getInstance(context);
        ArrayList<Integer> ids = new ArrayList<Integer>();

        String wheres = "%" + searchKeyword + "%";
        ids = stampQuery.findStampIdsByKeyword(wheres);

        // A null or empty query result gives an empty list, never null.
        if (ids == null || ids.size() == 0) {
            return results;
        }

        int id = 0;

        for (int i = 0; i < ids.size(); i++) {

            id = ids.get(i);

            // Ids up to 100 are shifted down by one before being used as makeId ids, so 1 becomes
            // 0 (category 0, ordinal 0) and 100 becomes 99. Larger ids pass through unchanged, so
            // 20085 stays category 2, ordinal 85.
            if (id <= 100) {
                id -= 1;
            }

            // While its soft reference is alive, a repeated id adds the same cached instance again
            // rather than a new one.
            results.add(getCached(context, id, resources));
        }

        return results;
    }

    /**
     * Takes a custom-category position as 3000 plus the index. 3000 and 3001 are the plus and
     * minus buttons; larger values read StampManager slot ordinal - 3002. For example, ordinal
     * 3004 reads slot 2, and if that slot's id is 57, the stamp gets ordinal 3058, which
     * getDrawable turns back into 57.
     */
    static public Stamp getOrCreateCustom(Context context, int ordinal, Resources resources) {
        Stamp stamp;

        SoftReference<Stamp> sp = Stamp.cache.get(ordinal);

        if (sp == null) {
            stamp = null;
        }
        else {
            stamp = sp.get();
        }

        // While StampManager requests a refresh, each call builds and caches a fresh instance with
        // empty image caches; nothing here clears that flag.
        if (stamp == null || StampManager.getRefreshNeeded()) {
            int newOrdinal = ordinal;
            if (ordinal > 3001) {
                newOrdinal = StampManager.getStampId(ordinal - 3002);
                // A slot id of 0 returns null and leaves any older cache entry in place, so
                // StampIterator can hand out null for such a slot.
                if (newOrdinal == 0) {
                    return null;
                }
                newOrdinal += 3001;
            }

            stamp = new Stamp(3000, newOrdinal, resources);
            // Keyed by the position, not by the new ordinal, so the next request for the same
            // position finds this instance even though its own ordinal differs.
            Stamp.cache.put(ordinal, new SoftReference<Stamp>(stamp));
        }
                
        return stamp;
    }

    /**
     * Looks up or builds a stamp by makeId id, and ignores the refresh flag, so a live instance is
     * always reused as it is. A new instance splits the id back, so 10007 becomes category 1,
     * ordinal 7.
     */
    static public Stamp getCached(Context context, int id, Resources resources) {
        int category;
        int ordinal;

        Stamp stamp;
        SoftReference<Stamp> sp = Stamp.cache.get(id);

        if (sp == null) {
            stamp = null;
        }
        else {
            stamp = sp.get();
        }

        if (stamp == null) {
            category = id / 10000;
            ordinal = id % 10000;
            stamp = new Stamp(category, ordinal, resources);
            Stamp.cache.put(id, new SoftReference<Stamp>(stamp));
        }

        return stamp;
    }

    static public Stamp getEmptyStamp(Context context,  Resources resources) {
        // Id 0 is category 0, ordinal 0, the first table entry, R.drawable.stamp_star.
        return getCached(context, Stamp.makeId(0, 0),  resources);
    }

    // ページ先頭のインデックス
    static public int getOffset(int category, int page) {
        // Every category uses 15 stamps per page, so page 2 starts at index 30; the category
        // argument is not used.
        return page * 15;
    }

    static public int getDefaultIndex(int category) {
        // Returns 0 for every category.
        return 0;
    }

    static public void refreshSettings(Context context) {
        // Only StampManager is reloaded; the static cache and the instances' image caches are left
        // as they are.
        StampManager.reloadStamps(context);
    }

    static public Stamp getDefaultStamp(Context context, Resources resources) {
        // makeId(2, 85) is 20085, which getResourceId resolves to R.drawable.stamp_fireworks.
        return getCached(context, Stamp.makeId(2, 85),  resources);
    }

    static public Stamp getAlternateStamp(Context context, Resources resources) {
        // makeId(1, 9) is 10009, which getResourceId resolves to R.drawable.stamp_birthday.
        return getCached(context, Stamp.makeId(1, 9),  resources);
    }

    static public Stamp getPlaceholderStamp(Context context, Resources resources) {
        // makeId(1, 7) is 10007, which getResourceId resolves to R.drawable.stamp_girlday.
        return getCached(context, Stamp.makeId(1, 7),  resources);
    }
}
