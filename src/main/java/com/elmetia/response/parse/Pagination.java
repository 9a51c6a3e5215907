/*
 * Common counters that every parsed response model exposes; implementations return 0 where a value
 * does not apply.
 */
package com.elmetia.response.parse;

public interface Pagination {

	int getItemCount();

	long getCursor();

	int getTotal();
}
