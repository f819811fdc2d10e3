/*
 * Holds the five on/off switches for one kind of system log: start row, end row, start input
 * image, end input image and error row. All five are set once in the constructor and only read
 * afterwards, so an instance does not change after creation. toString prints them in that order.
 */
package jex.log.impl;

public class JexDefaultSystemLoggerDataInfo {
	private boolean _bStartImageLog = false;
	private boolean _bEndImageLog = false;
	private boolean _bStartLog = false;
	private boolean _bEndLog = false;
	private boolean _bErrorLog = true;
	/**
	 * The image flags come third and fourth, after the two plain start and end flags.
	 */
	public JexDefaultSystemLoggerDataInfo(boolean bStartLog,
			boolean bEndLog,
			boolean bStartImageLog,
			boolean bEndImageLog,
			boolean bErrorLog){
		_bStartLog = bStartLog;
		_bEndLog = bEndLog;
		_bStartImageLog = bStartImageLog;
		_bEndImageLog = bEndImageLog;
		_bErrorLog = bErrorLog;
	}
	public boolean isStartImageLog(){
		return _bStartImageLog;
	}
	public boolean isEndImageLog(){
		return _bEndImageLog;
	}
	public boolean isStartLog(){
		return _bStartLog;
	}
	public boolean isEndLog(){
		return _bEndLog;
	}
	public boolean isErrorLog(){
		return _bErrorLog;
	}
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("start log : ").append(_bStartLog).append(",")
		.append("end   log : ").append(_bEndLog).append(",")
		.append("start Image log : ").append(_bStartImageLog).append(",")
		.append("end Image log : ").append(_bEndImageLog).append(",")
		.append("error log : ").append(_bErrorLog);
		return sb.toString();
	}
}
