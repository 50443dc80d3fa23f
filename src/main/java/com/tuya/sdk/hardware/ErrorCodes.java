/*
 * Holds connection error message keys and a table of integer error codes, and folds many raw codes
 * into a smaller set of result codes. mapErrorCode is a single switch: constants and literal
 * six-digit 207xxx values that share a case label return the same code, and anything not listed
 * comes back unchanged. toCodeString runs the same mapping and renders the result as a decimal
 * string. The mapping cannot safely be applied twice, because some outputs are themselves inputs
 * with another target: 409 maps to 1, and 1 maps to 122, so a code must be mapped only once.
 */
package com.tuya.sdk.hardware;

public class ErrorCodes {
    /**
     * Message keys for connection failures; they are plain strings and the mapping below does not
     * use them.
     */
    public static final String CONN_ERROR_STAT_MSG = "MSG_CONN_ERROR_CONNECT_STAT";
    public static final String CONN_TIMEOUT_MSG = "MSG_CONN_ERROR_CONNECT_TIMEOUT";
    public static final String DISCOVER_SERVICE_MSG = "MSG_CONN_ERROR_DISCOVER_SERVICE";
    public static final String PARAM_ERROR_MSG = "MSG_CONN_PARAM_ERROR";
    public static final String SERVICE_MISMATCH_MSG = "MSG_CONN_ERROR_SERVICE_NOT_MATCH";

    /**
     * Names with _A and _B suffixes, and CODE_1 with CODE_1_B, hold the same value, so either name
     * matches the same switch label; the switch can list only one of each pair, since Java rejects
     * duplicate case values.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_1_B = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_100 = 100;
    public static final int CODE_101_A = 101;
    public static final int CODE_101_B = 101;
    public static final int CODE_102_A = 102;
    public static final int CODE_102_B = 102;
    public static final int CODE_103_A = 103;
    public static final int CODE_103_B = 103;
    public static final int CODE_104_A = 104;
    public static final int CODE_104_B = 104;
    public static final int CODE_105_A = 105;
    public static final int CODE_105_B = 105;
    public static final int CODE_106_A = 106;
    public static final int CODE_106_B = 106;
    public static final int CODE_107_A = 107;
    public static final int CODE_107_B = 107;
    public static final int CODE_108_A = 108;
    public static final int CODE_108_B = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110_A = 110;
    public static final int CODE_110_B = 110;
    public static final int CODE_111_A = 111;
    public static final int CODE_111_B = 111;
    public static final int CODE_112_A = 112;
    public static final int CODE_112_B = 112;
    public static final int CODE_113_A = 113;
    public static final int CODE_113_B = 113;
    public static final int CODE_114_A = 114;
    public static final int CODE_114_B = 114;
    public static final int CODE_115_A = 115;
    public static final int CODE_115_B = 115;
    public static final int CODE_116_A = 116;
    public static final int CODE_116_B = 116;
    public static final int CODE_117_A = 117;
    public static final int CODE_117_B = 117;
    public static final int CODE_118 = 118;
    public static final int CODE_119 = 119;
    public static final int CODE_120_A = 120;
    public static final int CODE_120_B = 120;
    public static final int CODE_121_A = 121;
    public static final int CODE_121_B = 121;
    public static final int CODE_122_A = 122;
    public static final int CODE_122_B = 122;
    public static final int CODE_123 = 123;
    public static final int CODE_124 = 124;
    public static final int CODE_125 = 125;
    public static final int CODE_126 = 126;

    public static final int CODE_130 = 130;
    public static final int CODE_131 = 131;
    public static final int CODE_132 = 132;
    public static final int CODE_133 = 133;
    public static final int CODE_134 = 134;

    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;
    public static final int CODE_207 = 207;
    public static final int CODE_208 = 208;
    public static final int CODE_209 = 209;
    public static final int CODE_210_A = 210;
    public static final int CODE_210_B = 210;
    public static final int CODE_211 = 211;
    public static final int CODE_212 = 212;
    public static final int CODE_213 = 213;

    public static final int CODE_400 = 400;
    public static final int CODE_401 = 401;
    public static final int CODE_402 = 402;
    public static final int CODE_403 = 403;
    public static final int CODE_405 = 405;
    public static final int CODE_406 = 406;
    public static final int CODE_407 = 407;
    public static final int CODE_409 = 409;
    public static final int CODE_410 = 410;
    public static final int CODE_411 = 411;
    public static final int CODE_412 = 412;
    public static final int CODE_413 = 413;
    public static final int CODE_414 = 414;

    /**
     * Six-digit codes in the 2051xx and 2052xx ranges; several of them fold onto the same results
     * as three-digit codes, for example 205213 and CODE_107_A both map to 105.
     */
    public static final int CODE_205101 = 205101;
    public static final int CODE_205102 = 205102;
    public static final int CODE_205103 = 205103;
    public static final int CODE_205104 = 205104;
    public static final int CODE_205105 = 205105;
    public static final int CODE_205106 = 205106;

