/*
 * Lets a JUnit test drive a JavaFX screen. It starts the toolkit once per JVM, runs work on the FX
 * thread and blocks for its result, polls a condition, answers a modal dialog, reads private
 * fields by reflection, fills the login view and collects nodes by type. Every helper that touches
 * the scene goes through call, which holds the test thread for up to 30 s.
 */
package ch.vd.bcul.loan;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Drives a JavaFX screen from a test: work on the FX thread, waits, answers to dialogs, the app's
 * fields and nodes.
 */
final class Fx {

	/**
	 * Platform.startup throws IllegalStateException when the toolkit is already running, so every
	 * test can call start first.
	 */
	static void start() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
		// Without this, closing the last stage would end the FX thread, and the runLater calls of
		// the next test would never run.
		Platform.setImplicitExit(false);
	}

	/**
	 * Errors thrown by work come back wrapped in ExecutionException, and a stuck FX thread gives
	 * TimeoutException. This must be called from the test thread, because from the FX thread the
	 * get would block the very thread the work is queued on.
	 */
	static <T> T call(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	static void run(Runnable work) throws Exception {
		call(() -> {
			work.run();
			return null;
		});
	}

	/**
	 * 300 checks with 100 ms sleeps between them make about 30 s; each check runs on the FX
	 * thread.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (call(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met in 30 s");
	}

	/** Runs action, presses button in the dialog it opens and gives the dialog's text. */
	static String answer(Runnable action, ButtonType button) throws Exception {
		AtomicReference<String> text = new AtomicReference<>();
		AtomicBoolean done = new AtomicBoolean();
		Runnable[] closer = new Runnable[1];
		// Posted before action runs, so it is already queued when a modal dialog opened by action
		// waits in its nested event loop. It re-posts itself until a window whose root is a
		// DialogPane shows, then records the text and presses the button.
		closer[0] = () -> {
			// done is only set after action returns, so if no dialog opened the closer stops
			// re-posting instead of looping forever.
			if (done.get()) {
				return;
			}
			for (Window window : Window.getWindows()) {
				if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
					DialogPane pane = (DialogPane) window.getScene().getRoot();
					text.set(pane.getContentText());
					((Button) pane.lookupButton(button)).fire();
					return;
				}
			}
			Platform.runLater(closer[0]);
		};
		run(() -> {
			Platform.runLater(closer[0]);
			action.run();
			done.set(true);
		});
		// This is null when action opened no dialog.
		return text.get();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object app, String name) throws Exception {
		// getDeclaredField only sees fields of the app's own class, not those of its superclasses;
		// setAccessible lets private fields be read.
		Field field = app.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(app);
	}

	/** Types user and password into the login view and presses its login button. */
	static void login(Stage stage, String user, String password) throws Exception {
		run(() -> {
			Parent root = stage.getScene().getRoot();
			// PasswordField extends TextField, so it has to be filtered out to reach the user
			// field.
			nodes(root, TextField.class).stream().filter(f -> !(f instanceof PasswordField)).findFirst().get().setText(user);
			nodes(root, PasswordField.class).get(0).setText(password);
			((Button) root.lookup("#btnLogin")).fire();
		});
	}

	/**
	 * Walks the tree in preorder, a node before its children and the children in list order, so
	 * index 0 is the first match in that order.
	 */
	static <T> List<T> nodes(Node node, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(node)) {
			found.add(type.cast(node));
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				found.addAll(nodes(child, type));
			}
		}
		return found;
	}
}
