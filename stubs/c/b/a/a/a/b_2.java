/*
 * Keeps purchases by product id in memory and mirrors them as one JSON object in the default
 * shared preferences under the cache key. The constructor loads that object, and i writes the
 * whole map back after each put.
 */
package c.b.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the in-app billing v3 BillingCache (R8 name c.b.a.a.a.b_2): the purchases by
 * product id, kept in the shared preferences under its cache key.
 */
public class b_2 {
    private final SharedPreferences preferences;
    private final String cacheKey;
    public final Map<String, e_2> b = new HashMap<>();

    public b_2(Context context, String cacheKey) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.cacheKey = cacheKey;
        j();
    }

    /** reload from storage */
    public void j() {
        b.clear();
        try {
            JSONObject stored = new JSONObject(preferences.getString(cacheKey, "{}"));
            Iterator<String> keys = stored.keys();
            while (keys.hasNext()) {
                String productId = keys.next();
                JSONObject entry = stored.getJSONObject(productId);
                b.put(productId, new e_2(entry.getString("data"), entry.optString("signature")));
            }
        } catch (JSONException e) {
            b.clear();
        }
    }

    /** put and persist */
    public void i(String productId, String purchaseData, String signature) {
        b.put(productId, new e_2(purchaseData, signature));
        JSONObject stored = new JSONObject();
        try {
            for (Map.Entry<String, e_2> entry : b.entrySet()) {
                stored.put(entry.getKey(), new JSONObject()
                        .put("data", entry.getValue().responseData)
                        .put("signature", entry.getValue().signature));
            }
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(cacheKey, stored.toString()).apply();
    }
}
