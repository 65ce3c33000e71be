/*
 * Builds the list of viewable image and video files for a chat room from stored and in-memory
 * messages, working on the disk I/O executor and then notifying the listener on the main thread.
 * init reads the room, chat, mime type and file ids from the intent and starts that load, so items
 * and the current position exist only after onInitDone. Each file is tied to its chat message
 * through ref_id. The model looks that message up in the database to answer creator, bomb, collage
 * and page-count questions. Starting a download or deleting a downloaded file also sends a
 * broadcast naming the message.
 */
package net.brabevel.oitalk.imageviewer.chat.data;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.BCMessages;
import net.brabevel.oitalk.database.ChatroomDB;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.imageviewer.base.data.BIDVModel;

public class CIDVModel extends BIDVModel<_File> {

    private String chatId;
    /**
     * Orders messages by getRegDate, earliest first.
     */
    private Comparator<Chat> regDateComparator = new Comparator<Chat>() {
        @Override
        public int compare(Chat l, Chat r) {
            return l.getRegDate().compareTo(r.getRegDate());
        }
    };
    private String mimeType2;
    private String roomId = "";

    public CIDVModel(Context context, RequestManager glide, OnBIDVModelListener l) {
        super(context, glide, l);
    }

    private void runOnDiskIO(@NonNull Runnable job) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(job);
    }

    private void runOnMainThread(@NonNull Runnable job) {
        AppExecutors.getInstance().getMainThreadExecutor().execute(job);
    }

    private Chat findChatMessage(String id) {
        return DBManager.getInstance().getChatMessage(getGroupId(), roomId, id);
    }

    @Override
    public int beginPos() {
        // With no current item the first page is 0.
        if (getItem(getCurrentPosition()) == null) {
            return 0;
        }
        String refId = getItem(getCurrentPosition()).ref_id;
        int position = 0;
        // Returns the index of the first file whose ref_id matches the current one, so a run of
        // files from one message resolves to its start. With ref_ids [a, b, b, b] and current
        // index 3 the result is 1. Files with a null ref_id are counted but never matched, and
        // with no match the result equals the item count.
        for (_File file : getItems()) {
            if (file.ref_id == null) {
                position++;
                continue;
            }

            if (file.ref_id.equals(refId)) {
                break;
            }
            position++;
        }

        return position;
    }

    @Override
    public void deleteCurrentDownloadFile(Callbacks.Callback0 callback) {
        // The current file is captured before the base delete runs, and the callback uses it.
        final _File currentFile = getCurrentFile();
        super.deleteCurrentDownloadFile(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // The caller's callback runs first. The broadcast follows only when there was a
                // current file.
                if (callback != null) {
                    callback.onDone();
                }
                if (currentFile == null) {
                    return;
                }
                String id = currentFile.ref_id;
                Intent intent = new Intent("net.brabevel.oitalk.delete_file_download");
                intent.putExtra("group_id", getGroupId());
                intent.putExtra("room_id", roomId);
                intent.putExtra("id", id);
                getContext().sendBroadcast(intent);
            }
        });
    }

    @Override
    public long downloadFile(_File file) {
        long downId = super.downloadFile(file);
        // A negative id from the base download is returned as is, and no broadcast is sent.
        if (downId < 0) {
            return downId;
        }

        String id = file.ref_id;
        Intent intent = new Intent("net.brabevel.oitalk.file_download");
        intent.putExtra("down_id", downId);
        intent.putExtra("id", id);
        getContext().sendBroadcast(intent);

        return downId;
    }

    @Override
    public int findPosition(String id) {
        // With no list the position is 0. Otherwise this is the index of the first item whose id
        // equals id, or the item count when none does.
        if (getItems() == null) {
            return 0;
        }
        int position = 0;
        for (_File item : getItems()) {
            if (item.getId().equals(id)) {
                break;
            }
            position++;
        }

        return position;
    }

    @Override
    public String getCreatorId() {
        _File file = getCurrentItem();
        Chat chat = file != null ? findChatMessage(file.ref_id) : null;
        // An empty string is returned when there is no current item or its message is not stored.
        return chat != null ? chat.creator_id : "";
    }

    @Override
    public _File getCurrentFile() {
        return getItem(getCurrentPosition());
    }

    @Override
    public _File getCurrentItem() {
        return getItem(getCurrentPosition());
    }

    @Override
    public _File getFile(int position) {
        _File file = getItem(position);
        // A finished upload that has a server _id and a name is an image candidate. For image
        // names, the download id and downloaded byte count are refreshed from FileDownloader on
        // the shared item before it is returned.
        if (!file.isUploading() && !Utils.isEmpty(file._id) && !Utils.isEmpty(file.name)) {
            if (FileUtil.isImageFile(file.name)) {
                file.down_id = FileDownloader.getId(file._id);
                file.downBytes = FileDownloader.getDownBytes(file._id);
            }
        }
        return file;
    }

    @Override
    public void init(Intent intent) {
        // The base init runs first. The intent strings are read after it, and the load it starts
        // finishes asynchronously.
        super.init(intent);

        // load files
        roomId = getIntentStrByName(intent, "room_id");
        chatId = getIntentStrByName(intent, "chat_id");
        mimeType2 = getIntentStrByName(intent, "mime_type");
        String fileId = getIntentStrByName(intent, "file_id");
        loadFiles(getGroupId(), roomId, fileId);
    }

    @Override
    public boolean isBomb(int position) {
        // Positions outside 0..count-1 are treated as not bomb messages.
        if (position < 0 || position > getItemCount() - 1) {
            return false;
        }

        _File file = getItem(position);
        if (file == null) {
            return false;
        }

        Chat chat = findChatMessage(file.ref_id);
        return chat != null ? chat.isBombType() : false;
    }

    @Override
    public boolean isCollagePhotos() {
        _File file = getItem(getCurrentPosition());
        Chat chat = file != null ? (file.ref_id != null ? findChatMessage(file.ref_id) : null) : null;
        // True only when the current file's message carries a non-empty files list, that is, a
        // collage.
        return chat != null && chat.msg != null && chat.msg.files != null && !chat.msg.files.isEmpty();
    }

    @Override
    public void loadFiles(String groupId, String roomId, String fileId) {
        runOnDiskIO(new Runnable() {
            @Override
            public void run() {
                Debug.beginTimeTracking("**** loadFiles");
                Debug.beginTimeTracking("**** file find");
                // Stored messages are gathered first, then in-memory ones from BCMessages are
                // appended, and the combined list is sorted by Chat's own ordering when it has
                // more than one entry.
                List<Chat> files = ChatroomDB.getInstance().getChatImageWithVideo(groupId, roomId);
                Debug.endTimeTracking("**** file find");

                files.addAll(BCMessages.getImagesWithVideos(roomId));

                Debug.endTimeTracking("**** loadFiles");

                List<_File> items = new ArrayList<>();
                int size = files.size();

                if (size > 1) {
                    Collections.sort(files);
                }

                for (int i = 0; i < size; i++) {
                    Chat chat = files.get(i);
                    // Messages that did not succeed are skipped.
                    if (!chat.isSuccess()) {
                        continue;
                    }

                    if (chat.isBombType()) {
                        // Bomb messages are replaced by their in-memory copy. If none is found,
                        // chat becomes null and the message adds nothing.
                        chat = BCMessages.find(roomId, chat._id, 0L);
                    }

                    if (chat != null && chat.msg != null) {
                        // An image message with collage files adds all of them as they are.
                        // Otherwise the single attached file is added and tagged with the message
                        // id as its ref_id.
                        List<_File> collageFiles = chat.isImg() ? chat.msg.getFiles() : null;
                        if (collageFiles != null && !collageFiles.isEmpty()) {
                            items.addAll(collageFiles);
                        } else if (chat.msg.file != null) {
                            _File file = chat.msg.file;
                            file.ref_id = chat._id;
                            items.add(file);
                        }
                    }
                }

                // Items and the current position are set on the disk thread. Only the listener
                // call is moved to the main thread.
                setItems(items);
                setCurrentPosition(findPosition(fileId));
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnBIDVModelListener != null) {
                            mOnBIDVModelListener.onInitDone();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void sort(List<_File> files) {
    }

    @Override
    public int totalPageCount() {
        // The page count is the number of files in the current message's collage, and 0 when there
        // is no current file, no stored message or no files list.
        _File file = getItem(getCurrentPosition());
        if (file == null) {
            return 0;
        }

        Chat chat = findChatMessage(file.ref_id);
        return chat != null && chat.msg != null && chat.msg.files != null ? chat.msg.files.size() : 0;
    }

    @Override
    public void uninit() {
        super.uninit();
    }

}
