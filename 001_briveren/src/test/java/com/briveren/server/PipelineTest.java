package com.briveren.server;

import static org.junit.Assert.*;

import com.briveren.server.database.DataLoadManager;
import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.jobmanager.DownLoadManager;
import com.briveren.server.jobmanager.FileList;
import com.briveren.server.parser.ParserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * A local record through the download and parse stages, each stage with more threads than work,
 * ended by the one end-of-queue marker.
 */
public class PipelineTest {

	/**
	 * A stage whose threads never see the end marker would hang here; the timeout turns that into
	 * a failure.
	 */
	@Test(timeout = 120000)
	public void localRecordAndEndMarker() throws Exception {
		TestSupport.createSchema(TestSupport.prepareWorkDir(new Properties()));
		ServerRunTest.write(new File(TestSupport.WORK, "local.xml"), ServerRunTest.HUMAN + ServerRunTest.FLY);
		// Only 9606 is put in the map here, with local id 1.
		Variables.hmTaxIdLocalTaxId.put("9606", "1");
		// a local record has no site: it is not downloaded
		FileInfo local = new FileInfo();
		local.addDatabaseType("ENTREZGENE");
		local.addFile("local.xml");
		local.localFile = true;
		Vector files = new Vector();
		files.add(local);

		DPQueue downloaded = new DPQueue(10);
		DownLoadManager downLoadManager = new DownLoadManager(downloaded, 3);
		// The download stage has finished before the parse stage starts on its queue.
		downLoadManager.start(new FileList(files));
		downLoadManager.join();
		DPQueue parsed = new DPQueue(10);
		ParserManager parserManager = new ParserManager(3, parsed);
		parserManager.start(downloaded);
		parserManager.join();

		Vector loaderFiles = new Vector();
		for (Object name; (name = parsed.consume()) != null;)
			loaderFiles.add(name);
		// A second consume gives null too: the marker stays for every later consumer.
		assertNull(parsed.consume());
		// One loader file per table, named by the table, a dot and the source file's name.
		assertEquals("[ENTREZGENE.local.xml, ENTREZ_GENENAMES.local.xml, ENTREZ_GOID.local.xml, ENTREZ_MAP.local.xml, "
				+ "ENTREZ_OMIM.local.xml, ENTREZ_FLY.local.xml]", loaderFiles.toString());
		// the mapped tax id takes its local id, the other stays as it is
		assertEquals("7157###1###TP53\n31271###7227###w\n",
				new String(Files.readAllBytes(new File(TestSupport.WORK, "ENTREZGENE.local.xml").toPath()), "UTF-8"));

		// the loader threads all end on the marker left in the queue
		DataLoadManager dataLoadManager = new DataLoadManager(3);
		dataLoadManager.start(parsed);
		dataLoadManager.join();
	}
}
