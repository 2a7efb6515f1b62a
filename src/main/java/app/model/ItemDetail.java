/*
 * Plain mutable holder for one item's fields, with quantity, price and row id.
 */
package app.model;

public class ItemDetail {
	public String code;
	public String name;
	public String unit;
	public String category;
	public float quantity;
	public double price;
	public int rowId;

	public ItemDetail() {
		// empty
	}
}
