package com.briveren.pubmed;

import static com.briveren.pubmed.PubMedTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.briveren.server.TestSupport;

import java.sql.Connection;

import org.junit.Test;

public class PubMedCorrelationTest {

	private static final String WEIGHTS = "SELECT * FROM GENE_PMID_WEIGHTS ORDER BY GPW_FROMGENEID, GPW_TOGENEID";

	private static Object[] pmid(long gene, long pmid, String updated) {
		return pmid(gene, 9, pmid, updated);
	}

	private static Object[] pmid(long gene, int taxId, long pmid, String updated) {
		return new Object[] { gene, taxId, pmid, "G" + gene, updated };
	}

	/**
	 * Genes sharing PMIDs get a weight row each way (shared count, then each one's publication
	 * count); a gene sharing none gets no row; the 'T' flags are reset to 'F'. A later run pairs a
	 * new 'T' gene with the genes already done. The genes of a second tax id are paired too.
	 */
	@Test
	public void weighsGenesSharingPmids() throws Exception {
		Connection con = TestSupport.connect(prepare("ifCalcCorrelation", "yes"));
		insert(con, "GENE_PMIDS", pmid(1, 10, "T"), pmid(1, 20, "T"), pmid(1, 30, "T"), pmid(2, 40, "T"),
				pmid(2, 30, "T"), pmid(2, 20, "T"), pmid(2, 50, "T"), pmid(3, 99, "T"), pmid(5, 10, 70, "T"),
				pmid(6, 10, 70, "T"));
		PubMedManager.main(new String[0]);
		assertEquals("1|2|2|3|4;2|1|2|4|3;5|6|1|1|1;6|5|1|1|1;", rows(con, WEIGHTS));
		assertEquals("F|10;", rows(con, "SELECT GPI_ISUPDATED, COUNT(*) FROM GENE_PMIDS GROUP BY GPI_ISUPDATED"));

		insert(con, "GENE_PMIDS", pmid(4, 40, "T"), pmid(4, 10, "T"));
		PubMedManager.main(new String[0]);
		assertEquals("1|2|2|3|4;1|4|1|3|2;2|1|2|4|3;2|4|1|4|2;4|1|1|2|3;4|2|1|2|4;5|6|1|1|1;6|5|1|1|1;",
				rows(con, WEIGHTS));
		assertEquals("F|12;", rows(con, "SELECT GPI_ISUPDATED, COUNT(*) FROM GENE_PMIDS GROUP BY GPI_ISUPDATED"));
	}
}
