package com.norlelor.nbeasy.model.ciphering;

/**
 * A response APDU from the SIM: the data body (hex, may be empty) and its status word trailer.
 */
public class ResponseADPU {

    private final Trailer trailer;
    private final String body;

    public ResponseADPU(Trailer trailer, String body) {
        this.trailer = trailer;
        this.body = body;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public String getBody() {
        return body;
    }

    /**
     * ISO 7816-4 normal processing: 9000, or 61xx when response bytes are still waiting.
     *
     * @return true, if the command was processed.
     */
    public boolean is_command_success() {
        return (trailer.getSw1().equals("90") && trailer.getSw2().equals("00")) || trailer.getSw1().equals("61");
    }
}
