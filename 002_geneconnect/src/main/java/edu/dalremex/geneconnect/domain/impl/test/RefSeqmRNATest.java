/*
 * JUnit 3 tests that exercise Hibernate reads and writes of RefSeqmRNA using sessions from
 * HibernateUtil. The runner started by main takes its tests from suite(). testRetrieve queries
 * every RefSeqmRNA within a transaction and commits, while testPopulate saves a new object through
 * save(), which sets identifier 1 and either commits or rolls back. The session is closed on each
 * exit path.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.RefSeqmRNA;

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
 * TestCase class for RefSeqmRNA class.
 *
 */
public class RefSeqmRNATest extends TestCase
{
    private static Logger _logger = Logger.getLogger(RefSeqmRNATest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = RefSeqmRNATest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public RefSeqmRNATest(String name)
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
        // Only testRetrieve is added, so the default run never calls save().
        suite.addTest(new RefSeqmRNATest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a RefSeqmRNA to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            RefSeqmRNA object = new RefSeqmRNA();
        // Any RuntimeException from save() is caught and reported through fail() with its class
        // name and message.
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving RefSeqmRNA. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves RefSeqmRNA from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(RefSeqmRNA.class);
		c.list();
		// The query result is ignored; the test passes if listing and committing raise nothing.
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving RefSeqmRNA. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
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
        ((RefSeqmRNA)obj).setId(new Long("1"));
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            // The write stays uncommitted until the finally block, which commits only after this
            // line returns normally.
            s.saveOrUpdate(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the failure so the finally block skips the commit and only closes the session.
            success = false;
            try {
            tx.rollback();
            } catch (Exception e2) {
                throw new RuntimeException("Error rolling back.", e2);
            }
            throw new RuntimeException("Error saving.", e);
        } finally {
            try {
                if (success && tx != null)
                tx.commit();
                HibernateUtil.closeSession();
    } catch (Exception e1) {
                // Closes the session even when commit or the first close threw, then rethrows that
                // failure wrapped.
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up", e1);
            }
		}
	}
}
