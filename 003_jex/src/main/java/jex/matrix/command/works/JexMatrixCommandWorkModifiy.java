/*
 * Shows an admin screen with a work's executer sizes and its creator's config entries, and lets
 * the operator pick one entry to edit. processCommand redisplays the screen when given null or an
 * unrecognised first letter. For a 'w' or 'c' id it remembers the id in _strCallId and returns a
 * JexMatrixCommandModifiyData seeded with the current value. When that sub-command finishes,
 * complitSubCommandResult reads _strCallId to write the result back. Config entries are numbered
 * by position in sorted key order with blank keys skipped, and printing, selecting and writing
 * back must all use that same order.
 */
package jex.matrix.command.works;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixCreator;
import jex.matrix.JexWorksInfo;
import jex.matrix.command.JexMatrixAdminCommand;
import jex.matrix.command.JexMatrixCommandModifiyData;
import jex.util.StringUtil;

public class JexMatrixCommandWorkModifiy extends JexMatrixAdminCommand {
	private JexWorksInfo 		_work 		= null;
	/**
	 * Lowercased id of the entry whose editor was last opened, or null before any;
	 * complitSubCommandResult needs it to know where the sub-command's result goes.
	 */
	private String 				_strCallId 	= null;
	public  JexMatrixCommandWorkModifiy(JexMatrix matrix, JexMatrixAdminRunner runner, JexWorksInfo info) { super(matrix, runner); _work = info;}
	
	private void printData() throws IOException {
		StringBuilder buff 	= new StringBuilder();
		int 		  nNum 	= 0;
				
		// W numbers are assigned in the fixed order core, increment, max, so W0..W2 line up with
		// the "w0".."w2" ids handled in processCommand.
		if (_work.getJexExecuter() != null) {
			nNum = 0;
			buff.append(getProperty(this, "M001", 	"        * Work Executer")).append(getLineSeparator());
			buff.append("        ")
			.append("    W").append(nNum++).append(". ").append(String.format("%-20s", getProperty(this, "M002", "Core size"))).append(" : [").append(_work.getJexExecuter().getCoreSize()).append("]").append(getLineSeparator());
			buff.append("        ")
			.append("    W").append(nNum++).append(". ").append(String.format("%-20s", getProperty(this, "M003", "Increment size"))).append(" : [").append(_work.getJexExecuter().getIncrementSize()).append("]").append(getLineSeparator());
			buff.append("        ")
			.append("    W").append(nNum++).append(". ").append(String.format("%-20s", getProperty(this, "M004", "Max size"))).append(" : [").append(_work.getJexExecuter().getMaxSize()).append("]").append(getLineSeparator());
			buff.append(getLineSeparator());
		}

		JexMatrixCreator creator  = _work.getJexMatrixCreator();
		if (creator != null) {
			buff.append(getProperty(this,  "M005",	"        * Works Config")).append(getLineSeparator());
			
			Map<String, String> map  = creator.getLastConfig();
			if (map != null) {
				// Blank keys are skipped without using up a number, so a C index is the position
				// among non-blank sorted keys: keys {"", "a", "b"} print as C0 for "a" and C1 for
				// "b".
				Iterator<String> ite2 = StringUtil.sort(map.keySet().iterator());
				nNum = 0;
				while(ite2.hasNext()) {
					String strKey   = ite2.next();
					if (StringUtil.isBlank(strKey)) continue;
					
					String strValue = map.get(strKey);
					
					strKey = String.format("%-20s", strKey);
					buff.append("        ")
					.append("    C").append(nNum++).append(". ").append(String.format("%-20s", strKey)).append(" : [").append(strValue).append("]").append(getLineSeparator());
				}
			}
		}
		println(buff.toString());
	}
	@Override
	public JexMatrixAdminCommand processCommand(String id) throws IOException {
		// A null id means no selection, so the screen is shown again.
		if(id == null) {
			printData();
			return null;
		}
		
		// Lowercasing lets "W0" and "w0" both match; the id must be non-empty because charAt(0) is
		// read first.
		String strId = id.toLowerCase();
		if(strId.charAt(0) == 'w') {
			// Any 'w' id is recorded, but only "w0", "w1" and "w2" open an editor; others fall
			// through to return null.
			_strCallId = strId;
			if("w0".equals(strId))
				return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), getProperty(this, "M002", "Core size")		, String.valueOf(_work.getJexExecuter().getCoreSize()));
			else
			if("w1".equals(strId))
				return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), getProperty(this, "M003", "Increment size")	, String.valueOf(_work.getJexExecuter().getIncrementSize()));
			else
			if("w2".equals(strId))
				return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), getProperty(this, "M004", "Max size")		, String.valueOf(_work.getJexExecuter().getMaxSize()));		
		} else {
			if(strId.charAt(0) == 'c') {
				JexMatrixCreator creater = _work.getJexMatrixCreator();
				
				// The digits after 'c' give the position, e.g. "c1" selects the second non-blank
				// sorted key.
				int nIndex 				 = StringUtil.toInt(strId.substring(1));
				int nNum	 			 = 0;
				Map<String,  String> map = creater.getLastConfig();
				Iterator<String> ite =  StringUtil.sort(map.keySet().iterator());
				String strKey		 = null;
				while(ite.hasNext()) {
					strKey   = ite.next();
					if(StringUtil.isBlank(strKey))
						continue;
					// Only a matching position records the id and opens an editor; an index past
					// the last key returns null with _strCallId unchanged.
					if(nIndex == nNum) {
						_strCallId = strId;
						return new JexMatrixCommandModifiyData(getJexMatrix(), getJexMatrixAdminRunner(), strKey	, map.get(strKey));
					}
					nNum++;
				}
			} else { 
				printData();
			} 
		}
		
		return null;
	}

	@Override
	public void complitSubCommandResult(JexMatrixAdminCommand subCommand) {
		// Nothing is written back unless an entry was picked and a sub-command was handed in.
		if(_strCallId == null || subCommand == null)
			return;
		if(_strCallId.charAt(0) == 'w') {
			Object obj = subCommand.getCommandResult();
			// A null result leaves the current value untouched.
			if(obj == null)
				return;
			int n = StringUtil.toInt(obj);
			
			if("w0".equals(_strCallId))
				_work.getJexExecuter().setCoreSize(n);
			else
			if("w1".equals(_strCallId))
				_work.getJexExecuter().setIncrementSize(n);
			else
			if("w2".equals(_strCallId))
				_work.getJexExecuter().setMaxSize(n);	
		} else
		if(_strCallId.charAt(0) == 'c') {
			Object obj = subCommand.getCommandResult();
			if(obj == null)
				return;
			JexMatrixCreator creater = _work.getJexMatrixCreator();
			
			int nIndex 				 = StringUtil.toInt(_strCallId.substring(1));
			int nNum	 			 = 0;
			// The key is found again with the same sort and blank-skip walk as processCommand, so
			// "c1" maps back to the key that was offered for editing.
			Map<String,  String> map = creater.getLastConfig();
			Iterator<String> ite =  StringUtil.sort(map.keySet().iterator());
			String strKey		 = null;
			while(ite.hasNext()) {
				strKey   = ite.next();
				if(StringUtil.isBlank(strKey))
					continue;
				if(nIndex == nNum) {
					if(obj != null)
						map.put(strKey, String.valueOf(obj));
					else 
						map.remove(strKey);
					// changeConfig receives the whole map with the one entry replaced, not just
					// the changed key.
					creater.changeConfig(map);
					
					return;
				}
				nNum++;
			}
		}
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
