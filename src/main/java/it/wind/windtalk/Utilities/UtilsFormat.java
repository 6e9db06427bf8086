package it.wind.windtalk.Utilities;

/**
 * Formatting helpers over plain values.
 */
public final class UtilsFormat {

    private UtilsFormat() {
    }

    /**
     * Returns the entry of outputArray at the index where choice stands in inputArray, or null
     * when choice is not there.
     */
    public static String mappingStringArray(String choice, String[] inputArray, String[] outputArray) {
        for (int index = 0; index < inputArray.length && index < outputArray.length; index++) {
            if (inputArray[index].equals(choice)) {
                return outputArray[index];
            }
        }
        return null;
    }
}
