/*
 * Holds one global mutable static flag, initially false.
 */
package tk.ixvelin.cleancache;

public class AppFlags {
	public static boolean amazonStore = false;
}
