package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' custom event: a name and its attributes.
 */
public class CustomEvent {
    public final String name;
    public final AnswersAttributes customAttributes = new AnswersAttributes();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.values.put(key, value);
        return this;
    }
}
