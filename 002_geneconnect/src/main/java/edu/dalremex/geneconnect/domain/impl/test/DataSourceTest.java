/*
 * Checks that DataSource can be read from and written to through the Hibernate session
 * HibernateUtil supplies. testRetrieve lists every DataSource inside one transaction. testPopulate
 * stores a blank instance through save, which gives it id 1 and uses saveOrUpdate, with its commit
 * placed in a finally block. main and suite() together run only the retrieve test from the command
 * line.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.DataSource;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DataSourceTest extends TestCase {

	private static Logger _logger = Logger.getLogger(DataSourceTest.class);

	public static final Class CLASS = DataSourceTest.class;

	/**
	 * Construct a DataSourceTest.
	 */
	public DataSourceTest(String name) {
		super(name);
	}

	/**
	 * Run the DataSourceTest from the command line.
	 */
	public static void main(String[] args) {
		try {
			// The JUnit text runner is given this class's name and builds its tests from suite().
			// Exceptions from the runner are printed here rather than propagated.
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
		suite.addTest(new DataSourceTest("testRetrieve"));
		return suite;
	}

	/**
	 * A basic populate test for an object of the DataSource class.
	 */
	public void testPopulate() {
		try {
			DataSource domainObject = new DataSource();

			save(domainObject);
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving DataSource. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * A basic retrieve test for an object of the DataSource class.
	 */
	public void testRetrieve() {
		try {
			Session session = HibernateUtil.currentSession();
			Transaction transaction = session.beginTransaction();

			// Fetches every DataSource row. No assertion checks the results, so a mapping or
			// connection error is the only way this test fails.
			session.createCriteria(DataSource.class).list();

			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving DataSource. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			// Runs after both commit and fail(), so the session never outlives the test.
			HibernateUtil.closeSession();
		}
	}

	/**
	 * store DataSource obtained
	 *
	 */
	public void save(Object dmObj) {

		Session session = null;
		Transaction transaction = null;
		boolean committed = true;
		DataSource domainObject = (DataSource) dmObj;
		// The id is set before any session opens. If the argument is not a DataSource, the cast
		// throws ClassCastException and the database is never touched.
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
				throw new RuntimeException("Error rolling back.", e1);
			}
			// Thrown only after a successful rollback; the cause keeps the exception that
			// saveOrUpdate raised.
			throw new RuntimeException("Error saving.", e);
		} finally {
			try {
				if (committed && transaction != null) {
					// The commit sits in finally rather than in try, so a failure while flushing
					// the save reaches the cleanup catch as "Error cleaning up", not "Error
					// saving.".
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
