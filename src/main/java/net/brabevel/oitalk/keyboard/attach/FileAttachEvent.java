/*
 * Callback interfaces, one per attach action, that a listener implements to react to camera,
 * contacts, file explorer, gallery or video, and map choices.
 */
package net.brabevel.oitalk.keyboard.attach;

/**
 * 첨부 이벤트
 */
public class FileAttachEvent {

    public interface OnCameraClickListener {
        void onCamera();
    }

    public interface OnContactsClickListener {
        void onContacts();
    }

    public interface OnFileExplorerClickListener {
        void onFileExplorer();
    }

    public interface OnGalleryClickListener {
        void onGallery();
        void onVideo();
    }

    public interface OnMapClickListener {
        void onMap();
    }
}
