package com.ralrinex.logger.commonHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces ${key} placeholders in a text with the values of a map. A placeholder whose key is not
 * in the map (or maps to null) is left as it is.
 */
public class StrSubstitutor {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final Map<String, String> valuesMap;

    public StrSubstitutor(Map<String, String> valuesMap) {
        this.valuesMap = valuesMap;
    }

    public String replace(String source) {
        if (source == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(source);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = valuesMap.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
