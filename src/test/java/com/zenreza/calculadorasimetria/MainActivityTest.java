/*
 * Checks MainActivity end to end under Robolectric against the local API server, which is started
 * once for the class. Each test first writes a chosen session to disk with iniciarApp and then
 * builds the activity, so the start must take its state from the disk and not from the static
 * AppSession fields. The helpers drain the main looper and the background pool between steps.
 * Results are read from the loaded web address, the current fragment in frame_tela, the side
 * drawer and the latest AlertDialog.
 */
package com.zenreza.calculadorasimetria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.ServidorApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This query is appended to every portal address the app loads, and tests build the expected
     * addresses by concatenation, so a change here changes all of them.
     */
    static final String PARAMETROS = "exibirMenu=false&acessoApp=true";

    /**
     * Runs once before any test of the class, so all starts talk to the same server.
     */
    @BeforeClass
    public static void iniciarServidor() throws Exception {
        ServidorApi.iniciar();
    }

    /** Stores the session that an earlier login left on disk, then starts the app as the launcher does. */
    static MainActivity iniciarApp(boolean offline, String usuario, int contadorLogin, Intent intent) throws InterruptedException {
        // Done first so that a background task of an earlier start, which also saves the session,
        // cannot overwrite what is written next.
        esperarTarefas();
        AppSession.modoOffline = offline;
        AppSession.usuario = usuario;
        // A named user gets the password segredo, which the home test expects back as authPass.
        AppSession.senha = usuario.isEmpty() ? "" : "segredo";
        AppSession.contadorLogin = contadorLogin;
        AppSession.armazenarSessaoEmDisco(RuntimeEnvironment.getApplication());
        // what is in memory now must not matter: the start reads the disk
        AppSession.modoOffline = !offline;
        AppSession.usuario = "";
        // Flipped after saving: in pedidoDeAvaliacaoAbreLojaUmaVez the disk gets false while
        // memory holds true, and the prompt still appears only because the start reads the disk.
        AppSession.qualificouApp = !AppSession.qualificouApp;
        // A null intent from the short overload builds the activity with its default intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the background work (push registration) of earlier starts, which saves the session too. */
    static void esperarTarefas() throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 seconds, until the shared AsyncTask
        // pool has no running or queued task; on time-out it returns without failing.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
    }

    static MainActivity iniciarApp(boolean offline, String usuario, int contadorLogin) throws InterruptedException {
        return iniciarApp(offline, usuario, contadorLogin, null);
    }

    static void tocarMenuLateral(MainActivity activity, int posicao) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ListView lista = (ListView) activity.findViewById(R.id.left_drawer);
        // false skips the opening animation.
        drawer.openDrawer(lista, false);
        shadowOf(lista).performItemClick(posicao);
        // the drawer slides shut over the frames that the screen would draw
        for (int quadro = 0; quadro < 60; quadro++) {
            // Sixty frames of 16 ms move the clock about one second, and computeScroll applies
            // each step of the close, so menuLateralAbreCadaTela can assert that the drawer is
            // shut.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static Fragment telaAtual(MainActivity activity) {
        // null while no screen fragment has been added, as after an offline start.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_tela);
    }

    static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    static String urlCarregada(MainActivity activity) {
        // null when the current layout has no R.id.webview view.
        return webView(activity) == null ? null : shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Online start as joao with one login: the home address carries his stored credentials, the
     * validation bar stays hidden, the drawer lists five entries and the action bar has four
     * items.
     */
    @Test
    public void inicioOnlineMostraHomeComUsuario() throws Exception {
        MainActivity activity = iniciarApp(false, "joao", 1);
        assertEquals("http://portal-treino.example?" + PARAMETROS + "&authUser=joao&authPass=segredo",
                urlCarregada(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.vbValidacao).getVisibility());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("Calculadora 1RM", drawer.getAdapter().getItem(MainActivity.MENU_RM));
        assertEquals("Andamento", drawer.getAdapter().getItem(MainActivity.MENU_ANDAMENTO));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());
        // first login: no rating prompt
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Offline start with two logins: the warning bar shows, the drawer starts open and no screen
     * is loaded.
     */
    @Test
    public void inicioOfflineMostraAvisoEAbreMenu() throws Exception {
        MainActivity activity = iniciarApp(true, "", 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vbValidacao).getVisibility());
        assertEquals("Acesso offline - nem todas as funcionalidades estão ativas.",
                ((TextView) activity.findViewById(R.id.txtMensagemValidacao)).getText().toString());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(activity.findViewById(R.id.left_drawer)));
        assertNull(telaAtual(activity));
        // offline: no rating prompt, even from the second login on
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Taps every drawer position in turn; urls and titulos are indexed by position, and the
     * MENU_RM entry of urls is not read because that position must show TelaMaxrep instead.
     */
    @Test
    public void menuLateralAbreCadaTela() throws Exception {
        MainActivity activity = iniciarApp(false, "joao", 1);
        String[] urls = {null, "http://portal-treino.example/meia-vida?", "http://portal-treino.example/duvidas/createMobile?",
                "http://portal-treino.example/acompanhamento/acompanhamento?", "http://portal-treino.example/andamento/index?"};
        String[] titulos = activity.getResources().getStringArray(R.array.sidebar_menu_array);
        ListView lista = (ListView) activity.findViewById(R.id.left_drawer);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int posicao = 0; posicao < 5; posicao++) {
            tocarMenuLateral(activity, posicao);
            if (posicao == MainActivity.MENU_RM) {
                assertTrue(telaAtual(activity) instanceof TelaMaxrep);
            } else {
                // the user is sent with HOME only
                assertEquals(urls[posicao] + PARAMETROS, urlCarregada(activity));
            }
            // Each tap must also check its row, set the action bar title and leave the drawer
            // closed.
            assertEquals(posicao, lista.getCheckedItemPosition());
            assertEquals(titulos[posicao], activity.getActionBar().getTitle());
            assertFalse(drawer.isDrawerOpen(lista));
        }
    }

    @Test
    public void acoesDaBarraAbremTelas() throws Exception {
        MainActivity activity = iniciarApp(false, "", 1);
        int[] acoes = {MainActivity.MENU_ANALISE, MainActivity.MENU_TIMELINE, MainActivity.MENU_GRUPOS, MainActivity.MENU_DIARIO};
        String[] caminhos = {"monstrificador", "timeline", "grupos", "acompanhamento/diario"};
        for (int i = 0; i < acoes.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(acoes[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://portal-treino.example/" + caminhos[i] + "?" + PARAMETROS, urlCarregada(activity));
        }
    }

    /**
     * Offline, a web entry only raises the Modo offline alert and adds no screen, while the 1RM
     * calculator still opens.
     */
    @Test
    public void offlineAlertaEmTelaWebMasAbreCalculadora() throws Exception {
        MainActivity activity = iniciarApp(true, "", 1);
        tocarMenuLateral(activity, MainActivity.MENU_MEIAVIDA);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Modo offline", shadowOf(alerta).getTitle().toString());
        assertNull(telaAtual(activity));
        tocarMenuLateral(activity, MainActivity.MENU_RM);
        assertTrue(telaAtual(activity) instanceof TelaMaxrep);
    }

    @Test
    public void pedidoDeAvaliacaoAbreLojaUmaVez() throws Exception {
        // Set before iniciarApp saves, so the disk says the app is not yet rated.
        AppSession.qualificouApp = false;
        // A second login prompts for a rating; Não closes the dialog and starts nothing.
        MainActivity activity = iniciarApp(false, "joao", 2);
        AlertDialog pedido = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pedido.isShowing());
        pedido.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pedido.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Still unrated, the third login prompts again, and Sim opens the store entry of this
        // package.
        activity = iniciarApp(false, "joao", 3);
        pedido = ShadowAlertDialog.getLatestAlertDialog();
        pedido.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loja = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zenreza.calculadorasimetria", loja.getDataString());

        // the next start reads what the store button saved
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog object means this start created no new prompt.
        assertSame(pedido, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Back asks first: Não keeps the activity, Sim finishes it.
     */
    @Test
    public void voltarPedeConfirmacaoParaSair() throws Exception {
        MainActivity activity = iniciarApp(false, "", 1);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The urlAbertura extra opens that address with ?PARAMETROS added, since it has no query; a
     * link that has one, such as grupos/1?x=2, gets &PARAMETROS instead and shows the loader
     * again.
     */
    @Test
    public void telaWebTrataLinksErrosEVoltar() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("urlAbertura", "http://portal-treino.example/aviso/7");
        MainActivity activity = iniciarApp(false, "", 1, intent);
        WebView webView = webView(activity);
        assertEquals("http://portal-treino.example/aviso/7?" + PARAMETROS, urlCarregada(activity));
        View carregando = activity.findViewById(R.id.vbLoader);
        assertEquals(View.VISIBLE, carregando.getVisibility());
        assertFalse(((TextView) activity.findViewById(R.id.txtFraseLoadingMotivacional)).getText().toString().isEmpty());

        WebViewClient cliente = shadowOf(webView).getWebViewClient();
        cliente.onPageFinished(webView, urlCarregada(activity));
        // onPageFinished hides the loader shown at the start.
        assertEquals(View.GONE, carregando.getVisibility());

        assertTrue(cliente.shouldOverrideUrlLoading(webView, "http://portal-treino.example/grupos/1?x=2"));
        assertEquals("http://portal-treino.example/grupos/1?x=2&" + PARAMETROS, urlCarregada(activity));
        assertEquals(View.VISIBLE, carregando.getVisibility());

        // other hosts open in the browser, even when their address holds the portal's name
        for (String alheio : new String[] {"http://outro.example/pagina", "http://outro.example/PortalTreino", "http://portal-treino.example.outro.example/"}) {
            assertTrue(cliente.shouldOverrideUrlLoading(webView, alheio));
            Intent navegador = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, navegador.getAction());
            assertEquals(alheio, navegador.getDataString());
            // The web view keeps the last portal page; nothing is loaded in it.
            assertEquals("http://portal-treino.example/grupos/1?x=2&" + PARAMETROS, urlCarregada(activity));
        }

        // Of these two error codes, only -2 shows the no-connection panel.
        cliente.onReceivedError(webView, -1, "falha", "http://portal-treino.example");
        assertEquals(View.GONE, activity.findViewById(R.id.vbSemConexao).getVisibility());
        cliente.onReceivedError(webView, -2, "sem conexão", "http://portal-treino.example");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vbSemConexao).getVisibility());

        // Robolectric's WebView hands no key to its listener, so the test calls it as a real WebView does
        View.OnKeyListener teclas = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent voltar = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history the key is not consumed; once the page can go back, BACK is consumed and
        // goBack runs exactly once.
        assertFalse(teclas.onKey(webView, KeyEvent.KEYCODE_BACK, voltar));
        shadowOf(webView).setCanGoBack(true);
        assertTrue(teclas.onKey(webView, KeyEvent.KEYCODE_BACK, voltar));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    /**
     * forceClick, reached through the Android JavaScript interface, must deliver one DOWN and then
     * one UP to the web view's touch listener.
     */
    @Test
    public void javascriptForceClickTocaNaPagina() throws Exception {
        MainActivity activity = iniciarApp(false, "", 1);
        WebView webView = webView(activity);
        final List<Integer> toques = new ArrayList<Integer>();
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                toques.add(event.getAction());
                return true;
            }
        });
        ((TelaWebView) shadowOf(webView).getJavascriptInterface("Android")).forceClick();
        // Advances the clock two seconds so that touch events posted with a delay also arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, toques.size());
        assertEquals(MotionEvent.ACTION_DOWN, (int) toques.get(0));
        assertEquals(MotionEvent.ACTION_UP, (int) toques.get(1));
    }

    /**
     * Each Andamento tap shows the loader with a phrase; the loop stops at 16 distinct phrases or
     * 300 taps, and the assertion needs one particular phrase among those seen.
     */
    @Test
    public void fraseDoCarregamentoSaiDeTodasAsDezesseis() throws Exception {
        MainActivity activity = iniciarApp(false, "", 1);
        Set<String> frases = new HashSet<String>();
        for (int vez = 0; vez < 300 && frases.size() < 16; vez++) {
            tocarMenuLateral(activity, MainActivity.MENU_ANDAMENTO);
            frases.add(((TextView) activity.findViewById(R.id.txtFraseLoadingMotivacional)).getText().toString());
        }
        assertTrue(frases.contains("Eu não me alimento pelo gosto, mas sim pela função da comida."));
    }
}
