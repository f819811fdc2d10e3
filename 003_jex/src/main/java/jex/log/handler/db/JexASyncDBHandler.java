/*
 * Asynchronous database log handler: publish turns a record into IDO data through the inherited
 * toJexData, tags it with the context's _UUID_ and queues it on a JexExecuter whose workers write
 * it to the database. Records that overflow the queue or fail to be written are saved as files
 * under a backup path, in one subfolder per step. Idle workers call loadErrorFiles to read those
 * files back, queue them again with their step recorded and delete them, so a record that keeps
 * failing moves one step further each time. initiation must run before publish, close or
 * getQueueSize, because it creates the executer.
 */
package jex.log.handler.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.data.JexData;
import jex.data.ido.JexIDOData;
import jex.exception.JexException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.impl.ido.IJEX_IDO_LOG;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.FileUtil;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.JexExecuter;

public class JexASyncDBHandler extends JexSyncDBHandler{

	private static final JexLogger LOG = JexLogFactory.getLogger(JexASyncDBHandler.class);

	protected static final int KEY_LOG_STEP_FULL = 0;
	protected static final int KEY_LOG_STEP1 = 1;
	protected static final int KEY_LOG_STEP2 = 2;
	protected static final int KEY_LOG_STEP3 = 3;
	private static final String KEY_LOG_STEP = "_step_";
	/**
	 * Folder names indexed by the step constants; the workers reload only indexes 0 to 2, and
	 * index 3 also receives backup files that cannot be read.
	 */
	private static final String[] KEY_LOG_STEP_NAME = new String[]{"full","check1","check2","last_error"};

	private String _strBackupPath = null;

	private JexExecuter _executer = null;

	private int _nMaxQueueSize = 0;

	private File _fileLastErrorPath = null;

	private String _strTargetDB = null;

	public JexASyncDBHandler() throws IOException, SecurityException {
		super();
	}

	@Override
	public void initiation(Map<String, String> att) throws JexException {
		super.initiation(att);

		JexASyncDBLogWorkerCreator creater = new JexASyncDBLogWorkerCreator(this,att);

		_strBackupPath = att.get("backuppath");

		// A blank backuppath turns file backup off: the path becomes null, which createFileLog and
		// loadErrorFiles check before they touch the disk.
		if(!StringUtil.isBlank(_strBackupPath)){
			_fileLastErrorPath  = new File(_strBackupPath+File.separator+KEY_LOG_STEP_NAME[KEY_LOG_STEP3]);
			if(!_fileLastErrorPath.exists())
				_fileLastErrorPath.mkdirs();
		}else
			_strBackupPath = null;

		_executer = new JexExecuter(creater,1,1,StringUtil.toInt(att.get("max"),3),3000);
		// The limit comes from maxqueue (default 150) but is never below 50, so maxqueue=20 gives
		// 50; past it the job manager spills jobs to the full folder, and loadErrorFiles stops
		// reloading at it.
		_nMaxQueueSize = Math.max(50, StringUtil.toInt(att.get("maxqueue"),150));
		_executer.setJobManager(new JexASyncDBExecuteJobManager(this,_nMaxQueueSize));

	}

	@Override
	public void close() throws SecurityException {
		int nCount = 0;
		// Waits up to about 60 one-second rounds for queued jobs to drain before the executer is
		// forced to stop.
		while(_executer.getJobQueueSize() > 0 && nCount < 60){
			synchronized(this){
				try{
					wait(1000);
				}catch(Throwable t){}
				nCount++;
			}
		}
		_executer.shutdownNow();
	}

	@Override
	public void publish(LogRecord record) {

		// Once the executer has stopped, publishing fails with a runtime exception instead of
		// queuing the record.
		if(!_executer.isRunnable())
			throw new JexRuntimeException("Thread Stop");

		JexIDOData data = toJexData(record);

		if(data == null)
			return;

		// The UUID is optional: any failure reading the context is ignored and the record is still
		// queued.
		try{
			data.setAttribute("_UUID_",StringUtil.null2void((String)JexContext.getJexContext().getAttribute("_UUID_")));
		}catch(Exception e){}

		_executer.execute(data);

		// When more than 500 jobs are waiting, the calling thread pauses for up to 100 ms after
		// queuing its record, which slows producers down.
		if(_executer.getJobQueueSize() > 500){
			synchronized(Thread.currentThread()){
				try{
					 Thread.currentThread().wait(100);
				}catch(Exception e){}
			}
		}

	}

	@Override
	public void destroy() {
		close();
	}

	protected void execute(Object obj){
		if(_executer != null ){
			_executer.execute(obj);
		}
	}

	protected int getQueueSize(){
		return _executer.getJobQueueSize();
	}

