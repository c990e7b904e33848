package com.adobe.flexide.tests;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/** What the tests do in the workbench: run code in the UI thread, execute commands, answer message boxes. */
public final class Workbench {

	/** The GTK calls that find and answer a native message box, which SWT keeps to itself. */
	interface Gtk extends Library {
		Gtk LIB = Native.load("gtk-3", Gtk.class);

		Pointer gtk_window_list_toplevels();

		long gtk_message_dialog_get_type();

		boolean g_type_check_instance_is_a(Pointer instance, long type);

		boolean gtk_widget_get_visible(Pointer widget);

		void g_object_get(Pointer object, String property, PointerByReference value, Pointer end);

		void gtk_dialog_response(Pointer dialog, int response);

		void g_list_free(Pointer list);
	}

	private Workbench() {
	}

	public static <T> T ui(Callable<T> code) {
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw new IllegalStateException(failure[0]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * Executes a command with parameters through the workbench's handler service, as a menu entry does. A
	 * native message box that opens meanwhile is closed with OK.
	 *
	 * @return the title of that message box, or null when none opened
	 */
	public static String execute(String commandId, Map<String, String> parameters) throws Exception {
		CompletableFuture<Object> done = new CompletableFuture<>();
		Display.getDefault().asyncExec(() -> {
			try {
				ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
				IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
				done.complete(handlers.executeCommand(
						ParameterizedCommand.generateCommand(commands.getCommand(commandId), parameters), null));
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		String title = null;
		for (long end = System.currentTimeMillis() + 30_000; !done.isDone() && title == null;) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException(commandId + " did not finish");
			Thread.sleep(100);
			title = ui(Workbench::answerMessageBox);
		}
		done.get(30, TimeUnit.SECONDS);
		return title;
	}

	private static String answerMessageBox() {
		Pointer list = Gtk.LIB.gtk_window_list_toplevels();
		try {
			for (Pointer node = list; node != null; node = node.getPointer(Native.POINTER_SIZE)) {
				Pointer window = node.getPointer(0);
				if (Gtk.LIB.g_type_check_instance_is_a(window, Gtk.LIB.gtk_message_dialog_get_type())
						&& Gtk.LIB.gtk_widget_get_visible(window)) {
					// SWT shows a message box's title as the dialog's primary text.
					PointerByReference text = new PointerByReference();
					Gtk.LIB.g_object_get(window, "text", text, null);
					String title = text.getValue().getString(0);
					Gtk.LIB.gtk_dialog_response(window, -5); // GTK_RESPONSE_OK
					return title;
				}
			}
			return null;
		} finally {
			Gtk.LIB.g_list_free(list);
		}
	}
}
