package com.briveren.pubmed;

import static com.briveren.pubmed.PubMedTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.briveren.pubmed.util.Constants;
import com.briveren.server.TestSupport;

import java.sql.Connection;

import org.junit.Test;

public class PubMedCorrelationTest {

	private static final String WEIGHTS = "SELECT * FROM GENE_PMID_WEIGHTS ORDER BY GPW_FROMGENEID, GPW_TOGENEID";

	/**
	 * Tax id 9 unless given, and symbol "G" plus the gene id.
	 */
	private static Object[] pmid(long gene, long pmid, String updated) {
		return pmid(gene, 9, pmid, updated);
	}

	private static Object[] pmid(long gene, int taxId, long pmid, String updated) {
		return new Object[] { gene, taxId, pmid, "G" + gene, updated };
	}

	/**
	 * Genes sharing PMIDs get a weight row each way (shared count, then each one's publication
	 * count); a gene sharing none gets no row; the 'T' flags are reset to 'F'. A later run pairs a
	 * new 'T' gene with the genes already done. The genes of a second tax id are paired too, but
	 * not with those of the first.
	 */
	@Test
	public void weighsGenesSharingPmids() throws Exception {
		Connection con = TestSupport.connect(prepare("ifCalcCorrelation", "yes"));
		insert(con, "GENE_PMIDS", pmid(1, 10, "T"), pmid(1, 20, "T"), pmid(1, 30, "T"), pmid(2, 40, "T"),
				pmid(2, 30, "T"), pmid(2, 20, "T"), pmid(2, 50, "T"), pmid(3, 99, "T"), pmid(3, 70, "T"),
				pmid(5, 10, 70, "T"), pmid(6, 10, 70, "T"));
		PubMedManager.main(new String[0]);
		// Gene 1 has PMIDs 10,20,30 and gene 2 has 40,30,20,50. They share 20 and 30: "1|2|2|3|4".
		// Gene 3 shares nothing. Genes 5 and 6 of tax id 10 share 70.
		assertEquals("1|2|2|3|4;2|1|2|4|3;5|6|1|1|1;6|5|1|1|1;", rows(con, WEIGHTS));
		assertEquals("F|11;", rows(con, "SELECT GPI_ISUPDATED, COUNT(*) FROM GENE_PMIDS GROUP BY GPI_ISUPDATED"));

		// Gene 4 shares 10 with gene 1 and 40 with gene 2.
		insert(con, "GENE_PMIDS", pmid(4, 40, "T"), pmid(4, 10, "T"));
		PubMedManager.main(new String[0]);
		// Earlier pairs are unchanged. Gene 4 adds "1|4|1|3|2" and "2|4|1|4|2" and their reverses.
		assertEquals("1|2|2|3|4;1|4|1|3|2;2|1|2|4|3;2|4|1|4|2;4|1|1|2|3;4|2|1|2|4;5|6|1|1|1;6|5|1|1|1;",
				rows(con, WEIGHTS));
		assertEquals("F|13;", rows(con, "SELECT GPI_ISUPDATED, COUNT(*) FROM GENE_PMIDS GROUP BY GPI_ISUPDATED"));
	}

	/**
	 * Genes done before are read in batches, two genes each here: a new gene is paired once with
	 * each, over all its PMIDs, also with gene 3 that the first batch ends in and gene 4 that ends
	 * the last batch.
	 */
	@Test
	public void pairsWithGenesDoneBeforeInBatches() throws Exception {
		Connection con = TestSupport.connect(prepare("ifCalcCorrelation", "yes", "nonUpdatedGeneCount", "2"));
		insert(con, "GENE_PMIDS", pmid(1, 10, "F"), pmid(2, 20, "F"), pmid(3, 30, "F"), pmid(3, 31, "F"),
				pmid(4, 40, "F"), pmid(5, 10, "T"), pmid(5, 30, "T"), pmid(5, 31, "T"), pmid(5, 40, "T"));
		PubMedManager.main(new String[0]);
		// Gene 5 has 10,30,31,40. It shares 30 and 31 with gene 3, whose two PMIDs split over
		// nothing, so "3|5|2|2|4". Gene 2 shares nothing.
		assertEquals("1|5|1|1|4;3|5|2|2|4;4|5|1|1|4;5|1|1|4|1;5|3|2|4|2;5|4|1|4|1;", rows(con, WEIGHTS));
	}

	/**
	 * With a range of tax ids and genes, a gene of the last tax id past the end gene is left 'T' and
	 * gets its weights, once, from a run whose range takes it in.
	 */
	@Test
	public void leavesGenesPastTheEndGeneForALaterRun() throws Exception {
		// These statics keep a full range from an earlier test in the same JVM, which would ignore
		// the range set here.
		Constants.FULL_TAXID_RANGE = false; // set by a run without a range in this JVM
		Constants.FULL_GENEID_RANGE = false;
		Connection con = TestSupport.connect(prepare("ifCalcCorrelation", "yes", "startTaxid", "9", "endTaxid", "10",
				"startGeneid", "1", "endGeneid", "6"));
		// Gene 1 is alone in tax id 9. Genes 5 and 7 of tax id 10 share PMID 50, but 7 lies past
		// endGeneid 6.
		insert(con, "GENE_PMIDS", pmid(1, 10, "T"), pmid(5, 10, 50, "T"), pmid(7, 10, 50, "T"));
		PubMedManager.main(new String[0]);
		assertEquals("7|T;", rows(con, "SELECT GPI_GENEID, GPI_ISUPDATED FROM GENE_PMIDS WHERE GPI_ISUPDATED = 'T'"));

		settings("ifCalcCorrelation", "yes", "startTaxid", "9", "endTaxid", "10", "startGeneid", "1", "endGeneid", "7");
		PubMedManager.main(new String[0]);
		// Gene 1 still has no row, and the pair appears once each way.
		assertEquals("5|7|1|1|1;7|5|1|1|1;", rows(con, WEIGHTS));
	}
}
