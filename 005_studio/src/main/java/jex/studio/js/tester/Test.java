/*
 * Prints the minified text of one script file, read from a fixed local path.
 */
package jex.studio.js.tester;

import jex.studio.js.JsMin;

public class Test {
    public static void main(String[] args) throws Exception{
        System.out.println(new JsMin("C:\\Users\\SampleUser\\Develop\\workspace\\JEXSTUDIO\\JEXSTUDIO_PT\\web\\js\\lib\\jquery.cookie.js").makeString());
    }
}