	protected void createFileLog(JexData data){
		// The step is one past the record's _step_ attribute: a record without the attribute goes
		// to check1, one reloaded from check1 goes to check2, and one reloaded from check2 goes to
		// last_error.
		createFileLog(data, JexUtil.toInt(data.getAttribute(KEY_LOG_STEP)
				, KEY_LOG_STEP_FULL)+1);

	}
	/**
	 * step must be 0 to 3 because it indexes KEY_LOG_STEP_NAME.
	 */
	protected void createFileLog(JexData data,int step){
		if(!StringUtil.isBlank(_strBackupPath)&& data != null){

			String strJSONData = null;
			String strFilePath = _strBackupPath+File.separator+KEY_LOG_STEP_NAME[step];
			strJSONData = JexDomainUtil.toJSONString(data);

			File path = new File(strFilePath);
			if(!path.exists())
				path.mkdirs();

			//파일명
			String strFileName = strFilePath+File.separator
					+data.get_Id()+"_"+data.getAttribute("_UUID_");
			// Files are named <id>_<uuid>.json; when that name is taken, suffixes _0, _1 and so on
			// are tried and the first free name is created, so a second record with the same id
			// and UUID lands in <id>_<uuid>_0.json.
			File file = new File(strFileName
					+".json");
			if(file.exists()){
				int i = 0 ;
				for(;;){

					file = new File(strFileName+"_"+i
							+".json");
					if(!file.exists()){
						try{
							file.createNewFile(); //파일을 생성 한다.
							break;
						}catch(Exception e){
							LOG.error(e);
						}
					}

					i++;
				}
			}

			FileOutputStream output = null;
			byte buff[] = null;
			try{
				if(!StringUtil.isBlank(strJSONData)){
					buff = strJSONData.getBytes();
					output = new FileOutputStream(file);

					// The first line holds the data class name, plus '|' and the target for
					// IJEX_IDO_LOG data; loadErrorFiles splits on that newline and '|' to rebuild
					// the object before reading the JSON that follows.
					if(data instanceof IJEX_IDO_LOG){
						output.write((data.getClass().getName()+"|"
								+StringUtil.null2void(((IJEX_IDO_LOG)data).get_Target())+"\n").getBytes());
					}else
						output.write((data.getClass().getName()+"\n").getBytes());
					output.write(buff,0,buff.length);

					output.flush();
				}
				if(LOG.isDebug())
					LOG.debug("모니터링 로그 파일을 생성 하였습니다. :"+file.getAbsoluteFile());
			}catch(Exception e){
				LOG.error(e);
			}finally{
				 if(output != null){
					try{
						output.close();
					}catch(Exception e){}
				}
			}

		}
	}

	protected boolean loadErrorFiles(int step){

		// Reloading runs only with a backup path and while the queue is below its limit; otherwise
		// true is returned so the worker tries no later steps.
		if(_strBackupPath != null && (_nMaxQueueSize > _executer.getJobQueueSize())){

			File filePath = new File(_strBackupPath+File.separator
					+KEY_LOG_STEP_NAME[step]);

			File[] files = filePath.listFiles();

			// false means this step's folder is missing or empty, which lets the worker go on to
			// the next step.
			if(files == null || files.length < 1){
				return false;
			}

			byte buff[] = null;
			String strJSON = null;
			String strIDOName = null;
			String strIDOTarget = null;
			JexIDOData data = null;
			InputStream input = null;
			boolean bResult = false;

			for(File file : files ){

				if(file != null && !file.isDirectory()
						&& file.getName().endsWith(".json")){
					try{
						data = null;
						input = new FileInputStream(file);
						buff = JexUtil.loadStream(input,-1);
						try{
							input.close();
							input = null;
						}catch(Exception e){}

						strJSON = new String(buff);
						int nIndex = strJSON.indexOf('\n');
						strIDOName = strJSON.substring(0, nIndex);
						strJSON = strJSON.substring(nIndex+1);
						//개별 타켓 지향 파일인지를 판단
						nIndex = strIDOName.indexOf("|");
						if(nIndex != -1){
							strIDOTarget = strIDOName.substring(nIndex+1);
							strIDOName = strIDOName.substring(0,nIndex);
						}
						data=(JexIDOData) JexSystem.createJexData(strIDOName);

						if(data instanceof IJEX_IDO_LOG){
							if(!StringUtil.isBlank(strIDOTarget)){
								((IJEX_IDO_LOG)data).set_Target(strIDOTarget);
							}else
								((IJEX_IDO_LOG)data).set_Target(getDefaultTarget());
						}

						JexDomainUtil.setJSON2JexData(data,strJSON);

						// Files from the full folder get no step, so a later failure sends them to
						// check1; the others carry their step for createFileLog to advance.
						if(step != KEY_LOG_STEP_FULL){
							data.setAttribute(KEY_LOG_STEP, String.valueOf(step));
						}

					}catch(Exception e){
						// A file that cannot be read, parsed or rebuilt is not queued and is moved
						// to the last_error folder.
						data = null;
						LOG.error(file+" 읽는중 오류 ["+KEY_LOG_STEP3+"] 으로 이동 합니다.",e);

						try{
							FileUtil.move(file,
									new File(_fileLastErrorPath,file.getName()));
						}catch(Exception e2){
							LOG.error(file+" 이동중 오류 이동 합니다.",e2);
						}

					}finally{
						if(input != null){
							try{
								input.close();
							}catch(Exception e){}
						}
						// Each file is deleted once it has been handled, whether or not its data
						// was queued.
						if(LOG.isDebug())
							LOG.debug("처리된 로그 파일을 삭제 합니다."
									+FileUtil.delete(file));
						else
							FileUtil.delete(file);
					}

					if(data != null){
						execute(data);
					}
					// Stops as soon as the queue reaches its limit and returns true, so the worker
					// does not move on to later steps.
					if(_nMaxQueueSize <= _executer.getJobQueueSize())
						return true;

					bResult = true;
				}
			}

			return bResult;

		}

		return true;
	}

	/**
	 * The target is read once from the monitoring target_db setting and cached; it is used for log
	 * data whose file line named no target.
	 */
	private String getDefaultTarget(){

		if(_strTargetDB == null)
			_strTargetDB = JexSystemConfig.get("monitoring","target_db");

		return _strTargetDB;
	}
}
