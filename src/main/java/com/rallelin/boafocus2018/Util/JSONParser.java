/*
 * Sends HTTP requests and returns the status code and body as text. postJson and getJson each open
 * and set up their own connection, then pass it to readResponse, which sends the request if
 * needed, reads the matching stream, disconnects and packs the result. No connection is kept
 * between calls, so one instance can serve several requests in turn.
 */
package com.rallelin.boafocus2018.Util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON over HTTP. Both calls return {response code, body}; the body is "" when the server sends
 * none, and a failed connection throws IOException.
 */
public class JSONParser {

    private Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    // posts the JSON body to the url
    public String[] postJson(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only connecting is bounded, at 10000 ms (10 s); reading the reply uses the connection's
        // default read timeout.
        connection.setConnectTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is encoded once so the announced length counts bytes, not characters; for
        // example "é" is one char but two UTF-8 bytes.
        byte[] bytes = body.getBytes("UTF-8");
        // Fixed-length mode sends the length up front and streams without buffering, so exactly
        // bytes.length bytes must be written.
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = null;
        try {
            out = connection.getOutputStream();
            out.write(bytes);
        } catch (IOException e) {
            // The connection is dropped before rethrowing; the finally block still closes out if
            // it was opened.
            connection.disconnect();
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return readResponse(connection);
    }

    // fetches the url with GET
    public String[] getJson(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        // GET is the default method, so only Accept is set; nothing goes out until readResponse
        // asks for the code.
        connection.setRequestProperty("Accept", "application/json");
        return readResponse(connection);
    }

    private String[] readResponse(HttpURLConnection connection) throws IOException {
        String[] result = new String[2];
        int code = connection.getResponseCode();
        String body = "";
        // Bodies of codes 400 and up are on the error stream, which can be null, leaving the body
        // "".
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line ends, so each line gets "\n" back; a reply of {} comes
                    // out as "{}\n".
                    sb.append(line).append("\n");
                }
                reader.close();
                body = sb.toString();
            } catch (IOException e) {
                // A failed read returns no partial body: the stream is closed, the connection
                // dropped and the exception rethrown.
                Log.e("JSONParser", "Error reading response " + e.toString());
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                connection.disconnect();
                throw e;
            }
        }
        connection.disconnect();
        result[0] = String.valueOf(code);
        result[1] = body;
        return result;
    }
}
