package org.dorlerex.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.cyvolor.BusinessImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerClassLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsClassesFromJar() throws Exception {
		String jar = new File(folder.getRoot(), "classes.jar").getPath();
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/jar", "cf", jar, "-C",
				"target/classes", ".").inheritIO().start();
		assertEquals(0, process.waitFor());
		String classPath = System.getProperty("java.class.path");
		System.setProperty("java.class.path", jar);
		try {
			assertTrue(new ContainerClassLoader().getClasses().contains(BusinessImpl.class));
		} finally {
			System.setProperty("java.class.path", classPath);
		}
	}
}
