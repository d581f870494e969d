package com.crashlytics.android.a;

/**
 * Stand-in for Answers' custom event: a name and its attributes.
 */
public class u {
    public final String name;
    public final AnswersAttributes c = new AnswersAttributes();

    public u(String name) {
        this.name = name;
    }

    public u a(String key, String value) {
        c.values.put(key, value);
        return this;
    }
}
