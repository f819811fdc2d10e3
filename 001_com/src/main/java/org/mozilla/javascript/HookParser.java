package org.mozilla.javascript;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.BreakStatement;
import org.mozilla.javascript.ast.ContinueStatement;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.RegExpLiteral;
import org.mozilla.javascript.ast.ReturnStatement;
import org.mozilla.javascript.ast.ThrowStatement;
import org.mozilla.javascript.ast.VariableDeclaration;

/**
 * Rhino's Parser with the token hook that JSCompiler drives: the source is validated by
 * Rhino's Parser (errors and warnings go to the ErrorReporter), then every token's start and
 * end offsets in getSource() and every missing semicolon are reported to the ITokenProcessor.
 * insertSemi() is called after the token that follows the statement has been reported; at
 * the end of the source an empty token is reported first.
 */
public class HookParser {
	private CompilerEnvirons compilerEnv;
	private ErrorReporter errorReporter;
	private ITokenProcessor tokenProcessor;
	private String source;

	public HookParser(CompilerEnvirons compilerEnv, ErrorReporter errorReporter) {
		this.compilerEnv = compilerEnv;
		this.errorReporter = errorReporter;
	}

	public void setTokenProcessor(ITokenProcessor tokenProcessor) {
		this.tokenProcessor = tokenProcessor;
	}

	public String getSource() {
		return source;
	}

	/**
	 * The hook's expandSource is not used.
	 */
	public AstRoot parse(String sourceString, String sourceURI, int lineno, ITokenHook hook) throws IOException {
		source = sourceString;
		Parser parser = new Parser(compilerEnv, errorReporter);
		AstRoot root = parser.parse(sourceString, sourceURI, lineno);

		final Set<Integer> regExps = new HashSet<Integer>();
		final TreeSet<Integer> statementEnds = new TreeSet<Integer>();
		root.visit(new NodeVisitor() {
			public boolean visit(AstNode node) {
				if (node instanceof RegExpLiteral) {
					regExps.add(node.getAbsolutePosition());
				} else if (node instanceof ExpressionStatement || node instanceof ReturnStatement
						|| node instanceof ThrowStatement || node instanceof BreakStatement
						|| node instanceof ContinueStatement
						|| (node instanceof VariableDeclaration && ((VariableDeclaration) node).isStatement())) {
					statementEnds.add(endOf(node));
				}
				return true;
			}
		});

		TokenStream ts = new TokenStream(parser, null, sourceString, lineno);
		int lastEnd = 0;
		boolean lastSemi = false;
		for (int tt = ts.getToken(); tt != Token.EOF; tt = ts.getToken()) {
			if (tt == Token.EOL || tt == Token.COMMENT) {
				continue;
			}
			if ((tt == Token.DIV || tt == Token.ASSIGN_DIV) && regExps.contains(ts.tokenBeg)) {
				ts.readRegExp(tt);
			}
			tokenProcessor.token(ts.tokenBeg, ts.tokenEnd);
			insertSemis(statementEnds, ts.tokenBeg, lastEnd, lastSemi);
			lastEnd = ts.tokenEnd;
			lastSemi = tt == Token.SEMI;
		}
		tokenProcessor.token(sourceString.length(), sourceString.length());
		insertSemis(statementEnds, sourceString.length(), lastEnd, lastSemi);
		return root;
	}

	/**
	 * Reports a missing semicolon for the statements that ended before the given offset.
	 */
	private void insertSemis(TreeSet<Integer> statementEnds, int before, int lastEnd, boolean lastSemi) {
		boolean missing = false;
		while (!statementEnds.isEmpty() && statementEnds.first() <= before) {
			if (statementEnds.pollFirst() >= lastEnd && !lastSemi) {
				missing = true;
			}
		}
		if (missing) {
			tokenProcessor.insertSemi();
		}
	}

	/**
	 * The end of a statement is the largest end in its subtree: some nodes (a throw) cover
	 * only a part of their text.
	 */
	private static int endOf(AstNode statement) {
		final int[] end = { statement.getAbsolutePosition() + statement.getLength() };
		statement.visit(new NodeVisitor() {
			public boolean visit(AstNode node) {
				end[0] = Math.max(end[0], node.getAbsolutePosition() + node.getLength());
				return true;
			}
		});
		return end[0];
	}
}
