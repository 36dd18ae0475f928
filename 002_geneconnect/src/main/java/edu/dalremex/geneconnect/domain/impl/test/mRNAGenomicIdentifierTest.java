/*
 * Exercises Hibernate persistence of mRNAGenomicIdentifier against the database reached through
 * HibernateUtil's current session. testRetrieve loads every row with a criteria query, and
 * testPopulate hands a new object to save, which writes it with id 1 inside its own transaction.
 * Each path opens the session itself and closes it before returning, so the tests share no state
 * beyond the database.
 */
package edu.dalremex.geneconnect.domain.impl.test;

import edu.dalremex.geneconnect.domain.ws.mRNAGenomicIdentifier;

import gov.nih.nci.common.util.HibernateUtil;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class mRNAGenomicIdentifierTest extends TestCase {

	private static Logger _logger = Logger.getLogger(mRNAGenomicIdentifierTest.class);
	public final static Class CLASS = mRNAGenomicIdentifierTest.class;
	
  public mRNAGenomicIdentifierTest(String name) { super(name); }
 
	public static void main(String[] args) {
		try {
			TestRunner.main(new String[]{CLASS.getName()});
		} catch(Exception e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static Test suite() {
	  TestSuite suite = new TestSuite();
	  // Only testRetrieve is registered, so main and any runner using suite() never run
	  // testPopulate.
	  suite.addTest(new mRNAGenomicIdentifierTest("testRetrieve"));
	  return suite;
	}
	
  public void testPopulate() {
		try {
			//Instantiate the test object and call the save method passing it the test object
			save(new mRNAGenomicIdentifier());
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving mRNAGenomicIdentifier. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}
  
	public void testRetrieve() {
    try {
      Session sess = HibernateUtil.currentSession();
      Transaction tx = sess.beginTransaction();
    	// The result is discarded; the test passes as long as the query and commit throw nothing.
    	sess.createCriteria(mRNAGenomicIdentifier.class).list();
      tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			fail("Error retrieving mRNAGenomicIdentifier. Got " + e.getClass().getName() + ": "
					+ e.getMessage());
		} finally {
			HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Method used for saving the given domain class in the database. The test attributes of the
	 * domain class should have been set while calling this method.
	 *
	 * @param domainObject : The domain class to be filled by the test values
	 */
	public void save(Object domainObject) {
		Transaction tx = null;
		Session sess = null;
		boolean txn_success=true;
		((mRNAGenomicIdentifier)domainObject).setId(new Long("1"));
		try {
			  sess = HibernateUtil.currentSession();
				tx = sess.beginTransaction();
	 			sess.saveOrUpdate(domainObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			txn_success=false;
			try {
        tx.rollback();
      } catch (Exception e) {
        throw new RuntimeException("Error rolling back.",e);
      }
			throw new RuntimeException("Error saving.",ex);
		} finally {
			try {
        // Commit happens here rather than in the try, and only when saveOrUpdate succeeded; after
        // a rollback the flag stays false, so nothing is committed.
        if(txn_success && tx != null) {
          tx.commit();
        }
        HibernateUtil.closeSession();
      } catch (Exception e) {
        HibernateUtil.closeSession();
        throw new RuntimeException("Error cleaning up",e);
      }
		}
	}
}
