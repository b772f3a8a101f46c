/*
 * Implemented by an activity that wants to hear when the EULA is accepted; AgreeListener checks
 * for it with instanceof.
 */
package tk.ixvelin.cleancache;

interface EulaCallback {
	public abstract void onAccepted();
}
