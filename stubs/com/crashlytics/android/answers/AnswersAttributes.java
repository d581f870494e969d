package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the attributes of an Answers event, kept in the order they were put.
 */
public class AnswersAttributes {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Number value) {
        values.put(key, value);
    }
}
