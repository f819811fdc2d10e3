/*
 * Callback that JexFileMonitor calls with a file whose size or modification time changed.
 */
package jex;

import java.io.File;

public interface JexFileMonitorListener {

	void changeFile(File file);
}
