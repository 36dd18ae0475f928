/*
 * A small stand-in for the HibernateUtil of an outside library, which no package registry serves.
 * It is written from its callers, the GeneConnect TestCase programs, and offers only what they use.
 */
package gov.nih.nci.common.util;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hands out one Hibernate session per thread, opened from a session factory that is built once
 * from the hibernate.cfg.xml on the classpath.
 */
public class HibernateUtil {

	private static final SessionFactory sessionFactory = new Configuration().configure()
		.buildSessionFactory();

	private static final ThreadLocal<Session> session = new ThreadLocal<Session>();

	/**
	 * Returns the session of the current thread, opening one when there is none or it was closed.
	 */
	public static Session currentSession() {
		Session s = session.get();
		if (s == null || !s.isOpen()) {
			s = sessionFactory.openSession();
			session.set(s);
		}
		return s;
	}

	/**
	 * Closes the session of the current thread, if there is one.
	 */
	public static void closeSession() {
		Session s = session.get();
		session.set(null);
		if (s != null && s.isOpen()) {
			s.close();
		}
	}
}
