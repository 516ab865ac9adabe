/*
 * Stand-in for the app's server API (JsonWebService.urlApi), which can't be had here: a small HTTP
 * server on loopback, on a free port. It serves the methods that the app calls, by GET or POST
 * under /mobile/, checks their required parameters, keeps the calls that it accepted and answers
 * {"status":true|false,"message":"..."}; under /recursos/ it serves a plain text resource.
 * iniciar() points JsonWebService at it through the system property calculadorasimetria.urlBase,
 * which must be set before JsonWebService is first loaded.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorApi {
    private static final Map<String, List<String>> OBRIGATORIOS = new HashMap<String, List<String>>();
    static {
        OBRIGATORIOS.put("salvarIdentificador", Arrays.asList("devideID"));
        OBRIGATORIOS.put("enviarQuestionamento", Arrays.asList("tipo", "horasSono"));
    }

    /** One accepted call: the method and its parameters. */
    public static class Chamada {
        public final String metodo;
        public final Map<String, String> parametros;

        Chamada(String metodo, Map<String, String> parametros) {
            this.metodo = metodo;
            this.parametros = parametros;
        }
    }

    public static final List<Chamada> recebidas = Collections.synchronizedList(new ArrayList<Chamada>());
    private static HttpServer servidor;
    private static int porta = 0;
    private static int sessoes = 0;

    /** Starts the server (again on the same port after parar) and returns its base URL. */
    public static synchronized String iniciar() throws IOException {
        if (servidor == null) {
            servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
            servidor.createContext("/mobile/", ServidorApi::atenderMetodo);
            servidor.createContext("/recursos/", ServidorApi::atenderRecurso);
            servidor.start();
            porta = servidor.getAddress().getPort();
            System.setProperty("calculadorasimetria.urlBase", "http://127.0.0.1:" + porta);
        }
        return System.getProperty("calculadorasimetria.urlBase");
    }

    public static synchronized void parar() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
    }

    private static void atenderMetodo(HttpExchange troca) throws IOException {
        String metodo = troca.getRequestURI().getPath().substring("/mobile/".length());
        String dados = "POST".equals(troca.getRequestMethod())
                ? new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : troca.getRequestURI().getRawQuery();
        Map<String, String> parametros = new HashMap<String, String>();
        if (dados != null && !dados.isEmpty()) {
            for (String par : dados.split("&")) {
                String[] chaveValor = par.split("=", 2);
                parametros.put(URLDecoder.decode(chaveValor[0], "UTF-8"),
                        chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], "UTF-8") : "");
            }
        }
        List<String> obrigatorios = OBRIGATORIOS.get(metodo);
        String falta = null;
        if (obrigatorios != null) {
            for (String nome : obrigatorios) {
                if (parametros.get(nome) == null || parametros.get(nome).isEmpty()) {
                    falta = nome;
                    break;
                }
            }
        }
        String resposta;
        if (obrigatorios == null) {
            resposta = "{\"status\":false,\"message\":\"Método desconhecido: " + metodo + "\"}";
        } else if (falta != null) {
            resposta = "{\"status\":false,\"message\":\"Parâmetro obrigatório não informado: " + falta + "\"}";
        } else {
            recebidas.add(new Chamada(metodo, parametros));
            resposta = "{\"status\":true,\"message\":\"" + metodo + " recebido\"}";
        }
        synchronized (ServidorApi.class) {
            troca.getResponseHeaders().add("Set-Cookie", "sessao=" + (++sessoes) + "; Path=/");
        }
        responder(troca, obrigatorios == null ? 404 : 200, "application/json", resposta);
    }

    private static void atenderRecurso(HttpExchange troca) throws IOException {
        responder(troca, 200, "text/plain", "Recurso " + troca.getRequestURI().getPath());
    }

    private static void responder(HttpExchange troca, int codigo, String tipo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", tipo + "; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
