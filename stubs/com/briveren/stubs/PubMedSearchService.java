/*
 * A small stand-in for the PubMed search service (esearch), which cannot be reached from here. It is
 * written from its caller, LoadPubmedIds.loadAllPmids, and answers only the query that sends.
 */
package com.briveren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches a publications file, one publication a line: PMID, date (yyyy/mm/dd) and text, separated
 * by tabs. The file is read anew for each query. A query (db, term as a quoted phrase, optional
 * mindate and maxdate in yyyy/mm/dd, retstart, retmax, retmode) gets the Count and one Id per
 * publication whose text holds the phrase, in any letter case, dated within the window;
 * PhraseNotFound when there is none; ERROR when the query cannot be read.
 */
public class PubMedSearchService implements HttpHandler {

	private String m_publicationsFile;

	public PubMedSearchService(String publicationsFile) {
		m_publicationsFile = publicationsFile;
	}

	/**
	 * Usage: PubMedSearchService port publicationsFile. Listens on 127.0.0.1 until stopped.
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", new PubMedSearchService(args[1]));
		server.start();
		System.out.println("PubMed search stand-in listening on 127.0.0.1:" + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			reply = search(exchange.getRequestURI().getRawQuery());
		} catch (IllegalArgumentException e) {
			reply = "<ERROR>" + escape(e.getMessage()) + "</ERROR>";
		}
		// The reply is always XML, whatever retmode asks. Real esearch answers JSON for
		// retmode=json.
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eSearchResult>" + reply + "</eSearchResult>\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String search(String query) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		if (query == null)
			throw new IllegalArgumentException("Empty query");
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				throw new IllegalArgumentException("Bad parameter " + pair);
			params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String term = params.get("term");
		// Only a quoted phrase is read. Real esearch takes its full query syntax, including
		// unquoted terms and field tags.
		if (!"pubmed".equalsIgnoreCase(params.get("db")) || term == null || term.length() < 3
				|| !term.startsWith("\"") || !term.endsWith("\""))
			throw new IllegalArgumentException("Cannot read db or term");
		String phrase = term.substring(1, term.length() - 1).toLowerCase();
		// Only yyyy/mm/dd is read, and either bound may come alone. Real esearch also takes yyyy
		// and yyyy/mm and needs both bounds.
		String minDate = date(params.get("mindate"));
		String maxDate = date(params.get("maxdate"));
		int retStart = number(params.get("retstart"), 0);
		int retMax = number(params.get("retmax"), 20);

		ArrayList<String> ids = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(m_publicationsFile));
		String line;
		while ((line = in.readLine()) != null) {
			String[] pub = line.split("\t", 3);
			if (pub.length < 3 || !pub[2].toLowerCase().contains(phrase))
				continue;
			if ((minDate != null && pub[1].compareTo(minDate) < 0) || (maxDate != null && pub[1].compareTo(maxDate) > 0))
				continue;
			ids.add(pub[0]);
		}
		in.close();
		if (ids.isEmpty())
			return "<Count>0</Count><ErrorList><PhraseNotFound>" + escape(phrase) + "</PhraseNotFound></ErrorList>";
		StringBuffer reply = new StringBuffer("<Count>" + ids.size() + "</Count><RetMax>" + retMax + "</RetMax><RetStart>"
				+ retStart + "</RetStart><IdList>");
		for (int i = retStart; i < ids.size() && i < retStart + retMax; i++)
			reply.append("<Id>").append(ids.get(i)).append("</Id>");
		return reply.append("</IdList>").toString();
	}

	/** A date in yyyy/mm/dd, which compares as text; null when not given. */
	private static String date(String value) {
		if (value != null && !value.matches("\\d{4}/\\d{2}/\\d{2}"))
			throw new IllegalArgumentException("Cannot read date " + value);
		return value;
	}

	private static int number(String value, int byDefault) {
		if (value == null)
			return byDefault;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Cannot read number " + value);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
