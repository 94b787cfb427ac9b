/*
 * Declares ReadService, a public class that has no fields and no methods.
 */
package com.norlelor.nbeasy.model.SerialCommunication;

public class ReadService {
}
