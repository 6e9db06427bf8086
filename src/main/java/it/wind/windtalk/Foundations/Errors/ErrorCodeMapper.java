/*
 * Formats numeric error codes as "#ERR_" plus a zero-padded four-digit number, and appends a fixed
 * description when the code is one of the four mapped constants.
 */
package it.wind.windtalk.Foundations.Errors;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapper di codici di errori.
 */

public final class ErrorCodeMapper {

    private static Map<Integer, String> codesMap = new HashMap<>();

    public static final int NULL_PARAMETER = 1;
    private static final String NULL_PARAMETER_STR = "Null parameter detected.";

    public static final int INVALID_VALUE_PARAMETER = 2;
    private static final String INVALID_VALUE_PARAMETER_STR = "Invalid value for parameter detected.";

    public static final int NULL_VALUE = 3;
    private static final String INVALID_VALUE_STR = "Null value detected.";

    public static final int ASYNC_OPERATION_FAILURE = 4;
    private static final String ASYNC_OPERATION_FAILURE_STR = "Async operation failure.";

    static {

        codesMap.put(NULL_PARAMETER, NULL_PARAMETER_STR);
        codesMap.put(INVALID_VALUE_PARAMETER, INVALID_VALUE_PARAMETER_STR);
        codesMap.put(NULL_VALUE, INVALID_VALUE_STR);
        codesMap.put(ASYNC_OPERATION_FAILURE, ASYNC_OPERATION_FAILURE_STR);
    }

    private ErrorCodeMapper(){
    }

    /**
     * For example, code 2 gives "#ERR_0002 : Invalid value for parameter detected.", while an
     * unmapped code 42 gives only "#ERR_0042".
     */
    public static String getErrorMessage(int code){

        String errStr = getErrorCodeString(code);

        if(codesMap.containsKey(code))
            errStr = errStr + " : " + codesMap.get(code);

        return errStr;
    }

    public static String getErrorCodeString(int code){

        // %04d pads to four digits, so 7 becomes "0007". Codes above 9999 print wider, and -5
        // prints as "-005".
        return "#ERR_" + String.format("%04d", code);
    }
}
