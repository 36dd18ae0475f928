/*
 * JUnit 3 tests that load and store OrderOfNodeTraversal objects using the Hibernate session from
 * HibernateUtil. The text runner started by main collects its tests from suite(). testRetrieve
 * runs a criteria query over the whole type inside a transaction, and testPopulate sends a new
 * object through save(), which sets identifier 1, calls saveOrUpdate and commits. Every path ends
 * by closing the session.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.OrderOfNodeTraversal;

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
 * TestCase class for OrderOfNodeTraversal class.
 *
 */
public class OrderOfNodeTraversalTest extends TestCase
{
    private static Logger _logger = Logger.getLogger(OrderOfNodeTraversalTest.class);

    /**
     * The constant CLASS
     *
     */
    public static final Class CLASS = OrderOfNodeTraversalTest.class;


    /**
     * Constructor
     *
     *@param name Name of test case
     */
    public OrderOfNodeTraversalTest(String name)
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
        // testPopulate is not added here, so the default suite only reads and never writes.
        suite.addTest(new OrderOfNodeTraversalTest("testRetrieve"));
        return suite;
    }

    /**
     * Saves a OrderOfNodeTraversal to the configured Datasource.
     *
     */
    public void testPopulate()
    {
        try{
            OrderOfNodeTraversal object = new OrderOfNodeTraversal();
        save(object);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving OrderOfNodeTraversal. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		}
    }

    /**
     * Retrieves OrderOfNodeTraversal from the configured Datasource.
     *
     */
    public void testRetrieve()
    {
        try {
		Session s = HibernateUtil.currentSession();
		Transaction tx = s.beginTransaction();
        Criteria c = s.createCriteria(OrderOfNodeTraversal.class);
		// The result is not inspected; any exception from the query or commit fails the test
		// through fail().
		c.list();
		tx.commit();
		} catch (Exception e) {
            e.printStackTrace();
            fail("Error retrieving OrderOfNodeTraversal. " +
            "Got " + e.getClass().getName() + ": " + e.getMessage());
		} finally {
            // Runs after both the commit and the fail() call, so the session is released whether
            // the test passes or fails.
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
        ((OrderOfNodeTraversal)obj).setId(new Long("1"));
        try {

            s = HibernateUtil.currentSession();
            tx = s.beginTransaction();
            // Nothing is committed here; the commit is deferred to the finally block so it runs
            // only once success is known.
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
                // success is false only when the catch ran, so a failed write is rolled back there
                // and never committed here.
                if (success && tx != null)
                tx.commit();
                HibernateUtil.closeSession();
    } catch (Exception e1) {
                HibernateUtil.closeSession();
                // When this is thrown from finally, it replaces any exception already on its way
                // out of save().
                throw new RuntimeException("Error cleaning up", e1);
            }
		}
	}
}
