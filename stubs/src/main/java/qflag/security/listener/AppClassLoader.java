package qflag.security.listener;

/**
 * Stand-in for the outside AppClassLoader that the login's start loads, which no registry serves.
 * StartParam only creates it.
 */
public class AppClassLoader {

	public AppClassLoader() {
	}
}
