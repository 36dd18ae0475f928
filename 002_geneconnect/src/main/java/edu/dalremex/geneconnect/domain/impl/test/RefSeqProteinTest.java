/*
 * JUnit 3 tests for storing and reading RefSeqProtein objects through Hibernate, using the current
 * session that HibernateUtil hands out. main starts the text runner on this class, which runs what
 * suite() returns. testRetrieve performs a full criteria query and commits, and testPopulate
 * routes a new object through save(), which gives it identifier 1 and writes it in its own
 * transaction. Both tests close the session on every exit.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.RefSeqProtein;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * TestCase class for RefSeqProtein class.
 *
 */
public class RefSeqProteinTest extends TestCase
{
    private static Logger _logger = Logger.getLogger(RefSeqProteinTest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = RefSeqProteinTest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public RefSeqProteinTest(String name)
    {
        super(name);
    }

    /**
     * Runs this test case with the text runner.
     *
     */
    public static void main(String[] args)
    {
        try {
            TestRunner.main(new String[] {CLASS.getName()});
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The test suite for this class.
     *
     * @return Test
     */
    public static Test suite()
    {
        TestSuite suite = new TestSuite();
        // testPopulate is absent from the suite, so it only runs when a runner asks for it by
        // name.
        suite.addTest(new RefSeqProteinTest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a RefSeqProtein to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            RefSeqProtein object = new RefSeqProtein();
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving RefSeqProtein. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves RefSeqProtein from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(RefSeqProtein.class);
		// No assertion follows; an exception from this list() call or the commit is what fails the
		// test.
		c.list();
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving RefSeqProtein. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
            // Sits in finally so the session is closed even after fail() throws its assertion
            // error.
            HibernateUtil.closeSession();
		}
    }

    /**
     * Save the domain object
     *
     */
    public void save(Object obj)
    {
        Transaction tx = null;
        Session s = null;
        boolean success = true;
        ((RefSeqProtein)obj).setId(new Long("1"));
        // Identifier 1 is assigned before the session is opened, so each saved RefSeqProtein uses
        // that same key.
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            try {
            tx.rollback();
            } catch (Exception e2) {
                throw new RuntimeException("Error rolling back.", e2);
            }
            throw new RuntimeException("Error saving.", e);
        } finally {
            try {
                // Commits only if the try body finished without an exception; the failure path has
                // already rolled back.
                if (success && tx != null)
                tx.commit();
                HibernateUtil.closeSession();
    } catch (Exception e1) {
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up", e1);
            }
		}
	}
}
