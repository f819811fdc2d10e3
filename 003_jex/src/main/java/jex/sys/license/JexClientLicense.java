/*
 * Command-line entry that runs the license check when the first argument is "c". Otherwise it
 * prints the host name, core count and local IPs, which are the values the license manager
 * compares against a license file.
 */
package jex.sys.license;

import jex.sys.JexSystemInfo;
import jex.sys.info.IJexSystemInfo;

public class JexClientLicense {
	public static void main(String[] args) {
		if (args != null && args.length > 0 && "c".equals(args[0])) {
			// getInstance loads and validates the license on its first call; checkLicense then
			// prints the stored message only when validation failed.
			JexLincenseManager.getInstance().checkLicense();


			System.out.println("================================================================================ ");
			System.out.println("검사 완료"); //$NON-NLS-1$

			System.out.println("================================================================================ ");
		}
		else {

			IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();
			StringBuffer sb = new StringBuffer();
			sb.append("name=").append(jexSystemInfo.getSystemName()).append("\n"); //$NON-NLS-1$
			sb.append("core=").append(jexSystemInfo.getSystemProcessCount()).append("\n"); //$NON-NLS-1$
			// The ip line is left out entirely when no local addresses are reported; addresses are
			// joined with commas, with no trailing newline.
			if (jexSystemInfo.getLocalIP() != null) {
				sb.append("ip="); //$NON-NLS-1$
				for (int i = 0; i < jexSystemInfo.getLocalIP().length; i++) {
					if (i != 0) {
						sb.append(","); //$NON-NLS-1$
					}
					sb.append(jexSystemInfo.getLocalIP()[i]);
				}
			}

			System.out.println("================================== SystemInfo =================================="); //$NON-NLS-1$
			System.out.println(sb.toString());

			System.out.println("================================================================================ "); //$NON-NLS-1$
		}
	}
}
