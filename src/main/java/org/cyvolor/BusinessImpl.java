/*
 * Top of the call chain: execute prefixes its own line to whatever the injected "BusinessImpl2"
 * component returns.
 */
package org.cyvolor;

import org.dorlerex.annotation.Component;
import org.dorlerex.annotation.Injection;
import org.dorlerex.annotation.Log;

@Component(name = "BusinessImpl")
@Log
public class BusinessImpl implements Business {

	@Injection(component = "BusinessImpl2")
	private Business bus2 = null;

	public String execute() {
		return "BusinessImpl executed\n" + bus2.execute();
	}

	/**
	 * The container looks up "set" plus the capitalized field name, so this name must match bus2.
	 */
	public void setBus2(Business bus2) {
		this.bus2 = bus2;
	}
}
