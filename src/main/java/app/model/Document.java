/*
 * Holds a document's header fields and converts them to and from a JSON string keyed _id,
 * document_no, document_date, comments and amount, with the date carried as epoch milliseconds.
 */
package app.model;

import java.util.Date;

import org.json.JSONObject;

public class Document {
	public String recordId;
	public String documentNo;
	public Date documentDate ;
	public String comments;
	public double amount;
	
	public Document() {
		// empty
	}

	//--------------------------------------------------------------------------
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("_id", recordId);
			jsonObject.put("document_no", documentNo);
			// A null date leaves the key out instead of writing a value.
			if (documentDate != null) jsonObject.put("document_date", documentDate.getTime());
			jsonObject.put("comments", comments);
			jsonObject.put("amount", amount);
		} catch (Exception ignored) {}
		
		return jsonObject.toString();
	}
	
	public void fromJson(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			this.recordId = jsonObject.optString("_id", "");
			this.documentNo = jsonObject.optString("document_no", "");
			// A missing date becomes epoch 0, so documentDate is never null after a successful
			// parse. Malformed JSON throws in the constructor, which leaves every field unchanged.
			documentDate = new Date(jsonObject.optLong("document_date", 0));
			this.comments = jsonObject.optString("comments", "");
			this.amount = jsonObject.optDouble("amount", 0);
		} catch (Exception ignored) {}
	}
}
