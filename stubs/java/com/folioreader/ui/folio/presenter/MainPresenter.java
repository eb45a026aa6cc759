// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader.ui.folio.presenter;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.r2_streamer.model.publication.EpubPublication;
import org.readium.r2_streamer.model.publication.link.Link;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a book's manifest from the local EPUB server off the main thread and hands the result to the view on it. */
public class MainPresenter {
    private final MainMvpView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainPresenter(MainMvpView view) {
        this.view = view;
    }

    public void parseManifest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EpubPublication publication = parse(fetch(url));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onLoadPublication(publication);
                        }
                    });
                } catch (IOException | JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onError();
                        }
                    });
                }
            }
        }, "MainPresenter").start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fills only the title, the identifier and the spine links; the library reads the whole
     * manifest into the publication, so its other fields are filled there as well.
     */
    private static EpubPublication parse(String json) throws JSONException {
        JSONObject manifest = new JSONObject(json);
        EpubPublication publication = new EpubPublication();
        JSONObject metadata = manifest.getJSONObject("metadata");
        publication.metadata.title = metadata.isNull("title") ? null : metadata.getString("title");
        publication.metadata.identifier = metadata.isNull("identifier") ? null : metadata.getString("identifier");
        JSONArray spine = manifest.getJSONArray("spine");
        for (int i = 0; i < spine.length(); i++) {
            JSONObject link = spine.getJSONObject(i);
            publication.spines.add(new Link(link.getString("href"), link.optString("rel"), link.optString("typeLink")));
        }
        return publication;
    }
}
