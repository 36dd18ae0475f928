package com.briveren.server.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briveren.server.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The server log: a log file of an earlier day is set aside under its date, and a message with a
 * message id of errormsg.txt is written with its message, cause and resolution.
 */
public class LoggerTest {

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void rotatesLogOfEarlierDayAndLooksUpMessageIds() throws Exception {
		// Two days back, so the file's day is before today at any hour.
		long before = System.currentTimeMillis() - 2 * 86400000L;
		String stamp = new SimpleDateFormat("MM-dd-yyyy").format(new Date(before));
		// a dot in a folder's name only, and no dot at all
		String[][] cases = { { "logs.d/server.log", "logs.d/server" + stamp + ".log" }, { "logs/server", "logs/server" + stamp } };
		// The date goes before the file name's extension, or at the end if it has none.
		for (String[] names : cases) {
			File log = new File(TestSupport.WORK, names[0]);
			File rotated = new File(TestSupport.WORK, names[1]);
			log.getParentFile().mkdirs();
			// A rotated file left by an earlier test run would hide a failed rotation.
			rotated.delete();
			Files.write(log.toPath(), "earlier session\n".getBytes());
			log.setLastModified(before);
			Logger.setLogFile(names[0], new File(TestSupport.PROJECT, "errormsg.txt").getPath(), 0);
			assertEquals("earlier session\n", read(rotated));
			assertTrue(read(log).contains("New Session Started"));
		}
		// logs/server, the last file set, is the log now; IO0001 is looked up in errormsg.txt, and
		// the rest of the text follows its message.
		Logger.log("IO0001: names.dmp", Logger.WARNING);
		String text = read(new File(TestSupport.WORK, "logs/server"));
		assertTrue(text, text.contains("Exception ID: IO0001\nMessage   : File could not be opened  names.dmp\n"
				+ "Cause     : The file does not exist or cannot be opened for writing.\n"));
	}
}
