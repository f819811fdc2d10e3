package jex.matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jex.matrix.command.JexMatrixAdminCommand;
import jex.matrix.command.works.JexMatrixCommandWorkModifiy;
import jex.util.StringUtil;

/**
 * The operator console of a matrix node: one command per input line, handed to the command on top
 * of a stack. The first command lists the works. A command that returns a sub-command has it
 * pushed and shown; a command that ends is popped, and its parent's complitSubCommandResult runs
 * before the parent is shown again. "q" pops the top command without applying anything; on the
 * first menu it ends the console asking the node to stop. An empty line shows the top command
 * again. While the top command is asynchronous, its runASync runs every getASyncSleepTime ms until
 * a line comes in.
 */
public class JexMatrixAdminRunner {
	public static final String 	CMD_QUIT 	= "q";

	private JexMatrix 					_matrix = null;
	private BufferedReader 				_in 	= null;
	private Writer 						_out 	= null;
	private Stack<JexMatrixAdminCommand> _stack = new Stack<JexMatrixAdminCommand>();

	public JexMatrixAdminRunner(JexMatrix matrix, InputStream in, OutputStream out) {
		_matrix = matrix;
		_in 	= new BufferedReader(new InputStreamReader(in));
		_out 	= new OutputStreamWriter(out);
	}

	public void println(String str) throws IOException {
		_out.write(str);
		_out.write(System.getProperty("line.separator"));
		_out.flush();
	}

	/**
	 * Runs the console until "q" on the first menu (true: the operator asks the node to stop) or
	 * the end of the input (false).
	 */
	public boolean run() throws IOException {
		_stack.clear();
		_stack.push(new WorksMenu(_matrix, this));
		_stack.peek().processCommand(null);

		while (true) {
			JexMatrixAdminCommand command = _stack.peek();
			while (command.isAsyncCommand() && !_in.ready()) {
				command.runASync();
				try {
					Thread.sleep(command.getASyncSleepTime());
				} catch (InterruptedException e) {
					return false;
				}
			}

			String strLine = _in.readLine();
			if (strLine == null) return false;
			strLine = strLine.trim();

			try {
				if (CMD_QUIT.equalsIgnoreCase(strLine)) {
					if (_stack.size() == 1) return true;
					_stack.pop();
					_stack.peek().processCommand(null);
					continue;
				}

				JexMatrixAdminCommand sub = command.processCommand(strLine.length() == 0 ? null : strLine);
				if (sub != null) {
					_stack.push(sub);
					sub.processCommand(null);
				}
				while (_stack.size() > 1 && _stack.peek().isEndCommand()) {
					JexMatrixAdminCommand end = _stack.pop();
					_stack.peek().complitSubCommandResult(end);
					_stack.peek().processCommand(null);
				}
			} catch (RuntimeException e) {
				println(e.toString());
			}
		}
	}

	/**
	 * The first menu: the works by number; a number opens that work.
	 */
	private static class WorksMenu extends JexMatrixAdminCommand {
		WorksMenu(JexMatrix matrix, JexMatrixAdminRunner runner) { super(matrix, runner); }

		private List<JexWorksInfo> getWorks() {
			return new ArrayList<JexWorksInfo>(getJexMatrix().getWorks().values());
		}

		@Override
		public JexMatrixAdminCommand processCommand(String id) throws IOException {
			List<JexWorksInfo> list = getWorks();
			int nIndex = StringUtil.toInt(id, -1);
			if (nIndex >= 0 && nIndex < list.size())
				return new JexMatrixCommandWorkModifiy(getJexMatrix(), getJexMatrixAdminRunner(), list.get(nIndex));

			StringBuilder buff = new StringBuilder();
			buff.append(getProperty(this, "M001", "        * Works")).append(getLineSeparator());
			for (int i = 0; i < list.size(); i++) {
				JexMatrixCreator creator = list.get(i).getJexMatrixCreator();
				buff.append("            ").append(i).append(". ").append(String.format("%-20s", creator.getId()))
					.append(" : ").append(creator.getClass().getName()).append(getLineSeparator());
			}
			buff.append(getProperty(this, "M002", "        <number> opens a work, q goes back (here: stops the node), an empty line shows again"));
			println(buff.toString());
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
			return false;
		}

		@Override
		public long getASyncSleepTime() {
			return 0;
		}

		@Override
		public Object getCommandResult() {
			return null;
		}
	}
}
