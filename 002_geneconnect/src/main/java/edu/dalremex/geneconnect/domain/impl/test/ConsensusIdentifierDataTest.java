/*
 * Smoke-tests the database mapping of ConsensusIdentifierData through the sessions HibernateUtil
 * hands out. testRetrieve opens a session and transaction, runs a criteria query over every stored
 * instance and commits. testPopulate passes a new instance to save, which fixes its id, calls
 * saveOrUpdate, then commits or rolls back. Whichever test runs, the session is closed at the end.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.ConsensusIdentifierData;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ConsensusIdentifierDataTest extends TestCase {

	private static Logger _logger = Logger.getLogger(ConsensusIdentifierDataTest.class);

	public static final Class CLASS = ConsensusIdentifierDataTest.class;

	/**
	 * Construct a ConsensusIdentifierDataTest.
	 */
	public ConsensusIdentifierDataTest(String name) {
		super(name);
	}

	/**
	 * Run the ConsensusIdentifierDataTest from the command line.
	 */
	public static void main(String[] args) {
		try {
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
		// Only testRetrieve is registered, so a run driven by this suite never calls testPopulate
		// and never writes a row.
		suite.addTest(new ConsensusIdentifierDataTest("testRetrieve"));
		return suite;
	}

	/**
	 * A basic populate test for an object of the ConsensusIdentifierData class.
	 */
	public void testPopulate() {
		try {
			ConsensusIdentifierData domainObject = new ConsensusIdentifierData();

			save(domainObject);
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving ConsensusIdentifierData. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * A basic retrieve test for an object of the ConsensusIdentifierData class.
	 */
	public void testRetrieve() {
		try {
			Session session = HibernateUtil.currentSession();
			Transaction transaction = session.beginTransaction();

			// The resulting list is thrown away; the test passes whenever the query runs without
			// an exception, even if the table is empty.
			session.createCriteria(ConsensusIdentifierData.class).list();

			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving ConsensusIdentifierData. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/**
	 * store ConsensusIdentifierData obtained
	 *
	 */
	public void save(Object dmObj) {

		Session session = null;
		Transaction transaction = null;
		// Starts true so the success path commits in the finally block. The catch clears it, so a
		// failed save is rolled back and never committed.
		boolean committed = true;
		ConsensusIdentifierData domainObject = (ConsensusIdentifierData) dmObj;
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
				// This exception replaces the original save error. The finally block still runs,
				// skips the commit because committed is false, and closes the session.
				throw new RuntimeException("Error rolling back.", e1);
			}
			throw new RuntimeException("Error saving.", e);
		} finally {
			try {
				if (committed && transaction != null) {
					transaction.commit();
				}
				HibernateUtil.closeSession();

			} catch (Exception e) {
				// Reached when the commit or the first close throws. Closing again here means a
				// failed commit still releases the session before the error is rethrown.
				HibernateUtil.closeSession();
				throw new RuntimeException("Error cleaning up", e);
			}
		}
	}
}
