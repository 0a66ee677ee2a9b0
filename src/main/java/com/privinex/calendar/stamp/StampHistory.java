/*
 * Keeps the favourites history as one shared list of Stamp objects, restored from the stampHistory
 * preferences and written back after each change. Slots are saved under keys stampId-0 onward,
 * with -1 marking an empty slot, and the number of usable slots comes from
 * StampPreferences.getHistoryMax. Placeholder id 2999 stands for an empty or disabled slot and
 * 2998 for a slot past the current maximum; countValidStamps skips both along with -1.
 * addToHistory moves a stamp to the front and saves a packed list, while removeStamp blanks one
 * entry and saves by position.
 */
package com.privinex.calendar.stamp;

import android.content.Context;
import android.content.SharedPreferences;

import com.privinex.calendar.PromoManager;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * お気に入りモードで表示されるスタンプの履歴のリスト。
 */
public class StampHistory {

    /**
     * Created from preferences on the first getInstance call; resetInstance clears it and
     * reloadHistory replaces it.
     */
    private static StampHistory instance;

    private final Context context;

    /** お気に入りの内容（nullを含む） */
    private final LinkedList<Stamp> stamps;

    public StampHistory(Context context, List<Stamp> stamps) {
        this.context = context;
        // The given list is copied, so later edits here leave the caller's list as it was.
        this.stamps = new LinkedList<>(stamps);
    }

    /**
     * インスタンスを取得する。
     */
    public static StampHistory getInstance(Context context) {
        if (instance == null) {
            instance = createFromPreferences(context);
        }
        return instance;
    }

    /**
     * インスタンスを破棄する。（既存のインスタンスを不正なものとして扱い、次回のgetInstance時に再生成する）
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * お気に入りの内容を取得する。
     * @param start 取得する開始インデックス
     * @param length 取得する要素数
     * @return stampsリストの部分集合
     */
    public List<Stamp> getStampRange(int start, int length) {
        LinkedList<Stamp> result = new LinkedList<Stamp>();
        result.clear();
        // Indexes past the end are skipped, so the result can be shorter than length; e.g. start
        // 40 and length 10 on 45 entries gives the five entries at 40 to 44. start must not be
        // negative.
        for (int i = start; i < start + length; i++) {
            if (i < stamps.size()) {
                result.add(stamps.get(i));
            }
        }
        return result;
    }

    /**
     * お気に入りの内容をすべて取得する。
     */
    public List<Stamp> getStamps() {
        // Returns the internal list itself, so a caller's changes alter the history without being
        // saved.
        return stamps;
    }

    /**
     * null と特別なID（2999, 2998, -1）以外のスタンプを数える。
     * @return 有効なスタンプ数
     */
    public int countValidStamps() {
        int result = 0;

        for (Stamp stamp : stamps) {
            if (stamp != null) {
                if (stamp.getId() == 2999 || stamp.getId() == 2998 || stamp.getId() == -1) {
                    continue;
                }
                result++;
            }
        }
        return result;
    }

    /**
     * スタンプを履歴に追加する。<br>
     * 履歴にすでにあるものを選択した場合は、その項目を一番上へ移動させる。<br>
     * @param stamp 挿入するスタンプ
     */
    public synchronized void addToHistory(Stamp stamp) {
        if (stamp == null) {
            return;
        }
        // Removing the first equal entry before addFirst moves a stamp already in the list to the
        // top instead of listing it twice.
        stamps.remove(stamp);
        stamps.addFirst(stamp);

        //スタンプ履歴の最大値以上の数の場合
        StampPreferences pref = new StampPreferences(context);
        // Both branches drop one entry. Below 45 the list can hold 45 slots with 2998 placeholders
        // at the tail, so index max is removed: with max 30, the old last real entry sits at 30
        // after addFirst while the placeholders at 31 to 45 stay. From 45 up the list has no such
        // tail and the last entry goes.
        if (stamps.size() > pref.getHistoryMax()) {
            //履歴が最大の場合
            if (pref.getHistoryMax() >= 45) {
                stamps.removeLast();
            } else {
                stamps.remove(pref.getHistoryMax());
            }
        }
        saveHistory();
    }

