/*
 * Fetches "BusinessImpl" from the container, which builds the whole chain, and prints its combined
 * output.
 */
package org.cyvolor;

import org.dorlerex.SmallDIContainer;

public class Test {
	public static void main(String[] args) {
		SmallDIContainer container = SmallDIContainer.getContainer();
		//<start>使用者側の処理
		Business bus = (Business) container.getComponent("BusinessImpl");
		System.out.println(bus.execute());
		//<end>使用者側の処理
	}
}
