/*
 * Loads a JSON string holding a "caseA_rate" value into a cache map and uses that rate to split
 * users at random between case 1 and case 2. parse turns the JSON into the map, and pickCase reads
 * the stored rate back through getData().
 */
package com.privinex.calendar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.cf.common.android.CachedData;

public class CaseRateConfig
  extends CachedData
{
  public final String rateKey = "caseA_rate";
  
  public CaseRateConfig(String json)
  {
    super(json);
  }
  
  @Override
  protected Map<String, Object> parse(String json)
  {
    HashMap<String, Object> map = new HashMap<String, Object>();
    try
    {
      // A missing key or malformed JSON is swallowed here, which leaves the map empty so pickCase
      // falls back to case 1.
      map.put("caseA_rate", new JSONObject(json).getString("caseA_rate"));
    }
    catch (Exception e) {}
    return map;
  }
  
  // Returns 1 or 2, choosing 2 when a random percentage is at least the configured rate
  public int pickCase()
  {
    int i = 1;
    if (getData().containsKey("caseA_rate")) {
      try
      {
        // Example: rate "30" gives case 2 whenever Math.random()*100 is 30 or more, about 70% of
        // the time. A non-numeric rate throws, and the catch keeps case 1.
        i = Integer.valueOf((String)getData().get("caseA_rate")).intValue() <= Math.random() * 100.0D ? 2 : 1;
      }
      catch (Exception e) {}
    }
    return i;
  }
}
