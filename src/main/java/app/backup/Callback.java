/*
 * Declares one callback that hands back a result of any type.
 */
package app.backup;

public interface Callback {
	public void onResult(Object result);
}
