/*
 * Checks Hibernate persistence of GenomicIdentifier objects with JUnit 3 tests. Each database
 * operation follows one order: get HibernateUtil's current session, begin a transaction, act,
 * commit, then close the session in finally. testRetrieve lists all GenomicIdentifier rows;
 * testPopulate sends an empty GenomicIdentifier to save, which sets id 1 before saveOrUpdate.
 * suite() exposes only testRetrieve to main.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.GenomicIdentifier;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GenomicIdentifierTest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(GenomicIdentifierTest.class);
    /**
     * Class reference whose name main gives to the JUnit text runner.
     */
    final public static Class CLASS = GenomicIdentifierTest.class;

    /**
     * Constructor for GenomicIdentifierTest
     */
    public GenomicIdentifierTest(String name) {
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
     * With only testRetrieve here, the write path through save is not run from main.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new GenomicIdentifierTest("testRetrieve"));
        return suite;
    }

    public void testPopulate() {
        try {
            GenomicIdentifier genomicIdentifier = new GenomicIdentifier();
            save(genomicIdentifier);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenomicIdentifier. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * A run that queries and commits without an exception passes, even if no rows exist.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(GenomicIdentifier.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenomicIdentifier. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Stays true unless saveOrUpdate or session setup throws; finally commits only while it is
        // true.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((GenomicIdentifier) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // An error from rollback becomes the thrown exception, and the save error appears only
            // in the printed trace.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                // Repeats the close so the session is freed even when the commit or first close
                // fails.
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
