/*
 * Verifies the EnsemblPeptide mapping by reading and writing through HibernateUtil sessions.
 * testRetrieve runs an unrestricted criteria query for the class inside a transaction and commits.
 * testPopulate sends an empty instance to save. save sets its id to 1, hands it to saveOrUpdate,
 * rolls back on error, and otherwise commits in finally before closing the session.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.EnsemblPeptide;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class EnsemblPeptideTest extends TestCase {

	private static Logger _logger = Logger.getLogger(EnsemblPeptideTest.class);

	public static final Class CLASS = EnsemblPeptideTest.class;

	/**
	 * Construct a EnsemblPeptideTest.
	 */
	public EnsemblPeptideTest(String name) {
		super(name);
	}

	/**
	 * Run the EnsemblPeptideTest from the command line.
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
		// The suite holds only testRetrieve, so the command-line run is read-only.
		suite.addTest(new EnsemblPeptideTest("testRetrieve"));
		return suite;
	}

	/**
	 * A basic populate test for an object of the EnsemblPeptide class.
	 */
	public void testPopulate() {
		try {
			EnsemblPeptide domainObject = new EnsemblPeptide();

			save(domainObject);
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EnsemblPeptide. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * A basic retrieve test for an object of the EnsemblPeptide class.
	 */
	public void testRetrieve() {
		try {
			Session session = HibernateUtil.currentSession();
			Transaction transaction = session.beginTransaction();

			// Loads all EnsemblPeptide rows; passing means only that the query executed, since the
			// returned list is never inspected.
			session.createCriteria(EnsemblPeptide.class).list();

			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EnsemblPeptide. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/**
	 * store EnsemblPeptide obtained
	 *
	 */
	public void save(Object dmObj) {

		Session session = null;
		Transaction transaction = null;
		boolean committed = true;
		EnsemblPeptide domainObject = (EnsemblPeptide) dmObj;
		// Every call overwrites the id with 1, whatever the caller set, and does so before a
		// session is opened.
		domainObject.setId(new Long("1"));

		try {
			session = HibernateUtil.currentSession();
			transaction = session.beginTransaction();

			// Nothing is written yet at this point; the insert or update is flushed by the commit
			// in the finally block.
			session.saveOrUpdate(dmObj);
		} catch (Exception e) {
			e.printStackTrace();
			committed = false;
			try {
				// A rollback failure is wrapped and thrown at once, so it hides the save error.
				// The session is still closed in finally.
				transaction.rollback();
			} catch (Exception e1) {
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
				// Runs when the commit or the close throws, closing the session a second time so a
				// failed commit does not leave it open.
				HibernateUtil.closeSession();
				throw new RuntimeException("Error cleaning up", e);
			}
		}
	}
}
