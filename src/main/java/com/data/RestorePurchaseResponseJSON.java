/*
 * Holds a restore-purchases reply: an int balance, an error flag and message, and an array of
 * purchase strings.
 */
package com.data;

public class RestorePurchaseResponseJSON {

	private int balance;
	private Boolean error;
	private String errorMsg;
	private String[] purchases;
	
	public int getBalance() {
		return balance;
	}
	public Boolean getError() {
		return error;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	/**
	 * Returns the stored array itself, so writing into the result changes this object; it is null
	 * until set.
	 */
	public String[] getPurchases() {
		return purchases;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public void setError(Boolean error) {
		this.error = error;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setPurchases(String[] purchases) {
		this.purchases = purchases;
	}
	
	
	
	
}
