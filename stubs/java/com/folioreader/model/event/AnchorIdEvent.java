// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader.model.event;

/** Posted on the EventBus to scroll the shown chapter to an anchor. */
public class AnchorIdEvent {
    public final String anchorId;

    public AnchorIdEvent(String anchorId) {
        this.anchorId = anchorId;
    }
}
