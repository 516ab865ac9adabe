/*
 * Shows an expanded notification with five sleep-duration buttons, and each button sends a
 * broadcast to the nested receiver. The broadcast carries a label and the notification id. The
 * receiver reloads the stored session, dismisses the notification and turns the label into an hour
 * count. It then sends that count, with the user's credentials, through SimpleJsonRequest to the
 * questionnaire endpoint on a background thread. The labels given to configurarOpcao must match
 * the strings the receiver compares, or the hour value is sent as an empty string.
 */
package com.zenreza.calculadorasimetria.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenreza.calculadorasimetria.AppSession;
import com.zenreza.calculadorasimetria.R;
import com.zenreza.calculadorasimetria.domain.StatusMsg;

import java.util.HashMap;
import java.util.Map;

import util.SimpleJsonRequest;

public class QualidadeSonoService {
    @SuppressWarnings("deprecation")
    protected Notification notification;

    protected NotificationManager mNotificationManager;

    /**
     * The bigContentView field set below exists from Jelly Bean on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void mostrarNotificacaoQualidadeSono(Context context){

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notificacao_qualidade_sono);
        mNotificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);

        // The same RemoteViews is used as the collapsed content and, further down, as the expanded
        // view.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentText("Verificação de qualidade do sono")
                        .setContent(contentView);

        // A fixed id means each call replaces the one notification instead of adding another, and
        // the receiver can cancel it by this id.
        int idNotificacao = 101;

        // The second argument becomes the PendingIntent request code and must differ per button.
        // If the codes were equal, FLAG_UPDATE_CURRENT would let each call overwrite the previous
        // extras, and every button would send "9h+".
        configurarOpcao(context, contentView , 0 , R.id.btnSono0h , "0h", idNotificacao);
        configurarOpcao(context, contentView , 1 , R.id.btnSonoCincoHorasOuMenos , "5h-" , idNotificacao);
        configurarOpcao(context, contentView , 2 , R.id.btnSonoSeisASeteHoras , "6/7h" , idNotificacao);
        configurarOpcao(context, contentView , 3 , R.id.btnSonoOitoHoras , "8h", idNotificacao);
        configurarOpcao(context, contentView , 4 , R.id.btnSonoNoveHorasOuMais , "9h+", idNotificacao);

        notification = mBuilder.build();
        notification.bigContentView = contentView;
        mNotificationManager.notify(idNotificacao, notification);
    }

    private void configurarOpcao(Context ctx, RemoteViews contentView,  int indice, int refBtn, String rotina, int idNotificacao) {
        Intent switchIntent = new Intent(ctx, qualidadeSonoListener.class);
        switchIntent.putExtra("rotina", rotina);
        switchIntent.putExtra("id-notificacao", idNotificacao);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code.
        PendingIntent pendingswitchIntent = PendingIntent.getBroadcast(ctx, indice, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(refBtn, pendingswitchIntent);
    }

    /**
     * Static nested, so the system can create it without an instance of the outer class.
     */
    public static class qualidadeSonoListener extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The receiver may run in a fresh process where AppSession statics are empty, so the
            // saved session is reloaded before its credentials are used.
            AppSession.carregarSessaoDoDisco(context);
            // Falls back to 0 if the extra is missing.
            int idNotificacao = intent.getIntExtra("id-notificacao", 0);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
            notificationManager.cancel(idNotificacao);

            String horasSono = "";
            // Maps each label to the number sent, for example "5h-" to "5" and "6/7h" to "6"; an
            // unknown label leaves "".
            if(intent.getExtras().get("rotina").equals("0h")){
                horasSono = "0";
            } else if(intent.getExtras().get("rotina").equals("5h-")){
                horasSono = "5";
            } else if(intent.getExtras().get("rotina").equals("6/7h")){
                horasSono = "6";
            } else if(intent.getExtras().get("rotina").equals("8h")){
                horasSono = "8";
            } else if(intent.getExtras().get("rotina").equals("9h+")) {
                horasSono = "9";
            }

            final String horas = horasSono;

            SimpleJsonRequest simpleJsonRequest = new SimpleJsonRequest() {
                @Override
                public Map getParameters() {
                    Map parametros = new HashMap();
                    parametros.put("tipo", "qualidade-sono");
                    parametros.put("horasSono", horas);

                    // Credentials are attached only when a user is stored; AppSession.usuario must
                    // be non-null for this check.
                    if (!AppSession.usuario.equals("")) {
                        parametros.put("authUser", AppSession.usuario);
                        parametros.put("authPass", AppSession.senha);
                    }

                    return parametros;
                }

                // Left empty, so the server's reply has no effect here.
                @Override
                public void afterPost(StatusMsg retorno) {

                }
            };
            // Returns at once, because the request runs on its own thread and onReceive does not
            // wait for it.
            simpleJsonRequest.execute(JsonWebService.MTDenviarQuestionamento);
        }
    }
}
