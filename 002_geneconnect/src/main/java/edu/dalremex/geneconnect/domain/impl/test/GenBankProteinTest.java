/*
 * Checks that GenBankProtein rows can be saved and read through Hibernate. testRetrieve and the
 * save helper each take HibernateUtil's current session, begin a transaction, do one operation,
 * commit, and close the session in a finally block. testPopulate passes a new, empty
 * GenBankProtein to save, which first forces its id to 1. Running the class through main or
 * suite() executes only testRetrieve.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.GenBankProtein;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GenBankProteinTest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(GenBankProteinTest.class);
    /**
     * Class whose name main hands to the JUnit text runner.
     */
    final public static Class CLASS = GenBankProteinTest.class;

    /**
     * Constructor for GenBankProteinTest
     */
    public GenBankProteinTest(String name) {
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
     * Registers only testRetrieve, so testPopulate is skipped whenever this suite is used.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new GenBankProteinTest("testRetrieve"));
        return suite;
    }

    public void testPopulate() {
        try {
            GenBankProtein genBankProtein = new GenBankProtein();
            save(genBankProtein);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenBankProtein. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Passes if a Criteria query over all GenBankProtein rows runs and commits without throwing;
     * the returned list is not inspected.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(GenBankProtein.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenBankProtein. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Cleared on a save failure so the finally block does not commit after a rollback.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((GenBankProtein) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // If rollback itself fails, that error is thrown and the save error is only printed.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                // The commit runs here, after saveOrUpdate, so a commit failure is wrapped as a
                // cleanup error rather than a save error.
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
