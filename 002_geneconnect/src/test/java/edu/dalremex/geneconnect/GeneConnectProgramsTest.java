package edu.dalremex.geneconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.dalremex.geneconnect.domain.impl.test.*;
import edu.dalremex.geneconnect.domain.ws.*;
import edu.dalremex.geneconnect.impl.test.GenomicIdentifierSolutionTest;
import edu.dalremex.geneconnect.ws.GenomicIdentifierSolution;

import gov.nih.nci.common.util.HibernateUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestResult;

import org.hibernate.Session;

/**
 * Runs the GeneConnect TestCase programs against the database: each one's testPopulate must store
 * the object with id 1, which must then be there, and each one's suite (testRetrieve) must pass.
 */
public class GeneConnectProgramsTest {

	/** Pairs of a TestCase program and the domain class it saves and reads. */
	private static final Class<?>[][] PROGRAMS = {
		{ConsensusIdentifierDataTest.class, ConsensusIdentifierData.class},
		{DataSourceTest.class, DataSource.class},
		{EnsemblGeneTest.class, EnsemblGene.class},
		{EnsemblPeptideTest.class, EnsemblPeptide.class},
		{EnsemblTranscriptTest.class, EnsemblTranscript.class},
		{EntrezGeneTest.class, EntrezGene.class},
		{GenBankProteinTest.class, GenBankProtein.class},
		{GenBankmRNATest.class, GenBankmRNA.class},
		{GeneTest.class, Gene.class},
		{GeneGenomicIdentifierTest.class, GeneGenomicIdentifier.class},
		{GenomicIdentifierTest.class, GenomicIdentifier.class},
		{GenomicIdentifierSetTest.class, GenomicIdentifierSet.class},
		{LinkTypeTest.class, LinkType.class},
		{MessengerRNATest.class, MessengerRNA.class},
		{OrderOfNodeTraversalTest.class, OrderOfNodeTraversal.class},
		{ProteinTest.class, Protein.class},
		{ProteinGenomicIdentifierTest.class, ProteinGenomicIdentifier.class},
		{RefSeqProteinTest.class, RefSeqProtein.class},
		{RefSeqmRNATest.class, RefSeqmRNA.class},
		{UniGeneTest.class, UniGene.class},
		{UniProtKBTest.class, UniProtKB.class},
		{mRNAGenomicIdentifierTest.class, mRNAGenomicIdentifier.class},
		{GenomicIdentifierSolutionTest.class, GenomicIdentifierSolution.class},
	};

	@org.junit.Test
	public void populateAndRetrieveEachDomainClass() throws Exception {
		for (int i = 0; i < PROGRAMS.length; i++) {
			Class<?> program = PROGRAMS[i][0];
			Class<?> domain = PROGRAMS[i][1];
			// The check and the suite come after testPopulate, because both look for the object it
			// stores with id 1.
			run(program.getName() + ".testPopulate",
				(Test) program.getConstructor(String.class).newInstance("testPopulate"));
			Session s = HibernateUtil.currentSession();
			try {
				// The get call gives null when no row has that id. It takes 1L, not 1, to match
				// the Long id type.
				assertNotNull(domain.getName() + " with id 1 was not stored", s.get(domain, 1L));
			} finally {
				// The session is closed even when the check fails, so the next program opens a new
				// session.
				HibernateUtil.closeSession();
			}
			// The suite method is static, so it is invoked with null.
			run(program.getName() + ".suite", (Test) program.getMethod("suite").invoke(null));
		}
	}

	/** With its table renamed away, DataSource cannot be saved, so testPopulate must not pass. */
	@org.junit.Test
	public void populateFailsWhenTheSaveFails() throws Exception {
		HibernateUtil.closeSession(); // builds the session factory, and its tables, before the rename
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/geneconnect",
				"briveren", "briveren"); Statement st = c.createStatement()) {
			// The table is renamed, not dropped, so its rows stay and the finally block below can
			// bring it back for later tests.
			st.execute("RENAME TABLE DataSource TO DataSource_away");
			try {
				TestResult result = new TestResult();
				new DataSourceTest("testPopulate").run(result);
				assertFalse("testPopulate passed without its save", result.wasSuccessful());
			} finally {
				st.execute("RENAME TABLE DataSource_away TO DataSource");
			}
		}
	}

	/** Runs the JUnit 3 test and fails, naming it and its problems, unless it passes. */
	private static void run(String name, Test test) {
		TestResult result = new TestResult();
		test.run(result);
		// A TestResult that ran nothing still reports success, so runCount must be above 0. The
		// two lists name each failure and error.
		assertTrue(name + " failed: " + Collections.list(result.failures())
			+ Collections.list(result.errors()), result.runCount() > 0 && result.wasSuccessful());
	}
}
