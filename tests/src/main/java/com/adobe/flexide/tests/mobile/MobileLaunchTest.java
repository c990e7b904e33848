package com.adobe.flexide.tests.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;

/** Mobile applications: packaging contributors. */
public class MobileLaunchTest {

	@Test
	void contributorRegisteredInPluginXmlAddsItsFilesForADeviceLaunchOnly() {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mobilepackaging");
		IFile[] files = { project.getFile("src/app.swf"), project.getFile("src/app-app.xml") };
		IMultiPlatformPackagingContributor[] contributors = MultiPlatformPackagingContributorManager.getManager()
				.getPlatformPackagingExtensions();
		assertNotNull(contributors, "the test contributor is registered");
		List<IFile> device = new ArrayList<>(), desktop = new ArrayList<>();
		for (IMultiPlatformPackagingContributor contributor : contributors) {
			Collection<IFile> added = contributor.contributeFilesToPackage(null, files, true);
			if (added != null)
				device.addAll(added);
			added = contributor.contributeFilesToPackage(null, files, false);
			if (added != null)
				desktop.addAll(added);
		}
		assertEquals(List.of(project.getFile("src/extra.txt")), device);
		assertEquals(List.of(), desktop);
	}
}
