package jex.matrix;

import jex.util.executer.JexExecuter;

/**
 * One work of a matrix node: its creator and the executer its workers run on.
 */
public class JexWorksInfo {
	private JexMatrixCreator 	_creator 	= null;
	private JexExecuter 		_executer 	= null;

	public JexWorksInfo(JexMatrixCreator creator, JexExecuter executer) {
		_creator 	= creator;
		_executer 	= executer;
	}

	public JexMatrixCreator getJexMatrixCreator() {
		return _creator;
	}

	public JexExecuter getJexExecuter() {
		return _executer;
	}
}
