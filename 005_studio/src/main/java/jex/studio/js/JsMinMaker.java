package jex.studio.js;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsMinMaker {
    /**
     * Pass one turns line comments, block comments, runs of two or more whitespace characters and
     * line breaks into a single space.
     */
    final static String regExp1st = "//.*?((\\n\\r)|(\\n)|(\\r))|(/\\*)([\\s|\\S]+?)(\\*/)|(\\s){2,}|(\\n\\r)|(\\n|\\r)";
    final static String regExp2st = "(^[\\s]*)|([\\s]*(?=var)) | [\\s]*(?=;) | (?<=;)[\\s]* | ([\\s]*(?==)) | (?<==)[\\s]*";
    
    static String getMinStr(String s){
        Pattern p = Pattern.compile(regExp1st, Pattern.UNIX_LINES|Pattern.CASE_INSENSITIVE|Pattern.COMMENTS|Pattern.DOTALL|Pattern.UNICODE_CASE);
        Matcher m = p.matcher(s);
        String tmp = m.replaceAll(" ");
        System.out.println(tmp);
        // Pattern.COMMENTS ignores the spaces inside regExp2st, so they only lay it out and match
        // nothing.
        Pattern p2 = Pattern.compile(regExp2st, Pattern.UNIX_LINES|Pattern.CASE_INSENSITIVE|Pattern.COMMENTS|Pattern.DOTALL|Pattern.UNICODE_CASE);
        Matcher m2 = p2.matcher(tmp);
        // Pass two deletes leading whitespace and whitespace before var, ";" and "=", and after
        // ";" and "=".
        return m2.replaceAll("");
    }
}
