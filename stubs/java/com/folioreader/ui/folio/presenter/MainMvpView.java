// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader.ui.folio.presenter;

import org.readium.r2_streamer.model.publication.EpubPublication;

public interface MainMvpView {
    void onLoadPublication(EpubPublication publication);

    void onError();
}
