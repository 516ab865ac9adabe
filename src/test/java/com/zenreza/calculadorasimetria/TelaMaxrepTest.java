/*
 * Robolectric tests of the TelaMaxrep one-repetition-maximum screen, driven the way a user would
 * drive it. The helpers open the screen from the side menu, swipe its pager to the weight or
 * repetitions page and move that page's seek bar, press calculate and idle the main looper, and
 * then read result rows straight from the grid's adapter. The tests cover the full input-to-result
 * flow, the warnings for missing input, and that the screen still calculates after a menu switch,
 * an activity restart and a recreate. The local API server is started once for the whole class
 * before any test runs.
 */
package com.zenreza.calculadorasimetria;

import static com.zenreza.calculadorasimetria.MainActivityTest.iniciarApp;
import static com.zenreza.calculadorasimetria.MainActivityTest.telaAtual;
import static com.zenreza.calculadorasimetria.MainActivityTest.tocarMenuLateral;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ServidorApi;

@RunWith(RobolectricTestRunner.class)
public class TelaMaxrepTest {

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        ServidorApi.iniciar();
    }

    static TelaMaxrep abrirCalculadora(MainActivity activity) {
        tocarMenuLateral(activity, MainActivity.MENU_RM);
        return (TelaMaxrep) telaAtual(activity);
    }

    /** Swipes to the page and moves the seek bar of the page that the pager shows there. */
    static View informar(TelaMaxrep tela, int pagina, int progresso) {
        ViewPager pager = (ViewPager) tela.getView().findViewById(R.id.pager);
        pager.setCurrentItem(pagina);
        // Idling lets the pager settle on the new page, so that page's fragment has a view before
        // it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((Fragment) tela.mAdapter.instantiateItem(pager, pagina)).getView();
        // Guards against reading the wrong page: page 1 must describe the weight, and any other
        // page the repetitions.
        assertEquals(tela.getString(pagina == 1 ? R.string.maxrep_peso_maximo : R.string.maxrep_rp_maximo),
                ((TextView) view.findViewById(R.id.txtDescricaoItem)).getText().toString());
        ((SeekBar) view.findViewById(R.id.seekBarValor)).setProgress(progresso);
        return view;
    }

    static void calcular(TelaMaxrep tela) {
        tela.getView().findViewById(R.id.btnCalcular).performClick();
        // The click may post work to the main looper; idling runs it, so an alert or the progress
        // view is in place before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String linhaDoResultado(TelaMaxrep tela, int linha) {
        GridView grid = (GridView) tela.getView().findViewById(R.id.gridResultado);
        // Builds a fresh row view from the adapter, so a row can be read even when the grid has
        // not laid it out or is hidden.
        View item = grid.getAdapter().getView(linha, null, grid);
        return ((TextView) item.findViewById(R.id.txtDescricao)).getText() + " = "
                + ((TextView) item.findViewById(R.id.txtPeso)).getText();
    }

    @Test
    public void calculaUmaRepeticaoMaxima() throws Exception {
        TelaMaxrep tela = abrirCalculadora(iniciarApp(false, "", 1));
        View raiz = tela.getView();
        ViewPager pager = (ViewPager) raiz.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The listener goes on the indicator, not on the pager, so the list only fills if the
        // indicator passes on the pages that informar selects.
        final List<Integer> paginas = new ArrayList<Integer>();
        ((com.zenreza.calculadorasimetria.viewpagerindicator.PageIndicator) raiz.findViewById(R.id.indicator))
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    public void onPageSelected(int position) {
                        paginas.add(position);
                    }
                });

        // The later comments map progress 55 to 60 kg and 4 to 5 repetitions, so 94 and 10 start
        // at 99 kg and 11 repetitions, and one press of each button gives the 100 kg and 10
        // repetitions asserted.
        View peso = informar(tela, 1, 94);
        peso.findViewById(R.id.btnAumentar).performClick();
        assertEquals("100 kg", ((TextView) peso.findViewById(R.id.txtValor)).getText().toString());
        View repeticoes = informar(tela, 2, 10);
        repeticoes.findViewById(R.id.btnDiminuir).performClick();
        assertEquals("10 repetições", ((TextView) repeticoes.findViewById(R.id.txtValor)).getText().toString());
        assertEquals(Arrays.asList(1, 2), paginas);

        calcular(tela);
        assertEquals(View.GONE, raiz.findViewById(R.id.vbInformarDados).getVisibility());
        assertEquals(View.VISIBLE, raiz.findViewById(R.id.vbProgresso).getVisibility());
        assertEquals(View.GONE, raiz.findViewById(R.id.btnContinuar).getVisibility());
        // Polls up to 80 times at 100 ms, about 8 s, until the continue button appears; the sleeps
        // give work off the main thread time to finish, and idling runs what it posted back.
        for (int espera = 0; espera < 80 && raiz.findViewById(R.id.btnContinuar).getVisibility() != View.VISIBLE; espera++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, raiz.findViewById(R.id.vbProgresso).getVisibility());
        raiz.findViewById(R.id.btnContinuar).performClick();
        assertEquals(View.VISIBLE, raiz.findViewById(R.id.gridResultado).getVisibility());
        // There are ten rows, 100 % down to 55 % in steps of 5, so row 2 is 90 % and row 9 is 55
        // %. With the later formula, 100 * (0.375 + 0.978) = 135.3 shows as 135kg, 90 % of it
        // (121.8) as 122kg, and 55 % (74.4) as 74kg.
        assertEquals(10, ((GridView) raiz.findViewById(R.id.gridResultado)).getAdapter().getCount());
        assertEquals("A 'Repetição Máxima'(100%) é com = 135kg", linhaDoResultado(tela, 0));
        assertEquals("90 % de 1 RM = 122kg", linhaDoResultado(tela, 2));
        assertEquals("55 % de 1 RM = 74kg", linhaDoResultado(tela, 9));

        raiz.findViewById(R.id.btnVoltar).performClick();
        assertEquals(View.VISIBLE, raiz.findViewById(R.id.vbInformarDados).getVisibility());
        assertEquals(View.GONE, raiz.findViewById(R.id.vbResultado).getVisibility());
    }

    @Test
    public void semPesoOuSemRepeticoesAvisa() throws Exception {
        TelaMaxrep tela = abrirCalculadora(iniciarApp(false, "", 1));
        // With nothing entered the weight warning comes first; once only the weight is set, the
        // warning moves on to the repetitions, and the input views stay shown.
        calcular(tela);
        assertEquals(tela.getString(R.string.maxrep_peso_nao_informado),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        informar(tela, 1, 20);
        calcular(tela);
        assertEquals(tela.getString(R.string.maxrep_quantidade_nao_informada),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, tela.getView().findViewById(R.id.vbInformarDados).getVisibility());
    }

    @Test
    public void calculaDeNovoAoVoltarATelaEAoReiniciarAActivity() throws Exception {
        MainActivityTest.esperarTarefas();
        // The activity is built here with its own controller, so the test can drive the pause,
        // restart and recreate steps itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TelaMaxrep tela = abrirCalculadora(controller.get());
        tocarMenuLateral(controller.get(), MainActivity.MENU_ANDAMENTO);
        // Switching to another menu item and back must give the same fragment instance, not a new
        // one.
        assertSame(tela, abrirCalculadora(controller.get()));
        informar(tela, 1, 55);
        informar(tela, 2, 4);
        calcular(tela);
        // 60 kg x 5: 60 * (0.1875 + 0.978) = 69.9
        assertEquals("A 'Repetição Máxima'(100%) é com = 70kg", linhaDoResultado(tela, 0));

        tela.getView().findViewById(R.id.btnVoltar).performClick();
        // A restart keeps the fragment, so the same tela reference is still used below.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        informar(tela, 1, 75);
        informar(tela, 2, 2);
        calcular(tela);
        // 80 kg x 3: 80 * (0.1125 + 0.978) = 87.2
        assertEquals("A 'Repetição Máxima'(100%) é com = 87kg", linhaDoResultado(tela, 0));

        // the system rebuilds the activity, and its fragments, with the calculator open
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreate replaces the activity and its fragments, so the old tela no longer matches the
        // shown screen and has to be fetched again.
        tela = (TelaMaxrep) telaAtual(controller.get());
        informar(tela, 1, 95);
        informar(tela, 2, 1);
        calcular(tela);
        // 100 kg x 2: 100 * (0.075 + 0.978) = 105.3
        assertEquals("A 'Repetição Máxima'(100%) é com = 105kg", linhaDoResultado(tela, 0));
    }
}
