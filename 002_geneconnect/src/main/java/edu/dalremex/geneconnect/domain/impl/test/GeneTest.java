/*
 * Verifies that Gene entities persist and load through Hibernate. testRetrieve runs a Criteria
 * query for all Gene rows inside a committed transaction; testPopulate hands an empty Gene to
 * save, which sets id 1 and calls saveOrUpdate in its own transaction. Both take HibernateUtil's
 * current session and close it in finally. The suite used by main contains only testRetrieve.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.Gene;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GeneTest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(GeneTest.class);
    /**
     * Passed by name to the JUnit text runner from main.
     */
    final public static Class CLASS = GeneTest.class;

    /**
     * Constructor for GeneTest
     */
    public GeneTest(String name) {
        super(name);
    }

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
     * testPopulate is not added here, so only the read test runs through this suite.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new GeneTest("testRetrieve"));
        return suite;
    }

    public void testPopulate() {
        try {
            Gene gene = new Gene();
            save(gene);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving Gene. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Passes whenever the query and commit finish without throwing, whatever the number of Gene
     * rows returned.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(Gene.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving Gene. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Turned off in the catch block so the finally block does not commit a transaction already
        // rolled back.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((Gene) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // When rollback fails, its error replaces the original save error, which is only
            // printed.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                // Commit follows a successful saveOrUpdate here, so a commit failure is reported
                // as a cleanup error.
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                // A second close ensures the session is released when the commit fails.
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
