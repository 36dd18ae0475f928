/*
 * JUnit 3 tests that read and write UniGene records via Hibernate, with sessions taken from
 * HibernateUtil. main runs the text runner, which gets its tests from suite(). testRetrieve lists
 * all UniGene rows inside a committed transaction, and testPopulate hands a new UniGene to save(),
 * which assigns identifier 1, calls saveOrUpdate, then commits or rolls back. Each exit path
 * closes the session.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.UniGene;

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
 * TestCase class for UniGene class.
 *
 */
public class UniGeneTest extends TestCase
{
    private static Logger _logger = Logger.getLogger(UniGeneTest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = UniGeneTest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public UniGeneTest(String name)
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
        // testPopulate is left out, so the suite run by main performs no writes.
        suite.addTest(new UniGeneTest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a UniGene to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            UniGene object = new UniGene();
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving UniGene. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves UniGene from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(UniGene.class);
		c.list();
		// Reached only if list() succeeded; the rows are not examined, so success means the query
		// ran.
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving UniGene. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
            // Closes the session whether the commit succeeded or fail() threw.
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
        ((UniGene)obj).setId(new Long("1"));
        // The object already carries identifier 1 here, set before any session is opened.
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            try {
            // Rolls back the failed write; should rollback throw, that error replaces the save
            // error.
            tx.rollback();
            } catch (Exception e2) {
                throw new RuntimeException("Error rolling back.", e2);
            }
            throw new RuntimeException("Error saving.", e);
        } finally {
            try {
                // Commit runs only when the try body finished; after a caught failure the catch
                // has already rolled back.
                if (success && tx != null)
                tx.commit();
                HibernateUtil.closeSession();
    } catch (Exception e1) {
                HibernateUtil.closeSession();
                // Thrown from finally, this replaces any save error still propagating.
                throw new RuntimeException("Error cleaning up", e1);
            }
		}
	}
}
