/*
 * Declares an empty class whose main method does nothing when run.
 */
package jex.doc;

public class JexDocRoot {

	public static void main(String[] args) {

	}

}
