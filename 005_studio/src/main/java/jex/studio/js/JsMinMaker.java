package jex.studio.js;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsMinMaker {
    /**
     * Pass one turns line comments, block comments, runs of two or more whitespace characters and
     * line breaks into a single space. String literals on one line, in double or single quotes, are
     * kept as they are.
     */
    final static String regExp1st = "(\"(?:[^\"\\\\\\n\\r]|\\\\.)*\"|'(?:[^'\\\\\\n\\r]|\\\\.)*')|//.*?((\\n\\r)|(\\n)|(\\r))|(/\\*)([\\s|\\S]+?)(\\*/)|(\\s){2,}|(\\n\\r)|(\\n|\\r)";
    final static String regExp2st = "(^[\\s]*)|((?<!\\w)[\\s]*(?=var)) | [\\s]*(?=;) | (?<=;)[\\s]* | ([\\s]*(?==)) | (?<==)[\\s]*";
    
    static String getMinStr(String s){
        Pattern p = Pattern.compile(regExp1st, Pattern.UNIX_LINES|Pattern.CASE_INSENSITIVE|Pattern.COMMENTS|Pattern.DOTALL|Pattern.UNICODE_CASE);
        Matcher m = p.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : " ");
        }
        m.appendTail(sb);
        String tmp = sb.toString();
        System.out.println(tmp);
        // Pattern.COMMENTS ignores the spaces inside regExp2st, so they only lay it out and match
        // nothing.
        Pattern p2 = Pattern.compile(regExp2st, Pattern.UNIX_LINES|Pattern.CASE_INSENSITIVE|Pattern.COMMENTS|Pattern.DOTALL|Pattern.UNICODE_CASE);
        Matcher m2 = p2.matcher(tmp);
        // Pass two deletes leading whitespace and whitespace before var (unless it follows a word
        // character), ";" and "=", and after
        // ";" and "=".
        return m2.replaceAll("");
    }
}
