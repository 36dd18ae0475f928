package com.briveren.server.parser;

import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;
import com.briveren.server.record.Record;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * Turns one Entrezgene element into the rows of the Entrez tables: the gene, its names (symbol,
 * description and synonyms), GO ids, map location, OMIM and FlyBase ids.
 */
public class EntrezGeneElementParser extends XMLElementParser {

	private EntrezParser m_parser;

	/**
	 * Rows go through the given parser's per-table records and loader files.
	 */
	public EntrezGeneElementParser(String dbType, EntrezParser parser) {
		m_parser = parser;
	}

	/**
	 * The local tax id comes from the taxonomy map; a tax id the map does not hold is written as
	 * it is.
	 */
	public void parseElement(Element element) {
		String geneId = path(element, "Entrezgene_track-info/Gene-track/Gene-track_geneid");
		Element org = child(element, "Entrezgene_source/BioSource/BioSource_org/Org-ref/Org-ref_db");
		// The first taxon Dbtag of the organism gives the tax id, or "" when there is none.
		String taxId = dbtags(org, "taxon").size() > 0 ? (String) dbtags(org, "taxon").get(0) : "";
		// The map's key is the tax id as text, so "" and an unmapped id fall through to the raw
		// value.
		String localTaxId = (String) Variables.hmTaxIdLocalTaxId.get(taxId);
		if (localTaxId == null)
			localTaxId = taxId;
		Element geneRef = child(element, "Entrezgene_gene/Gene-ref");
		String symbol = path(geneRef, "Gene-ref_locus");

		Vector names = new Vector();
		// Order is symbol, description, then synonyms. writeAll drops empties and repeats, so a
		// synonym equal to the symbol gives one row.
		names.add(symbol);
		names.add(path(geneRef, "Gene-ref_desc"));
		Element syn = child(geneRef, "Gene-ref_syn");
		for (Iterator it = (syn == null ? new Vector() : syn.getChildren("Gene-ref_syn_E")).iterator(); it.hasNext();)
			names.add(((Element) it.next()).getTextTrim());

		Vector goIds = new Vector();
		Element properties = element.getChild("Entrezgene_properties");
		for (Iterator it = (properties == null ? new Vector() : properties.getChildren("Gene-commentary")).iterator(); it.hasNext();) {
			Element commentary = (Element) it.next();
			// path gives "" for a missing heading, so a commentary without one is skipped rather
			// than failing.
			if (path(commentary, "Gene-commentary_heading").equals("GeneOntology")) {
				Vector ids = dbtags(commentary, "GO");
				for (int i = 0; i < ids.size(); i++)
					goIds.add("GO:" + "0000000".substring(Math.min(7, ((String) ids.get(i)).length())) + ids.get(i));
			}
		}
		Element geneDb = child(geneRef, "Gene-ref_db");

		try {
			// The gene row is written even when fields are empty; writeRecord drops it if a NOT
			// NULL column is empty.
			write(Variables.entrezGeneTableName, new String[] { geneId, localTaxId, symbol });
			writeAll(Variables.entrezGeneNamesTableName, new String[] { geneId, localTaxId }, names);
			writeAll(Variables.llGoidTableName, new String[] { geneId }, goIds);
			Vector map = new Vector();
			map.add(path(geneRef, "Gene-ref_maploc"));
			writeAll(Variables.llMapTableName, new String[] { geneId }, map);
			writeAll(Variables.llOmimTableName, new String[] { geneId }, dbtags(geneDb, "MIM"));
			writeAll(Variables.locusFlyTableName, new String[] { geneId, localTaxId }, dbtags(geneDb, "FLYBASE"));
		} catch (IOException e) {
			Logger.log("Error while writing the rows of gene " + geneId + ": " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		}
	}

	/**
	 * One row per distinct non-empty value: the given leading fields, then the value.
	 */
	private void writeAll(String table, String[] lead, Vector values) throws IOException {
		Vector written = new Vector();
		for (int i = 0; i < values.size(); i++) {
			String value = (String) values.get(i);
			// Values are compared exactly and with case, so "ABC" and "abc" give two rows.
			if (value.length() == 0 || written.contains(value))
				continue;
			written.add(value);
			String[] fields = new String[lead.length + 1];
			System.arraycopy(lead, 0, fields, 0, lead.length);
			fields[lead.length] = value;
			write(table, fields);
		}
	}

	private void write(String table, String[] fields) throws IOException {
		Record record = m_parser.getRecord(table);
		for (int i = 0; i < fields.length; i++)
			record.fields[i].append(fields[i]);
		m_parser.writeRecord(table);
	}

	/**
	 * The ids of the Dbtag elements under the element whose Dbtag_db is the given database:
	 * Object-id_id, or Object-id_str when there is no number.
	 */
	private static Vector dbtags(Element element, String db) {
		Vector ids = new Vector();
		if (element == null)
			return ids;
		// getDescendants searches all depths, so Dbtags nested anywhere under the element count.
		for (Iterator it = element.getDescendants(new ElementFilter("Dbtag")); it.hasNext();) {
			Element dbtag = (Element) it.next();
			if (path(dbtag, "Dbtag_db").equals(db)) {
				String id = path(dbtag, "Dbtag_tag/Object-id/Object-id_id");
				// The numeric id is preferred. A Dbtag with neither id gives "", which writeAll
				// drops.
				ids.add(id.length() > 0 ? id : path(dbtag, "Dbtag_tag/Object-id/Object-id_str"));
			}
		}
		return ids;
	}

	/**
	 * The element at the slash separated path of child names, or null.
	 */
	private static Element child(Element element, String path) {
		String[] names = path.split("/");
		// Stops at the first name that is missing and gives null.
		for (int i = 0; i < names.length && element != null; i++)
			element = element.getChild(names[i]);
		return element;
	}

	/**
	 * The trimmed text at the path, or "".
	 */
	private static String path(Element element, String path) {
		Element child = element == null ? null : child(element, path);
		return child == null ? "" : child.getTextTrim();
	}
}
