/*
 * Base for fire-and-forget GET calls: a subclass supplies the parameters and a callback. execute
 * runs webGet on a new thread and reads "status" and "message" from the JSON reply. It calls
 * afterPost only when status is true. afterPost runs on that worker thread, not on the UI thread.
 */
package util;

import com.zenreza.calculadorasimetria.domain.StatusMsg;
import com.zenreza.calculadorasimetria.service.JsonWebService;

import java.util.Map;

import org.json.JSONObject;

public abstract class SimpleJsonRequest {

    abstract public Map getParameters();

    abstract public void afterPost(StatusMsg retorno);

    /**
     * url is a method name appended to JsonWebService.urlApi, not a full URL.
     */
    public void execute(final String url){
        Thread t = new Thread() {

            public void run() {

                StatusMsg statusMsg = new StatusMsg();

                try {
                    JsonWebService webService = new JsonWebService();
                    String response = webService.webGet(url, getParameters());

                    if (response == null) {
                        statusMsg.msg = "[OFFLINE]";
                        statusMsg.status = false;
                    } else {
                        try {
                            JSONObject o = new JSONObject(response);
                            statusMsg.msg = o.get("message").toString();
                            statusMsg.status = o.getBoolean("status");
                        } catch (Exception e) {
                            statusMsg.status = false;
                        }
                    }

                    // A false status, a null response or unparsable JSON is only printed, and the
                    // thread returns without calling afterPost, so subclasses never see failures.
                    if (!statusMsg.status) {
                        //retornou com erro do servidor
                        System.out.println("===Falha:"+statusMsg.msg);
                        return;
                    }
                } catch (Exception e) {
                    System.out.println("====erro: simpleJsonRequest");
                    return;
                }

                afterPost(statusMsg);
            }
        };

        t.start();
    }
}
