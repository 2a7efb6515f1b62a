/*
 * Plain mutable holder for one dated movement, with its quantity, price and totals.
 */
package app.model;

import java.util.Date;

public class Transaction {
	public Date date;
	public String note;
	public float quantity;
	public float price;
	public double subtotal;
	public double grandTotal;
	
	public Transaction() {
		// empty
	}	
}
