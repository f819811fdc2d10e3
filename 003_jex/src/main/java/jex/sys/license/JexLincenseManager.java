/*
 * Loads, decrypts and validates a license file into a singleton that callers query through
 * checkLicense and getMaxUser. getInstance creates the instance and runs loadLicense, which reads
 * localized message templates from LicenseMsg.xml, finds the file through getLicenseFile, decrypts
 * it with decriptLicense and parses it as XML. The type, date, name, ip and core fields are read
 * in turn and substituted into the message, then the host is compared through the check methods.
 * The first failing step stores an explanatory message and returns; only a full pass sets
 * _bValidLicense.
 */
package jex.sys.license;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import jex.enums.JexLANG;
import jex.sys.JexSystemConfig;
import jex.sys.JexSystemInfo;
import jex.sys.info.IJexSystemInfo;
import jex.util.BASE64;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.code.JexCodeManager;
import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;
import jex.util.crypto.JexCryptoUtil;

/**
 * 라이센스 파일을 가져온다.
 */
public class JexLincenseManager {

	/**
	 * 라이센스 정보 KEY
	 */
	private static final String KEY_JEX_LICENSE = "jex/license";
	
	/**
	 * 라이센스 파일 위치
	 */
	private static final String KEY_SYS_JEX_LICENSE_PATH = "license";

	/**
	 * 라이센스 종류 - JEX MCI
	 */
	private static final String LICENSE_TYPE_MCI = "mci"; //$NON-NLS-1$

	/**
	 * 라이센스 종류 - JEX PT
	 */
	private static final String LICENSE_TYPE_PT = "pt"; //$NON-NLS-1$

	/**
	 * 라이센스 종류 - JEX BT
	 */
	private static final String LICENSE_TYPE_BT = "bt"; //$NON-NLS-1$

	/**
	 * 라이센스 종류 - JEX MATRIX
	 */
	private static final String LICENSE_TYPE_MATRIX = "matrix"; //$NON-NLS-1$
	
	/**
	 * 라이센스 종류
	 */
	private static final int LICENSE_NONE = 0;
	/**
	 * Flag values ORed into _nLicenseType as type names are parsed; checkLicenseType tests them
	 * with a bitwise AND.
	 */
	private static final int LICENSE_MATRIX = 1;
	private static final int LICENSE_PT = 3;
	private static final int LICENSE_BT = 5;
	private static final int LICENSE_MCI = 9;

	/**
	 * 싱글톤 인스턴스
	 */
	private static JexLincenseManager _instance = null;

	/**
	 * 라이센스 종류
	 */
	private int _nLicenseType = 0;

	/**
	 * 라이센스 서버 ip
	 */
	private List<String> _listIP = null;

	/**
	 * 라이센스 만료일자
	 */
	private int _nLicenseDate = -1;

	/**
	 * 라이센스 Core 수
	 */
	private int _nMaxCore = -1;

	/**
	 * Licensed user count from the optional user element; it stays -1 unless parsing reaches that
	 * element, where 0 is passed as JexUtil.toInt's default.
	 */
	private int _nMaxUser = -1;

	/**
	 * 라이센스를 적용할 서버의 이름
	 */
	private String _strLicenseMachineName = null;

	/**
	 * 라이센스가 유효한지 여부
	 */
	private boolean _bValidLicense = false;

	/**
	 * 라이센스 관련 메시지
	 */
	private String _strCheckMessage = ""; //$NON-NLS-1$

	/**
	 * 싱글톤 인스턴스를 생성한다.
	 */
	public synchronized static JexLincenseManager getInstance() {
		// _instance is assigned before loadLicense runs, so loading is attempted only once even if
		// it fails. The method is synchronized, so concurrent first callers wait until loading
		// finishes.
		if (_instance == null) {
			_instance = new JexLincenseManager();
			_instance.loadLicense();
		}
		return _instance;
	}

	/**
	 * 생성자
	 */
	private JexLincenseManager() {
	}

	/**
	 * 라이센스 유효성 검사
	 * 
	 * @return 라이센스가 유효한지 여부
	 */
	public boolean checkLicense() {
		// The message goes to both stdout and stderr. A valid license prints nothing here, even
		// though _strCheckMessage then holds the days-remaining text.
		if (!_bValidLicense) {
			System.out.println(_strCheckMessage);
			System.err.println(_strCheckMessage);
		}

		return _bValidLicense;
	}

