/*
 * Fetches a quote over HTTP on a background thread and hands its text to QuoteCallback on the main
 * thread, or null on any failure. doInBackground makes a GET request and reads the whole body only
 * on status 200. It parses the body as a JSON array and takes the h field of the first object.
 * Every exception is printed and leaves the result null.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FetchQuoteTask extends AsyncTask {
    public final QuoteCallback callback;
    public final WeakReference<Context> contextRef;
    public final boolean showProgress;
    public AlertDialog dialog;

    public FetchQuoteTask(Context context, QuoteCallback callback) {
        contextRef = new WeakReference<>(context);
        // Fixed at false, so this task never creates or dismisses a dialog.
        showProgress = false;
        this.callback = callback;
    }

    @Override
    public final void onPreExecute() {
        if (showProgress && contextRef.get() != null) {
            dialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            dialog.show();
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] quote = Arrays.copyOf(params, params.length, String[].class);
        String result = null;
        try {
            // The endpoint comes from a system property, with a built-in default when the property
            // is unset.
            URL url = new URL(System.getProperty("effectiveone.quotes.url", "https://zenquotes.io/api/random"));
            HttpURLConnection httpsUrlConnection = (HttpURLConnection) url.openConnection();
            httpsUrlConnection.setRequestProperty("Content-Type", "application/json");
            httpsUrlConnection.setRequestMethod("GET");
            httpsUrlConnection.connect();

            JSONObject respJSON = new JSONObject();
            int respCode = httpsUrlConnection.getResponseCode();
            String respMessage = httpsUrlConnection.getResponseMessage();

            if (respCode == HttpURLConnection.HTTP_OK) {
                String serverResponse = "";

                BufferedInputStream bis = new BufferedInputStream(httpsUrlConnection.getInputStream());
                InputStreamReader iSR = new InputStreamReader(bis);
                BufferedReader bufferedReader = new BufferedReader(iSR);
                StringBuilder builder = new StringBuilder();

                // The finally block closes the reader and disconnects even when a read throws; the
                // IOException then reaches the outer catch.
                try {
                    String inputLine;
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        // Lines are joined without separators, which does not affect JSON parsing.
                        builder.append(inputLine);
                    }
                } finally {
                    bufferedReader.close();
                    httpsUrlConnection.disconnect();
                }

                serverResponse = builder.toString(); // 读取请求结果

                try {
                    JSONArray quotesJSON = new JSONArray(serverResponse);
                    // An empty array leaves result null; a body that is not a JSON array, or whose
                    // first object lacks h, is caught below.
                    if (quotesJSON.length() > 0) {
                        result = quotesJSON.getJSONObject(0).getString("h");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (final ProtocolException e) {
            // Any failure is only printed, so the method still returns the null result.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        // The callback also runs with null, so callers must treat null as no quote.
        if (callback != null) {
            callback.onQuoteReceived((String) result);
        }
        if (showProgress) {
            AppUtils.dismissDialogSafely(dialog);
        }
    }

    /**
     * Receives the quote text, or null when nothing could be fetched.
     */
    public interface QuoteCallback {
        void onQuoteReceived(String result);
    }

}
