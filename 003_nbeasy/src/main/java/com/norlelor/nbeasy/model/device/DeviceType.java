/*
 * Lists the modem types detection can recognise. Each has a display name, an identifier searched
 * for in the model or EASY reply, an image path, the baud rate it is probed at, its device mode
 * and its command syntax. Name and image path are mutable, and since enum constants are
 * singletons, changes made through the setters are seen everywhere the constant is used. The
 * boolean checks are identity comparisons against single constants.
 */
package com.norlelor.nbeasy.model.device;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Syntax;

/**
 * These are the known DeviceTypes.
 */
public enum DeviceType {

    /*
        EASY devices
    */
    DESK("NB | DESK", "NB|DESK", "devices/nb-desk.jpg", Baudrate.BAUDRATE_115200, DeviceMode.EASYIF, Syntax.EASY),
    DEV_KIT("NB | DEV KIT", "EX-COM210", "devices/nb-devkit.png", Baudrate.BAUDRATE_115200, DeviceMode.EASYIF, Syntax.EASY),

    /**
     * Declared before VOD_EXL with the same identifier and rate, so model matching picks this one
     * first.
     */
    USB_410("NB | USB 410", "SARA-R410M-02B", "devices/nb-usb.png", Baudrate.BAUDRATE_9600, DeviceMode.AT, Syntax.SARA_R),

    // Vodafone
    VOD_EXL("VODEXL-01", "SARA-R410M-02B", "devices/nb-usb-vf.png", Baudrate.BAUDRATE_9600, DeviceMode.AT, Syntax.SARA_R),

    USB_412("NB | USB 412", "SARA-R412M-02B", "devices/unknown.png", Baudrate.BAUDRATE_9600, DeviceMode.AT, Syntax.SARA_R),

    USB_211("NB | USB 211", "SARA-N2", "devices/nb-usb.png", Baudrate.BAUDRATE_9600, DeviceMode.AT, Syntax.SARA_N),

    /**
     * Shares its identifier with USB_211 and differs only in baud rate.
     */
    SARA_N2("SARA-N2", "SARA-N2", "devices/unknown.png", Baudrate.BAUDRATE_115200, DeviceMode.AT, Syntax.SARA_N),

    /*
       Baudrate 9600
    */
    BG77("NB | USB 77", "BG77", "devices/nb-usb-77.png", Baudrate.BAUDRATE_9600, DeviceMode.AT, Syntax.BG),

    /**
     * Returned when nothing matches; devices with this type are left out of the detection result.
     */
    UNKNOWN("UNKNOWN", "", "devices/unknown.png", Baudrate.BAUDRATE_115200, DeviceMode.EASYIF, Syntax.EASY);

    /**
     * Not final, unlike identifier, so detection can relabel a constant at run time.
     */
    private String name;
    private final String identifier;
    private String imageUrl;

    private final Baudrate baudrate;

    private final DeviceMode mode;

    private final Syntax syntax;

    DeviceType(String name, String identifier, String imageUrl, Baudrate baudrate, DeviceMode mode, Syntax syntax) {
        this.name = name;
        this.identifier = identifier;
        this.imageUrl = imageUrl;
        this.baudrate = baudrate;
        this.mode = mode;
        this.syntax = syntax;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Baudrate getBaudrate() {
        return baudrate;
    }

    public DeviceMode getMode() {
        return mode;
    }

    public Syntax getSyntax() {
        return syntax;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDesk() {
        return this == DESK;
    }

    public boolean isDevkit() {
        return this == DEV_KIT;
    }

    public boolean isUsb410() {
        return this == USB_410;
    }

    public boolean isUsb412() {
        return this == USB_412;
    }

    public boolean isVodexl() {
        return this == VOD_EXL;
    }

    public boolean isUsb211() {
        return this == USB_211;
    }

    public boolean isSaraN2() {
        return this == SARA_N2;
    }

    public boolean isBg77() {
        return this == BG77;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }
}
