/*
 * Fetches one page through the MediaWiki parse API and returns its rendered HTML, turning a failed
 * HTTP status or an API error reply into an IOException.
 */
package com.example.essentialsplus.wiki;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reads a page's HTML from a MediaWiki parse API. */
public class WikiApi
{
    private final OkHttpClient http;
    private final String baseUrl;

    public WikiApi(OkHttpClient http, String baseUrl)
    {
        this.http = http;
        this.baseUrl = baseUrl;
    }

    public String page(String title) throws IOException
    {
        // formatversion=2 makes parse.text a plain string, which is read at the end; redirects=1
        // makes a redirect title return the page it points to.
        HttpUrl url = HttpUrl.get(baseUrl + "/api.php").newBuilder()
            .addQueryParameter("action", "parse")
            .addQueryParameter("format", "json")
            .addQueryParameter("formatversion", "2")
            .addQueryParameter("prop", "text")
            .addQueryParameter("redirects", "1")
            .addQueryParameter("page", title)
            .build();
        // execute blocks the calling thread, and try-with-resources closes the response on return
        // and on each throw.
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute())
        {
            if (!response.isSuccessful())
            {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // The API can send an error object with a successful status, so the error's info text
            // becomes the exception message.
            if (json.has("error"))
            {
                throw new IOException(json.getAsJsonObject("error").get("info").getAsString());
            }
            return json.getAsJsonObject("parse").get("text").getAsString();
        }
    }
}
