/*
 * Checks, inside the running OSGi framework, that no bundle stayed unresolved and that some bundle
 * named "com.adobe.flexide." was loaded.
 */
package com.adobe.flexide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

class HostTest {

	@Test
	void everyBundleIsResolved() {
		Bundle[] bundles = FrameworkUtil.getBundle(HostTest.class).getBundleContext().getBundles();
		// A bundle still in INSTALLED state could not be resolved; gathering names makes a failure
		// list them.
		List<String> unresolved = Arrays.stream(bundles)
				.filter(b -> b.getState() == Bundle.INSTALLED)
				.map(Bundle::getSymbolicName).toList();
		assertEquals(List.of(), unresolved);
		// Without this, the test would pass even if none of these bundles were loaded.
		assertNotEquals(0, Arrays.stream(bundles).filter(b -> b.getSymbolicName().startsWith("com.adobe.flexide.")).count());
	}
}
