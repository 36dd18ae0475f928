package edu.dalremex.geneconnect.domain.ws;

import java.io.Serializable;

/**
 * Domain object holding only the identifier, which Hibernate maps as the primary key.
 */
public class RefSeqmRNA implements Serializable {

	/**
	 * A Long, not long, so an object not yet saved has a null id.
	 */
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
