/*
 * Static helpers that build and show platform AlertDialogs at once: one plain alert and one yes/no
 * prompt.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenreza.calculadorasimetria.R;

import java.util.concurrent.Callable;

public class DialogUtils {

	/**
	 * The OK button has no listener, so pressing it only dismisses the dialog.
	 */
	public static void mostrarAlerta(Context context, String titulo, String mensagem) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Asks the user to rate the app; "Sim" runs acao, "Não" just closes.
	 */
	public static void solicitarConfirmacao(Context context, final Callable acao) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage("Está gostando do aplicativo? Que tal avaliá-lo na loja?")
				.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A failing acao is printed and swallowed, and the dialog closes either
						// way.
						try {
							acao.call();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.nao, null).show();
	}
}
