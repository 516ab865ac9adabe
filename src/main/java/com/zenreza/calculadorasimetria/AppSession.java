/*
 * Holds the session in public static fields that any class reads and writes directly, and copies
 * them to and from one private SharedPreferences file. Callers change the fields and then call
 * armazenarSessaoEmDisco. A new process sees the field defaults until carregarSessaoDoDisco runs.
 */
package com.zenreza.calculadorasimetria;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session, kept in static fields and saved to disk so that the next start reads it back.
 */
public class AppSession {
	private static final String ARQUIVO = "AppSession";

	public static boolean modoOffline = false;
	public static boolean qualificouApp = false;
	public static int contadorLogin = 0;
	public static String usuario = "";
	public static String senha = "";
	public static String pushRegId = "";
	public static int appVersion = 0;

	/**
	 * Writes all seven fields in one edit; commit is synchronous, so the file is updated when this
	 * returns.
	 */
	public static void armazenarSessaoEmDisco(Context context) {
		context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE).edit()
				.putBoolean("modoOffline", modoOffline)
				.putBoolean("qualificouApp", qualificouApp)
				.putInt("contadorLogin", contadorLogin)
				.putString("usuario", usuario)
				.putString("senha", senha)
				.putString("pushRegId", pushRegId)
				.putInt("appVersion", appVersion)
				.commit();
	}

	/**
	 * Overwrites every field, so in-memory changes not yet stored are lost; missing keys give the
	 * same defaults the fields start with.
	 */
	public static void carregarSessaoDoDisco(Context context) {
		SharedPreferences disco = context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
		modoOffline = disco.getBoolean("modoOffline", false);
		qualificouApp = disco.getBoolean("qualificouApp", false);
		contadorLogin = disco.getInt("contadorLogin", 0);
		usuario = disco.getString("usuario", "");
		senha = disco.getString("senha", "");
		pushRegId = disco.getString("pushRegId", "");
		appVersion = disco.getInt("appVersion", 0);
	}
}
