package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.Protein;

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
 * TestCase class for Protein class.
 *
 */
public class ProteinTest extends TestCase
{
    private static Logger _logger = Logger.getLogger(ProteinTest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = ProteinTest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public ProteinTest(String name)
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
            // The text runner loads this class by name and runs the tests that suite returns.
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
        // testPopulate is left out of the suite, so the default run only reads data.
        suite.addTest(new ProteinTest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a Protein to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            Protein object = new Protein();
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving Protein. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves Protein from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(Protein.class);
		// All mapped Protein rows are fetched, and the result is not inspected.
		c.list();
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving Protein. " +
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
        // The flag stays true unless saveOrUpdate or the session setup throws, and the finally
        // block commits only when it is true.
        boolean success = true;
        ((Protein)obj).setId(new Long("1"));
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag prevents a commit after the rollback.
            success = false;
            try {
            tx.rollback();
            } catch (Exception e2) {
                throw new RuntimeException("Error rolling back.", e2);
            }
            throw new RuntimeException("Error saving.", e);
        } finally {
            try {
                // This block closes the session whether or not the save succeeded.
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
