/*
 * Common contract for every component in the chain; logged components are exposed to callers only
 * through it.
 */
package org.cyvolor;

public interface Business {

	public String execute();

}
