package com.norlelor.nbeasy.model.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norlelor.nbeasy.ModemRig;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.view.Branding;
import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The type rules of Detection against the modem stand-in (the rate rule of the SARA-N2 is checked
 * by DeviceJobsTest): a SARA-R410 is a VODEXL, named as a USB 410 outside the Vodafone branding,
 * and a USB 410 with firmware 05.06.
 */
class DetectionTest {

    private final Controller controller = new Controller();

    // scans again (twice at most) when the stand-in missed a probe, see ModemRig.Program.select
    private Device scan(Branding branding, String port) {
        controller.setBranding(branding);
        for (int i = 0; i < 2; i++) {
            controller.deviceScan();
            if (controller.getDevicesList().stream().anyMatch(d -> d.getPort().getName().equals(port))) {
                break;
            }
        }
        return controller.getDevicesList().stream().filter(d -> d.getPort().getName().equals(port)).findFirst().orElseThrow();
    }

    @Test
    void r410IsAVodexlByBrandingAndAUsb410WithFirmware0506() throws Exception {
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        try (ModemRig modem = ModemRig.modem("R410", 28)) {
            assertEquals(DeviceType.VOD_EXL, scan(Branding.VODAFONE, modem.port).getDeviceType());
            Device device = scan(Branding.NORLELOR, modem.port);
            assertEquals(DeviceType.VOD_EXL, device.getDeviceType());
            assertEquals(DeviceType.USB_410.getName(), device.getDeviceType().getName());
            assertEquals(DeviceType.USB_410.getImageUrl(), device.getDeviceType().getImageUrl());
            assertEquals("357520071234561", device.getImei());
            assertEquals(Baudrate.BAUDRATE_9600, device.getPort().getBaudrate());
        }
        try (ModemRig modem = ModemRig.modem("R410", 29, "--firmware", "L0.0.00.00.05.06,A.02.00")) {
            assertEquals(DeviceType.USB_410, scan(Branding.VODAFONE, modem.port).getDeviceType());
        }
    }

    @Test
    void aFoundEasyDeviceLeavesItsPortClosedAndACloseEndsItsReader() throws Exception {
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        controller.setBranding(Branding.NORLELOR);
        try (ModemRig modem = ModemRig.modem("EASY", 32)) {
            List<Device> devices = new Detection(controller).devices();
            if (devices.stream().noneMatch(d -> d.getPort().getName().equals(modem.port))) {
                devices = new Detection(controller).devices(); // the stand-in missed a probe
            }
            assertTrue(devices.stream().anyMatch(d -> d.getPort().getName().equals(modem.port)));
            assertFalse(controller.getSerialComm().isConnected());

            // the close awaits the reader, which would otherwise still read on the closed port
            for (int i = 0; i < 3; i++) {
                assertTrue(controller.comPortOpen(new Port(SerialPort.getCommPort(modem.port), Baudrate.BAUDRATE_9600)));
                Thread reader = controller.getSerialReader().getThread();
                Time.pause(200);
                controller.commPortClose();
                assertFalse(reader.isAlive());
                assertFalse(controller.getSerialComm().isConnected());
            }
        }
    }
}
