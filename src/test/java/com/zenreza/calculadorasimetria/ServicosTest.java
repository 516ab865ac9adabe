/*
 * Tests the app's network-facing services against the local API server, which records each call it
 * accepts in ServidorApi.recebidas. Before each test the server is started, earlier background
 * work is drained and the record is emptied, so chamada(0) is the first call the test itself
 * causes. After each test the server is started again, because one test stops it. Results are
 * checked both on the server side and in the session read back from disk.
 */
package com.zenreza.calculadorasimetria;

import static com.zenreza.calculadorasimetria.MainActivityTest.esperarTarefas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zenreza.calculadorasimetria.domain.StatusMsg;
import com.zenreza.calculadorasimetria.service.JsonWebService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.ServidorApi;
import util.SimpleJsonRequest;

@RunWith(RobolectricTestRunner.class)
public class ServicosTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void iniciarServidor() throws Exception {
        ServidorApi.iniciar();
        // Drained before clearing; otherwise a registration left over from an earlier start could
        // arrive later and become chamada(0).
        esperarTarefas();
        ServidorApi.recebidas.clear();
    }

    @After
    public void religarServidor() throws Exception {
        ServidorApi.iniciar();
    }

    /** Waits for the n-th call that the stand-in server accepted. */
    static ServidorApi.Chamada chamada(int n) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about 5 seconds, then reads entry n whatever
        // has arrived.
        for (int espera = 0; espera < 100 && ServidorApi.recebidas.size() <= n; espera++) {
            Thread.sleep(50);
        }
        return ServidorApi.recebidas.get(n);
    }

    static Map<String, String> parametros(String... chavesValores) {
        Map<String, String> mapa = new HashMap<String, String>();
        // Arguments come in key, value pairs: parametros("a", "1", "b", "2") gives {a=1, b=2}. A
        // repeated key keeps its last value, and an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < chavesValores.length; i += 2) {
            mapa.put(chavesValores[i], chavesValores[i + 1]);
        }
        return mapa;
    }

    String regIdNoDisco() {
        // Cleared first so that the value returned can only come from the disk.
        AppSession.pushRegId = "";
        AppSession.carregarSessaoDoDisco(app);
        return AppSession.pushRegId;
    }

    @Test
    public void inicioRegistraODispositivoEGuardaNoDisco() throws Exception {
        // A plain start sends salvarIdentificador; its devideID begins with the package name and a
        // colon and ends up stored on disk.
        Robolectric.setupActivity(MainActivity.class);
        ServidorApi.Chamada registro = chamada(0);
        // The saving is done by the same background task, so it must finish before the disk is
        // read.
        esperarTarefas();
        assertEquals("salvarIdentificador", registro.metodo);
        assertTrue(registro.parametros.get("devideID").startsWith("com.zenreza.calculadorasimetria:"));
        assertEquals(registro.parametros.get("devideID"), regIdNoDisco());
        assertEquals(1, AppSession.appVersion);
    }

    @Test
    public void atualizacaoDoAppRegistraDeNovo() throws Exception {
        // Robolectric registers the manifest's receiver without its data scheme, so the package
        // broadcast is handed to it as the system hands it
        BroadcastReceiver receptor = null;
        for (ShadowApplication.Wrapper registro : shadowOf(app).getRegisteredReceivers()) {
            if (registro.intentFilter.hasAction(Intent.ACTION_PACKAGE_REPLACED)) {
                receptor = registro.broadcastReceiver;
            }
        }
        // A replaced package other than this one triggers no call.
        receptor.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.outro.app")));
        esperarTarefas();
        assertTrue(ServidorApi.recebidas.isEmpty());

        // This package's own update registers again and stores the new id.
        receptor.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.zenreza.calculadorasimetria")));
        String devideID = chamada(0).parametros.get("devideID");
        esperarTarefas();
        assertEquals(devideID, regIdNoDisco());
    }

    @Test
    public void pushDeQualidadeDoSonoPerguntaEEnviaAResposta() throws Exception {
        // Credentials go to disk only; memory is cleared, so the notification path must load them
        // itself.
        AppSession.usuario = "joao";
        AppSession.senha = "segredo";
        AppSession.armazenarSessaoEmDisco(app);
        AppSession.usuario = "";
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push of another tipo leaves notification 101 unposted.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tipo", "outro"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notificacoes).getNotification(101));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tipo", "qualidade-sono"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notificacao = shadowOf(notificacoes).getNotification(101);
        assertNotNull(notificacao);

        AppSession.usuario = ""; // the answer may come after the app's process was gone
        // Inflates the notification's expanded view and taps its eight-hours button, which cancels
        // the notification and sends the answer with the stored credentials.
        notificacao.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.btnSonoOitoHoras).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notificacoes).getNotification(101));
        ServidorApi.Chamada resposta = chamada(0);
        assertEquals("enviarQuestionamento", resposta.metodo);
        assertEquals(parametros("tipo", "qualidade-sono", "horasSono", "8", "authUser", "joao", "authPass", "segredo"),
                resposta.parametros);
    }

    @Test
    public void webServiceFalaComOServidor() throws Exception {
        // The value a b&c arrives intact, so the GET encodes spaces and ampersands; an empty
        // devideID is refused with status false and a message.
        JSONObject aceito = new JSONObject(new JsonWebService().webGet(JsonWebService.MTDSalvarDevice, parametros("devideID", "a b&c")));
        assertTrue(aceito.getBoolean("status"));
        assertEquals("a b&c", chamada(0).parametros.get("devideID"));
        JSONObject recusado = new JSONObject(new JsonWebService().webGet(JsonWebService.MTDSalvarDevice, parametros("devideID", "")));
        assertFalse(recusado.getBoolean("status"));
        assertEquals("Parâmetro obrigatório não informado: devideID", recusado.getString("message"));

        JsonWebService webService = new JsonWebService();
        String postado = webService.webPost(JsonWebService.MTDenviarQuestionamento, parametros("tipo", "qualidade-sono", "horasSono", "5"));
        assertTrue(new JSONObject(postado).getBoolean("status"));
        assertEquals("5", chamada(1).parametros.get("horasSono"));
        // The POST leaves server cookies in the shared client, and clearCookies empties that
        // store.
        assertFalse(JsonWebService.getThreadSafeClient().getCookieStore().getCookies().isEmpty());
        webService.clearCookies();
        assertTrue(JsonWebService.getThreadSafeClient().getCookieStore().getCookies().isEmpty());

        // An existing resource comes back as a stream of its body; an unknown path gives null.
        InputStream recurso = webService.getHttpStream(JsonWebService.urlBase + "/recursos/tabela.txt");
        assertEquals("Recurso /recursos/tabela.txt", new String(recurso.readAllBytes(), StandardCharsets.UTF_8));
        assertNull(webService.getHttpStream(JsonWebService.urlBase + "/inexistente"));

        // Pedido goes through SimpleJsonRequest on its own thread and receives the server's reply
        // as a StatusMsg.
        assertEquals("enviarQuestionamento recebido", executar(new Pedido("6")).msg);
    }

    @Test
    public void servidorForaDoArDaNuloOuErro() throws Exception {
        // With the server stopped, webGet returns null, getHttpStream throws, the request ends
        // with no StatusMsg and a new start stores no registration id.
        ServidorApi.parar();
        assertNull(new JsonWebService().webGet(JsonWebService.MTDSalvarDevice, parametros("devideID", "x")));
        try {
            new JsonWebService().getHttpStream(JsonWebService.urlBase + "/recursos/tabela.txt");
            fail();
        } catch (IOException esperado) {
            assertEquals("Error connecting", esperado.getMessage());
        }
        assertNull(executar(new Pedido("6")));
        // the push registration stores nothing
        Robolectric.setupActivity(MainActivity.class);
        esperarTarefas();
        assertEquals("", regIdNoDisco());
    }

    /** A sleep answer sent through SimpleJsonRequest; afterPost keeps what it got. */
    static class Pedido extends SimpleJsonRequest {
        final String horas;
        /**
         * What afterPost received; null on the server-down path.
         */
        StatusMsg retorno;
        /**
         * The thread that called getParameters; executar joins it to know that the request has
         * ended.
         */
        Thread fio;

        Pedido(String horas) {
            this.horas = horas;
        }

        public Map getParameters() {
            fio = Thread.currentThread();
            return parametros("tipo", "qualidade-sono", "horasSono", horas);
        }

        public void afterPost(StatusMsg status) {
            retorno = status;
        }
    }

    /** Runs the request and waits for its thread to end. */
    static StatusMsg executar(Pedido pedido) throws InterruptedException {
        pedido.execute(JsonWebService.MTDenviarQuestionamento);
        // Waits up to about 2 seconds for getParameters to run, then up to 5 seconds for that
        // thread to end.
        for (int espera = 0; espera < 100 && pedido.fio == null; espera++) {
            Thread.sleep(20);
        }
        pedido.fio.join(5000);
        return pedido.retorno;
    }
}
