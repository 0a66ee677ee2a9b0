/*
 * Turns page views and link clicks into beacon records handed to the shared SmartSensor instance.
 * The constructors store the application context, sensor name and numeric space ID, create a
 * random session ID and start SmartSensor if it is not already running. logView wraps its
 * arguments into a page map for logPage, which drops invalid keys, normalises the link data with
 * parseLinkData and builds view records in sendRecords; sendClick goes through sendClickLog. Both
 * paths number links through registerLink, whose per-sender index lets a click carry the same _p
 * position as the view that showed the link.
 */
package jp.co.weltalin.android.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

class BeaconSender {
    
    private String sensorName;
    /**
     * Stays 0 unless a non-empty ID string reaches setSpaceId, which only init calls. Both send
     * paths refuse to send while it is below 1, so a sender built without a space ID sends
     * nothing.
     */
    private long spaceId;
    private String sessionId;
    
    private SmartSensor core;
    private AppConfig config;
    
    @SuppressLint("unused")
    private SensorListener pending = null;
    private HashMap<String, String> sendParams = new HashMap<String, String>();
    /**
     * Maps a key (the module name for views, sec for clicks) to its links in first-seen order; a
     * link's list position plus one is its _p number. The map lives as long as this sender, so
     * numbers stay stable across calls.
     */
    private HashMap<String, ArrayList<LinkIdentity>> linkIndexes = new HashMap<String, ArrayList<LinkIdentity>>();
    private HashSet<LinkIdentity> linkSet = new HashSet<LinkIdentity>();
    /**
     * Stays empty unless the constructor got an Activity; it then holds that Activity's
     * getCallingPackage() result, which can be null.
     */
    private String callingPackage = "";
    private Context context;
    private String pageKey = "";
    
    
    /**
     * Runs init without a context, so if SmartSensor is not running yet it is started with a null
     * context.
     */
    public BeaconSender() {
        init(null, "", "");
    }
    
    public BeaconSender(Context context, String sensorName) {
        init(context, sensorName, "");
    }
    
    public BeaconSender(Context context, String sensorName, String spaceId) {
        init(context, sensorName, spaceId);
    }
    
    /**
     * Returns -1 only when SmartSensor was not started and start2 fails; otherwise 0.
     */
    private int init(Context context, String sensorName, String spaceId) {
        if (context != null) {
            Context appContext = null;
            // The calling package is read before the context is swapped, because only the Activity
            // has it; the application context is stored instead, so this object does not hold on
            // to the Activity.
            if (context instanceof Activity) {
                callingPackage = Activity.class.cast(context).getCallingPackage();
            }
            appContext = context.getApplicationContext();
            context = appContext;
        }
        if (context !=  null) {
            setContext(context);
        }
        // Values that SmartSensor.isEmpty rejects leave the field at its default: a null name or
        // space ID 0.
        if (!SmartSensor.isEmpty(sensorName)) {
            setSensorName(sensorName);
        }
        if (!SmartSensor.isEmpty(spaceId)) {
            setSpaceId(spaceId);
        }
        // Each sender gets its own session ID, sent as A_sid with every view and click.
        generateSessionId();
        
        core = SmartSensor.getInstance();
        config = AppConfig.getInstance();
        // setContext must already have run, because start2 receives the stored context.
        if (!core.isStarted()) {
            if (!core.start2(this.getContext(), null)) return -1;
        }
        return 0;
    }
    
    /**
     * Returns the 1-based position of the link under pageId, adding it at the end if it is new.
     * Links compare by secId and slkId, since tag is always empty here. Example: under module
     * "top", links a, b, a give 1, 2, 1. Synchronized because the view and click paths share the
     * index map.
     */
    private synchronized int registerLink(String pageId, String secId, String slkId) {
        ArrayList<LinkIdentity> linkIds = linkIndexes.get(pageId);
        LinkIdentity linkId = new LinkIdentity(this, "", secId, slkId);
        int idx = 0;
        if (linkIds == null) {
            linkIds = new ArrayList<LinkIdentity>();
        }
        if (linkIds.contains(linkId)) {
            idx = linkIds.indexOf(linkId) + 1;
        } else {
            linkIds.add(linkId);
            linkIndexes.put(pageId, linkIds);
            idx = linkIds.size();
        }
        return idx;
    }
    
    private Context getContext() {
        return this.context;
    }
    
