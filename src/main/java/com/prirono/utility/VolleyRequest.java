package com.prirono.utility;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to the web service with Volley and hands the response text, or a readable error
 * message, to the caller. It can show a progress dialog while the request runs.
 */
public class VolleyRequest {

    // One queue for the whole app, made from the application context.
    private static RequestQueue requestQueue;

    private ProgressDialog progressDialog;

    /**
     * Receives the response body as text.
     */
    public interface ResponseListener {
        void onResponse(String response);
    }

    /**
     * Receives a message describing why the request failed.
     */
    public interface ErrorListener {
        void onError(String error);
    }

    public VolleyRequest(Context context, String url, HashMap<String, String> params, boolean showProgress,
                         ResponseListener responseListener, ErrorListener errorListener) {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        Map<String, String> formParams = params == null ? new HashMap<>() : params;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    dismissProgress();
                    responseListener.onResponse(response);
                },
                error -> {
                    dismissProgress();
                    errorListener.onError(errorMessage(error));
                }) {
            @Override
            protected Map<String, String> getParams() {
                return formParams;
            }
        };
        // A retried insert would be posted twice, so the request is sent once only.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);

        getRequestQueue(context).add(stringRequest);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private static String errorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Server is not responding, please try again";
        }
        if (error instanceof NoConnectionError) {
            return "Unable to connect to the server";
        }
        if (error.networkResponse != null) {
            return "Server error " + error.networkResponse.statusCode;
        }
        return "Something went wrong, please try again";
    }
}
