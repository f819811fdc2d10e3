/*
 * Holds a static entry for reading JSON text into JexData.
 */
package jex.json.parser.ext;

import jex.data.JexData;

public class JSONStringToJexData {

    public static String toJexData(JexData data, String jsonString) {
        return null;
    }

}