    @SuppressWarnings("unchecked")
    private TypedList parseLinkData(Object linkDataObj) {
        int idx = 0;
        TypedList modulesList = new TypedList();
        
        if (linkDataObj instanceof TypedList) {
            TypedList linkData = (TypedList)linkDataObj;
            for (Object modObj: linkData) {
                if (modObj instanceof ParamMap) {
                    ParamMap modules = (ParamMap)modObj;
                    String modName = "";
                    // pos is kept for the following links of the same module
                    String pos = "";
                    TypedList linksList = new TypedList();
                    TypedList sourceLinks;
                    Object modVal = modules.get("mod");
                    
                    if (modVal == null) {
                        SensorUtil.logErrorMessage("SmartSensorError: Please check mod key's value.");
                        continue;
                    }
                    
                    if (modVal instanceof String) {
                        modName = (String)modVal;
                    } else if (modVal instanceof ParamMap) {
                        ParamMap map = (ParamMap)modVal;
                        Object mapVal = map.get("name");
                        if (mapVal instanceof String) {
                            modName = (String)mapVal;
                        } else {
                            modName = "";
                        }
                    } else { // expected invalid type
                        modName = "";
                    }
                    if (modName.equals("")) {
                        SensorUtil.logErrorMessage("SmartSensorError: Please check mod key's format.");
                        continue;
                    }

                    Object linksVal = modules.get("links");
                    if (linksVal instanceof TypedList) {
                        sourceLinks = (TypedList)linksVal;
                    } else {
                        SensorUtil.logErrorMessage("SmartSensorError: Please input \"links\" key.");
                        continue;
                    }
                    if (sourceLinks.size() <= 0) {
                        SensorUtil.logErrorMessage("SmartSensorError: Please check links key's value.");
                        continue;
                    }
                    
                    String linkName = "";
                    for (Object linkObj: sourceLinks) {
                        ParamMap link = new ParamMap();
                        ParamMap params = new ParamMap();
                        // A plain string becomes a new map holding only the name; its pos is
                        // whatever pos the module currently carries.
                        if (linkObj instanceof String) {
                            linkName = (String)linkObj;
                            link.put("name", linkName);
                        } else if (linkObj instanceof ParamMap) {
                            link = (ParamMap)linkObj;
                            Object obj = link.get("name");
                            if (obj instanceof String) {
                                linkName = (String)obj;
                                Object paramsObj = link.get("params");
                                if (paramsObj instanceof ParamMap) {
                                    // params is copied, so adding _p does not change the caller's
                                    // params map.
                                    params = (ParamMap)((ParamMap)paramsObj).clone();
                                    Object posObj = params.get("pos");
                                    // A non-string pos, such as the number 3, is stored as the
                                    // text "3".
                                    if (posObj instanceof String) {
                                        pos = (String)posObj;
                                    } else if (posObj != null) {
                                        pos = posObj.toString();
                                    }
                                }
                            } else {
                                SensorUtil.logErrorMessage("SmartSensorError: Please input link name with \"name\" key.");
                                continue;
                            }
                        }
                        // The index key is the module name, with the link name as sec and the
                        // carried pos as slk. This mirrors how sendClick registers sec, slk and
                        // pos.
                        idx = registerLink(modName, linkName, pos);
                        params.put("_p", String.valueOf(idx));
                        // For map entries, link is the caller's own map, so its "params" entry is
                        // replaced by the copy holding _p. For string entries, link is the new
                        // map.
                        link.put("params", params);
                        linksList.add(link);
                    }
                    // A module whose links were all skipped is left out.
                    if (linksList.size() > 0) {
                        ParamMap module = new ParamMap();
                        // The original mod value is kept, so a map form with its params reaches
                        // sendRecords unchanged.
                        module.put("mod",  modVal);
                        module.put("links",  linksList);
                        modulesList.add(module);
                    }
                } else {
                    SensorUtil.logErrorMessage("SmartSensorError: Please check linkData's element.");
                    continue;
                }
            }
        } else {
            SensorUtil.logErrorMessage("SmartSensorError: Please check linkData.");
            modulesList = null;
        }
        return modulesList;
    }

    private void setContext(Context context) {
        this.context = context;
    }
    
