/*
 * Tests Hibernate reads and writes for GenomicIdentifierSet. testRetrieve opens HibernateUtil's
 * current session, lists every GenomicIdentifierSet row in one transaction, commits and closes the
 * session. testPopulate passes an empty GenomicIdentifierSet to save, which forces id 1, saves or
 * updates it, then commits or rolls back and closes the session. Only testRetrieve is registered
 * in suite(), which main's run uses.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.GenomicIdentifierSet;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GenomicIdentifierSetTest extends TestCase {

    private static Logger _logger = Logger
        .getLogger(GenomicIdentifierSetTest.class);
    final public static Class CLASS = GenomicIdentifierSetTest.class;

    /**
     * Constructor for GenomicIdentifierSetTest
     */
    public GenomicIdentifierSetTest(String name) {
        super(name);
    }

    /**
     * Runs this class in the JUnit text runner; errors starting it are printed and swallowed.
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
     * Only the read test is listed, so testPopulate runs only when it is invoked separately from
     * this suite.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new GenomicIdentifierSetTest("testRetrieve"));
        return suite;
    }

    public void testPopulate() {
        try {
            GenomicIdentifierSet genomicIdentifierSet = new GenomicIdentifierSet();
            save(genomicIdentifierSet);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenomicIdentifierSet. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        }
    }

    /**
     * Fails only if the query or commit throws; the list contents and size are not checked.
     */
    public void testRetrieve() {
        try {
            Session s = HibernateUtil.currentSession();
            Transaction t = s.beginTransaction();
            s.createCriteria(GenomicIdentifierSet.class)
                .list();
            t.commit(); 
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Error retrieving GenomicIdentifierSet. Got " + ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Save domain object into database.
     */
    public void save(Object obj) {
        // Cleared by the catch block so finally never commits after a rollback.
        boolean commit = true;
        Transaction t = null;
        Session s = null;
            ((GenomicIdentifierSet) obj).setId(new Long("1")); 
        try {
            s = HibernateUtil.currentSession();
            t = s.beginTransaction();
            s.saveOrUpdate(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            commit = false;
            // A rollback failure is thrown in place of the save failure, which is left in the
            // printed trace.
            try { t.rollback(); } catch (Exception ex2) {
                throw new RuntimeException("Error rolling back.",ex2);
            }
            throw new RuntimeException("Error saving.",ex);
        } finally {
            try {
                // The commit happens here rather than in the try block, so commit-time errors are
                // wrapped as "Error cleaning up".
                if (commit && t != null) { t.commit(); }
                HibernateUtil.closeSession();
            } catch (Exception ex) {
                HibernateUtil.closeSession();
                throw new RuntimeException("Error cleaning up",ex);
            }
        }
  
    }
}
