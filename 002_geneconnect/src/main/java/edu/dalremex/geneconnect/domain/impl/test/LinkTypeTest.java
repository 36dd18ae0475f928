/*
 * Checks that LinkType rows can be stored and retrieved with Hibernate. testRetrieve and save each
 * use HibernateUtil's current session in a single transaction and close it in finally.
 * testPopulate builds an empty LinkType and passes it to save, which sets its id to 1 and calls
 * saveOrUpdate. Running through main uses suite(), which contains only testRetrieve.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.LinkType;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class LinkTypeTest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(LinkTypeTest.class);
    final public static Class CLASS = LinkTypeTest.class;

    /**
     * Constructor for LinkTypeTest
     */
    public LinkTypeTest(String name) {
        super(name);
    }

    /**
     * Launches the JUnit text runner for this class, printing any exception instead of rethrowing
     * it.
     */
    public static void main(String args[]) {
        try {
            String[] arg = {CLASS.getName()};
            TestRunner.main(arg);
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only testRetrieve is added, so the save path is skipped under this suite.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new LinkTypeTest("testRetrieve"));
        return suite;
    }

    public void testPopulate() {
        try {
            LinkType linkType = new LinkType();
            save(linkType);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving LinkType. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Passes when listing all LinkType rows and committing raise no exception; the results are not
     * examined.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(LinkType.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving LinkType. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Set to false on a save error so the finally block does not commit after rolling back.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((LinkType) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // If rollback throws, that error is raised and the save error is only printed.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                // Commit is deferred to here, so failures while committing are reported as cleanup
                // errors.
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
