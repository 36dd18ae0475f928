/*
 * Provides database smoke tests for EnsemblTranscript over the session from HibernateUtil. In
 * testRetrieve, one transaction wraps a criteria listing of all EnsemblTranscript objects. In
 * testPopulate, a new object goes through save: id set to 1, saveOrUpdate, then commit or rollback
 * according to a local flag, and a close in every case. main runs the class through JUnit's text
 * runner, which uses suite() and so runs only the retrieve test.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.EnsemblTranscript;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class EnsemblTranscriptTest extends TestCase {

	private static Logger _logger = Logger.getLogger(EnsemblTranscriptTest.class);

	public static final Class CLASS = EnsemblTranscriptTest.class;

	/**
	 * Construct a EnsemblTranscriptTest.
	 */
	public EnsemblTranscriptTest(String name) {
		super(name);
	}

	/**
	 * Run the EnsemblTranscriptTest from the command line.
	 */
	public static void main(String[] args) {
		try {
			// Any exception escaping the runner is printed to standard output and not rethrown, so
			// main itself returns normally.
			TestRunner.main(new String[] { CLASS.getName() });
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Set up and return the test suite.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new EnsemblTranscriptTest("testRetrieve"));
		return suite;
	}

	/**
	 * A basic populate test for an object of the EnsemblTranscript class.
	 */
	public void testPopulate() {
		try {
			EnsemblTranscript domainObject = new EnsemblTranscript();

			save(domainObject);
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EnsemblTranscript. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * A basic retrieve test for an object of the EnsemblTranscript class.
	 */
	public void testRetrieve() {
		try {
			Session session = HibernateUtil.currentSession();
			Transaction transaction = session.beginTransaction();

			// The query result is not kept; success means the mapping and connection held up, even
			// with zero rows.
			session.createCriteria(EnsemblTranscript.class).list();

			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EnsemblTranscript. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			// Placed in finally so the session is closed after commit, after fail(), or after an
			// unexpected error alike.
			HibernateUtil.closeSession();
		}
	}

	/**
	 * store EnsemblTranscript obtained
	 *
	 */
	public void save(Object dmObj) {

		Session session = null;
		Transaction transaction = null;
		// The flag is true by default, so a save that throws nothing is committed in the finally
		// block.
		boolean committed = true;
		EnsemblTranscript domainObject = (EnsemblTranscript) dmObj;
		domainObject.setId(new Long("1"));

		try {
			session = HibernateUtil.currentSession();
			transaction = session.beginTransaction();

			session.saveOrUpdate(dmObj);
		} catch (Exception e) {
			e.printStackTrace();
			committed = false;
			try {
				transaction.rollback();
			} catch (Exception e1) {
				// Thrown in place of the save error when rollback itself fails. The finally block
				// still closes the session without committing.
				throw new RuntimeException("Error rolling back.", e1);
			}
			throw new RuntimeException("Error saving.", e);
		} finally {
			try {
				if (committed && transaction != null) {
					transaction.commit();
				}
				// The session is closed only after the commit; closing first would leave nothing
				// to commit.
				HibernateUtil.closeSession();

			} catch (Exception e) {
				HibernateUtil.closeSession();
				throw new RuntimeException("Error cleaning up", e);
			}
		}
	}
}