    public static final int CODE_205100 = 205100;
    public static final int CODE_205200 = 205200;
    public static final int CODE_205204 = 205204;
    public static final int CODE_205205 = 205205;
    public static final int CODE_205213 = 205213;
    public static final int CODE_205220 = 205220;
    public static final int CODE_205221 = 205221;
    public static final int CODE_205224 = 205224;

    /**
     * Message keys for notify and MTU-setting failures, separate from the connection keys above.
     */
    public static final String NOTIFY_ERROR_MSG = "MSG_NOTIFY_ERROR_NOTIFY";
    public static final String MTU_SET_ERROR_MSG = "MSG_MTU_SET_ERROR";

    /**
     * Example: toCodeString(201) maps 201 to 102 and returns "102"; toCodeString(999) returns
     * "999" because 999 falls to the default case.
     */
    public static String toCodeString(int code) {
        return String.valueOf(mapErrorCode(code));
    }

    // 错误码转换，未列出的错误码原样返回
    public static int mapErrorCode(int code) {
        switch (code) {
            // Only this input maps to 122; codes 2 to 6 are not listed and so pass through
            // unchanged, even though 410 to 414 map onto them.
            case CODE_1:
                return 122;
            case CODE_101_A:
            case CODE_121_A:
            case CODE_205204:
            case CODE_205205:
                return 104;
            case CODE_103_A:
                return 111;
            case CODE_105_A:
                return 112;
            case CODE_107_A:
            case CODE_115_A:
            case CODE_205213:
                return 105;
            case CODE_110_A:
                return 109;
            case CODE_111_A:
            // Literal 207xxx inputs have no named constant and are listed beside the three-digit
            // code that shares their result, here 207007 with CODE_111_A giving 106.
            case 207007:
                return 106;
            case CODE_113_A:
                return 100;
            case CODE_114_A:
            case CODE_124:
                return 113;
            case CODE_116_A:
            case 207029:
                return 115;
            case CODE_120_A:
                return 110;
            case CODE_200:
            case CODE_205101:
            case CODE_205105:
                return 101;
            case CODE_201:
            case CODE_205102:
            case CODE_205103:
                return 102;
            case CODE_203:
            case CODE_205104:
                return 103;
            case CODE_207:
            case CODE_205224:
                return 114;
            case CODE_208:
                return 121;
            case CODE_400:
                return 119;
            case CODE_402:
            case CODE_205200:
            case CODE_205221:
                return 107;
            case CODE_406:
            case 207008:
                return 108;
            // Codes 409 to 414 and literals 207016 to 207021 map pairwise onto 1 to 6: 409 and
            // 207016 give 1, and so on up to 414 and 207021 giving 6.
            case CODE_409:
            case 207016:
                return 1;
            case CODE_410:
            case 207017:
                return 2;
            case CODE_411:
            case 207018:
                return 3;
            case CODE_412:
            case 207019:
                return 4;
            case CODE_413:
            case 207020:
                return 5;
            case CODE_414:
            case 207021:
                return 6;
            // These three literals share result 130, and each of the next four literals maps to
            // one of 131 to 134, which are also declared as constants above.
            case 207002:
            case 207003:
            case 207004:
                return 130;
            case 207012:
                return 132;
            case 207027:
                return 131;
            case 207028:
                return 133;
            case 207030:
                return 134;
            // Unlisted inputs return as given, including negative values and codes such as 100,
            // 109 or 205100 that are declared but not listed.
            default:
                return code;
        }
    }
}
