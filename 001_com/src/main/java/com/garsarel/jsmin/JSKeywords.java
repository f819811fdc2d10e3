/*
 * Holds a fixed set of reserved words, filled once by the static block when the class loads, and
 * answers membership tests through is; JSCompiler uses it so that words such as var or class are
 * not counted as identifiers.
 */
package com.garsarel.jsmin;

import java.util.HashSet;
import java.util.Set;

public class JSKeywords {
	/**
	 * Filled only by the static block below; no shown code adds or removes words after that.
	 */
	static private Set<String> kws = new HashSet<String>();

	static {
		kws.add("break");
		kws.add("case");
		kws.add("continue");
		kws.add("default");
		kws.add("delete");
		kws.add("do");
		kws.add("else");
		kws.add("export");
		kws.add("false");
		kws.add("for");
		kws.add("function");
		kws.add("if");
		kws.add("in");
		kws.add("let");
		kws.add("new");
		kws.add("null");
		kws.add("return");
		kws.add("switch");
		kws.add("this");
		kws.add("true");
		kws.add("typeof");
		kws.add("var");
		kws.add("void");
		kws.add("while");
		kws.add("with");
		kws.add("yield");
		kws.add("abstract");
		kws.add("boolean");
		kws.add("byte");
		kws.add("catch");
		kws.add("char");
		kws.add("class");
		kws.add("const");
		kws.add("debugger");
		kws.add("double");
		kws.add("enum");
		kws.add("extends");
		kws.add("final");
		kws.add("finally");
		kws.add("float");
		kws.add("goto");
		kws.add("implements");
		kws.add("import");
		kws.add("instanceof");
		kws.add("int");
		kws.add("interface");
		kws.add("long");
		kws.add("native");
		kws.add("package");
		kws.add("private");
		kws.add("protected");
		kws.add("public");
		kws.add("short");
		kws.add("static");
		kws.add("super");
		kws.add("synchronized");
		kws.add("throw");
		kws.add("throws");
		kws.add("transient");
		kws.add("try");
		kws.add("volatile");
	}

	/**
	 * Matching is exact and case-sensitive, so "Var" or a word with surrounding spaces is not
	 * found; isIdentifier passes trimmed text.
	 */
	public static boolean is(String s) {
		return kws.contains(s);
	}
}
