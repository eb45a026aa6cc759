/*
 * Reading position: book id, chapter index, id or href, a value, a flag, and JSON text.
 */
package jp.drasavia.plus.ui.detail.layout.storenovel;

public interface ReadPosition {
    int getChapterIndex();
    String getBookId();
    String getValue();
    boolean isUsingId();
    String getChapterId();
    String getChapterHref();
    String toJson();
}
