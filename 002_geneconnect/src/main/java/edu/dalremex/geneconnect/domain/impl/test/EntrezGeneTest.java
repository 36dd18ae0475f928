/*
 * Tests the mapping of EntrezGene by querying and storing objects through HibernateUtil.
 * testRetrieve lists every EntrezGene in a transaction and commits. testPopulate calls save with a
 * new object. save fixes the id at 1, saves or updates the object, and in a finally block commits
 * unless an error cleared the flag, then closes the session.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.EntrezGene;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class EntrezGeneTest extends TestCase {

	private static Logger _logger = Logger.getLogger(EntrezGeneTest.class);

	public static final Class CLASS = EntrezGeneTest.class;

	/**
	 * Construct a EntrezGeneTest.
	 */
	public EntrezGeneTest(String name) {
		super(name);
	}

	/**
	 * Run the EntrezGeneTest from the command line.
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
		// testPopulate is not part of this suite, so running the class through main never stores
		// an EntrezGene.
		suite.addTest(new EntrezGeneTest("testRetrieve"));
		return suite;
	}

	/**
	 * A basic populate test for an object of the EntrezGene class.
	 */
	public void testPopulate() {
		try {
			EntrezGene domainObject = new EntrezGene();

			// Any RuntimeException from save is caught below and reported through fail() with the
			// exception's class and message.
			save(domainObject);
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EntrezGene. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * A basic retrieve test for an object of the EntrezGene class.
	 */
	public void testRetrieve() {
		try {
			Session session = HibernateUtil.currentSession();
			Transaction transaction = session.beginTransaction();

			// An unfiltered criteria query; the test checks nothing about the rows it returns.
			session.createCriteria(EntrezGene.class).list();

			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving EntrezGene. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/**
	 * store EntrezGene obtained
	 *
	 */
	public void save(Object dmObj) {

		Session session = null;
		Transaction transaction = null;
		boolean committed = true;
		EntrezGene domainObject = (EntrezGene) dmObj;
		// The cast runs before the try, so a wrong argument type fails with ClassCastException
		// before any session or transaction exists.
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
			throw new RuntimeException("Error saving.", e);
		} finally {
			try {
				if (committed && transaction != null) {
					// Reached only when saveOrUpdate did not throw and a transaction was actually
					// begun.
					transaction.commit();
				}
				HibernateUtil.closeSession();

			} catch (Exception e) {
				// Covers a failure during commit or close: the session is closed again and the
				// error is rethrown as "Error cleaning up".
				HibernateUtil.closeSession();
				throw new RuntimeException("Error cleaning up", e);
			}
		}
	}
}
