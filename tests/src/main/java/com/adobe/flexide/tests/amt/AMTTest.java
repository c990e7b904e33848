/*
 * Checks the licensing plug-in's start-up sequence, the enablement of its menu commands and its
 * locale mapping, reading what the licence service recorded in the file named by the AMT_LOG
 * environment variable.
 */
package com.adobe.flexide.tests.amt;

import static com.adobe.flexide.tests.Workbench.execute;
import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.amt.AMTLib.AMTProductActionIndicator;
import com.adobe.flexide.amt.AMTStartup;
import com.adobe.flexide.amt.Activator;

/** The licensing plug-in against the licence service stand-in, which always refuses. */
class AMTTest {

	/** What the licence service stand-in was asked, a line a call: what, argument, details, answer. */
	static final Path RECORD = Path.of(System.getenv("AMT_LOG"));

	static List<String> asked(String what) throws Exception {
		// Re-reads the whole record on each call; the tab after the name keeps a call whose name
		// merely begins with what from matching. AMT_LOG must be set, or the class cannot
		// initialise.
		return Files.readAllLines(RECORD).stream().filter(l -> l.startsWith(what + "\t")).toList();
	}

	static boolean enabled(String commandId) {
		// Command state belongs to the workbench, so it is read on the UI thread through ui.
		return ui(() -> PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId).isEnabled());
	}

	@Test
	void licenceSequenceAtStartUpRecordsTheRefusal() throws Exception {
		// The refusal at start-up leaves the product action at forceQuit.
		assertEquals(AMTProductActionIndicator.kAMTProductActionIndicator_forceQuit, AMTStartup.productActionIndicator);
		assertEquals(1, asked("preObtain").size());
		String amtPath = Activator.amtPath.toOSString();
		// The locale part is derived from the running platform's locale through validateLocale, so
		// the check holds whatever locale the machine has. Comparing with a one-element list also
		// proves obtain was asked exactly once.
		assertEquals(List.of("obtain\t" + amtPath + "\tmode=3 serial=(null) feature=Adobe Flash Builder 4.7 version=4.7 locale="
				+ Activator.validateLocale(Platform.getNL()) + "\t2"), asked("obtain"));
	}

	@Test
	void commandsAreEnabledAsTheRefusedLicenceAndTheirLabelsDecide() {
		assertEquals(false, enabled("com.adobe.flexide.commands.Registration"));
		assertEquals(false, enabled("com.adobe.flexide.commands.Deactivation"));
		assertEquals(true, enabled("com.adobe.flexide.commands.Update"));
	}

	@Test
	void executingUpdateInvokesNoMenuOnThisSystemAndDisabledOnesDoNotRun() throws Exception {
		// Null means no message box opened while the command ran.
		assertNull(execute("com.adobe.flexide.commands.Update", Map.of()));
		assertEquals(List.of(), asked("invokeMenu"));
		ExecutionException refused = assertThrows(ExecutionException.class,
				() -> execute("com.adobe.flexide.commands.Registration", Map.of()));
		// execute surfaces the handler service's failure as the cause of an ExecutionException.
		assertInstanceOf(NotEnabledException.class, refused.getCause());
	}

	@Test
	void validateLocaleMapsTheFirstKnownLanguagePrefixAndFallsBackToEnglish() {
		// The language prefix picks the mapped locale whatever the region: de_AT gives de_DE,
		// zh_TW gives zh_CN.
		assertEquals("de_DE", Activator.validateLocale("de_AT"));
		assertEquals("ja_JP", Activator.validateLocale("ja_JP"));
		assertEquals("zh_CN", Activator.validateLocale("zh_TW"));
		// A language not in the list falls back to en_US, and so does a bare ja without a region.
		assertEquals("en_US", Activator.validateLocale("es_ES"));
		assertEquals("en_US", Activator.validateLocale("ja"));
		// The prefix may stand anywhere; the list's order decides between two.
		assertEquals("en_US", Activator.validateLocale("fr_en_"));
		// Null is not mapped to the fallback; it throws.
		assertThrows(NullPointerException.class, () -> Activator.validateLocale(null));
	}
}
