/*
 * Holds one method, someLibraryMethod, which always returns true.
 */
package ConfigTool;

public class Library {
	
	public boolean someLibraryMethod() {
		return true;
	}

}
