/*
 * Checks that GeneGenomicIdentifier rows can be written and read through Hibernate. Each database
 * path takes HibernateUtil's current session, opens a transaction, performs one action, commits,
 * and releases the session in finally. testRetrieve lists every GeneGenomicIdentifier row;
 * testPopulate passes an empty GeneGenomicIdentifier to save, which assigns it id 1 and calls
 * saveOrUpdate. Only testRetrieve is in the suite that main runs.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.GeneGenomicIdentifier;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GeneGenomicIdentifierTest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(GeneGenomicIdentifierTest.class);
    /**
     * Lets main name this class to the JUnit text runner.
     */
    final public static Class CLASS = GeneGenomicIdentifierTest.class;

    /**
     * Constructor for GeneGenomicIdentifierTest
     */
    public GeneGenomicIdentifierTest(String name) {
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
     * Because this suite holds only testRetrieve, running through main never calls save.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new GeneGenomicIdentifierTest("testRetrieve"));
        return suite;
    }

    /**
     * Any exception from save, including its wrapped RuntimeExceptions, fails the test with the
     * exception class and message.
     */
    public void testPopulate() {
        try {
            GeneGenomicIdentifier geneGenomicIdentifier = new GeneGenomicIdentifier();
            save(geneGenomicIdentifier);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GeneGenomicIdentifier. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * The Criteria list result is discarded; the test fails only if opening, querying or
     * committing throws.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(GeneGenomicIdentifier.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GeneGenomicIdentifier. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Tracks whether the save succeeded; finally commits only while this is still true and the
        // transaction exists.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((GeneGenomicIdentifier) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // A rollback error is thrown instead of the save error, which is then only printed.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                // Committing in finally means errors raised at commit time surface as "Error
                // cleaning up".
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
