package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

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

        Dialogo.mostrar(activity, R.string.app_name, "Sin cliente");
        AlertDialog dialog = assertDialog("Detector de luz", "Sin cliente");
        answer(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertEquals(4, answers.size());
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
