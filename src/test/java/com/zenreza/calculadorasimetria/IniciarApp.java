/*
 * Drives one full app start inside Robolectric with native graphics, so the screens really render.
 * Pending main-thread and background work is drained before anything is read. The code then walks
 * the view tree to print visible texts and page addresses, and writes each screen as a PNG: once
 * at start and once with the side menu open.
 */
package com.zenreza.calculadorasimetria;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ServidorApi;

/**
 * README's start, not a test: starts the stand-in server, then MainActivity as the launcher does,
 * prints what the screen shows and saves pictures of it under target/.
 * Run with: mvn -q test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        System.out.println("Servidor da API (stand-in): " + ServidorApi.iniciar());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the background push registration, so the printed pushRegId is the one it
        // saved.
        MainActivityTest.esperarTarefas();
        System.out.println("Registro push guardado: " + AppSession.pushRegId);
        System.out.println("Título: " + activity.getActionBar().getTitle());
        mostrar(activity.getWindow().getDecorView(), "tela-inicio.png");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false opens the menu without animation, so the next capture already shows it fully open.
        drawer.openDrawer(activity.findViewById(R.id.left_drawer), false);
        shadowOf(Looper.getMainLooper()).idle();
        mostrar(activity.getWindow().getDecorView(), "tela-menu.png");
    }

    private static void mostrar(View tela, String arquivo) throws Exception {
        System.out.println("--- " + arquivo);
        imprimir(tela);
        // Sized to the laid-out view, which needs a width and height above zero.
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        // The target folder must already exist, or the stream cannot be opened.
        try (FileOutputStream saida = new FileOutputStream(new File("target", arquivo))) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
    }

    private static void imprimir(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it is tested first and its children are never walked;
        // a TextView with empty text prints nothing.
        if (view instanceof WebView) {
            System.out.println("[página] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
