/*
 * Exercises the persistence of EnsemblGene using the HibernateUtil session. The read test queries
 * all EnsemblGene rows in one transaction. The write test gives a new object to save, which
 * assigns id 1, saves or updates it, and decides between commit and rollback through a flag
 * checked in finally. suite() lists only the read test.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.EnsemblGene;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class EnsemblGeneTest extends TestCase {

	private static Logger _logger = Logger.getLogger(EnsemblGeneTest.class);

	/**
	 * Used by main to name this class to the JUnit text runner.
	 */
	public static final Class CLASS = EnsemblGeneTest.class;

	/**
	 * Construct a EnsemblGeneTest.
	 */
	public EnsemblGeneTest(String name) {
		super(name);
	}

	/**
	 * Run the EnsemblGeneTest from the command line.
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
		// testPopulate is left out, so it only runs when requested by name.
		suite.addTest(new EnsemblGeneTest("testRetrieve"));
		return suite;
	}

	/**
	 * A basic populate test for an object of the EnsemblGene class.
	 */
	public void testPopulate() {
		try {
			EnsemblGene domainObject = new EnsemblGene();

			// save reports every failure as a RuntimeException, which the catch below turns into a
			// JUnit failure with the exception's class and message.
			save(domainObject);
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EnsemblGene. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * A basic retrieve test for an object of the EnsemblGene class.
	 */
	public void testRetrieve() {
		try {
			Session session = HibernateUtil.currentSession();
			Transaction transaction = session.beginTransaction();

			session.createCriteria(EnsemblGene.class).list();

			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EnsemblGene. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			// Releases the session whether the query succeeded or fail() was called.
			HibernateUtil.closeSession();
		}
	}

	/**
	 * store EnsemblGene obtained
	 *
	 */
	public void save(Object dmObj) {

		Session session = null;
		Transaction transaction = null;
		boolean committed = true;
		EnsemblGene domainObject = (EnsemblGene) dmObj;
		domainObject.setId(new Long("1"));

		try {
			session = HibernateUtil.currentSession();
			transaction = session.beginTransaction();

			session.saveOrUpdate(dmObj);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the flag before the rollback keeps the finally block from committing a
			// transaction that has already been rolled back.
			committed = false;
			try {
				transaction.rollback();
			} catch (Exception e1) {
				throw new RuntimeException("Error rolling back.", e1);
			}
			throw new RuntimeException("Error saving.", e);
		} finally {
			try {
				if (committed && transaction != null) {
					// The null check covers the case where the failure happened before the
					// transaction existed.
					transaction.commit();
				}
				HibernateUtil.closeSession();

			} catch (Exception e) {
				HibernateUtil.closeSession();
				throw new RuntimeException("Error cleaning up", e);
			}
		}
	}
}
