/*
 * Runs the bundle's JUnit 5 tests inside the started workbench. earlyStartup hands the work to a
 * thread of its own. That thread waits for the current start-up job and then for the UI thread's
 * queue before run takes over. run turns each matching class file into a class selector and
 * executes them with a launcher that knows only the Jupiter engine. It prints each test's status
 * and then the totals, and finally queues the workbench's close on the UI thread.
 */
package com.adobe.flexide.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle with JUnit 5 once the workbench is up, prints a line a test and the
 * closing line "N passed, N failed", then closes the workbench. host.sh test reads the closing line.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		// The other plug-ins' start-up work (this job's other extensions, then what they queue for the UI
		// thread) goes first.
		Job startup = Job.getJobManager().currentJob();
		// The wait runs on a new thread because earlyStartup is itself called inside the start-up
		// job, which cannot finish while its own thread blocks on it.
		new Thread(() -> {
			try {
				if (startup != null)
					startup.join();
			} catch (InterruptedException e) {
				// An interrupt only cuts the wait short; the flag is restored and the tests still
				// run.
				Thread.currentThread().interrupt();
			}
			// The empty runnable returns only once the UI thread reaches it, behind the runnables
			// queued before it.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> { });
			run();
		}, "Tests").start();
	}

	private void run() {
		Bundle bundle = FrameworkUtil.getBundle(TestRunner.class);
		List<DiscoverySelector> selectors = new ArrayList<>();
		// Searches the whole bundle recursively; null means nothing matched, which the loop treats
		// as no tests, ending with "0 passed, 0 failed".
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// Drops the leading slash and the suffix: /com/x/FooTest.class becomes com.x.FooTest.
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			try {
				selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(name)));
			} catch (ClassNotFoundException e) {
				// One class that cannot be loaded stops the run before any test executes.
				throw new IllegalStateException(e);
			}
		}
		// The engine is handed in: ServiceLoader does not see across bundles.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
				.enableTestEngineAutoRegistration(false)
				.enableLauncherSessionListenerAutoRegistration(false)
				.enableLauncherDiscoveryListenerAutoRegistration(false)
				.enablePostDiscoveryFilterAutoRegistration(false)
				.enableTestExecutionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine())
				.build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		TestExecutionListener printer = new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier test, TestExecutionResult result) {
				// The engine and each class finish as containers too; only test methods are
				// printed.
				if (test.isTest())
					System.out.println(result.getStatus() + " " + test.getLegacyReportingName() + " ("
							+ test.getParentIdObject().map(Object::toString).orElse("") + ")");
			}
		};
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), summary, printer);
		TestExecutionSummary result = summary.getSummary();
		// At most 30 stack trace lines a failure; the auto-flushing writer pushes each line
		// straight to System.out.
		result.printFailuresTo(new PrintWriter(System.out, true), 30);
		System.out.println(result.getTestsSucceededCount() + " passed, "
				+ (result.getTestsFailedCount() + result.getTestsAbortedCount() + result.getContainersFailedCount())
				+ " failed");
		// run is off the UI thread, so the close is handed to the display.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
