/*
 * Builds a new JSON text from a source document by walking a template. Template strings starting
 * with "$" are JsonPath expressions read from the source, and other values are copied as they are.
 * The public convert overloads normalize the input and then dispatch on whether the template is an
 * object or an array. convertObject and convertArray recurse into each other. An array whose first
 * element is an object is expanded once per index, and that index replaces "[i]" in the paths
 * nested inside it.
 */
package com.drabevio.flow.util;

import com.ai.ipu.data.JMap;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;

/**
 * Json结构转换工具
 */
public class JsonPathConvert {

    private static final String SUFFIX_JSON_PATH = "$";
    /**
     * Keys containing either marker are left out of the output, but only the exact key "_length_"
     * is read, as the length source for arrays in the same object.
     */
    private static final String SUFFIX_LENGTH = "_length_";
    private static final String SUFFIX_KEYS = "_keys_";

    private static final String FOREACH_FLAG = "[i]";

    public static String convert(String json, String jsonFormat) throws Exception {
        Object jsonDocument = JSON.parse(json);
        return convert(jsonDocument, jsonFormat);
    }

    public static String convert(JMap json, String jsonFormat) throws Exception {
        Object jsonDocument = new JSONObject(json);
        return convert(jsonDocument, jsonFormat);
    }

    public static String convert(Object jsonDocument, String jsonFormat) throws Exception {
        // The input is turned into text and reparsed by JsonPath's default provider, so paths run
        // on that provider's structures; values read are turned back into fastjson values with
        // JSON.toJSON.
        Object document = Configuration.defaultConfiguration().jsonProvider().parse(jsonDocument.toString());
        Object config = JSON.parse(jsonFormat);

        if (config instanceof JSONObject) {
            JSONObject jsonConfig = (JSONObject) config;
            JSONObject targetJsonObject = convertObject(jsonConfig, document);
            return targetJsonObject.toJSONString();
        }

        if (config instanceof JSONArray) {
            JSONArray jsonConfig = (JSONArray) config;
            int length = jsonConfig.size();
            JSONArray targetJsonArray = convertArray(jsonConfig, length, document);
            return targetJsonArray.toJSONString();
        }
        // A template that is neither an object nor an array, such as a bare string or number,
        // yields null.
        return null;
    }

    private static JSONObject convertObject(JSONObject jsonConfig, Object document, int index) {
        JSONObject result = new JSONObject();
        for (String key : jsonConfig.keySet()) {
            // control keys are not copied into the result
            if (key.contains(SUFFIX_LENGTH)) {
                continue;
            }
            if (key.contains(SUFFIX_KEYS)) {
                continue;
            }
            Object config = jsonConfig.get(key);
            if (config instanceof JSONObject) {
                // Nested objects inherit the current index, so "[i]" still resolves deep inside an
                // element template.
                JSONObject jObject = convertObject((JSONObject) config, document, index);
                result.put(key, jObject);
                continue;
            }
            if (config instanceof JSONArray) {
                // One "_length_" per object level is shared by every array-valued key in that
                // object. A "$" path must yield an integer, for example "$.items.length()"; a
                // missing or non-path value falls back to the template array's own size.
                Object _configPath = jsonConfig.get(SUFFIX_LENGTH);
                String configPath = _configPath == null ? "" : _configPath.toString();
                int arrayLength;
                if (configPath.startsWith(SUFFIX_JSON_PATH)) {
                    arrayLength = JsonPath.read(document, configPath);
                } else {
                    arrayLength = ((JSONArray) config).size();
                }
                JSONArray jArray = convertArray((JSONArray) config, arrayLength, document);
                result.put(key, jArray);
                continue;
            }
            if (config instanceof String) {
                String configPath = (String) config;
                if (configPath.startsWith(SUFFIX_JSON_PATH)) {
                    if (index > -1) {
                        // Only array-element templates and the objects nested in them get an
                        // index; otherwise index is -1 and "[i]" stays as written.
                        configPath = configPath.replace(FOREACH_FLAG, "[" + index + "]");
                    }
                    Object value = JsonPath.read(document, configPath);
                    result.put(key, JSON.toJSON(value));
                } else {
                    result.put(key, config);
                }
                continue;
            }
            // Non-string scalars such as numbers and booleans are copied unchanged.
            result.put(key, config);
        }
        return result;
    }

    private static JSONObject convertObject(JSONObject jsonConfig, Object document) {
        return convertObject(jsonConfig, document, -1);
    }

    private static JSONArray convertArray(JSONArray jsonConfig, int arrayLength, Object document) {
        // Element 0 decides the mode: an object template is repeated arrayLength times with index
        // i; otherwise each element is converted by position, reading element i of the config.
        Object template = jsonConfig.get(0);
        JSONArray results = new JSONArray();
        for (int i = 0; i < arrayLength; i++) {
            if (template instanceof JSONObject) {
                // Example: template {"name":"$.items[i].name"} with length 2 gives two objects,
                // read from $.items[0].name and $.items[1].name.
                JSONObject jObject = convertObject((JSONObject) template, document, i);
                results.add(jObject);
                continue;
            }
            Object config = jsonConfig.get(i);
            if (config instanceof JSONArray) {
                int arrLength = ((JSONArray) config).size();
                JSONArray jArray = convertArray((JSONArray) config, arrLength, document);
                results.add(jArray);
                continue;
            }
            if (config instanceof JSONObject) {
                // Objects in a positional array get index -1, so any "[i]" in their paths is left
                // as written.
                results.add(convertObject((JSONObject) config, document));
                continue;
            }
            if (config instanceof String) {
                String configPath = (String) config;
                if (configPath.startsWith(SUFFIX_JSON_PATH)) {
                    // Paths at this level get no "[i]" substitution.
                    Object value = JsonPath.read(document, configPath);
                    results.add(JSON.toJSON(value));
                } else {
                    results.add(config);
                }
                continue;
            }
            results.add(config);
        }
        return results;
    }
}
