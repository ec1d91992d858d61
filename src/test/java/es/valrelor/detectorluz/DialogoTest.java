/*
 * Checks that each Dialogo variant, with the message given as text or as a resource and with one
 * button or yes and no, reports the answer to its client. Positive maps to TR_Si, negative to
 * TR_No, neutral to TR_Aceptar and cancel to TR_Cancelado. Also covers a dialog without a client
 * and two dialogs open at once.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.valrelor.detectorluz.main.Dialogo;
import es.valrelor.detectorluz.main.Dialogo.TipoRespuesta;

public class DialogoTest extends AppHost {

    @Test
    public void dialogsReportTheAnswerToTheirClient() throws Exception {
        addLightSensor();
        start();
        List<TipoRespuesta> answers = new ArrayList<>();
        // The client appends each answer, so the list records both the order and the count of
        // reports.
        Dialogo.ClienteDialogo client = answers::add;

        Dialogo.mostrarSiNo(activity, R.string.title_aviso, "¿Seguro?", client);
        answer(assertDialog("Aviso", "¿Seguro?"), DialogInterface.BUTTON_POSITIVE);
        Dialogo.mostrarSiNo(activity, R.string.title_aviso, R.string.mess_noluz, client);
        answer(assertDialog("Aviso", "sin luz"), DialogInterface.BUTTON_NEGATIVE);
        Dialogo.mostrar(activity, R.string.app_name, R.string.mess_noluz, client);
        answer(assertDialog("Detector de luz", "sin luz"), DialogInterface.BUTTON_NEUTRAL);
        Dialogo.mostrar(activity, R.string.app_name, "Hola", client);
        assertDialog("Detector de luz", "Hola").cancel();
        idle();
        assertEquals(Arrays.asList(TipoRespuesta.TR_Si, TipoRespuesta.TR_No, TipoRespuesta.TR_Aceptar,
                TipoRespuesta.TR_Cancelado), answers);

        // The variant without a client closes the dialog and reports nothing, so the count stays
        // at 4.
        Dialogo.mostrar(activity, R.string.app_name, "Sin cliente");
        AlertDialog dialog = assertDialog("Detector de luz", "Sin cliente");
        answer(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertEquals(4, answers.size());

        // Two dialogs are open at once; the second has a null client and is answered first without
        // failing.
        Dialogo.mostrar(activity, R.string.app_name, "Uno", client);
        Dialogo.mostrarSiNo(activity, R.string.title_aviso, "Dos", null);
        answer(assertDialog("Aviso", "Dos"), DialogInterface.BUTTON_POSITIVE);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The earlier dialog is the second-to-last shown, and it still reports to its own client
        // at index 4.
        dialog = (AlertDialog) shown.get(shown.size() - 2);
        assertEquals("Uno", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(TipoRespuesta.TR_Aceptar, answers.get(4));
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the click's callback runs before the caller checks the answers.
        idle();
    }
}
