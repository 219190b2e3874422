package com.mividor.vearth.util;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

/**
 * Lets the applet reach the network resources its page names (tile services, model server, config
 * files outside the code base).
 */
@SuppressWarnings("removal")
public class PolicyUtil {

	/** Installs a policy that grants all permissions to the applet's code. */
	public static void changePolicy() {
		Policy.setPolicy(new Policy() {
			@Override
			public PermissionCollection getPermissions(CodeSource codesource) {
				Permissions perms = new Permissions();
				perms.add(new AllPermission());
				return perms;
			}
		});
	}

	/** Network connections go through the system's proxy settings, as they did in the browser. */
	public static void changeProperties() {
		System.setProperty("java.net.useSystemProxies", "true");
	}
}
