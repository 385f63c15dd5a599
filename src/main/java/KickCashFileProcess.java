/*
 * A thread that launches a child JVM running sbeditAccelerator from lib/sbeditAccelerator.jar
 * under execPath, passing the XML file and the home path. It echoes the child's standard output to
 * this process's standard output until the stream ends, then waits for the child to exit. In every
 * case where a process was started, it finally closes the child's three streams and destroys it. A
 * null file name only logs a warning.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * cash file 生成用の子プロセスを起動する
 */
public class KickCashFileProcess extends Thread{
	Logger logger;
	String myfilename;
	String execPath;
	
	/**
	 * Hidden so that instances are always built with a logger, file and exec path.
	 */
	private KickCashFileProcess(){
	}

	KickCashFileProcess(Logger p_logger,String xmlfile,String p_execPath) {
		this.logger = p_logger;
		this.myfilename = xmlfile;
		this.execPath = p_execPath;
	}

	@Override
	public void run() {
		if(myfilename == null){
			logger.warning("myfilename is null");
			return;
		}
		// The resulting command looks like: java -cp <home>/lib/sbeditAccelerator.jar
		// sbeditAccelerator <xmlfile> <home>.
		String[] cmdp = new String[6];
		Process process = null;
		try {
			File home = new File(execPath);
			cmdp[0] = "java";
			cmdp[1] = "-cp";
			cmdp[2] = home.getCanonicalPath()+File.separator+"lib"
			+File.separator+"sbeditAccelerator.jar";
			cmdp[3] = "sbeditAccelerator";
			cmdp[4] = myfilename;
			cmdp[5] = home.getCanonicalPath();
			logger.info("子プロセス起動"+cmdp[0]+" "+cmdp[1]+" "+cmdp[2]+" "+cmdp[3]+" "+cmdp[4]+" "+cmdp[5]);
			process = Runtime.getRuntime().exec(cmdp);
			logger.info("子プロセス起動おわり."+cmdp[0]+" "+cmdp[1]+" "+cmdp[2]+" "+cmdp[3]+" "+cmdp[4]+" "+cmdp[5]);
			InputStream in = null;
			try {
				in = process.getInputStream();
				logger.info("子プロセスから入力待ち");
				int c;
				// read blocks until the child closes its output, so this loop lasts as long as the
				// child writes.
				while ((c = in.read()) != -1) {
					System.out.print((char) c);
				}
			} catch (Exception e) {
				logger.warning("子プロセス通信失敗　"+e.toString());
				e.printStackTrace();
			} finally {
				if (in != null)
					in.close();
			}
			try {
				// Reached after the output stream ends; an interrupt is logged and the cleanup
				// still runs.
				process.waitFor();
				logger.info("子プロセス終了待ちwait復帰");
			} catch (InterruptedException ie) {
				logger.warning(ie.toString());
			}
		} catch (IOException ee) {
			ee.printStackTrace();
			logger.warning(
					"sbeditAccelerator 起動失敗 [" + cmdp[0] + " " + cmdp[1] + " " + cmdp[2] + " " + cmdp[3] + " " + cmdp[4] + " " + cmdp[5] + "] エラー＝" + ee.toString());
		} finally {
			logger.info("プロセス終了確認");
			// Runs after success and after an IOException from launch or reading; process is null
			// only if exec itself failed.
			if (process != null) {
				try {
					process.getErrorStream().close();
				} catch (Exception ioe) {
					logger.warning(ioe.toString());
				}
				try {
					process.getInputStream().close();
				} catch (Exception ioe) {
					logger.warning(ioe.toString());
				}
				try {
					process.getOutputStream().close();
				} catch (Exception ioe) {
					logger.warning(ioe.toString());
				}
				process.destroy();
				process = null;
			}
		}
	}

}
