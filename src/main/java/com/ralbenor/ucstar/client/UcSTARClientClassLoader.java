/*
 * Class loader that adds a single operation, loadJars, which appends every .jar in a folder to the
 * search path through the protected addURL.
 */
package com.ralbenor.ucstar.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The program's class loader: the program's own classes come from its parent, the jars that
 * loadJars adds from here.
 */
public class UcSTARClientClassLoader extends URLClassLoader {

	public UcSTARClientClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Adds each jar in the folder; a folder that does not exist adds nothing.
	 */
	public void loadJars(File dir) throws MalformedURLException {
		// listFiles returns null for a missing folder. The filter is case-sensitive, so "LIB.JAR"
		// is skipped.
		File[] jars = dir.listFiles((folder, name) -> name.endsWith(".jar"));
		if (jars == null) {
			return;
		}
		for (File jar : jars) {
			addURL(jar.toURI().toURL());
		}
	}
}
