/*
 * Reads the referrer string saved under the "referrer" key of the private "referrer" preferences
 * of the current Unity activity, decodes it as a URL query into a key/value map, logs the pairs
 * and can return them as a JSON object string. Callers use the one shared instance from
 * getInstance, then getMap or getMapAsJson.
 */
package ru.elrovan.refferal;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parses the link to Install Referrer parameters
 *
 */
public class InstallReferrerParams {
	
    private final static String TAG = "InstallReferrerParams";

    private static InstallReferrerParams instance;

    /**
     * Creates the single instance on first call and returns that same object afterwards.
     */
    public static InstallReferrerParams getInstance() {
        if (instance == null) {
            instance = new InstallReferrerParams();
        }
        return instance;
    }
    
    
    private InstallReferrerParams() {
    }
    
    
    private void logValues(HashMap<String, String> values) {
        StringBuilder sb = new StringBuilder();
        sb.append("Referrer values [");
        for (Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> pairs = it.next();
            sb.append(pairs.getKey() + "=>" + pairs.getValue());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        Log.d(TAG, sb.toString());
    }
    
	/**
	 * Splits on "&" and then on "=" with limit -1, so "a=" keeps an empty value rather than
	 * dropping it. A null query throws on split, is caught by the outer try and gives an empty
	 * map.
	 */
	public static HashMap<String, String> parseQuery(String query) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			String[] operands = query.split("&");
			for (String operand : operands) {
				String[] pair = operand.split("=", -1);
				// An empty value is kept as "". A pair that fails (no "=" or a bad escape) is
				// skipped and parsing goes on, so "a=1&b&c=2" gives {a=1, c=2}. "a=b=c"
				// gives a=>b, and a repeated key keeps its last value.
				try {
					result.put(URLDecoder.decode(pair[0], "UTF-8"),
							URLDecoder.decode(pair[1], "UTF-8"));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return result;
	}    
    
    public HashMap<String, String> getMap() {
        HashMap<String, String> result;
    	// Needs a current Unity activity; a missing or empty stored string yields an empty map and
    	// nothing is logged.
    	String referrer = UnityPlayer.currentActivity.getSharedPreferences("referrer", Context.MODE_PRIVATE)
    			.getString("referrer", null);
        if (referrer == null || referrer.length() == 0) {
            result = new HashMap<String, String>();
        } else {
            result = parseQuery(referrer);
            logValues(result);
        }
        return result;
    }

    public String getMapAsJson() {
        // Any failure while reading or converting leaves the result as "{}".
        String result = "{}";
        try {
        	HashMap<String, String> map = getMap();
            JSONObject jsonObject = map == null ? new JSONObject(new HashMap<String, String>()) : new JSONObject(map);
            result = jsonObject.toString();
        } catch (Exception e) {
        }
        return result;
    }
    
}
