/*
 * End of the chain: returns a fixed line and has no dependencies.
 */
package org.cyvolor;

import org.dorlerex.annotation.Component;
import org.dorlerex.annotation.Log;

@Component(name = "BusinessImpl4")
@Log
public class BusinessImpl4 implements Business {

	public String execute() {
		return "BusinessImpl4 executed";
	}
}
