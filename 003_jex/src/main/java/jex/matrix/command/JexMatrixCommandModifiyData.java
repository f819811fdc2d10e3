package jex.matrix.command;

import java.io.IOException;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;

/**
 * Edits one value: shows it, "SV:&lt;value&gt;" stores a new value, "y" confirms and ends the
 * command (its result is then the stored value, null if none was stored), "n" drops the stored
 * value and shows again.
 */
public class JexMatrixCommandModifiyData extends JexMatrixAdminCommand {
	private String 	_strName 		= null;
	private String 	_strValue 		= null;
	private String 	_strModifiyData = null;
	private boolean _bEnd 			= false;

	public JexMatrixCommandModifiyData(JexMatrix matrix, JexMatrixAdminRunner runner, String name, String value) {
		super(matrix, runner);
		_strName 	= name;
		_strValue 	= value;
	}

	private void printData() throws IOException {
		StringBuilder buff = new StringBuilder();
		buff.append("        ").append(String.format("%-20s", _strName)).append(" : [").append(_strValue).append("]").append(getLineSeparator());
		buff.append(getProperty(this, "M001", "        SV:<value> sets a new value, q goes back"));
		println(buff.toString());
	}

	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {
		if (id != null && id.startsWith("SV:")) {
			_strModifiyData = id.substring(3);
			println(new StringBuilder("        ").append(String.format("%-20s", _strName)).append(" : [").append(_strValue).append("] -> [")
					.append(_strModifiyData).append("]").append(getLineSeparator())
					.append(getProperty(this, "M002", "        y applies, n shows again")).toString());
		} else if ("y".equalsIgnoreCase(id)) {
			_bEnd = true;
		} else {
			if ("n".equalsIgnoreCase(id)) _strModifiyData = null;
			printData();
		}
		return null;
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand) {
	}

	@Override
	public void runASync() {
	}

	@Override
	public boolean isAsyncCommand() {
		return false;
	}

	@Override
	public boolean isEndCommand() {
		return _bEnd;
	}

	@Override
	public long getASyncSleepTime() {
		return 0;
	}

	/**
	 * The confirmed new value, null while not confirmed or when none was stored.
	 */
	@Override
	public Object getCommandResult() {
		return _bEnd ? _strModifiyData : null;
	}
}
