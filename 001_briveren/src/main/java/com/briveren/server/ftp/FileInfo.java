/*
 * Holds one record of the command file: the data source type, the site, login and base directory
 * its files come from, proxy and external parser settings, and the file list. String fields stay
 * null until set, and every string getter turns null into "", so callers compare against "" rather
 * than null. checkRecord tells whether a record is complete, and resetRecord clears one for reuse.
 */
package com.briveren.server.ftp;

import java.util.Vector;

/**
 * One record of a command file: where a data source's files are and how to fetch them. Getters of
 * unset strings return "".
 */
public class FileInfo {

	private String m_databaseType;
	private String m_type;
	private String m_site;
	private String m_user;
	private String m_passwd;
	private String m_baseDir;
	private String m_inputFormat;
	private boolean m_proxy;
	private String m_proxyHost;
	private String m_proxyPort;
	private boolean m_isExternalParser;
	private boolean m_isWriteToDB;
	private String m_externalParserCommanFile;
	private Vector m_files;
	private Vector m_externalParserArg;
	/** true when the files are already in the working folder and are not downloaded */
	public boolean localFile;

	public FileInfo() {
		// Starts from the same cleared state that resetRecord gives.
		resetRecord();
	}

	/**
	 * A record is complete with a data source name and at least one file, and a site unless its
	 * files are local.
	 */
	public boolean checkRecord() {
		// E.g. type "X" with one file and site "" passes only when localFile is true; a record
		// without files fails whatever else is set.
		return !getDatabaseType().equals("") && m_files.size() > 0 && (localFile || !getSite().equals(""));
	}

	public void resetRecord() {
		m_databaseType = m_type = m_site = m_user = m_passwd = m_baseDir = m_inputFormat = null;
		m_proxyHost = m_proxyPort = m_externalParserCommanFile = null;
		// localFile is reset too, so a reused record counts as remote until it is set again.
		m_proxy = m_isExternalParser = m_isWriteToDB = localFile = false;
		// New Vectors rather than cleared ones, so a Vector taken from getFiles before the reset
		// keeps its entries.
		m_files = new Vector();
		m_externalParserArg = new Vector();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	public String getDatabaseType() { return value(m_databaseType); }
	public void addDatabaseType(String databaseType) { m_databaseType = databaseType; }
	public String getType() { return value(m_type); }
	public void setType(String type) { m_type = type; }
	public String getSite() { return value(m_site); }
	public void addSite(String site) { m_site = site; }
	public String getUser() { return value(m_user); }
	public void addUser(String user) { m_user = user; }
	public String getPasswd() { return value(m_passwd); }
	public void addPasswd(String passwd) { m_passwd = passwd; }
	public String getBaseDir() { return value(m_baseDir); }
	public void addBaseDir(String baseDir) { m_baseDir = baseDir; }
	public String getInputFormat() { return value(m_inputFormat); }
	public void addInputFormat(String inputFormat) { m_inputFormat = inputFormat; }
	public boolean isProxy() { return m_proxy; }
	public void setProxy(boolean proxy) { m_proxy = proxy; }
	public String getProxyHost() { return value(m_proxyHost); }
	public void setProxyHost(String proxyHost) { m_proxyHost = proxyHost; }
	/**
	 * Kept as text; HttpDownLoader parses it with Integer.parseInt when isProxy is true.
	 */
	public String getProxyPort() { return value(m_proxyPort); }
	public void setProxyPort(String proxyPort) { m_proxyPort = proxyPort; }
	public boolean IsExternalParser() { return m_isExternalParser; }
	public void setIsExternalParser(boolean isExternalParser) { m_isExternalParser = isExternalParser; }
	public boolean IsWriteToDB() { return m_isWriteToDB; }
	public void setIsWriteToDB(boolean isWriteToDB) { m_isWriteToDB = isWriteToDB; }
	public String getExternalParserCommanFile() { return value(m_externalParserCommanFile); }
	public void setExternalParserCommanFile(String commandFile) { m_externalParserCommanFile = commandFile; }
	/**
	 * Returns the live Vector, so files added later through addFile are seen by every holder, such
	 * as the downloaders iterating it.
	 */
	public Vector getFiles() { return m_files; }
	public void addFile(String file) { m_files.add(file); }
	public Vector getExternalParserArg() { return m_externalParserArg; }
	public void addExternalParserArg(String arg) { m_externalParserArg.add(arg); }
}
