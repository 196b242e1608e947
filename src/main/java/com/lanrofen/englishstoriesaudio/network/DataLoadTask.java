/*
 * AsyncTask that makes one HTTP request off the main thread and passes the body to a Callback on
 * the main thread. The three-argument constructor sets up a GET; the four-argument one sets up a
 * form-encoded POST built from postParams. doInBackground calls fetch, which checks the network,
 * opens the connection and hands it to readResponse or postRequest. Failures store their message
 * in errorMessage and leave the result empty. onPostExecute passes the result to handleResult,
 * which treats a null or empty body as an error, so even an empty successful response ends in
 * onError.
 */
package com.lanrofen.englishstoriesaudio.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLoadTask extends AsyncTask {
    private Callback callback;
    private Context context;
    private String url;
    private List<HashMap<String,String>> postParams;
    /**
     * Set by the constructor: true means readResponse alone, false means postRequest.
     */
    private Boolean isGet = true;
    /**
     * Written on the background thread when a request fails and read later in handleResult on the
     * main thread. It stays null when the device is offline, because fetch returns before any
     * request is made.
     */
    private String  errorMessage = null;
    public DataLoadTask(Context context, String url, Callback callback) {
        this.url = url;
        this.context = context;
        this.callback = callback;
        this.isGet = true;
    }
    public DataLoadTask(Context context, String url, Callback callback, List<HashMap<String,String>> postParams) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.postParams = postParams;
        this.isGet = false;
    }
    /**
     * Lines are joined without separators, so a body "a\nb" arrives as "ab". An IOException leaves
     * the result as "" and its message in errorMessage.
     */
    private String readResponse (HttpURLConnection connObject) {
        String resp = "";
        try {
            // The connect and read timeouts are 15 seconds each; going over either one throws an
            // IOException into the catch below.
            connObject.setConnectTimeout(15000);
            connObject.setReadTimeout(15000);
            // In a POST the body has already been sent, so the connection is already open and this
            // connect call does nothing.
            connObject.connect();

            // HttpURLConnection throws here for error statuses such as 404, so an error response
            // yields "" along with the exception message.
            InputStream inputStream = connObject.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            resp = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        } finally {
            // The connection is released whether reading succeeded or failed.
            connObject.disconnect();
        }

        return resp;
    }
    private String postRequest (HttpURLConnection connection) {
        String resp = "";
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // Uri.Builder percent-encodes keys and values; getEncodedQuery then joins them as
            // "k1=v1&k2=v2".
            Uri.Builder builder = new Uri.Builder();
            String k = "", v = "";
            // Each map contributes its last entry as one query parameter
            for (int i = 0; i < postParams.size(); ++i) {
                for (Map.Entry<String, String> entry: postParams.get(i).entrySet()) {
                    k = entry.getKey();
                    v = entry.getValue();
                }

                // For example, the maps [{user=a}, {pass=b}] give "user=a&pass=b". k and v live
                // outside the loop, so an empty map adds the previous pair again, or "=" if it is
                // the first map.
                builder.appendQueryParameter(k, v);
            }
            String query = builder.build().getEncodedQuery();
            Log.d("querytest", query);
            OutputStream outputStream = connection.getOutputStream();
            OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream);
            BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);

            // The form body is written in full and the stream closed before readResponse reads the
            // reply from the same connection.
            bufferedWriter.write(query);
            bufferedWriter.flush();

            bufferedWriter.close();
            streamWriter.close();
            outputStream.close();

            resp = readResponse(connection);
        } catch (ProtocolException e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
        }
        return resp;
    }
    protected String fetch(String... strings) {
        // When offline, this returns errorMessage, which is still null in a task that has not run
        // yet; handleResult then shows "No Internet Connection".
        if (!NetworkChecker.getInstance().isNetworkAvailable(context)) {
            return this.errorMessage;
        }
        String resp = "";
        try {
            URL requestUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            if (this.isGet) {
                resp = readResponse(connection);
                Log.d("dulieu","get");
            } else {
                resp = postRequest(connection);
                Log.d("dulieu",resp);
            }
        } catch (MalformedURLException e) {
            this.errorMessage = e.getMessage();
        } catch (IOException e) {
            this.errorMessage = e.getMessage();
        }

        return resp;
    }
    protected void handleResult(String s) {
        super.onPostExecute(s);

        // A null result means the device was offline, and an empty result means the request failed
        // or the body was empty. In both cases the user sees a toast, preferring the stored
        // message, and the callback gets onError.
        if (s == null || s.equals("")) {
            if (this.errorMessage != null) {
                Toast.makeText(this.context, this.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                // The callback always receives "", never errorMessage, which only appears in the
                // toast.
                callback.onError("");
            }
        }
        else if (this.callback != null) {
            this.callback.onSuccess(s);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetch();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground returns fetch's String, which may be null.
        handleResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface Callback {
        void onSuccess(String response);
        void onError(String error);
    }
}
