/*
 * Tests for the container returned by SmallDIContainer.getContainer(). The first test resolves a
 * chain of four injected components and checks the start and end lines written by their logging.
 * The next tests check that the container refuses a component name registered twice (run in a
 * separate JVM), an unregistered name, a circular injection and an injected field with no setter.
 * The last test checks that a @Log component rethrows its exception and that an unannotated
 * component comes back as its own class. captureOut collects System.out for the log checks.
 */
package org.dorlerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Scanner;

import org.cyvolor.Business;
import org.dorlerex.annotation.Component;
import org.dorlerex.annotation.Injection;
import org.dorlerex.annotation.Log;
import org.junit.Test;

public class SmallDIContainerTest {

	private SmallDIContainer container = SmallDIContainer.getContainer();

	@Test
	public void sampleChainIsInjectedAndLogged() {
		// A one-element array lets the lambda store the result, since a captured local variable
		// must be effectively final.
		final String[] result = new String[1];
		String log = captureOut(() -> result[0] = ((Business) container.getComponent("BusinessImpl")).execute());
		assertEquals("BusinessImpl executed\nBusinessImpl2 executed\nBusinessImpl3 executed\nBusinessImpl4 executed",
				result[0]);
		for (String name : new String[] { "BusinessImpl", "BusinessImpl2", "BusinessImpl3", "BusinessImpl4" }) {
			assertTrue(log, log.contains("[log]class org.cyvolor." + name + ".execute :start at "));
			assertTrue(log, log.contains("[log]class org.cyvolor." + name + ".execute :end at "));
		}
	}

	@Test
	public void refusesComponentNameRegisteredTwice() throws Exception {
		String classes = new File("target/classes").getAbsolutePath();
		// The same target/classes directory is given twice on the class path, and the child run of
		// org.cyvolor.Test is expected to exit nonzero with a RuntimeException naming
		// BusinessImpl.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				classes + File.pathSeparator + classes, "org.cyvolor.Test").redirectErrorStream(true).start();
		// The \A delimiter reads the merged output as one token up to end of stream, and reading
		// it before waitFor keeps the child from blocking on a full pipe.
		String output = new Scanner(java.getInputStream()).useDelimiter("\\A").next();
		assertNotEquals(0, java.waitFor());
		assertTrue(output, output.contains("RuntimeException: BusinessImpl"));
	}

	@Test
	public void refusesUnregisteredCircularAndSetterless() {
		// Each pair is the name to request and a substring its exception message must contain,
		// such as CircularA expecting "[CircularA, CircularB]".
		String[][] cases = { { "Unregistered", "Unregistered" }, { "CircularA", "[CircularA, CircularB]" },
				{ "NoSetter", "setPlain" } };
		for (String[] refused : cases) {
			try {
				container.getComponent(refused[0]);
				fail(refused[0]);
			} catch (RuntimeException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(refused[1]));
			}
		}
	}

	@Test
	public void logProxyRethrowsAndPlainComponentIsNotWrapped() {
		final Runnable failing = (Runnable) container.getComponent("Failing");
		String log = captureOut(() -> {
			try {
				failing.run();
				fail();
			} catch (IllegalStateException expected) {
			}
		});
		assertTrue(log, log.contains("Failing.run :abend at "));
		assertTrue(container.getComponent("Plain") instanceof Plain);
	}

	private static String captureOut(Runnable task) {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(out, true));
		try {
			task.run();
		} finally {
			// Restoring System.out in finally keeps later output visible even if the task throws.
			System.setOut(original);
		}
		return out.toString();
	}

	//テスト用のcomponent
	@Component(name = "CircularA")
	public static class CircularA {
		/**
		 * CircularA and CircularB inject each other, forming the cycle the refusal test expects.
		 */
		@Injection(component = "CircularB")
		private Object b;

		public void setB(Object b) {
			this.b = b;
		}
	}

	@Component(name = "CircularB")
	public static class CircularB {
		@Injection(component = "CircularA")
		private Object a;

		public void setA(Object a) {
			this.a = a;
		}
	}

	@Component(name = "NoSetter")
	public static class NoSetter {
		/**
		 * No setPlain method exists here, which is what the refusal test looks for in the message.
		 */
		@Injection(component = "Plain")
		private Object plain;
	}

	@Component(name = "Plain")
	public static class Plain {
	}

	//スーパークラスが実装済みのインターフェースを再宣言してもproxyを生成できること
	@Component(name = "Failing")
	@Log
	public static class Failing extends Thread implements Runnable {
		/**
		 * Throwing here lets the test see ":abend" in the log and the same IllegalStateException
		 * reach the caller.
		 */
		public void run() {
			throw new IllegalStateException();
		}
	}
}
