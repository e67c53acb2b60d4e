/*
 * Callback that receives a status tree, or null when the fetch failed.
 */
package to.pns.slimstatus;

interface SlimDataRecver {
	void onData(SlimData sd);
}
