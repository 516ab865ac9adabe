/*
 * Shows a portal page inside a WebView, chosen by the "tela" and "urlAbertura" fragment arguments,
 * with a loading panel carrying a random motivational phrase until the page finishes. onStart
 * wires the views, a back-key handler, a WebViewClient and a JavaScript bridge, then loads the
 * start URL with fixed query parameters. The client keeps portal links in the WebView,
 * re-appending those parameters, and sends every other link to an external browser. Page script
 * can call forceClick through the bridge to have a synthetic tap dispatched on the WebView.
 */
package com.zenreza.calculadorasimetria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class TelaWebView extends Fragment {
    /**
     * Set only in onStart, and only when a non-empty "tela" argument exists; the other view fields
     * follow the same rule.
     */
    private WebView myWebView;
    private LinearLayout vbLoader;
    private LinearLayout vbSemConexao;
    private TextView txtFraseLoadingMotivacional;

    /**
     * Exposed to page script as Android.forceClick() by the addJavascriptInterface call in
     * onStart; it only schedules the tap and returns at once.
     */
    @JavascriptInterface
    public void forceClick() {
        emulateClick(myWebView);
    }

    private void emulateClick( final WebView webview)
    {
        // Gap in milliseconds used to space the event times of the down and up events.
        long delta = 100;
        long downTime = SystemClock.uptimeMillis();
        // Tap point is the centre of the view's bounds, e.g. left 0 and width 1080 give x = 540;
        // width / 2 is integer division done before widening to float.
        final float x = webview.getLeft() + webview.getWidth() / 2;
        final float y = webview.getTop() + webview.getHeight() / 2;
        // Down is timed downTime to downTime+100 and up downTime+101 to downTime+200, so the
        // events form an ordered press then release.
        final MotionEvent tapdown = MotionEvent.obtain(downTime, downTime + delta, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent tapup = MotionEvent.obtain(downTime + delta + 1, downTime + 2 * delta, MotionEvent.ACTION_UP, x, y, 0);
        Runnable tapdownable = new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    webview.dispatchTouchEvent(tapdown);
                }
            }
        };
        Runnable tapupable = new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    webview.dispatchTouchEvent(tapup);
                }
            }
        };
        // The down event is dispatched 1000 ms after the call and the up 100 ms later; postDelayed
        // runs both on the WebView's UI thread.
        int timer = 1000;
        webview.postDelayed(tapdownable, timer);
        timer += 100;
        webview.postDelayed(tapupable, timer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tela_webview, container, false);
    }

    private String retornarFraseRandomica() {
        String frase = "";

        Random gerador = new Random();

        // nextInt(16) yields 0 to 15 inclusive and every value has a branch below, so the empty
        // starting value is never returned.
        int resultado = gerador.nextInt(16);

        if (resultado == 0)
            frase = "Se você quer deixar se ser frango pare de comer igual um passarinho..";
        else if (resultado == 1)
            frase = "Sofra na dor da disciplina ou sofra na dor do arrependimento";
        else if (resultado == 2)
            frase = "Se quer fazer algo, faça, não anuncie.";
        else if (resultado == 3)
            frase = "Ninguém vai bater mais forte do que a vida.";
        else if (resultado == 4)
            frase = "Se você quer chegar a um lugar no qual a maioria não chega, precisa fazer o que a maioria não faz.";
        else if (resultado == 5)
            frase = "Motivação é o que você precisa para começar. Hábito é o que você precisa para continuar.";
        else if (resultado == 6)
            frase = "Apenas lembre-se, em algum lugar, uma menininha chinesa está aquecendo com o máximo de carga que você consegue usar.";
        else if (resultado == 7)
            frase = "Se você quer algo que nunca teve, você precisa estar disposto a fazer algo que nunca fez.";
        else if (resultado == 8)
            frase = "Se um homem diz que não treina porque tem medo de ficar musculoso demais, pode ter certeza que as bolas dele foram removidas.";
        else if (resultado == 9)
            frase = "Se você é capaz de enviar uma mensagem de celular legível entre as séries, você provavelmente não está treinando pesado o suficiente.";
        else if (resultado == 10)
            frase = "Para mim, a vida é estar continuamente faminto. O significado da vida não é simplesmente existir, sobreviver, mas sim seguir em frente, subir, alcançar, conquistar.";
        else if (resultado == 11)
            frase = "Não existe essa história de overtraining, apenas má nutrição e falta de descanso.";
        else if (resultado == 12)
            frase = "Eu não faço isso pra ser saudável, eu faço isso pra ficar gigante.";
        else if (resultado == 13)
            frase = "Disciplina é fazer algo que você odeia, mas mesmo assim o faz como se estivesse adorando.";
        else if (resultado == 14)
            frase = "Você pensa que treinar é perigoso, experimente ser fraco. Ser fraco é mais perigoso.";
        else if (resultado == 15)
            frase = "Eu não me alimento pelo gosto, mas sim pela função da comida.";

        return frase;
    }

    /**
     * Builds the whole page setup each time the fragment starts; getView is non-null here because
     * onCreateView has already run.
     */
    public void onStart() {
        super.onStart();

        String tela = "";
        String urlAbertura = null;
        Bundle bundle = this.getArguments();

        // Without arguments tela stays empty and none of the setup below runs.
        if(bundle !=null){
            tela = bundle.getString("tela");
            urlAbertura = bundle.getString("urlAbertura");
        }

        if (!tela.equals("")) {
            myWebView = (WebView) getView().findViewById(R.id.webview);
            // Registers this fragment under the name "Android", which is how page script reaches
            // forceClick.
            myWebView.addJavascriptInterface(this, "Android");

            vbLoader = (LinearLayout) getView().findViewById(R.id.vbLoader);
            vbSemConexao = (LinearLayout) getView().findViewById(R.id.vbSemConexao);

            txtFraseLoadingMotivacional = (TextView) getView().findViewById(R.id.txtFraseLoadingMotivacional);
            txtFraseLoadingMotivacional.setText(retornarFraseRandomica());

            // Shown before any load and hidden only by onPageFinished.
            vbLoader.setVisibility(View.VISIBLE);

            final WebSettings webSettings = myWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            String params = "exibirMenu=false&acessoApp=true";

            // Values from AppSession are added only for the HOME screen and only when usuario is
            // non-empty; other screens get just the two fixed flags.
            if (!AppSession.usuario.equals("") && tela.equals("HOME"))
                params += "&authUser=" + AppSession.usuario + "&authPass=" + AppSession.senha;

            // Final copy so the anonymous WebViewClient below can read it.
            final String parametros = params;

            // Interceptar o click do botão Voltar:
            myWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the press is handled; returning false for the release and other keys
                    // lets the host activity process them.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebView webView = (WebView) v;

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:

                                // Back steps through the WebView history first; with no history
                                // the break leads to false and the default back handling runs.
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return true;
                                }
                                break;
                        }
                    }

                    return false;
                }
            });

            myWebView.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only a failed host lookup shows the no-connection panel, and nothing here
                    // hides it again.
                    if (errorCode == ERROR_HOST_LOOKUP) {
                        vbSemConexao.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                public void onPageFinished(WebView view, String url) {
                    // Hides the loader for each finished page, whether started by onStart or by an
                    // intercepted link.
                    vbLoader.setVisibility(View.GONE);
                }

                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Both the prefix and the parsed host must match, so only plain http links to
                    // the portal stay in the WebView.
                    if (url.startsWith("http://portal-treino.example") && "portal-treino.example".equals(Uri.parse(url).getHost())) {

                        // The separator is added even when parametros is already present:
                        // ".../grupos" becomes ".../grupos?exibirMenu=false&acessoApp=true", while
                        // a URL already holding them gains only a trailing "&".
                        if (!url.contains("?"))
                            url += "?";
                        else
                            url += "&";

                        if (!url.contains(parametros))
                            url += parametros;

                        vbLoader.setVisibility(View.VISIBLE);

                        webView.loadUrl(url);
                    } else {
                        abrirLinkBrowser(url);
                    }
                    // Always true, so the WebView never loads the original URL itself: portal
                    // links go through loadUrl above and others open outside.
                    return true;
                }

            });

            myWebView.setWebChromeClient(new WebChromeClient());

            // An explicit urlAbertura wins over tela and always gets "?" plus parametros; a tela
            // matching none of the names loads nothing and the loader stays visible.
            if (urlAbertura != null)
                myWebView.loadUrl(urlAbertura + "?" + parametros);
            else if (tela.equals("HOME"))
                myWebView.loadUrl("http://portal-treino.example?" + parametros);
            else if (tela.equals("MEIA_VIDA"))
                myWebView.loadUrl("http://portal-treino.example/meia-vida?" + parametros);
            else if (tela.equals("TIMELINE"))
                myWebView.loadUrl("http://portal-treino.example/timeline?" + parametros);
            else if (tela.equals("INCLUIR_DUVIDA"))
                myWebView.loadUrl("http://portal-treino.example/duvidas/createMobile?" + parametros);
            else if (tela.equals("AVALIACOES_FISICAS"))
                myWebView.loadUrl("http://portal-treino.example/acompanhamento/acompanhamento?" + parametros);
            else if (tela.equals("ANDAMENTO"))
                myWebView.loadUrl("http://portal-treino.example/andamento/index?" + parametros);
            else if (tela.equals("DIARIO"))
                myWebView.loadUrl("http://portal-treino.example/acompanhamento/diario?" + parametros);
            else if (tela.equals("GRUPOS"))
                myWebView.loadUrl("http://portal-treino.example/grupos?" + parametros);
            else if (tela.equals("ANALISE"))
                myWebView.loadUrl("http://portal-treino.example/monstrificador?" + parametros);

        }

    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; getActivity must be non-null when
     * the link is followed.
     */
    private void abrirLinkBrowser(String url) {
        Uri uri = Uri.parse(url);
        this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
