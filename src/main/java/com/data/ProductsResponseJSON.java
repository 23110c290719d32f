/*
 * Holds a product-list reply: an error flag and message plus a list of product id strings, stored
 * and returned by reference without copying.
 */
package com.data;

import java.util.List;

public class ProductsResponseJSON {

	private Boolean error;
	private String errorMsg;
	/**
	 * Has no initializer, so getProductsIds() returns null until it is set.
	 */
	private List<String> productsIds;
	
	
	public Boolean getError() {
		return error;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public List<String> getProductsIds() {
		return productsIds;
	}
	public void setError(Boolean error) {
		this.error = error;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setProductsIds(List<String> productsIds) {
		this.productsIds = productsIds;
	}
	
	
	
}
