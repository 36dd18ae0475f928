package com.briveren.server;

import com.briveren.server.database.DBManager;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.parser.CreateSchemaParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Lays out the working folder of a test (the JVM's working folder) like 001_briveren/ and makes the
 * tables of the shipped schema script.
 */
public class TestSupport {

	/**
	 * Can be set with -Dproject.dir; by default it is two folders up from the working folder.
	 */
	public static final File PROJECT = new File(System.getProperty("project.dir", "../.."), "001_briveren");
	/**
	 * Every test writes into this one folder, so files one test leaves are there for the next.
	 */
	public static final File WORK = new File(System.getProperty("user.dir"));

	/**
	 * Copies Config/, errormsg.txt and DataSync.sql into the working folder; the given settings
	 * replace the shipped ones. Returns the settings written.
	 */
	public static Properties prepareWorkDir(Properties overrides) throws Exception {
		File config = new File(WORK, "Config");
		config.mkdirs();
		new File(WORK, "Logs").mkdirs();
		// Copying the shipped Config again undoes command files an earlier test wrote.
		for (File f : new File(PROJECT, "Config").listFiles())
			Files.copy(f.toPath(), new File(config, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String name : new String[] { "errormsg.txt", "DataSync.sql" }) {
			File f = new File(PROJECT, name);
			// A file the project lacks is skipped.
			if (f.exists())
				Files.copy(f.toPath(), new File(WORK, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(Constants.propFile);
		props.load(in);
		in.close();
		props.putAll(overrides);
		// The overrides win over the loaded values and are stored back, so a later server run
		// reads the same settings.
		FileOutputStream out = new FileOutputStream(Constants.propFile);
		props.store(out, null);
		out.close();
		return props;
	}

	/**
	 * Sets the server's variables from the settings, connects DBManager and creates every table of
	 * the schema script anew, the ones a server run keeps too.
	 */
	public static DBManager createSchema(Properties props) throws Exception {
		ServerManager.setVariables(props);
		DBManager dbManager = DBManager.getInstance();
		dbManager.connect(props.getProperty("driverName"), props.getProperty("databaseURL"),
				props.getProperty("databaseLogin"), props.getProperty("databasePassword"));
		CreateSchemaParser schema = new CreateSchemaParser();
		schema.parseFile(new File(WORK, "Config/" + props.getProperty("schemaFile")).getPath());
		// A server run keeps these tables; dropping them first makes each test start with them
		// empty.
		for (Object table : ServerManager.KEPT_TABLES)
			dbManager.executeUpdate("DROP TABLE IF EXISTS " + table);
		ServerManager.createSchema(dbManager, schema);
		return dbManager;
	}

	/** A connection of the test's own, for filling source tables and checking rows. */
	public static Connection connect(Properties props) throws Exception {
		return DriverManager.getConnection(props.getProperty("databaseURL"), props.getProperty("databaseLogin"),
				props.getProperty("databasePassword"));
	}

	/** Port 21 may be held by another test run for a while: retries for up to two minutes. */
	public static FtpServer startFtpServer(File home) throws Exception {
		// At most 61 tries, 2 s apart: 60 waits, about two minutes, before the last error is
		// thrown.
		for (int i = 0;; i++) {
			// A fresh factory and server are made on each try.
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setPort(21);
			factory.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName("anonymous");
			// FTP paths resolve under this folder.
			user.setHomeDirectory(home.getAbsolutePath());
			factory.getUserManager().save(user);
			FtpServer server = factory.createServer();
			try {
				server.start();
				return server;
			} catch (Exception e) {
				if (i == 60)
					throw e;
				Thread.sleep(2000);
			}
		}
	}

	/** Collects the command lines of the JVM's child processes from its start until interrupted. */
	public static class ChildWatch extends Thread {
		public final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());

		public ChildWatch() {
			// A daemon, so a watcher still polling does not keep the JVM alive.
			setDaemon(true);
			// It starts itself, so making one before the run is enough.
			start();
		}

		public void run() {
			// Polls without pause; the set keeps each command line once, and a child with no known
			// command line adds nothing.
			while (!isInterrupted())
				ProcessHandle.current().children().forEach(p -> p.info().commandLine().ifPresent(seen::add));
		}
	}
}
