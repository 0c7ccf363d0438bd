/*
 * Sends one SDK web-service call as an AsyncTask: doInBackground posts the request's parameters as
 * a UTF-8 form to the service URL with the operation name appended, and returns the reply body or
 * a string starting with TIME_OUT. onPostExecute, on the UI thread, stores that string in the
 * request details and reports the request to eMMaBaseSDK as failed or complete depending on that
 * prefix. The details and context given to the constructor are held for those callbacks.
 */
package com.solvalio.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class is responsible of making request to the server.
 *
 */
class eMMaCustomRequest extends AsyncTask<String, Void, String>
{
    /**
     * Carries idws, tag and the parameters map, and receives the response string once the call
     * ends.
     */
    eMMaRequestDetails details;
    Map<String,Object> userInfo;

    Context context;

    /**
     * An android.os.Process thread priority applied to the worker thread when the call starts.
     */
    int priorityThread;

    //This url is used only for errors occurred with the SDK
    private static final String keMMaWebservicesErrorURL = "https://api.vendor.example/sdk/errors/ErrorsWS.php";

    eMMaCustomRequest(Context context, eMMaRequestDetails erd, Map<String,Object> extras, int priority)
    {
        details = erd;
        userInfo = extras;
        priorityThread = priority;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... data)
    {
        // Set on the AsyncTask pool thread running this call, which may be reused for later tasks.
        android.os.Process.setThreadPriority(priorityThread);

        String url = eMMaBaseSDK.getInstance().getWebServiceURL();

        // Requests with idws 8 go to the fixed error-report URL instead of the configured one; the
        // operation value is still appended below.
        if (details.idws == 8) url = keMMaWebservicesErrorURL; //eMMa Error report
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established. Default 15s
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds. Default 15s
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);

        SchemeRegistry schReg = new SchemeRegistry();

        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", new eMMaSSLSocketsFactory(), 443));

        // A new single-connection manager is made for each request and shut down once the call
        // ends.
        SingleClientConnManager conMgr = new SingleClientConnManager(httpParameters, schReg);
        HttpClient httpClient = new DefaultHttpClient(conMgr, httpParameters);

        //Add to find the operation to execute
        if(details.parameters.containsKey("operation")) url+=details.parameters.get("operation");

        // The operation value is appended directly to the base, so the base URL must end with a
        // slash.
        HttpPost httpPost = new HttpPost(url);
        String respuesta = null;

        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Built only for the log line below; it lists every entry, including operation, with null
        // values printed as null.
        String paramsString = "APICall: "+details.parameters.get("operation")+" - ";

        try{
            for (Map.Entry<String, String> entry: details.parameters.entrySet())
            {
                paramsString+=entry.getKey()+": "+entry.getValue()+"; ";
                try{
                    // The operation key travels in the URL rather than the form, and entries with
                    // null values are not sent.
                    if(!entry.getKey().equals("operation") && entry.getValue()!=null) nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                catch(Exception e){
                    eMMaBaseSDK.Log("Error sending parametre:"+entry.getKey()+" value:"+entry.getValue()+" to method "+details.parameters.get("operation"));
                }
            }
        }
        catch(Exception e){
            eMMaBaseSDK.Log("Error preparing parametres to call method: "+details.parameters.get("operation"));
        }

        try {
            // If encoding fails the error is logged and the post is still sent, with no body set.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        }
        catch(Exception e){
            e.printStackTrace();
            eMMaBaseSDK.Log("Error sending parametres to method: "+details.parameters.get("operation"));
        }
        eMMaBaseSDK.Log(paramsString);

        try {

            // BasicResponseHandler returns the body for statuses below 300 and throws
            // HttpResponseException, a ClientProtocolException, for 300 and above, which lands in
            // the CPE branch.
            respuesta = httpClient.execute(httpPost, responseHandler);
            // A success with no body (e.g. 204) gives null: it completes as an empty reply.
            if (respuesta == null) respuesta = "";

        } catch (UnknownHostException e) {
            // Every failure becomes a string starting with TIME_OUT, whatever its cause, since
            // onPostExecute only checks that prefix; the suffix names the exception. The narrower
            // catches must stay above IOException and Exception.
            respuesta = "TIME_OUT UHE";
            Log.d("WebServiceManager", "UnknownHostException de sdkWebServiceCall " + e.getMessage());
        } catch (SocketTimeoutException e) {
            respuesta = "TIME_OUT STE";
            Log.d("WebServiceManager", "SocketTimeoutException de sdkWebServiceCall " + e.getMessage());
        } catch (ClientProtocolException e) {
            respuesta = "TIME_OUT CPE";
            Log.d("WebServiceManager", "ClientProtocolException de sdkWebServiceCall " + e.getMessage());
        } catch (SocketException e) {
            respuesta = "TIME_OUT SE";
            Log.d("WebServiceManager", "SocketException de sdkWebServiceCall " + e.getMessage());
        }catch (IOException e) {
            respuesta = "TIME_OUT IOE";
            Log.d("WebServiceManager", "IOException de sdkWebServiceCall " + e.getMessage());
        } catch (Exception e) {
            respuesta = "TIME_OUT EX";
            Log.d("WebServiceManager", "IOException de sdkWebServiceCall " + e.getMessage());
            e.printStackTrace();
        }
        // Runs on success and failure alike, because every exception is caught above.
        conMgr.shutdown();
        return respuesta;
    }

    @Override
    protected void onPostExecute(final String response)
    {
        // Stored before the callbacks so their handlers read the reply from details; response is
        // never null, as every path in doInBackground assigns a string.
        details.response = response;

        // A server reply whose body itself begins with TIME_OUT is also treated as a failure.
        if (response.startsWith("TIME_OUT"))
        {
            eMMaBaseSDK.onRemoteCallFailed(this);
        }
        else {
            eMMaBaseSDK.onRemoteCallComplete(context, this);
        }
    }

    @Override
    public String toString(){
        // Identifies the request by its web-service id and tag, as in Request (ID=8) (TAG=x).
        return "Request (ID="+details.idws+") (TAG="+details.tag+")";
    }
}
