package net.brabevel.oitalk.group.board;

/**
 * Asks for a preview of url for the board identified by boardId.
 */
public interface GetUrlPreviewListener {
    void getUrlPreview(String url, String boardId);
}