	/**
	 * Search order is the JEX.license property, then the license/file config entry, then
	 * JEX_HOME/license/license_<systemName> (or JEX_HOME/license/license without a name). After
	 * that come /jex/license, /etc/jex/license and ~/jex/license, each with license_<systemName>.
	 * The first existing file wins; null when none exists.
	 */
	private File getLicenseFile(IJexSystemInfo info) {

		File result = null;
		// A property naming a file that does not exist is skipped and the search continues.
		if (!StringUtil.isBlank(System.getProperty("JEX.license"))) { //$NON-NLS-1$
			result = new File(System.getProperty("JEX.license")); //$NON-NLS-1$
			if (result.exists()) {
				return result;
			}
		}
		if (!StringUtil.isBlank(JexSystemConfig.get("license", "file"))) {
			result = new File(JexSystemConfig.get("license", "file"));
			if (result.exists()) {
				return result;
			}
		}

		// JEX_HOME 에 라이센스 파일이 있는지
		if (info != null && !StringUtil.isBlank(info.getSystemName())) {
			// String.valueOf turns an unset JEX_HOME into the text "null" instead of throwing, so
			// a path is still built and simply fails the exists test.
			result = new File(new StringBuilder(String.valueOf(System.getProperty("JEX_HOME"))).append(File.separator) //$NON-NLS-1$
					.append(KEY_SYS_JEX_LICENSE_PATH).append(File.separator).append("license_") //$NON-NLS-1$
					.append(info.getSystemName()).toString());
			if (result.exists()) {
				return result;
			}
		}
		else {
			// JEX_HOME 에 라이센스 파일이 있는지
			result = new File(new StringBuilder(String.valueOf(System.getProperty("JEX_HOME"))).append(File.separator) //$NON-NLS-1$
					.append(KEY_SYS_JEX_LICENSE_PATH).append(File.separator).append("license") //$NON-NLS-1$
					.toString());
			if (result.exists()) {
				return result;
			}
		}

		// 절대 경로내에 라이센스 파일이 있는지
		result = new File(new StringBuilder("/jex/license/license_").append(info.getSystemName()).toString());
		if (result.exists()) {
			return result;
		}

		result = new File(new StringBuilder("/etc/jex/license/license_").append(info.getSystemName()).toString());
		if (result.exists()) {
			return result;
		}

		result = new File(new StringBuilder(String.valueOf(System.getProperty("user.home"))).append("/jex/")
				.append(KEY_SYS_JEX_LICENSE_PATH).append("/").append("license_").append(info.getSystemName())
				.toString());
		if (result.exists()) {
			return result;
		}

		return null;
	}

