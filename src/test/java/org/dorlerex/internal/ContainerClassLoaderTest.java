package org.dorlerex.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		// Packs target/classes into a jar with the JDK jar tool; a nonzero exit stops the test.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/jar", "cf", jar, "-C",
				"target/classes", ".").inheritIO().start();
		assertEquals(0, process.waitFor());
		//モジュール記述子とマルチリリースの版別クラスはロード対象外
		try (FileSystem fs = FileSystems.newFileSystem(Paths.get(jar), (ClassLoader) null)) {
			Files.createFile(fs.getPath("module-info.class"));
			Files.createDirectories(fs.getPath("META-INF/versions/9/org/cyvolor"));
			Files.createFile(fs.getPath("META-INF/versions/9/org/cyvolor/BusinessImpl.class"));
		}
		folder.newFile("module-info.class");
		String classPath = System.getProperty("java.class.path");
		//存在しないクラスパスは読み飛ばすこと
		System.setProperty("java.class.path", String.join(File.pathSeparator, jar, folder.getRoot().getPath(),
				new File(folder.getRoot(), "missing").getPath(), new File(folder.getRoot(), "missing.jar").getPath()));
		try {
			// BusinessImpl can only come from the jar; the folder holds no compiled classes.
			assertTrue(new ContainerClassLoader().getClasses().contains(BusinessImpl.class));
		} finally {
			// Restored in finally so later tests see the original class path.
			System.setProperty("java.class.path", classPath);
		}
	}
}
