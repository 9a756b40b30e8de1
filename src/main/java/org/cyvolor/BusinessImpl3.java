/*
 * Third link: relies on the inherited bus4 field, injected through AbstractBusiness's setter.
 */
package org.cyvolor;

import org.dorlerex.annotation.Component;
import org.dorlerex.annotation.Log;

@Component(name = "BusinessImpl3")
@Log
public class BusinessImpl3 extends AbstractBusiness {

	public String execute() {
		return "BusinessImpl3 executed\n" + bus4.execute();
	}
}
