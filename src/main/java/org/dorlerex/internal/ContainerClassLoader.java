package org.dorlerex.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads every class file found on java.class.path so the container can read their annotations.
 */
public class ContainerClassLoader extends ClassLoader {

	/**
	 * 対象のclassのリスト
	 */
	private List<Class> classList = null;

	/**
	 * classList is recreated on each call, so repeated calls do not accumulate duplicates.
	 */
	public synchronized List<Class> getClasses() {
		classList = new ArrayList<Class>();
		loadClassFromClassPath();
		return classList;
	}

	/**
	 * クラスパスから対象をロードする
	 */
	private void loadClassFromClassPath() {

		//システム変数からクラスパスを取得
		Properties systemProperties = System.getProperties();
		String classPathStr = (String) systemProperties.get("java.class.path");

		//区切り文字でクラスバス単位に分解し、対象をロード
		String[] classPaths = classPathStr.split(File.pathSeparator);
		for (String classpath : classPaths) {
			//存在しないクラスパスはJVMと同様に読み飛ばす
			if (!new File(classpath).exists()) {
				continue;
			}
			if (classpath.endsWith(".jar")) {
				loadClassFromJar(classpath);
			} else {
				//jarファイル以外の場合は、設定されたクラスパス自体がルートとして
				//その配下のクラスファイルをロード対象とする
				File parent = new File(classpath);
				loadClassFromClassFile(parent, classpath);
			}
		}
	}

	/**
	 * jarファイルから対象をロード
	 * @param classpath
	 */
	private void loadClassFromJar(String classpath) {
		try {
			JarFile jar = new JarFile(classpath);
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String fileName = entry.getName();
				//モジュール記述子とMETA-INF配下(マルチリリースの版別クラス)はロード対象外
				if (!fileName.endsWith(".class") || fileName.startsWith("META-INF/")
						|| fileName.endsWith("module-info.class")) {
					continue;
				}

				// Entry names use slashes, so org/cyvolor/Test.class becomes org.cyvolor.Test.
				String className = fileName.replaceAll("\\\\", ".").replaceAll("/", ".");
				int pos = className.lastIndexOf(".class");
				// loadClass asks the parent loader first, so the classes match the ones the
				// application itself uses.
				this.classList.add(loadClass(className.substring(0, pos)));
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 特定ディレクトリ配下の対象をロード
	 * @param parentDir
	 */
	private void loadClassFromClassFile(File parentDir, String rootDirName) {
		File[] childs = parentDir.listFiles();
		for (File child : childs) {
			if (child.isDirectory()) {
				//ディレクトリの場合は再帰呼び出しすすめる
				loadClassFromClassFile(child, rootDirName);
			} else {
				//ファイルができただけパッケージ名に変換
				if (!rootDirName.endsWith(File.separator)) {
					// The separator is appended so that stripping the root also removes the slash
					// before the package path.
					rootDirName = rootDirName + File.separator;
				}
				if (child.toString().endsWith(".class") && !child.getName().equals("module-info.class")) {
					// For example, root /app/classes and file /app/classes/org/cyvolor/Test.class
					// give org.cyvolor.Test.
					String className = child.toString().replace(rootDirName, "").replaceAll("[\\\\/]+", ".")
							.replace("^.", "");
					int pos = className.lastIndexOf(".class");
					className = className.substring(0, pos);
					try {
						this.classList.add(loadClass(className));
					} catch (RuntimeException re) {
						throw re;
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
