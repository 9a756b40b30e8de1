/*
 * Second link: execute prefixes its own line to the output of the injected "BusinessImpl3"
 * component.
 */
package org.cyvolor;

import org.dorlerex.annotation.Component;
import org.dorlerex.annotation.Injection;
import org.dorlerex.annotation.Log;

@Component(name = "BusinessImpl2")
@Log
public class BusinessImpl2 implements Business {

	@Injection(component = "BusinessImpl3")
	private Business bus3 = null;

	public String execute() {
		return "BusinessImpl2 executed\n" + bus3.execute();
	}

	/**
	 * The container calls this reflectively; renaming the field bus3 requires renaming this
	 * setter.
	 */
	public void setBus3(Business bus3) {
		this.bus3 = bus3;
	}
}