    /**
     * 不要になったスタンプを検索し、それが履歴に入っている場合だけ取り除く。
     * @param stampId 削除すべきスタンプのID
     */
    public synchronized void removeStamp(int stampId) {
        // 配列の中から削除対象のスタンプをさがす
        int foundIndex = -1;
        for (int i = 0; i < stamps.size(); i++) {
            Stamp stamp = stamps.get(i);
            if (stamp != null) {
                // Downloaded stamps have category 3000 and an ordinal of stampId plus 3001; e.g.
                // stampId 5 matches ordinal 3006.
                if (stamps.get(i).getCategory() == 3000) {
                    if (stamp.getOrdinal() == stampId + 3001) {
                        foundIndex = i;
                        break;
                    }
                }
            }
        }

        // データから削除する
        if (foundIndex >= 0) {
            // The entry is set to null rather than removed, so later entries keep their positions
            // for the save below.
            stamps.set(foundIndex, null);
        }

        // preferencesの内容を作り直す
        StampPreferences pref = new StampPreferences(context);
        SharedPreferences stampPref = context.getSharedPreferences("stampHistory", Context.MODE_PRIVATE);
        if (stampPref != null) {
            SharedPreferences.Editor editor = stampPref.edit();
            if (editor != null) {
                // Unlike saveHistory, this writes by position: entry i goes to stampId-i, and
                // the removed slot and indexes past the list get -1.
                for (int i = 0; i < pref.getHistoryMax(); i++) {
                    if (i < stamps.size()) {
                        Stamp stamp = stamps.get(i);
                        if (stamp != null) {
                            try {
                                editor.putInt("stampId-" + i, stamp.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            editor.putInt("stampId-" + i, -1);
                        }
                    } else {
                        editor.putInt("stampId-" + i, -1);
                    }
                }
                // commit writes synchronously; the in-memory list keeps its null entry.
                editor.commit();
            }
        }
    }

    /**
     * 履歴をpreferencesに保存する。
     */
    private void saveHistory() {
        StampPreferences pref = new StampPreferences(context);
        SharedPreferences stampPref = context.getSharedPreferences("stampHistory", Context.MODE_PRIVATE);
        if (stampPref == null) {
            return;
        }

        SharedPreferences.Editor editor = stampPref.edit();
        // An empty list writes nothing, so keys saved earlier stay as they were.
        if (editor == null || stamps == null || stamps.size() <= 0) {
            return;
        }

        // 実際のスタンプ個数を計算しながら保存
        int count = 0;
        // Null entries are skipped, so the saved ids are packed together. Keys from count up to
        // the history maximum are set to -1.
        for (Stamp stamp : stamps) {
            if (stamp == null) {
                continue;
            }

            try {
                editor.putInt("stampId-" + count, stamp.getId());
                count++;
            } catch (Exception e) {
                FlurryWrapper.logError("StampHistory", "save", e);
                e.printStackTrace();
            }
            // Example: [A, null, B] with max 30 writes A to stampId-0, B to stampId-1, and -1 to
            // keys 2 to 29.
            if (count >= pref.getHistoryMax()) {
                break;
            }
        }
        for (int i = count; i < pref.getHistoryMax(); i++) {
            editor.putInt("stampId-" + i, -1);
        }

        editor.commit();
    }

    /**
     * 保存してあった履歴をもとに復元する。
     */
    private static StampHistory createFromPreferences(Context context) {
        StampPreferences pref = new StampPreferences(context);
        AppPrefs appPref = new AppPrefs(context);
        SharedPreferences stampPref = context.getSharedPreferences("stampHistory", Context.MODE_PRIVATE);

        //スタンプの履歴表示数
        int savedCount = pref.getHistoryMax();
        int newDateCount = appPref.getNewDateCount();

        //日付カウントがしきい値を超えた場合は45個分用意する
        savedCount = (newDateCount > PromoManager.promoThreshold) ? 45 : savedCount;
        List<Stamp> kiniStamps = new ArrayList<Stamp>(savedCount);

        for (int i = 0; i < savedCount; i++) {
            int id = stampPref.getInt("stampId-" + i, -1);

            // Example: max 30 past the threshold reads 45 slots, and slots 30 to 44 become 2998
            // placeholders whatever ids were saved there.
            if (i >= pref.getHistoryMax()) {
                //未解放のお気に入り
                kiniStamps.add(Stamp.getCached(context, 2998, context.getResources()));
            } else if (id != -1) {

                // A saved placeholder id of either kind comes back as 2999.
                if (id == 2999 || id == 2998) {
                    kiniStamps.add(Stamp.getCached(context, 2999, context.getResources()));
                } else {
                    kiniStamps.add(Stamp.getCached(context, id, context.getResources()));
                }

            } else {
                //無効化されたスタンプ
                kiniStamps.add(Stamp.getCached(context, 2999, context.getResources()));
            }
        }
        return new StampHistory(context, kiniStamps);
    }

    /**
     * preferencesの値と同期を取るために、あえてインスタンスを更新する。
     */
    public static void reloadHistory(Context context) {
        // Unlike getInstance, this always rebuilds, so changes to the current list that were not
        // saved are lost.
        instance = createFromPreferences(context);
    }
}
