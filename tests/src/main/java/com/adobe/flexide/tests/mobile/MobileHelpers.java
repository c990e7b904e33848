package com.adobe.flexide.tests.mobile;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;

import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDeviceWorkingCopy;

/** What the mobile, Android and iOS tests share: their projects, virtual devices and the programs log. */
public class MobileHelpers {

	/** The log the stand-in programs write a line to as they start. */
	public static final Path LOG = Path.of(System.getenv("FLEXIDE_PROGRAMS_LOG"));

	/** The programs log's lines from the given one on. */
	public static List<String> programs(int from) throws Exception {
		List<String> log = Files.exists(LOG) ? Files.readAllLines(LOG) : List.of();
		return log.subList(Math.min(from, log.size()), log.size());
	}

	/**
	 * Creates the mobile ActionScript project of the settings, built by the stand-in builder, with
	 * src/NAME.mxml (a ViewNavigatorApplication) and the descriptor src/NAME-app.xml of that text, and builds it.
	 */
	public static void create(IProject project, IMutableMultiPlatformActionScriptProjectSettings settings, String descriptor)
			throws Exception {
		MultiPlatformProjectCore.createMultiPlatformActionScriptProject(settings, false, null);
		IProjectDescription description = project.getDescription();
		ICommand builder = description.newCommand();
		builder.setBuilderName("stubs.flexbuilder");
		description.setBuildSpec(new ICommand[] { builder });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		project.getFile("src/" + project.getName() + ".mxml").create(new ByteArrayInputStream(
				"<s:ViewNavigatorApplication xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n".getBytes()), true, null);
		project.getFile("src/" + project.getName() + "-app.xml").create(new ByteArrayInputStream(descriptor.getBytes()), true, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	/** Adds a virtual device of the platform to the working copy: 480x800 (usable 480x762, 800x442 landscape), 240 ppi. */
	public static void addDevice(IDevicePreferencesWorkingCopy devices, String name, String id, IPlatform platform)
			throws Exception {
		IVirtualDeviceWorkingCopy device = devices.addItem();
		device.setName(name);
		device.setID(id);
		device.setPlatform(platform);
		device.setResolution(new Pair<>(480, 800));
		device.setUsableSize(new Pair<>(480, 762));
		device.setUsableSizeLandscape(new Pair<>(800, 442));
		device.setPPI(240);
		device.commit();
	}
}
