/*
 * Abstract base for Business implementations that supplies a bus4 dependency, which the container
 * fills with the "BusinessImpl4" component.
 */
package org.cyvolor;

import java.io.Serializable;

import org.dorlerex.annotation.Injection;

public abstract class AbstractBusiness implements Business, Serializable {

	@Injection(component="BusinessImpl4")
	protected Business bus4 = null;

	public abstract String execute();

	/**
	 * Subclasses inherit this public setter, and the container finds it by name to inject bus4.
	 */
	public void setBus4(Business bus4) {
		this.bus4 = bus4;
	}
}
