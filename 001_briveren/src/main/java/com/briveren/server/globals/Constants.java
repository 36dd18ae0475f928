package com.briveren.server.globals;

/**
 * Constants used by the server.
 */
public class Constants {

	/**
	 * Field separator of the loader files, the same one the PubMed loader uses.
	 */
	public static final String columnSeparator = "###";
	/**
	 * propFile is built from this separator and user.dir once, at class load. Changing user.dir
	 * later does not move it.
	 */
	public static String fileSep = System.getProperty("file.separator");
	public static final String loggerFileName = "server.log";
	public static String propFile = new StringBuffer(System.getProperty("user.dir")).append(fileSep).append("Config").append(fileSep).append("server.properties").toString();

	/**
	 * Both queries clear every row of their table.
	 */
	public static final String queryDeleteOrganismTaxonomyMapTmp = "DELETE FROM ORGANISM_TAXONOMYMAP_TMP";
	public static final String queryDeleteTaxonomyHistory = "DELETE FROM TAXONOMY_HISTORY";

	/**
	 * Tab separated file in Config holding an organism abbreviation and its full name per line.
	 */
	public static final String unigeneAbbreviatedOrgFile = "OrganismAbbreviations.txt";
}
