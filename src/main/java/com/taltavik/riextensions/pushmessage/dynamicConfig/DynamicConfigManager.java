/*
 * Walks the answer's dynamic_config array and appends each object entry to the shared list. When
 * the answer, the key or the array is absent, the list is left as it was.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.ExtensionsConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the dynamic config entries of a remote config answer (its "dynamic_config" array) into
 * ExtensionsConfig.dynamicConfigs.
 */
public abstract class DynamicConfigManager {

    public static final String KEY = "dynamic_config";

    public static void processConfig(JSONObject answer) {
        if (answer == null || !answer.has(KEY)) return;
        JSONArray entries = answer.optJSONArray(KEY);
        if (entries == null) return;
        for (int i = 0; i < entries.length(); i++) {
            // Items that are not JSON objects come back null and are skipped. The list is never
            // cleared first, so processing the same answer twice adds its entries twice.
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                ExtensionsConfig.dynamicConfigs.add(entry);
            }
        }
    }
}
