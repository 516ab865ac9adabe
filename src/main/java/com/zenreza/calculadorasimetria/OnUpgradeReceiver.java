/*
 * Reloads the saved session and starts the GCM fetcher when a broadcast arrives whose data string
 * contains the app's package name, without the main screen being opened.
 */
package com.zenreza.calculadorasimetria;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import util.GoogleGCMFetcher;

public class OnUpgradeReceiver extends BroadcastReceiver {
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onReceive(Context context, Intent intent) {
    	String url = intent.getDataString();
    	
        if (url.contains("com.zenreza.calculadorasimetria")) {
        	AppSession.carregarSessaoDoDisco(context);
        	GoogleGCMFetcher.iniciar(context);
        }
    } 
}
