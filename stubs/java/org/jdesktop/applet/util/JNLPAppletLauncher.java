/*
 * Stand-in for the applet launcher of the page's host, and for the browser and the page. It loads
 * the native library from its native folder, and its main creates the applet, starts it and calls
 * the applet's public methods as the page would, one call a line read from standard input:
 *
 *   issacwebpro_SelectUserCert "Select a certificate" "" 3 1 1
 *
 * a method's name, then its arguments, space-separated, with double quotes around one that holds
 * spaces ("" is the empty string). What the method returns is printed.
 */
package org.jdesktop.applet.util;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the public JNLPAppletLauncher, which extends Applet and is itself the applet the browser
 * runs, hosting the named one, this stub is no Applet; its main stands in for browser and page.
 */
public class JNLPAppletLauncher {
	/** The native folder: the system property issacweb.native, else target/native beside the classes. */
	static File nativeTmpDir = nativeFolder();
	static File cisTmpDir = nativeTmpDir;

	private static File nativeFolder() {
		String dir = System.getProperty("issacweb.native");
		if (dir != null)
			return new File(dir);
		try {
			File classes = new File(JNLPAppletLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(classes.getParentFile(), "native");
		} catch (Exception e) {
			return new File("target/native");
		}
	}

	public static void loadLibrary(String libraryName) {
		System.load(new File(nativeTmpDir, System.mapLibraryName(libraryName)).getAbsolutePath());
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("sun.jnlp.applet.launcher", "true");
		String appletClass = args.length > 0 ? args[0] : "elbevo.issacweb.pro.client.IssacWebCMS";
		Applet applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
		applet.init();
		applet.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			List<String> words = split(line);
			if (words.isEmpty())
				continue;
			try {
				Object result = call(applet, words.get(0), words.subList(1, words.size()));
				if (result != null)
					System.out.println(result);
			} catch (InvocationTargetException e) {
				System.out.println(e.getTargetException());
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/** Calls the public method of that name and argument count, the arguments converted to its parameter types. */
	static Object call(Object target, String name, List<String> args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.size())
				continue;
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				values[i] = convert(args.get(i), types[i]);
			return m.invoke(target, values);
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value);
		return value;
	}

	/** Splits on spaces; double quotes hold one argument that may have spaces or be empty. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words;
	}
}