	/**
	 * 라이센스 정보를 읽는다.
	 */
	private void loadLicense() {
		// 메시지에 사용할 언어코드
		String strLang = JexSystemConfig.get(null, "lang");
		// Language code that selects message variants from LicenseMsg.xml.
		if (StringUtil.isBlank(strLang)) {
			strLang = JexLANG.KR.toString();
		}

		InputStream input = null;
		// 라이센스 메시지를 읽는다.
		input = this.getClass().getResourceAsStream("LicenseMsg.xml");

		JexXMLConfig config = null;

		String strMsg = null;
		String strFileReadErrorMsg = null;
		String strErrorMsg = null;
		String strMaxUser = null;
		IJexSystemInfo info = JexSystemInfo.getJexSystemInfo();

		try {
			config = new JexXMLConfig(input);
			// These strings are the templates passed to makeLicenseInfoMessage; strMsg also
			// receives the %LICENSE_*% values as each field is parsed below.
			strMsg = StringUtil.null2void(config.get("jex/license/msg", strLang));

			strFileReadErrorMsg = StringUtil.null2void(config.get("jex/license/fileReadError", strLang));

			strErrorMsg = StringUtil.null2void(config.get("jex/license/error", strLang));

			strMaxUser = StringUtil.null2void(config.get("jex/license/max_user", strLang));
		}
		finally {
			JexUtil.close(input);
		}

		File fileLicense = null;
		try {
			fileLicense = getLicenseFile(info);

			System.out.println("################################################################################"); //$NON-NLS-1$
			System.out.println(new StringBuilder("# License File ").append(fileLicense).toString()); //$NON-NLS-1$
			System.out.println("################################################################################"); //$NON-NLS-1$

			// A null or empty result means no file was found, so the branch below builds a message
			// naming every location getLicenseFile searched.
			byte[] buffLicense = decriptLicense(fileLicense);

			if (buffLicense == null || buffLicense.length < 1) {

				StringBuffer sbFilePaths = new StringBuffer();

				sbFilePaths.append("System.getProperty(\"JEX.license\")").append("\n\n"); //$NON-NLS-1$

				sbFilePaths.append("\t").append("JexSystemConfig.get(\"license\", \"file\")").append("\n\n"); //$NON-NLS-1$

				sbFilePaths.append("\t").append(new StringBuilder("System.getProperty(\"JEX_HOME\")/license/license_").append(info.getSystemName()).toString()).append("\n\n"); //$NON-NLS-1$
				sbFilePaths.append("\t").append(new StringBuilder("/jex/license/license_").append(info.getSystemName()).toString()).append("\n\n"); //$NON-NLS-1$
				sbFilePaths.append("\t").append(new StringBuilder("/etc/jex/license/license_").append(info.getSystemName()).toString()).append("\n\n"); //$NON-NLS-1$
				sbFilePaths.append("\t").append(new StringBuilder(String.valueOf(System.getProperty("user.home"))).append("/jex/").append(KEY_SYS_JEX_LICENSE_PATH).append("/").append("license_").append(info.getSystemName()).toString()).append("\n\n"); //$NON-NLS-1$

				_strCheckMessage = makeLicenseInfoMessage(strFileReadErrorMsg, sbFilePaths.toString(), strMaxUser);
				return;
			}

			JexConfig licenseConfig = new JexXMLConfig(buffLicense);
			String strTmp = null;

			String strDate = null;

			// Type is a comma-separated list; for example "pt, BT" yields pt and bt, each matched
			// case-insensitively. Unknown names are ignored, but the raw text still goes into the
			// message.
			strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "type")).trim();
			if (StringUtil.isBlank(strTmp)) {
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "등록된 라이센스 타입이 없습니다.", strMaxUser);
				return;
			}

			String[] tokens = strTmp.split(",");
			for (String s : tokens) {
				if (!StringUtil.isBlank(s)) {

					if (LICENSE_TYPE_BT.equalsIgnoreCase(s.trim())) {
						_nLicenseType |= LICENSE_BT;
					}
					else if (LICENSE_TYPE_PT.equalsIgnoreCase(s.trim())) {
						_nLicenseType |= LICENSE_PT;
					}
					else if (LICENSE_TYPE_MCI.equalsIgnoreCase(s.trim())) {
						_nLicenseType |= LICENSE_MCI;
					}
					else if (LICENSE_TYPE_MATRIX.equalsIgnoreCase(s.trim())) {
						_nLicenseType |= LICENSE_MATRIX;
					}
				}
			}
			strMsg = StringUtil.replace(strMsg, "%LICENSE_TYPE%", strTmp); //$NON-NLS-1$

			strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "date")).trim(); //$NON-NLS-1$
			if (StringUtil.isBlank(strTmp)) {
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 만료 일자를 찾을수 없습니다.", strMaxUser);
				return;
			}
			// Expiry is kept as an integer so checkDate can compare it numerically with today's
			// date formatted the same way.
			_nLicenseDate = JexUtil.toInt(strTmp.trim(), 0);
			strMsg = StringUtil.replace(strMsg, "%LICENSE_DATE%", strTmp); //$NON-NLS-1$
			strDate = strTmp;

			strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "name")).trim(); //$NON-NLS-1$
			if (StringUtil.isBlank(strTmp)) {
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 명을 알수 없습니다.", strMaxUser);
				return;
			}
			// Lowercased here and again in checkServerName, so host name matching ignores case.
			_strLicenseMachineName = strTmp.trim().toLowerCase();
			strMsg = StringUtil.replace(strMsg, "%LICENSE_MACHINE_NAME%", strTmp); //$NON-NLS-1$

			strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "ip")).trim(); //$NON-NLS-1$
			if (StringUtil.isBlank(strTmp)) {
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 IP 를 찾을수 없습니다. ", strMaxUser);
				return;
			}
			// IPs are split on commas, blank entries are dropped and the rest are trimmed and
			// lowercased.
			_listIP = new LinkedList<String>();
			tokens = strTmp.split(",");
			for (String s : tokens) {
				if (!StringUtil.isBlank(s)) {
					_listIP.add(s.trim().toLowerCase());
				}
			}

			strMsg = StringUtil.replace(strMsg, "%LICENSE_IP%", strTmp); //$NON-NLS-1$

			strTmp = StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "core")).trim(); //$NON-NLS-1$
			if (StringUtil.isBlank(strTmp)) {
				_strCheckMessage = makeLicenseInfoMessage(strErrorMsg, "라이센스 대상 서버 코어 갯수를 알수 없습니다.", strMaxUser);
				return;
			}
			// 0 is passed as JexUtil.toInt's default for a core count that cannot be read as a
			// number.
			_nMaxCore = JexUtil.toInt(strTmp.trim(), 0);

			_nMaxUser = JexUtil.toInt(StringUtil.null2void(licenseConfig.get(KEY_JEX_LICENSE, "user")).trim(), 0);

			strMsg = StringUtil.replace(strMsg, "%LICENSE_CORE%", strTmp); //$NON-NLS-1$

			// Checks run in this order and stop at the first failure, so the message reports only
			// the first mismatch.
			if (!checkLicenseType()) {
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스의 타입이 일치 하지 않습니다.", strMaxUser);
				return;
			}

			if (!checkDate()) {
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스가 만료 되었습니다.", strMaxUser);
				return;
			}

			if (!checkServerName()) {
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급대상 서버 이름이 맞지 않습니다.", strMaxUser);
				return;
			}

			if (!checkServerIP()) {
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급대상 서버의 IP 가 맞지 않습니다.", strMaxUser);
				return;
			}

			if (!checkCoreSize()) {
				_strCheckMessage = makeLicenseInfoMessage(strMsg, "라이센스 발급 대상 서버의 코어 수를 초과 했습니다.", strMaxUser);
				return;
			}

			// The success text carries the days left until expiry with thousands separators, for
			// example 1234 becomes "1,234".
			_strCheckMessage = makeLicenseInfoMessage(strMsg, new StringBuilder("라이센스 만료까지 ").append(new DecimalFormat("#,###").format(DateTime.getInstance().getDayBetween(DateTime.getInstance().getDate("yyyymmdd"), strDate))).append(" 일 남았습니다.").toString(), null);

			_bValidLicense = true;
		}
		catch (Throwable e) {
			_strCheckMessage = makeLicenseInfoMessage(strFileReadErrorMsg, fileLicense != null ? fileLicense.getAbsolutePath() : "", strMaxUser);
			e.printStackTrace(System.out);
			e.printStackTrace();
		}
	}

	/**
	 * 라이센스 파일이 암호화 되어 있기 때문에 복호화 해서 byte[]로 반환한다.
	 * 
	 * @param file 라이센스 파일
	 */
	private final byte[] decriptLicense(File file) throws Throwable {

		// A missing file yields null rather than an exception, which loadLicense treats as file
		// not found.
		if (file == null) {
			return null;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String strTmp = null;
			// Each line is trimmed and the lines are concatenated without breaks, so wrapped
			// Base64 text becomes one string before decoding.
			while ((strTmp = reader.readLine()) != null) {
				sb.append(strTmp.trim());
			}

			return decriptLicense(sb.toString().getBytes());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 라이센스 파일이 암호화 되어 있기 때문에 복호화 해서 byte[]로 반환한다.
	 * 
	 * @param encData 암호화된 라이센스 데이터
	 */
	private final byte[] decriptLicense(byte[] encData) throws Throwable {
		ByteArrayInputStream bIn = null;
		ObjectInputStream objIn = null;

		try {
			// The decoded layout is an int key length, that many bytes of an encrypted DESede key,
			// then the encrypted license data up to the end of the stream. ObjectInputStream reads
			// a serialization stream header in its constructor, so the buffer must begin with one.
			byte[] buff = BASE64.decode(encData);

			bIn = new ByteArrayInputStream(buff);
			objIn = new ObjectInputStream(bIn);

			// The DESede key is first recovered with createJexInstance's SEED decryption and is
			// then used to build the instance that decrypts the payload.
			int nKeySize = objIn.readInt();

			// encrypted DESede Key
			byte[] encKey1 = JexUtil.loadStream(objIn, nKeySize);
			// DESede Key
			byte[] decKey = JexCryptoUtil.createJexInstance().decryptSEED(encKey1);

			// Encrypted Data
			byte[] buffEncData = JexUtil.loadStream(objIn, -1);

			return JexCryptoUtil.createInstance(decKey).decryptDESede(buffEncData);
		}
		finally {
			if (bIn != null) {
				try {
					bIn.close();
				}
				catch (Exception e1) {
				}
			}

			if (objIn != null) {
				try {
					objIn.close();
				}
				catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Replaces %MSG% in checkMsg. %ERR_MSG% is replaced with the third argument, with null
	 * becoming empty via null2void, only when msg is non-null; otherwise it is left in place.
	 */
	private String makeLicenseInfoMessage(String checkMsg, String msg, String errroMsg) {
		String strMsg = checkMsg;
		if (msg == null) {
			strMsg = StringUtil.replace(strMsg, "%MSG%", ""); //$NON-NLS-1$
		}
		else {
			strMsg = StringUtil.replace(strMsg, "%MSG%", msg); //$NON-NLS-1$
			strMsg = StringUtil.replace(strMsg, "%ERR_MSG%", StringUtil.null2void(errroMsg));
		}

		return strMsg;
	}

	/**
	 * 실행 대상 서버에서 설정한 라이센스 타입을 보고 해당하는 라이센스로 등록이 되어 있는지 검사 한다.
	 * 
	 * @return 라이센스 타입이 일치하는지 여부
	 */
	private boolean checkLicenseType() {
		List<String> listType = null;
		String[] strTypeList = new String[] {
				LICENSE_TYPE_BT, LICENSE_TYPE_PT, LICENSE_TYPE_MCI, LICENSE_TYPE_MATRIX
		};

		int[] nTpeList = new int[] {
				LICENSE_BT, LICENSE_PT, LICENSE_MCI, LICENSE_MATRIX
		};

		// A type is required only when the system config holds a non-empty list under its name
		// (bt, pt, mci or matrix). Types with no config entry are not checked, so an empty config
		// passes.
		for (int i = 0; i < strTypeList.length; i++) {
			listType = JexSystemConfig.getList(null, strTypeList[i]);
			if (listType != null && listType.size() > 0) {
				if ((_nLicenseType & nTpeList[i]) == 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 라이센스 만료일자 검사
	 * 
	 * @return 만료되지 않았는지 여부
	 */
	private boolean checkDate() {
		// The comparison is numeric, and equal values pass, so the expiry day itself still counts
		// as valid.
		int nNowDate = JexUtil.toInt(DateTime.getInstance().getDate("YYYYMMDD")); //$NON-NLS-1$
		if (nNowDate > _nLicenseDate) {
			return false;
		}

		return true;
	}

	/**
	 * 실행환경의 서버의 호스트 명을 구해서 라이센스 정보의 호스트명과 값이 동일한 지 검사 한다.
	 * 
	 * @return 호스트명이 일치하는지 여부
	 */
	private boolean checkServerName() {
		IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();
		if (!jexSystemInfo.getSystemName().toLowerCase().equals(_strLicenseMachineName)) {
			return false;
		}

		return true;
	}

	/**
	 * 실행 환경의 서버의 IP 를 구해서 라이센스 정보의 IP 와 일치하는 여부를 검사 한다.
	 * 
	 * @return IP 가 일치하는지 여부
	 */
	private boolean checkServerIP() {
		// An empty IP list imposes no IP restriction.
		if (_listIP.size() < 1) {
			return true;
		}

		IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();
		// With no local addresses reported, a non-empty licensed list cannot match, so the check
		// fails.
		if ((jexSystemInfo == null || jexSystemInfo.getLocalIP() == null) && _listIP.size() > 0) {
			return false;
		}

		for (String localIP : jexSystemInfo.getLocalIP()) {
			for (String licenseIP : _listIP) {
				// '.' 과 ':' 이 함께 있는 IP 는 검사하지 않음
				if (localIP.indexOf(".") != -1 && localIP.indexOf(":") != -1) {
					System.err.println(new StringBuilder("타입을 알수 없는 IP 정보 [").append(localIP).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				// One match between any local address and any licensed entry is enough;
				// JexUtil.checkIP decides what counts as a match.
				if (JexUtil.checkIP(licenseIP, localIP)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 실행 환경의 서버의 코어수를 검사한다.
	 * 
	 * @return 코어수가 허용 범위 이내인지 여부
	 */
	private boolean checkCoreSize() {
		IJexSystemInfo jexSystemInfo = JexSystemInfo.getJexSystemInfo();
		// The reported core count may equal the licensed maximum but not exceed it.
		if (jexSystemInfo.getSystemProcessCount() <= _nMaxCore) {
			return true;
		}

		return false;
	}

	/**
	 * Returns -1 if loadLicense stopped before the user element, whether or not the license ended
	 * up valid.
	 */
	public int getMaxUser() {
		return _nMaxUser;
	}

	/**
	 * Prints one code lookup from JexCodeManager and does not touch the license state.
	 */
	public static void main(String[] args) throws Throwable {
		System.out.println(JexCodeManager.getCode("RSPS_CD", "JEXS0000001"));
	}
}
