/*
 * Builds the text of debug toasts for tracking logs and shows it with Android's Toast. run shows a
 * long toast made from the title, space ID and message passed to the constructor. The static
 * helpers turn raw log data into that message. buildPageText formats a page view. buildLinkText
 * merges link records by module and link name through addLinkEntry and groupLinkNames, then prints
 * one line per link, with its positions compacted by formatPageRanges. Most helpers catch all
 * exceptions themselves, so a malformed log yields an empty or partial text rather than an error.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * リンクデバッグログ用(トースト)
 */
class LinkDebugToast implements Runnable {

    /** コンテキスト */
    Context context;

    /** スペースID */
    long spaceId;

    /** タイトル */
    String title;

    /** メッセージ */
    String message;


    /**
     * コンストラクタ
     * @param context
     * @param spaceId
     * @param title
     * @param message
     */
    LinkDebugToast(Context context, long spaceId, String title, String message) {
        this.context = context;
        this.spaceId = spaceId;
        this.title = title;
        this.message = message;
    }

    /**
     * リンクデバッグログ用(トースト)で実際にメッセージを表示する。
     */
    @Override
    public void run() {
        // Toast.makeText needs a thread with a Looper, such as the main thread; a null context
        // shows nothing.
        if (context != null) {
            // With title "Page" and spaceId 123, the first line reads "Pageログ（SpaceID: 123）" and
            // the message follows on the next line.
            String msg = title + "ログ（SpaceID: " + spaceId + "）\n" + message;
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ページ数の配列情報から表示用の文字列に変換する。
     * 連続する数値は "開始..終了" の形式にまとめる。
     * @param oPos ページ数のリスト
     * @return String 表示用の文字列
     */
    static String formatPageRanges(Object oPos) {
        // Only a List is handled, cast to ArrayList<String>; any other input or failure returns
        // "". The caller's list is sorted in place, numbers first in numeric order, so
        // ["9","10","11"] gives "9..11" while ["1","2","3","5"] gives "1..3,5".
        String str = "";
        try {
            if (oPos != null && oPos instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<String> sortPos = (ArrayList<String>)oPos;
                // Numbers sort before non-numbers and by value among themselves, so "10" follows
                // "9"; two non-numbers compare as plain strings.
                Collections.sort(sortPos, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        Integer na = parsePage(a);
                        Integer nb = parsePage(b);
                        if (na != null && nb != null) {
                            return na.compareTo(nb);
                        }
                        if (na != null || nb != null) {
                            return na != null ? -1 : 1;
                        }
                        return a.compareTo(b);
                    }
                });

                // currentPage is the first page of the run being built and beforePage its last; an
                // empty currentPage means no run is open.
                String currentPage = "";
                String beforePage = "";
                List<String> lstPage = new ArrayList<String>();

                // 要素毎に処理を行う。
                for (String strPage: sortPos) {
                    if (SensorUtil.isIntegerString(strPage)) {
                        if (currentPage.equals("")) {
                            currentPage = strPage;
                        } else {
                            // A string that isIntegerString accepts but parseInt rejects is
                            // skipped, and beforePage is not updated.
                            try {
                                // A gap closes the run: with "4","5","7", reaching "7" after "5"
                                // emits "4..5" and starts a new run at "7".
                                if (Integer.parseInt(beforePage) + 1 != Integer.parseInt(strPage)) {
                                    // A run of one page is written alone, and a repeated number
                                    // also breaks the run, so "2","2" gives "2,2".
                                    if (currentPage.equals(beforePage)) {
                                        lstPage.add(currentPage);
                                    } else {
                                        lstPage.add(currentPage + ".." + beforePage);
                                    }
                                    currentPage = strPage;
                                }
                            } catch (Exception e) {
                                // 直前のページは更新しない
                                continue;
                            }
                        }
                    } else {
                        // A non-number first closes any open run, then appears on its own; it
                        // never joins or starts a run.
                        if (!currentPage.equals("")) {
                            if (currentPage.equals(beforePage)) {
                                lstPage.add(currentPage);
                            } else {
                                lstPage.add(currentPage + ".." + beforePage);
                            }
                            currentPage = "";
                            beforePage = "";
                        }
                        lstPage.add(strPage);
                        // 数値以外は直前のページとして扱わない
                        continue;
                    }

                    // Only numeric pages reach this line, so beforePage holds the last number of
                    // the current run.
                    beforePage = strPage;
                }

                // 出力していないデータがある場合は、それも出力
                if (!currentPage.equals("")) {
                    if (currentPage.equals(beforePage)) {
                        lstPage.add(currentPage);
                    } else {
                        lstPage.add(currentPage + ".." + beforePage);
                    }
                }

                // Parts are joined with commas in sorted order, for example "4..5,7,top".
                str = SensorUtil.join(lstPage, ',');
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Returns null for anything Integer.valueOf rejects, including numbers outside int range,
     * which then sort as non-numbers.
     */
    private static Integer parsePage(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * ログデバッグ出力用の文字列を作成する。
     * @param eventName イベント名
     * @param spaceId スペースID
     * @param logType ログの種別
     * @param pageParams ページパラメーター
     * @return ログ出力用文字列
     */
    static String buildPageText(String eventName, String spaceId,
            String logType, HashMap<String, String> pageParams) {
        String msg = "";
        try {
            msg = eventName;
            // Empty fields are skipped, so ("view", "123", "", null) gives "view, 123"; a null
            // spaceId or logType throws, and the result is "".
            if (!spaceId.equals("")) {
                msg += ", " + spaceId;
            }
            if (!logType.equals("")) {
                msg += ", " + logType;
            }
            String params = formatPageParams(pageParams);
            if (!params.equals("")) {
                msg += "\nページパラメータ:\n" + params;
            }

        } catch (Exception e) {
            msg = "";
        }
        return msg;
    }

    /**
     * ページパラメーター情報を整形する。<br>
     * 例：<br>
     *  "gender = Male"<br>
     *  "category = Woman Fashion"
     *
     * @param pageParams ページパラメーター
     * @return パラメーターの文字列
     */
    static String formatPageParams(HashMap<String, String> pageParams) {
        String params = "";
        try {
            if (pageParams != null) {
                // Writes one "key = value" line per entry in the HashMap's iteration order, so the
                // line order is not fixed.
                Set<Map.Entry<String,String>> entrySet = pageParams.entrySet();
                Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    params += entry.getKey() + " = " + entry.getValue() + "\n";
                }
            }
        } catch (Exception e) {
            params = "";
        }
        return params;
    }

    /**
     * リンクトラッキングのログを加工する。<br>
     * ログの配列形式の場合は、同一のリンクが複数入っている可能性があることと、
     * 見やすさの観点から以下の形式に変換する
     * [l]
     *     [x]
     *        -&gt;[x, spot, 2]
     *        -&gt;[x, spot, 3]
     *     [y]
     *        -&gt;[y]
     * [l] リンクモジュール
     * [x] リンクモジュール配下のリンクの名前
     * [spot, 2] リンク名毎のリンクの位置
     * @param linkData リンク配列
     * @return 指定されたリンク配列の加工した文字列
     */
    static String formatLinkList(TypedList linkData) {
        String str = "";
        try {
            if (linkData != null) {
                // リンクモジュール単位でマージを行う
                ParamMap oModule = new ParamMap();
                // This first pass merges every link under its module and link name, so repeated
                // links collapse into one entry with several positions.
                for (Object oLink: linkData) {
                    addLinkEntry(oLink, oModule);
                }

                // リンクモジュール単位でループ
                Set<Map.Entry<String, Object>> moduleSet = oModule.entrySet();
                Iterator<Map.Entry<String, Object>> moduleIterator = moduleSet.iterator();

                while (moduleIterator.hasNext()) {
                    Map.Entry<String, Object> moduleEntry = moduleIterator.next();
                    // リンクモジュール
                    String currentModule = moduleEntry.getKey();
                    // A module whose value is not a ParamMap, or which has no links, prints just
                    // its name.
                    if (moduleEntry.getValue() instanceof ParamMap
                            && ((ParamMap)moduleEntry.getValue()).size() != 0) {

                        // リンク名単位からループ
                        Set<Map.Entry<String, Object>> linkSet = ((ParamMap)moduleEntry.getValue()).entrySet();
                        Iterator<Map.Entry<String, Object>> linkIterator = linkSet.iterator();

                        while (linkIterator.hasNext()) {
                            Map.Entry<String, Object> linkEntory = linkIterator.next();
                            // リンク
                            String currentLink = linkEntory.getKey();
                            // The collected positions go through formatPageRanges, giving a line
                            // such as "nav, home, 1..2"; a link without positions prints as "nav,
                            // home".
                            String currentPos = formatPageRanges(linkEntory.getValue());

                            if (!currentPos.equals("")) {
                                str += currentModule + ", " + currentLink + ", " + currentPos + "\n";
                            } else {
                                str += currentModule + ", " + currentLink + "\n";
                            }
                        }
                    } else {
                        str += currentModule + "\n";
                    }
                }
            }
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    /**
     * リンクログのデータから表示用の文字列を作成する。
     * @param logData "linkData" と "keys" を含むリンクログのデータ
     * @return 表示用の文字列
     */
    static String buildLinkText(ParamMap logData) {
        String str = "";
        try {
            // A missing or wrongly typed "linkData" or "keys" becomes an empty list or map, so
            // only the header line is printed; a null logData throws and gives "".
            TypedList linkData = toLinkList(logData.get("linkData"));
            HashMap<String, String> pageParams = toParamMap(logData.get("keys"));
            str = "リンクデータ:\n" + formatLinkList(linkData);
            String params = formatPageParams(pageParams);
            if (!params.equals("")) {
                str += "ページパラメータ:\n" + params;
            }
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    /**
     * リンクデータにリンク情報を構造に従って追加する。
     * @param oLink リンクログの要素
     * @param oLinkModule リンクモジュール単位のリンクデータ
     */
    static void addLinkEntry(Object oLink, ParamMap oLinkModule) {
        try {
            if (oLinkModule == null) {
                oLinkModule = new ParamMap();
            }
            if (oLink != null && oLink instanceof ParamMap) {
                // Modules without a usable name all merge under the empty string.
                String currentModule = getModuleName(((ParamMap)oLink).get("mod"));
                // リンクモジュール名
                if (oLinkModule.get(currentModule) == null) {
                    oLinkModule.put(currentModule, new ParamMap());
                }
                groupLinkNames(((ParamMap)oLink).get("links"), (ParamMap)oLinkModule.get(currentModule));
            }
        } catch (Exception e) {
        }
    }

    /**
     * リンクの名前を取得する。
     * @param link リンクログのモデル
     * @return リンクの名前
     */
    static String getLinkName(ParamMap link) {
        String name = null;
        try {
            name = "";
            if (link != null && link.get("name") != null) {
                // Any non-null value is converted with toString, so a numeric name becomes its
                // decimal text; a null link or missing name gives "".
                name = link.get("name").toString();
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * 指定された配列をTypedList型に変換して返却する。
     * @param oList リンク配列
     * @return TypedList型のリンク配列
     */
    static TypedList toLinkList(Object oList) {
        TypedList links = null;
        try {
            links = new TypedList();
            if (oList != null && oList instanceof TypedList) {
                // The same list instance is returned, not a copy; any other type gives a new empty
                // list.
                links = (TypedList)oList;
            }
        } catch (Exception e) {
            links = new TypedList();
        }
        return links;
    }

    /**
     * リンク情報の名前単位に対して、対象のデータをグループ化して追加する。
     * @param oLinks 対象のリンク配列
     * @param linkData グループ化されたHashMapの名前毎の配列
     */
    @SuppressWarnings("unchecked")
    static void groupLinkNames(Object oLinks, ParamMap linkData) {
        // An exception, such as a name already mapped to a non-list, ends the grouping and keeps
        // what was added before it.
        try {
            if (linkData == null) {
                linkData = new ParamMap();
            }

            if (oLinks != null) {
                if (oLinks instanceof TypedList) {
                    if (((TypedList)oLinks).size() != 0) {

                        // リンク単位でループ
                        for (Object oLink: (TypedList)oLinks) {
                            if (oLink != null && oLink instanceof ParamMap) {
                                String currentLink = getLinkName((ParamMap)oLink);

                                // 対象のリンクの名前を初期化
                                if (!currentLink.equals("") && linkData.get(currentLink) == null) {
                                    linkData.put(currentLink, new ArrayList<Object>());
                                }

                                if (!currentLink.equals("")) {
                                    // 位置情報追加
                                    String linkPos = getLinkPosition((ParamMap)oLink);
                                    // Positions are appended in input order, so two links named
                                    // "x" at pos 2 and 3 give x with "2" and "3".
                                    if (!linkPos.equals("")) {
                                        ((List<Object>)linkData.get(currentLink)).add(linkPos);        
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * リンク情報からリンクの位置を取得する。
     * @param link リンク情報
     * @return リンクの位置
     */
    static String getLinkPosition(ParamMap link) {
        String pos = "";
        try {
            if (link != null) {
                Object oParams = link.get("params");
                if (oParams != null && oParams instanceof ParamMap) {
                    if (((ParamMap)oParams).get("pos") != null) {
                        // "pos" is read from the nested "params" map and turned into text, so 2
                        // becomes "2".
                        pos = ((ParamMap)oParams).get("pos").toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return pos;
    }

    /**
     * 指定されたオブジェクトをHashMap型に変換して返却する。
     * 
     * @param oKeys ページパラメーター
     * @return HashMap<String, String> ページパラメーターのHashMap
     */
    @SuppressWarnings("unchecked")
    static HashMap<String, String> toParamMap(Object oKeys) {
        HashMap<String, String> pageParams = null;
        try {
            pageParams = new HashMap<String, String>();
            if (oKeys != null && oKeys instanceof HashMap<?, ?>) {
                // The same map is returned through an unchecked cast, so its values are not
                // checked to be strings.
                pageParams = (HashMap<String, String>)oKeys;
            }
        } catch (Exception e) {
            pageParams = new HashMap<String, String>();
        }
        return pageParams;
    }

    /**
     * リンクモジュールの名前を取得する。
     * JSON文字列の場合は、nameを含んでいるので、名前を取り出す必要がある。
     * @param oModule リンクモジュールログのモデル
     * @return リンクモジュールの名前
     */
    static String getModuleName(Object oModule) {
        String name = "";
        try {
            // A String module is its own name, and a ParamMap gives its "name" entry; anything
            // else gives "".
            if (oModule instanceof String) {
                name = oModule.toString();
            } else if (oModule instanceof ParamMap) {
                if (((ParamMap)oModule).get("name") != null) {
                    name = ((ParamMap)oModule).get("name").toString();
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

}
