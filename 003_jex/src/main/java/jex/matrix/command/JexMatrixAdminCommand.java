package jex.matrix.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;

/**
 * One menu or dialog of the matrix console (JexMatrixAdminRunner). processCommand gets each input
 * line (null: show yourself) and may return a sub-command for the runner to push.
 */
public abstract class JexMatrixAdminCommand {
	private static final Map<Class<?>, Properties> _texts = new ConcurrentHashMap<Class<?>, Properties>();

	private JexMatrix 				_matrix = null;
	private JexMatrixAdminRunner 	_runner = null;

	public JexMatrixAdminCommand(JexMatrix matrix, JexMatrixAdminRunner runner) {
		_matrix = matrix;
		_runner = runner;
	}

	public JexMatrix getJexMatrix() {
		return _matrix;
	}

	public JexMatrixAdminRunner getJexMatrixAdminRunner() {
		return _runner;
	}

	/**
	 * The text "code" of the command's class, from the UTF-8 properties file named after the class
	 * on the class path (e.g. jex/matrix/command/JexMatrixCommandModifiyData.properties); def when
	 * there is none.
	 */
	public String getProperty(JexMatrixAdminCommand command, String code, String def) {
		Class<?> cls = command.getClass();
		Properties prop = _texts.get(cls);
		if (prop == null) {
			prop = new Properties();
			InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".properties");
			if (in != null) {
				try {
					prop.load(new InputStreamReader(in, "UTF-8"));
				} catch (IOException e) {
				} finally {
					try { in.close(); } catch (IOException e) {}
				}
			}
			_texts.put(cls, prop);
		}
		return prop.getProperty(code, def);
	}

	public String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	/**
	 * Writes to the runner's output.
	 */
	public void println(String str) throws IOException {
		_runner.println(str);
	}

	/**
	 * @param id the input line, null to show the command
	 * @return a sub-command to push, or null
	 */
	public abstract JexMatrixAdminCommand processCommand(String id) throws IOException;

	/**
	 * Called with an ended sub-command, before this command is shown again.
	 */
	public abstract void complitSubCommandResult(JexMatrixAdminCommand subCommand);

	public abstract void runASync();

	public abstract boolean isAsyncCommand();

	public abstract boolean isEndCommand();

	public abstract long getASyncSleepTime();

	public abstract Object getCommandResult();
}
