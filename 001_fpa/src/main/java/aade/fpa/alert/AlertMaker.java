package aade.fpa.alert;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.effect.BoxBlur;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Material (JFoenix) dialogs shown inside a StackPane, with the node behind them blurred while
 * they are open.
 */
public class AlertMaker {

    /**
     * Message dialog. The call id, when not null, is shown under the body. It is typed Object so
     * that a bare null argument picks the callback form below, which accepts a null callback.
     */
    public static void showMaterialDialog(StackPane root, Node nodeToBeBlurred, List<JFXButton> controls,
                                          String header, String body, boolean error, Object callId) {
        show(root, nodeToBeBlurred, controls, header, body, error, callId, null);
    }

    /**
     * Message dialog whose callback runs with true when the dialog closes, however it is closed.
     */
    public static void showMaterialDialog(StackPane root, Node nodeToBeBlurred, List<JFXButton> controls,
                                          String header, String body, boolean error, Consumer<Boolean> callback) {
        show(root, nodeToBeBlurred, controls, header, body, error, null, callback);
    }

    /**
     * Yes/no dialog: the callback gets true for yes and false for no. Closing it by a click
     * outside it chooses nothing.
     */
    public static void showMaterialConfirmDialog(StackPane root, Node nodeToBeBlurred, String header, String body,
                                                 Consumer<Boolean> callback) {
        JFXButton yes = new JFXButton("Ναι");
        JFXButton no = new JFXButton("Όχι");
        show(root, nodeToBeBlurred, List.of(yes, no), header, body, false, null, null);
        yes.setOnAction(e -> callback.accept(true));
        no.setOnAction(e -> callback.accept(false));
    }

    private static void show(StackPane root, Node nodeToBeBlurred, List<JFXButton> controls, String header,
                                  String body, boolean error, Object callId, Consumer<Boolean> callback) {
        JFXDialogLayout layout = new JFXDialogLayout();
        Label heading = new Label(header);
        heading.setStyle("-fx-font-weight: bold; -fx-text-fill: " + (error ? "#c62828" : "#1565c0") + ";");
        heading.setWrapText(true);
        layout.setHeading(heading);
        Label text = new Label(body);
        text.setWrapText(true);
        VBox content = new VBox(10, text);
        if (callId != null) {
            content.getChildren().add(new Label("Αναγνωριστικό κλήσης: " + callId));
        }
        layout.setBody(content);
        layout.setPrefWidth(420);

        JFXDialog dialog = new JFXDialog(root, layout, JFXDialog.DialogTransition.TOP);
        if (controls.isEmpty()) {
            JFXButton ok = new JFXButton("Εντάξει");
            ok.setOnAction(e -> dialog.close());
            layout.setActions(ok);
        } else {
            // Every given button also closes the dialog; confirm buttons get their own handler.
            controls.forEach(b -> b.addEventHandler(ActionEvent.ACTION, e -> dialog.close()));
            layout.setActions(controls.toArray(new Node[0]));
        }
        dialog.setOnDialogClosed(e -> {
            nodeToBeBlurred.setEffect(null);
            if (callback != null) {
                callback.accept(true);
            }
        });
        nodeToBeBlurred.setEffect(new BoxBlur(3, 3, 3));
        dialog.show();
    }
}
