/*
 * Turns raw remote-config strings into booleans, longs, strings and string arrays. A value with
 * '|' separated alternatives resolves to one of them. If any alternative has a "[min,max]" suffix,
 * the pick is the first range, inclusive, that holds the fixed number given at construction.
 * Otherwise the pick is random and weighted by "{weight}" suffixes. Each typed getter first treats
 * null or the configured empty value as unset and returns its default, then resolves the value
 * through resolveValue. getString first substitutes placeholders, and getStringArray sorts each
 * element into constant or weighted entries. setEmptyValue and setPlaceholders change the results
 * of later getter calls.
 */
package remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.core.TagLogger;
import org.json.JSONArray;
import org.json.JSONException;

public class ConfigValueParser {
    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("350A020B2B02350801090D3831170B1A0A343E1505021D"));

    /**
     * resolveValue returns "" when the raw value is exactly this marker, whatever the other
     * branches produced.
     */
    private final String emptyMarker = "$$EMPTY$$";

    private final String pipeRegex = "\\|";
    private final String pipe = "|";

    private final String yesLiteral = "YES";
    private final String noLiteral = "NO";

    private final String openBrace = "{";
    private final String closeBrace = "}";

    private final String openBracket = "[";
    private final String closeBracket = "]";

    private final String comma = ",";

    private final String arrow = "->";
    /**
     * isUnset treats a value equal to this as unset; it starts as "" and can be changed with
     * setEmptyValue.
     */
    private String emptyValue = "";

    /**
     * Range selection compares this number against inclusive bounds. A negative value makes
     * pickByRange return null, and parseEntry drops every bracketed entry whose range does not
     * hold it.
     */
    private int fixedRandomNumber;
    private Map<String, String> placeholders;

    public ConfigValueParser(int fixedRandomNumber) {
        this.fixedRandomNumber = fixedRandomNumber;
    }

    /**
     * Returns the first candidate whose inclusive [min, max] holds the fixed number, or null if
     * none does. Example: with number 42, "A[0,49]|B[50,99]" picks A, and 50 would pick B. An
     * entry without brackets has the range [0, 0].
     */
    private String pickByRange(List<RangedValue> candidates) {
        if (candidates == null) {
            return null;
        }

        if (fixedRandomNumber < 0) {
            logger.error("mFixedRandomNumber not initialized");
            return null;
        }
        logger.info("mFixedRandomNumber: " + fixedRandomNumber);

        for (RangedValue rangedValue : candidates) {
            if (fixedRandomNumber >= rangedValue.min && fixedRandomNumber <= rangedValue.max) {
                logger.info("Choose " + rangedValue.value);
                return rangedValue.value;
            }
        }

        return null;
    }


    /**
     * Cumulative weight walk: weights 1 and 3 give a total of 4. A random 0 falls below the
     * running sum 1 and picks the first entry, while 1, 2 or 3 fall below 4 and pick the second.
     */
    private String pickByWeight(List<WeightedValue> candidates) {
        if (candidates == null) {
            return null;
        }

        int totalWeight = 0;
        for (WeightedValue weightedValue : candidates) {
            totalWeight += weightedValue.weight;
        }
        logger.info("Total weight: " + totalWeight);
        // Random.nextInt throws IllegalArgumentException unless totalWeight is positive, for
        // example when every weight is 0 or the list is empty.
        int randomNumber = new Random().nextInt(totalWeight);
        logger.info("randomNumber: " + randomNumber);

        int currentWeight = 0;
        for (WeightedValue weightedValue : candidates) {
            currentWeight += weightedValue.weight;
            if (randomNumber < currentWeight) {
                logger.info("DataWithWeightChosen: " + weightedValue.value);
                return weightedValue.value;
            }
        }

        return null;
    }

    /**
     * Parses "value[min,max]" alternatives. It returns null when there is no '|'. Entries with a
     * malformed range are logged and left out, so they can never be chosen.
     */
    private String resolveRangeValue(String rawValue) {
        String value = null;

        if (rawValue.contains(pipe)) {
            // split takes a regex, where a bare '|' would match the empty string, so the escaped
            // form is needed to split on the character.
            String[] entries = rawValue.split(pipeRegex);
            List<RangedValue> candidates = new ArrayList<>();
            for (String entry : entries) {
                String content = entry.trim();
                int min = 0;
                int max = 0;
                if (content.contains(openBracket)) {
                    try {
                        int start = content.indexOf(openBracket);
                        int end = content.indexOf(closeBracket);
                        // The text between the first '[' and the first ']'. A missing ']' gives
                        // index -1, and the exception it causes drops the entry in the catch
                        // below.
                        String range = content.substring(start + 1, end);

                        String[] bounds = range.trim().split(comma);
                        if (bounds.length != 2) {
                            logger.error("Cannot get range from " + range);
                            continue;
                        }

                        min = Integer.parseInt(bounds[0].trim());
                        max = Integer.parseInt(bounds[1].trim());

                        // Keeps the text before '[' exactly as written, so a space before the
                        // bracket stays part of the value.
                        content = content.substring(0, content.indexOf(openBracket));
                    } catch (Exception e) {
                        logger.logThrowable(e);
                        continue;
                    }
                }

                RangedValue item = new RangedValue(content, min, max);
                candidates.add(item);
            }

            value = pickByRange(candidates);
        }

        return value;
    }


    /**
     * Parses "value{weight}" alternatives, where the weight defaults to 1. For example,
     * "A{1}|B{3}|C" gives weights 1, 3 and 1 out of 5. An entry whose braces hold no integer is
     * logged and dropped.
     */
    private String resolveWeightedValue(String rawValue) {
        if (rawValue == null) {
            return null;
        }

        String value = null;


        if (rawValue.contains(pipe)) {
            String[] entries = rawValue.split(pipeRegex);
            List<WeightedValue> candidates = new ArrayList<>();
            for (String entry : entries) {
                String content = entry.trim();
                int weight = 1;
                if (content.contains(openBrace)) {
                    try {
                        int start = content.indexOf(openBrace);
                        int end = content.indexOf(closeBrace);
                        String weightStr = content.substring(start + 1, end);
                        weight = Integer.parseInt(weightStr);

                        content = content.substring(0, content.indexOf(openBrace));
                    } catch (Exception e) {
                        logger.logThrowable(e);
                        continue;
                    }
                }

                WeightedValue item = new WeightedValue(content, weight);
                candidates.add(item);
            }

            value = pickByWeight(candidates);
        }

        return value;
    }


    /**
     * convert strings such as "2h", "30m", "24h" etc to milliseconds
     */
    public static long parseTimeToMillis(String timeStr) {
        // Example: "30m" parses 30 and returns 30 * 60 * 1000 = 1,800,000. A negative number such
        // as "-2h" gives -7,200,000. A failed parse, an input shorter than two characters, or an
        // unknown suffix returns -1. Long multiplication wraps around for very large inputs.
        long result;

        if (timeStr == null) {
            logger.error("TimeStr is null");
            return -1;
        }

        if (timeStr.length() < 2) {
            logger.error("Wrong format. TimeStr: " + timeStr);
            return -1;
        }

        try {
            // "ms" is the only two-character unit suffix
            int unitLength = timeStr.endsWith("ms") ? 2 : 1;
            result = Long.parseLong(timeStr.substring(0, timeStr.length() - unitLength));
        } catch (NumberFormatException e) {
            return -1;
        }

        // ms
        if (timeStr.endsWith("ms")) {
            return result;
        }

        // s
        if (timeStr.endsWith("s")) {
            return result * 1000;
        }

        // m
        if (timeStr.endsWith("m")) {
            return result * 60 * 1000;
        }

        // h
        if (timeStr.endsWith("h")) {
            return result * 60 * 60 * 1000;
        }

        // d
        if (timeStr.endsWith("d")) {
            return result * 24 * 60 * 60 * 1000;
        }

        logger.error("Unexpected timeStr:" + timeStr);

        return -1;
    }


    /**
     * TextUtils.equals compares null and non-null values without throwing.
     */
    private boolean isUnset(String key) {
        if (key == null) {
            return true;
        }

        return TextUtils.equals(key, emptyValue);
    }

    /**
     * A '|' value containing '[' goes entirely to range resolution, so in "A|B[0,9]" the plain A
     * gets the range [0, 0]. Any other '|' value goes to weighted selection, and a value without
     * '|' passes through unchanged. rawValue must be non-null; the public getters check this
     * through isUnset.
     */
    private String resolveValue(String rawValue) {
        String processedValue = null;
        if (rawValue.contains(pipe)) {
            if (rawValue.contains(openBracket)) {
                processedValue = resolveRangeValue(rawValue);
            } else {
                processedValue = resolveWeightedValue(rawValue);
            }
        } else {
            processedValue = rawValue;
        }


        // return empty strings if it is not set
        if (emptyMarker.equals(rawValue)) {
            processedValue = "";
        }
        return processedValue;
    }


    /**
     * parseEntry also uses this type, with weight WEIGHT_VALUE_NOT_SET to mark an entry that is
     * always included.
     */
    private static class WeightedValue {
        String value;
        int weight;

        WeightedValue(String value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }

    /**
     * min and max are both inclusive bounds.
     */
    private static class RangedValue {
        String value;
        int min;
        int max;

        RangedValue(String value, int min, int max) {
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }


    /**
     * Sorts one array element into one of three outcomes. It returns null when the element should
     * be skipped: it is empty, its range misses the fixed number, or its range is malformed. A
     * plain value, a '|' value that has already been resolved, or a range hit becomes a constant.
     * A "{weight}" suffix becomes a weighted candidate. The '[' test runs before the '{' test.
     */
    private WeightedValue parseEntry(String rawEntry) {
        String content = rawEntry.trim();
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // entries containing "|" are resolved as a whole
        if (content.contains(pipe)) {
            String processedValue = resolveValue(content);
            // resolveValue can return null here, for example when no range matches; getStringArray
            // then skips the entry.
            return new WeightedValue(processedValue, WEIGHT_VALUE_NOT_SET);
        }


        if (content.contains(openBracket)) {
            try {
                int start = content.indexOf(openBracket);
                int end = content.indexOf(closeBracket);
                String range = content.substring(start + 1, end);

                String[] bounds = range.trim().split(comma);
                if (bounds.length != 2) {
                    logger.error("Cannot get range from " + range);
                    return null;
                }

                int lowerBound = Integer.parseInt(bounds[0].trim());
                int upperBound = Integer.parseInt(bounds[1].trim());

                // Example: with number 42, "X[50,99]" is dropped and "X[0,49]" becomes the
                // constant "X".
                if (fixedRandomNumber < lowerBound || fixedRandomNumber > upperBound) {
                    logger.info("User random number doesn't hit. FixedRandomNumber: " + fixedRandomNumber + ", Range: " + range);
                    return null;
                }

                content = content.substring(0, content.indexOf(openBracket));

                return new WeightedValue(content, WEIGHT_VALUE_NOT_SET);
            } catch (Exception e) {
                logger.logThrowable(e);
                return null;
            }
        }


        if (content.contains(openBrace)) {
            try {
                int start = content.indexOf(openBrace);
                int end = content.indexOf(closeBrace);
                String weightStr = content.substring(start + 1, end);
                int weight = Integer.parseInt(weightStr);

                content = content.substring(0, content.indexOf(openBrace));

                return new WeightedValue(content, weight);
            } catch (Exception e) {
                // The fallback keeps content from before the brace was stripped, so the braces
                // stay in the value.
                logger.logThrowable(e);

                // making content the default value
                return new WeightedValue(content, WEIGHT_VALUE_NOT_SET);
            }
        }


        // make it compatible with the string case, use content directly
        return new WeightedValue(content, WEIGHT_VALUE_NOT_SET);
    }


    /**
     * Marks constant entries. A literal "{-1}" weight cannot be told apart from it, so
     * getStringArray treats such an entry as a constant.
     */
    private static final int WEIGHT_VALUE_NOT_SET = -1;

    /**
     * Each key is replaced literally, not as a regex, at every occurrence, following the map's
     * key-set order. A key that maps to null stays in the text.
     */
    private String replacePlaceholders(String rawString) {
        if (placeholders == null) {
            return rawString;
        }

        String result = rawString;
        Set<String> phs = placeholders.keySet();
        for (String ph : phs) {
            if (!result.contains(ph)) {
                continue;
            }

            String actualValue = placeholders.get(ph);
            if (actualValue != null) {
                result = result.replace(ph, actualValue);
            }
        }

        return result;
    }


    /**
     * Accepts YES, NO, true and false in any letter case. Anything else, a range that holds no
     * value included, logs and returns the default.
     */
    public boolean getBoolean(String rawValue, boolean defaultValue) {
        if (isUnset(rawValue)) {
            return defaultValue;
        }

        // Example: "YES|NO" contains '|', so it becomes a random weighted pick between the two,
        // each with weight 1.
        String processed = resolveValue(rawValue.trim());
        if (yesLiteral.equalsIgnoreCase(processed) || "true".equalsIgnoreCase(processed)) {
            return true;
        }
        if (noLiteral.equalsIgnoreCase(processed) || "false".equalsIgnoreCase(processed)) {
            return false;
        }

        logger.error("Boolean string " + processed + ", return default value");

        return defaultValue;
    }

    public long getLong(String rawValue, long defaultValue) {
        if (isUnset(rawValue)) {
            return defaultValue;
        }

        // If resolution gives null, for example when no range matches, Long.parseLong throws
        // NumberFormatException, which is logged, and the default is returned.
        String processed = resolveValue(rawValue.trim());
        try {
            return Long.parseLong(processed);
        } catch (NumberFormatException e) {
            logger.logThrowable(e);
        }
        return defaultValue;
    }


    /**
     * The "${" check only decides whether to substitute at all; each placeholder key must appear
     * in the text exactly as written. The result can be null when a '|' value picks nothing, and
     * the default is not returned in that case.
     */
    public String getString(String rawValue, String defaultValue) {
        if (isUnset(rawValue)) {
            return defaultValue;
        }

        String replaced = null;
        if (placeholders != null && placeholders.size() > 0) {
            if (rawValue.contains("${")) {
                replaced = replacePlaceholders(rawValue);
                logger.info("Replace place holder. RawString: " + rawValue + ", ReplaceString:" + replaced);
            }
        }

        String processed = replaced == null ? rawValue.trim() : replaced; // trimming only for the non-replaced strings
        return resolveValue(processed);
    }


    /**
     * If any constant entry exists, the result holds every constant in order and ignores weighted
     * entries. Example: ["A", "B{2}", "C{1}"] gives ["A"], while ["B{2}", "C{1}"] gives ["B"] two
     * times in three. When every entry is skipped, or a JSONException occurs, the default is
     * returned.
     */
    public String[] getStringArray(JSONArray rawArray, String[] defaultValue) {
        if (rawArray == null) {
            return defaultValue;
        }

        List<String> constantStrings = null; // elements that are set explicitly
        List<WeightedValue> conditionalStrings = null; // elements that are only set when ranges are hit or weights are set

        try {
            for (int i = 0; i < rawArray.length(); i++) {
                String rawString = rawArray.getString(i);
                WeightedValue weighted = parseEntry(rawString);

                if (weighted == null) {
                    continue;
                }

                if (weighted.weight == WEIGHT_VALUE_NOT_SET) {
                    if (weighted.value == null) {
                        continue;
                    }

                    if (constantStrings == null) {
                        constantStrings = new ArrayList<>();
                    }

                    constantStrings.add(weighted.value);
                } else {
                    if (conditionalStrings == null) {
                        conditionalStrings = new ArrayList<>();
                    }

                    conditionalStrings.add(weighted);
                }
            }


            if (constantStrings != null) {
                return constantStrings.toArray(new String[0]);
            }

            if (conditionalStrings != null) {
                String weightedResult = pickByWeight(conditionalStrings);
                // The weighted pick becomes a one-element array.
                return new String[]{weightedResult};
            }
        } catch (JSONException e) {
            logger.logThrowable(e);
        }


        return defaultValue;
    }


    /**
     * Changes which raw value counts as unset for later getter calls.
     */
    public void setEmptyValue(String emptyValue) {
        this.emptyValue = emptyValue;
    }

    /**
     * Used by getString only; a null or empty map turns off substitution.
     */
    public void setPlaceholders(Map<String, String> placeholders) {
        this.placeholders = placeholders;
    }
}
