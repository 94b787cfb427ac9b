package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Test rig: the modem stand-in (stubs/nbeasy-modem/run-modem.sh, behind socat) on the link
 * /dev/ttyUSB&lt;N&gt;, and the real program (NbEasy with its view and Controller) under JavaFX.
 */
public final class ModemRig implements AutoCloseable {

    private static final Path SCRIPT = Path.of("..", "stubs", "nbeasy-modem", "run-modem.sh").toAbsolutePath().normalize();

    private final Process process;
    private final Path link;

    /** The simulator's output (the lines it reads and writes). */
    public final Path log;

    /** The port name the program lists, e.g. "ttyUSB20". */
    public final String port;

    private ModemRig(Process process, Path link, Path log) {
        this.process = process;
        this.link = link;
        this.log = log;
        this.port = link.getFileName().toString();
    }

    /**
     * Starts the simulator of the model (R410, N2, BG77, EASY) with its options (e.g. "--baud",
     * "115200", "--no-sim") on /dev/ttyUSB&lt;usb&gt; and waits until the link is there.
     */
    public static ModemRig modem(String model, int usb, String... options) throws Exception {
        Path link = Path.of("/dev/ttyUSB" + usb);
        List<String> command = new ArrayList<>(List.of("bash", SCRIPT.toString(), model, link.toString()));
        command.addAll(List.of(options));
        Path log = Files.createTempFile("modem-" + link.getFileName() + "-", ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        ModemRig rig = new ModemRig(process, link, log);
        // the simulator logs "started ..." once its JVM runs behind the link
        if (!waitFor(() -> Files.exists(link) && Files.exists(log) && Files.readString(log).contains("started "), 60_000)) {
            rig.close();
            throw new IllegalStateException("modem simulator did not come up on " + link + ", see " + log);
        }
        Thread.sleep(300);
        return rig;
    }

    /** Stops the simulator (the script's trap stops socat) and waits until the link is gone. */
    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        waitFor(() -> !Files.exists(link), 5_000);
    }

    /** The program's main window, started like NbEasy.main does, with the map on its local page. */
    public static final class Program implements AutoCloseable {
        public final Controller ctr;
        public final Stage stage;

        private Program(Controller ctr, Stage stage) {
            this.ctr = ctr;
            this.stage = stage;
        }

        /** Starts the window and waits for the scan the start runs. */
        public static Program start() throws Exception {
            System.setProperty("nbeasy.mapPage", "/com/norlelor/nbeasy/view/map-offline.html");
            if (System.getProperty("nbeasy.config") == null) {
                System.setProperty("nbeasy.config", Files.createTempFile("nbeasy", ".properties").toString());
            }
            try {
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyStarted) {
                // started by another test
            }
            Platform.setImplicitExit(false);
            NbEasy app = new NbEasy();
            Stage stage = fx(() -> {
                Stage s = new Stage();
                app.start(s);
                return s;
            });
            Program program = new Program(app.getController(), stage);
            program.waitForScanEnd();
            return program;
        }

        /** Scans again with the refresh button and waits for the end. */
        public void scan() throws Exception {
            fx(() -> {
                ctr.getRefreshButton().fire();
                return null;
            });
            waitForScanEnd();
        }

        private void waitForScanEnd() throws Exception {
            if (!waitFor(() -> fx(() -> !ctr.getRefreshButton().isDisable()), 120_000)) {
                throw new IllegalStateException("the scan did not end");
            }
        }

        /** The listed device on the port, or null. */
        public Device device(String port) throws Exception {
            return fx(() -> ctr.getDevicesList().stream().filter(d -> d.getPort().getName().equals(port)).findFirst().orElse(null));
        }

        /**
         * Clicks the device's row in the device list (the selection runs its init) and returns the
         * device. Scans again (twice at most) while it is not listed: under load the stand-in may
         * miss a probe (it reads the rate with stty for each line).
         */
        public Device select(String port) throws Exception {
            Device device = device(port);
            for (int i = 0; i < 2 && device == null; i++) {
                scan();
                device = device(port);
            }
            if (device == null) {
                throw new IllegalStateException("no device on " + port + " in " + ctr.getDevicesList());
            }
            Device listed = device;
            fx(() -> {
                Node row = ctr.getDeviceListVBox().getChildren().get(2 * ctr.getDevicesList().indexOf(listed));
                row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, false, null));
                return null;
            });
            return device;
        }

        /** Closes the port and the window. */
        @Override
        public void close() throws Exception {
            fx(() -> {
                ctr.commPortClose();
                stage.close();
                return null;
            });
        }
    }

    /** Runs the callable on the FX thread and returns its result (its exception is thrown here). */
    public static <T> T fx(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
            latch.countDown();
        });
        if (!latch.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the FX thread did not answer");
        }
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Polls the condition every 100 ms until it holds (true) or the time is over (false). */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }
}