    private void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }
    
    /**
     * Shows a debug toast only when AppConfig has a context and is enabled. The toast is posted to
     * the main looper, so this method returns at once.
     */
    private void postTask(String type, String msg) {
        if (config.hasContext() && config.isEnabled()) {
            Handler h = new Handler(Looper.getMainLooper());
            LinkDebugToast toast = new LinkDebugToast(context, spaceId, type, msg);
            h.post(toast);
        }
    }

    /**
     * Builds one record per module map and passes them, with the page keys, to
     * SmartSensor.logView2. Key values become strings, and null values become "". A map-form mod
     * with a string name uses setModeWithParams when it has a params map. Each link goes to
     * addLinks with its name and, if present, its params, which after parseLinkData include _p.
     */
    private void sendRecords(String pageID, ParamMap keys, TypedList linkData) {
        long spid = getSpaceId();
        if (spid < 1) {
             SensorUtil.logErrorMessage("SpaceID is empty. Beacon was not send.");
             return;
        }

        TypedList modules = (linkData != null) ? linkData : new TypedList();
        JsonParams vkeys = new JsonParams();
        for (Map.Entry<String, Object> entry: keys.entrySet()) {
            vkeys.putObject(entry.getKey(), (entry.getValue() != null) ? entry.getValue().toString() : "");
        }
        vkeys.putValidObject("A_sid", this.getSessionId());
        
        JsonRecordList records = new JsonRecordList();
        for (Object moduleObj: modules) {
            if (moduleObj instanceof ParamMap) {
                ParamMap module = (ParamMap)moduleObj;
                LinkModuleCreator create = new LinkModuleCreator();
                Object modObj = module.get("mod");
                if (modObj instanceof String) {
                    create.setMode((String)modObj);
                } else if (modObj instanceof ParamMap) {
                    Object modVal = null;
                    Object mod2Params = null;
                    ParamMap pmap = null;
                    pmap = (ParamMap)modObj;
                    modVal = pmap.get("name");
                    if (modVal instanceof String) {
                        mod2Params = pmap.get("params");
                        if (mod2Params instanceof ParamMap) {
                            pmap = (ParamMap)mod2Params;
                            JsonParams params = new JsonParams();
                            for (Map.Entry<String, Object> entry: pmap.entrySet()) {
                                params.putObject(entry.getKey(), entry.getValue());
                            }
                            create.setModeWithParams((String)modVal, params);
                        } else {
                            create.setMode((String)modVal);
                        }
                    }
                } else { // expected invalid type
                    continue;
                }
                Object links = module.get("links");
                if (links instanceof TypedList) {
                    for (Object elem: (TypedList)links) {
                        if (elem instanceof String) {
                            create.addLinks((String)elem, null);
                        } else if (elem instanceof ParamMap) {
                            Object linkName, link2Params = null;
                            ParamMap pmap = null;
                            pmap = (ParamMap)elem;
                            linkName = pmap.get("name");
                            if (linkName instanceof String) {
                                link2Params = pmap.get("params");
                                if (link2Params instanceof ParamMap) {
                                    pmap = (ParamMap)link2Params;
                                    JsonParams params = new JsonParams();
                                    for (Map.Entry<String, Object> entry : pmap.entrySet()) {
                                        params.putObject(entry.getKey(), entry.getValue());
                                    }
                                    create.addLinks((String)linkName, params);
                                } else {
                                    create.addLinks((String)linkName, null);
                                }
                            }
                        }
                    }
                }
                records.add(create.build());
            }
        }
        
        core.logView2(pageID, spid, vkeys, records);
    }
    
    /**
     * linkData must be non-null; sendClick fills it with sec, slk, pos and _p. The _p value passes
     * through the pos argument of setClickKeys, which stores it under _p. pos is added as its own
     * key only when it is non-empty.
     */
    private void sendClickLog(HashMap<String, String> vkeys, HashMap<String, String> linkData){
        long spid = getSpaceId();
        if (spid < 1) {
             SensorUtil.logErrorMessage("SpaceID is empty. Beacon was not send.");
             return;
        }
        JsonParams params = new JsonParams();
        if (vkeys != null) {
            params.putAll(vkeys);
        }
        String asid = this.getSessionId();
        params.putValidObject("A_sid", asid);
        
        ClickParams links = new ClickParams();
        links.setClickKeys(linkData.get("sec"), linkData.get("slk"), linkData.get("_p"));
        if (linkData.get("pos") != null && !"".equals(linkData.get("pos"))) {
            links.putString("pos", linkData.get("pos"));
        }
        
        core.logClick(spid, params, links);
    }
    
    private long getSpaceId() {
        return this.spaceId;
    }
    
    /**
     * The ID must be decimal digits that fit in a long; any other text makes Long.parseLong throw
     * NumberFormatException out of the constructor.
     */
    private void setSpaceId(String sp) {
        if (SmartSensor.isEmpty(sp)) {
            SensorUtil.logErrorMessage("SpaceID is empty.");
            return;
        }
        this.spaceId = Long.parseLong((String)sp);
    }
    
    private String getSessionId() {
        return this.sessionId;
    }
    
    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    /**
     * Builds a 24-character ID from six random ints, each giving its four lowest base-62 digits as
     * characters of key. Example: seed 63 gives 63 % 62 = 1 ("b"), then 1 ("b"), then 0 and 0
     * ("a", "a"), so "bbaa". If anything throws, the current time in milliseconds is used instead.
     */
    private void generateSessionId() {
        String result = "";
        try {
            final String key = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            final int base = key.length();
            
            Random rand = new Random();
            rand.setSeed(System.nanoTime() * System.currentTimeMillis() % Long.MAX_VALUE);
            for (int i = 0; i < 6; i++) {
                int seed = rand.nextInt(Integer.MAX_VALUE);
                for (int j = 0; j < 4; j++) {
                    int pos = seed % base;
                    seed /= base;
                    result += String.valueOf(key.charAt(pos));
                }
            }
        } catch (Exception e) {
            SensorUtil.logException("YSSensBeaconerImple.genAsid", e);
            
            result = String.valueOf(System.currentTimeMillis());
        }

        setSessionId(result);
    }

    /**
     * リンククリックのビーコンを送信します。
     * 
     * @param link
     *         使用されません。
     * @param clickid
     *         sec の値です。null の場合は送信しません。
     * @param slk
     *         slk の値です。null の場合は送信しません。
     * @param grpid
     *         pos の値です。null の場合は "" として扱います。
     * @param params
     *         追加のキーです。無効なキーは取り除かれます。省略が可能です。
     */
    public void sendClick(String link, String clickid, String slk, String grpid, HashMap<String, String> params) {
        if (clickid == null) {
            SensorUtil.logErrorMessage("SmartSensorError: Please check sec.");
            return;
        }
        if (slk == null) {
            SensorUtil.logErrorMessage("SmartSensorError: Please check slk.");
            return;
        }
        if (grpid == null) {
            grpid = "";
        }
        HashMap<String, String> vkeys;
        // Invalid keys are removed from the caller's own map, and that same map is then sent.
        if (params != null) {
            vkeys = params;
            Iterator<Map.Entry<String, String>> iter = vkeys.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                String key = (String) entry.getKey();
                if (!DeviceInfo.isValidKey(key)) {
                    iter.remove();
                }
            }
        }
        HashMap<String, String> sec = new HashMap<String, String>();
        sec.put("sec", clickid);
        sec.put("slk", slk);
        sec.put("pos", grpid);
        // Registered under sec, so a click whose sec, slk and pos match a viewed link's module
        // name, link name and pos gets that link's _p.
        int idx = registerLink(clickid, slk, grpid);
        sec.put("_p", String.valueOf(idx));
        // postTask checks this flag again, together with the context.
        if (config.isEnabled()) {
            postTask("Click", LinkDebugToast.buildPageText(clickid, slk, grpid, params));
        }
        sendClickLog(params, sec);
    }
    
    /**
     * ページ表示のビーコンを送信します。
     * 
     * @param pageID
     *         ページの識別に用いる ID です。
     * @param modules
     *         各リンクの親モジュールの情報です。
     * @param param
     *         追加のキーです。省略も可能です。
     */
    public void logView(String pageID, TypedList modules, HashMap<String, String> param) {
        // Null values become "". The keys go under "keys" and the modules under "linkData", the
        // layout that logPage reads.
        HashMap<String, String> vkeys = (param == null) ? new HashMap<String, String>() : param;
        ParamMap params = new ParamMap();
        for (Map.Entry<String, String> entry: vkeys.entrySet()) {
            params.put(entry.getKey(), (entry.getValue() != null) ? entry.getValue() : "");
        }
        ParamMap page = new ParamMap();
        page.put("linkData", modules);
        page.put("keys", params);
        logPage(pageID, page);
    }

    /**
     * ページ表示のビーコンを送信します。
     * 
     * @param pageID
     *         ページの識別に用いる ID です。
     * @param pageData
     *         "keys" と "linkData" を格納したページ情報です。
     */
    public void logPage(String pageID, ParamMap pageData) {
        // The debug toast is built from the raw page data, before any key is filtered.
        if (config.isEnabled()) {
            postTask("View", LinkDebugToast.buildLinkText(pageData));
        }
        ParamMap vkeys = new ParamMap();
        TypedList modules = null;
        // A null page has no keys and no link data. parseLinkData then logs and returns null, and
        // the view is still sent with no modules.
        if (pageData == null) {
            pageData = new ParamMap();
        }
        Object valObj = pageData.get("keys");
        // Invalid keys are removed in place from the caller's "keys" map. A non-map value is
        // ignored, and an empty key set is sent.
        if (valObj instanceof ParamMap) {
            vkeys = (ParamMap)valObj;
            Iterator<Map.Entry<String, Object>> iter = vkeys.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                String key = entry.getKey();
                if (!DeviceInfo.isValidKey(key)) {
                    iter.remove();
                }
            }
        }
        modules = parseLinkData(pageData.get("linkData"));
        this.sendRecords(pageID, vkeys, modules);
    }
}
