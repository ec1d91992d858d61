/*
 * Shows a titled alert with either one accept button or yes/no buttons, and reports the chosen
 * answer to an optional client. Each public mostrar variant sets the static sTipo and then calls
 * mostrarComun. mostrarComun builds a fresh Dialogo and copies the title, message, sTipo and
 * client into its own fields, so sTipo must be set right before each call. onCreateDialog turns
 * those fields into buttons. Clicks go to onClick, and back presses or outside taps go to
 * onCancel; both pass the answer to the client.
 */
package es.valrelor.detectorluz.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import es.valrelor.detectorluz.R;

/**
 * Each mostrar call adds a new dialog instance that holds its own title, message, type and client,
 * so a dialog requested while another is shown neither replaces its texts nor adds it twice.
 */
public class Dialogo extends DialogFragment implements DialogInterface.OnClickListener
{
  public enum TipoDialogo
  {
    TD_Aceptar,
    TD_SiNo
  }

  public enum TipoRespuesta
  {
    TR_Aceptar,
    TR_Si,
    TR_No,
    TR_Cancelado
  }

  /**
   * Read only inside mostrarComun, right after a public method has set it.
   */
  private static TipoDialogo sTipo;
  private String mTitulo;
  private String mMensaje;
  private TipoDialogo mTipo;
  private ClienteDialogo mCliente;

  public interface ClienteDialogo 
  {
    void dialogoRespuesta(TipoRespuesta nTipoRespuesta);
  }
  
  private static void mostrarComun(AppCompatActivity activity, int nTitulo, String sTexto, ClienteDialogo cliente)
  {
    // Titulo y Mensaje por defecto
    Dialogo dialogo = new Dialogo();
    // The title resource is resolved now, so an unknown id throws here rather than when the dialog
    // is built.
    dialogo.mTitulo = activity.getResources().getString(nTitulo);
    dialogo.mMensaje = sTexto;
    dialogo.mTipo = sTipo;
    dialogo.mCliente = cliente;
    // Added with no tag and no container, as a dialog-only fragment. commitAllowingStateLoss lets
    // the transaction run even after the activity state has been saved.
    activity.getSupportFragmentManager().beginTransaction().add(dialogo, null).commitAllowingStateLoss();
  }

  // Diferentes mostrados de dialogo

  private static void mostrarComun(AppCompatActivity activity, int nTitulo, int nTexto, ClienteDialogo cliente)
  {
    mostrarComun(activity, nTitulo, activity.getResources().getString(nTexto), cliente);
  }

  public static void mostrar(AppCompatActivity activity, int nTitulo, int nTexto, ClienteDialogo cliente)
  {
    sTipo = TipoDialogo.TD_Aceptar;
    mostrarComun(activity, nTitulo, nTexto, cliente);
  }
  
  public static void mostrar(AppCompatActivity activity, int nTitulo, int nTexto)
  {
    sTipo = TipoDialogo.TD_Aceptar;
    mostrarComun(activity, nTitulo, nTexto, null);
  }  
  
  public static void mostrar(AppCompatActivity activity, int nTitulo, String sTexto)
  {
    sTipo = TipoDialogo.TD_Aceptar;
    mostrarComun(activity, nTitulo, sTexto, null);
  }
  
  public static void mostrar(AppCompatActivity activity, int nTitulo, String sTexto, ClienteDialogo cliente)
  {
    sTipo = TipoDialogo.TD_Aceptar;
    mostrarComun(activity, nTitulo, sTexto, cliente);
  }
  
  public static void mostrarSiNo(AppCompatActivity activity, int nTitulo, int nTexto, ClienteDialogo cliente)
  {
    sTipo = TipoDialogo.TD_SiNo;
    mostrarComun(activity, nTitulo, nTexto, cliente);
  }
  
  public static void mostrarSiNo(AppCompatActivity activity, int nTitulo, String sTexto, ClienteDialogo cliente)
  {
    sTipo = TipoDialogo.TD_SiNo;
    mostrarComun(activity, nTitulo, sTexto, cliente);
  }  
  
  /**
   * Retaining the instance keeps mTitulo, mMensaje, mTipo and mCliente across a configuration
   * change, since these fields are never written to the bundle.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) 
  {
    // Para que no se pierdan los callback
    setRetainInstance(true);  
    // Creamos el builder
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Damos valor a los textos
    builder.setTitle(mTitulo);
    builder.setMessage(mMensaje);
    // Asignamos listener
    DialogInterface.OnClickListener listenerSiNo = null;
    // onClick is only registered when a client exists, so onClick can rely on mCliente being
    // non-null.
    if (mCliente != null) 
    {
      // Without a client the listener stays null, so the buttons just close the dialog and no
      // answer is sent.
      listenerSiNo = this;
    }
    // Fijamos los botones
    switch (mTipo) 
    {
      case TD_SiNo: 
      {
        builder.setPositiveButton(R.string.title_si, listenerSiNo);
        builder.setNegativeButton(R.string.title_no, listenerSiNo);
      } break;
      case TD_Aceptar: 
      {
        // Accept uses the neutral slot, which onClick maps to TR_Aceptar.
        builder.setNeutralButton(R.string.title_aceptar, listenerSiNo);
      } break;
    }
    // Obtenermos el Dialog
    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Cancelling by the back key or by touching outside does not go through onClick, so it is
    // reported here as TR_Cancelado.
    if (mCliente != null) 
    {
      mCliente.dialogoRespuesta(TipoRespuesta.TR_Cancelado);
    }
  }

  @Override
  public void onDestroyView()
  {
    // For a retained dialog the dismiss message is cleared before the view goes, so destroying the
    // view on rotation does not dismiss the dialog.
    if (getDialog() != null && getRetainInstance()) 
    {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Desde si/no/aceptar
    switch (which) 
    {
      // Each button id maps to one answer; any other id is ignored.
      case DialogInterface.BUTTON_NEUTRAL: 
      {
        mCliente.dialogoRespuesta(TipoRespuesta.TR_Aceptar);
      } break;
      case DialogInterface.BUTTON_POSITIVE: 
      {
        mCliente.dialogoRespuesta(TipoRespuesta.TR_Si);
      } break;
      case DialogInterface.BUTTON_NEGATIVE: 
      {
        mCliente.dialogoRespuesta(TipoRespuesta.TR_No);
      } break;
    }
  }
}
