/*
 * Wraps one page size; the int field starts at 0.
 */
package com.talralia.app.entity;

public class PageBean {

	private int pageSize;

	public int getPageSize() {
		return pageSize;
	}
}
