/*
 * JUnit 3 tests that read and write MessengerRNA records through the Hibernate session supplied by
 * HibernateUtil. main passes the class name to the text runner, which takes its tests from
 * suite(). testRetrieve queries all rows inside a transaction, while testPopulate hands a new
 * object to save(), which assigns identifier 1, writes it and commits. Each path closes the
 * session before returning.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.MessengerRNA;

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
 * TestCase class for MessengerRNA class.
 *
 */
public class MessengerRNATest extends TestCase
{
    private static Logger _logger = Logger.getLogger(MessengerRNATest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = MessengerRNATest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public MessengerRNATest(String name)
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
        // Only testRetrieve is registered; testPopulate writes to the database and is left out of
        // the default run.
        suite.addTest(new MessengerRNATest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a MessengerRNA to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            MessengerRNA object = new MessengerRNA();
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving MessengerRNA. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves MessengerRNA from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(MessengerRNA.class);
		// The returned list is discarded: the test passes as long as the query and commit raise no
		// exception.
		c.list();
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving MessengerRNA. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
            // The session is closed on every path; after a successful query it follows the commit.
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
        ((MessengerRNA)obj).setId(new Long("1"));
        // The object was given identifier 1 just above, before any session work, so every object
        // saved here carries that same key.
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            try {
            // Undoes the pending saveOrUpdate; a failure here is reported in place of the original
            // save error.
            tx.rollback();
            } catch (Exception e2) {
                throw new RuntimeException("Error rolling back.", e2);
            }
            throw new RuntimeException("Error saving.", e);
        } finally {
            try {
                // Commit happens here, only when the try body completed; after a caught failure
                // success is false and only the session is closed.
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
