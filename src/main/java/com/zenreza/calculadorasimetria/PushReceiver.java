/*
 * Handles incoming push broadcasts by first restoring the stored session, then showing the
 * sleep-quality notification only when the message type matches.
 */
package com.zenreza.calculadorasimetria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenreza.calculadorasimetria.service.QualidadeSonoService;

/**
 * Receives the push messages (com.google.android.c2dm.intent.RECEIVE, guarded by
 * Manifest.permission.C2D_MESSAGE). A message of tipo "qualidade-sono" asks the sleep question.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The process may have started just for this broadcast, which leaves the static session at
		// its defaults.
		AppSession.carregarSessaoDoDisco(context);
		if ("qualidade-sono".equals(intent.getStringExtra("tipo"))) {
			new QualidadeSonoService().mostrarNotificacaoQualidadeSono(context);
		}
	}
}
