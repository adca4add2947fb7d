/*
 * Describes one indexed record as a byte offset and length in the data, plus optional properties,
 * and links back to the indexer that loaded it. Equality and hash use only off, size and props, so
 * the indexer link does not affect them.
 */
package com.minolio.common.indexer;

import java.util.Map;

public class IndexerEntry {

	public long off, size;
	public Map<String, Object> props;
	private Indexer<IndexerEntry> indexer;

	@Override
	public int hashCode() {
		int hash = 5;
		// Folds each 64-bit value into an int by XOR-ing its high and low halves.
		hash = 13 * hash + (int) (this.off ^ (this.off >>> 32));
		hash = 13 * hash + (int) (this.size ^ (this.size >>> 32));
		hash = 13 * hash + (this.props != null ? this.props.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IndexerEntry other = (IndexerEntry) obj;
		if (this.off != other.off) {
			return false;
		}
		if (this.size != other.size) {
			return false;
		}
		if (this.props != other.props && (this.props == null || !this.props.equals(other.props))) {
			return false;
		}
		return true;
	}

	public Indexer<IndexerEntry> indexer() {
		return indexer;
	}

	public void indexer(Indexer<IndexerEntry> indexer) {
		this.indexer = indexer;
	}
}
