/*
 * Exercises Hibernate persistence for GenBankmRNA in JUnit 3 style. Reads go through testRetrieve,
 * and writes go through save, reached from testPopulate with a fresh GenBankmRNA whose id save
 * sets to 1. Both obtain HibernateUtil's current session, wrap the work in one transaction and
 * close the session in finally, so each call starts from a newly obtained session. suite() lists
 * only testRetrieve, so main runs just that test.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.GenBankmRNA;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GenBankmRNATest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(GenBankmRNATest.class);
    final public static Class CLASS = GenBankmRNATest.class;

    /**
     * Constructor for GenBankmRNATest
     */
    public GenBankmRNATest(String name) {
        super(name);
    }

    /**
     * Starts the JUnit text runner on this class by name; a launch exception is printed rather
     * than rethrown.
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
     * testPopulate is left out, so a runner using this suite never writes the id-1 row.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new GenBankmRNATest("testRetrieve"));
        return suite;
    }

    public void testPopulate() {
        try {
            GenBankmRNA genBankmRNA = new GenBankmRNA();
            save(genBankmRNA);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenBankmRNA. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Success only means the query ran and the commit succeeded; an empty table passes too.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(GenBankmRNA.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenBankmRNA. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Set false on failure so the finally block skips the commit once rollback has run.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((GenBankmRNA) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // A failing rollback is thrown in place of the save error, which then survives only in
            // the printed stack trace.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                // Closes the session again so it is released even when the commit or the first
                // close throws.
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
