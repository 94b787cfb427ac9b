package com.norlelor.nbeasy.tools.systems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Linux distributions, told apart by the ID and ID_LIKE lines of /etc/os-release.
 */
public enum Linux {

    UBUNTU("ubuntu"), DEBIAN("debian"), FEDORA("fedora"), UNKNOWN("");

    private static final Path OS_RELEASE = Paths.get("/etc/os-release");

    private final String id;

    Linux(String id) {
        this.id = id;
    }

    /**
     * ID is checked before ID_LIKE, so Ubuntu (ID_LIKE=debian) gives UBUNTU.
     * @throws IOException when /etc/os-release cannot be read
     */
    public static Linux getLinuxVersion() throws IOException {
        String id = "";
        String idLike = "";
        for (String line : Files.readAllLines(OS_RELEASE)) {
            if (line.startsWith("ID=")) {
                id = line.substring(3).replace("\"", "");
            } else if (line.startsWith("ID_LIKE=")) {
                idLike = line.substring(8).replace("\"", "");
            }
        }
        for (Linux linux : values()) {
            if (linux != UNKNOWN && id.equals(linux.id)) {
                return linux;
            }
        }
        for (Linux linux : values()) {
            if (linux != UNKNOWN && idLike.contains(linux.id)) {
                return linux;
            }
        }
        return UNKNOWN;
    }
}
