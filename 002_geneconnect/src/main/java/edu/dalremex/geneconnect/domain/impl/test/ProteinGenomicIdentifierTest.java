/*
 * JUnit 3 tests that check ProteinGenomicIdentifier can be queried from and saved to the database
 * through Hibernate sessions obtained from HibernateUtil. suite() feeds the text runner launched
 * by main. testRetrieve lists every stored row inside a transaction, and testPopulate builds an
 * empty object and passes it to save(). save() fixes the identifier at 1, opens a transaction,
 * calls saveOrUpdate, and commits or rolls back before closing the session.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.ProteinGenomicIdentifier;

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
 * TestCase class for ProteinGenomicIdentifier class.
 *
 */
public class ProteinGenomicIdentifierTest extends TestCase
{
    private static Logger _logger = Logger.getLogger(ProteinGenomicIdentifierTest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = ProteinGenomicIdentifierTest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public ProteinGenomicIdentifierTest(String name)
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
        // Only the read test is listed, so running main leaves the database unchanged by
        // testPopulate.
        suite.addTest(new ProteinGenomicIdentifierTest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a ProteinGenomicIdentifier to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            ProteinGenomicIdentifier object = new ProteinGenomicIdentifier();
        // save() wraps every failure in a RuntimeException, which this catch turns into a JUnit
        // failure with the class and message.
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving ProteinGenomicIdentifier. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves ProteinGenomicIdentifier from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(ProteinGenomicIdentifier.class);
		// Passing means only that the criteria query executed; the rows themselves are not
		// checked.
		c.list();
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving ProteinGenomicIdentifier. " +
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
        ((ProteinGenomicIdentifier)obj).setId(new Long("1"));
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            try {
            // Undoes the failed saveOrUpdate; if the rollback itself throws, that error is
            // reported instead of the save error.
            tx.rollback();
            } catch (Exception e2) {
                throw new RuntimeException("Error rolling back.", e2);
            }
            throw new RuntimeException("Error saving.", e);
        } finally {
            try {
                if (success && tx != null)
                tx.commit();
                // The session is closed right after the commit, and again in the catch below if
                // either step throws.
                HibernateUtil.closeSession();
    } catch (Exception e1) {
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up", e1);
            }
		}
	}
}
