/*
 * Builds a Parsing from raw lines in each syntax and asks Receive for the HTTP status the cloud
 * sent back. The status helper appends the newline Parsing needs and passes null to the Receive
 * constructor, which these reads do without. For BG no line is fed; its test builds the HTTP
 * response message by hand and adds it straight to the parser's message list.
 */
package com.norlelor.nbeasy.model.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.response.BG77;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The cloud's status as each model hands it back: R410 USORF (text or hex), N2 NSORF (hex), EASY RX
 * indication, BG77 status line.
 */
class ReceiveTest {

    private static HttpResponseStatus status(Syntax syntax, String... lines) {
        Parsing parsing = new Parsing();
        for (String line : lines) parsing.parseProcedure(line + "\n", syntax);
        return new Receive(null).receivesHttpStatusFromCloud(parsing, syntax);
    }

    @Test
    void readsTheStatusOfEverySyntax() {
        assertEquals(HttpResponseStatus.HTTP_STATUS_204, status(Syntax.SARA_R, "+USORF: 0,\"127.0.0.1\",40003,3,\"204\""));
        // The status may arrive as plain text or as hex: 343030 must read as 400.
        assertEquals(HttpResponseStatus.HTTP_STATUS_400, status(Syntax.SARA_R, "+USORF: 0,\"127.0.0.1\",40003,3,\"343030\""));
        // The bare read line only counts after +NSONMI announces it.
        assertEquals(HttpResponseStatus.HTTP_STATUS_204, status(Syntax.SARA_N, "+NSONMI: 0,3", "0,127.0.0.1,40003,3,323034,0"));
        assertEquals(HttpResponseStatus.HTTP_STATUS_204, status(Syntax.EASY, "EASY-Help:RX,~,4,IP,Port,Length,Data",
                "EASY~RX:127.0.0.1,40003,3,204"));

        Parsing parsing = new Parsing();
        Message http = new Message();
        http.setMessageType(MessageType.RESPONSE.getName());
        http.setOperationIdentifier(BG77.HTTP.getName());
        // A mutable copy, since Map.of gives an immutable map.
        http.setParameters(new java.util.HashMap<>(Map.of(Parameter.DATA.getName(), "400")));
        // Marked current like a freshly parsed message.
        http.setCurrent(true);
        parsing.getMessages().add(http);
        assertEquals(HttpResponseStatus.HTTP_STATUS_400, new Receive(null).receivesHttpStatusFromCloud(parsing, Syntax.BG));
    }
}
