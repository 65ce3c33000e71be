/*
 * Builds, imports, shares and downloads vCard files for one Context. create writes a vCard 3.0
 * file named after the given name into the contents directory and reports its Uri to the shared
 * listener on the calling thread. share copies the Uri set by setData into a private temp file in
 * the background, renames it after the card's formatted name and reports the new Uri. download
 * saves a URL under a random name, and open parses a file and launches the add-contact screen
 * through AddContactIntent. Set listeners before calling these methods, because create reads its
 * listener immediately.
 */
package net.brabevel.common.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ezvcard.Ezvcard;
import ezvcard.VCardVersion;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.UUID;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * T is the concrete subclass, so setters and actions return that type for chaining.
 */
public class VCardBuilder<T extends VCardBuilder> {
    private Context context = null;
    private Uri data = null;
    private VCard.OnSharedListener sharedListener = null;
    private VCard.OnDownloadListener downloadListener = null;

    public VCardBuilder(Context context) {
        this.context = context;
    }

    private void addToContacts(ezvcard.VCard vcard) {
        if (vcard == null) {
            return;
        }

        // Missing formatted names become "". AddContactBuilder then keeps at most three phones and
        // three emails and only the last address. build starts the activity without asking for a
        // result.
        AddContactIntent.with(getContext())
            .addContactName(vcard.getFormattedName() != null ? vcard.getFormattedName().getValue() : "")
            .addPhoneNumberAll(vcard.getTelephoneNumbers())
            .addEmailAll(vcard.getEmails())
            .addAddressAll(vcard.getAddresses())
            .build();
    }

    //  deleteFile()
    private boolean deleteFile(String location) {
        boolean res = false;
        File tempFile = new File(location);
        if (tempFile.delete()) {
            res = true;
        }

        return res;
    }

    //  downloadInBackground()
    private void downloadInBackground(final String urlString,
                                      final Callbacks.Callback2 doneCb) {
        // The download and the file write both run inside this runnable. doneCb is therefore
        // invoked on whichever thread ThreadUtil runs it on.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(urlString);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // download the file
                    input = new BufferedInputStream(
                        url.openStream(), 8192);

                    File dir = new File(getContentsDir());
                    if (dir.exists() == false) {
                        dir.mkdirs();
                    }

                    // makeFileName gives 32 hex characters, the 36-character UUID without its four
                    // hyphens, and no extension is added.
                    String path = dir.getPath() + "/" + makeFileName();
                    output = new FileOutputStream(path);

                    byte data[] = new byte[1024];
                    int count;

                    // Copies up to 1024 bytes per read until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1) {
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                    // Result code 0 means success, with the saved file's path as extra.
                    if (doneCb != null) {
                        doneCb.onDone(0, path);
                    }
                } catch (Exception e) {
                    String em = e.getMessage();

                    if (doneCb != null) {
                        // Any exception, from a bad URL to a write error, is reported as -1 with a
                        // null extra.
                        doneCb.onDone(-1, null);
                    }
                } finally {
                    // The finally block covers the error path. On success the streams were already
                    // closed, and any IOException from closing again is ignored.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            //Ignore.
                        }
                    }

                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            //Ignore.
                        }
                    }
                }
            }
        };

        ThreadUtil.runOnBackgroundThread(r);
    }

    //  getContentsDir()
    private String getContentsDir() {
        // Takes the parent of the internal files directory and appends "contents". If getFilesDir
        // is X/files, the result is X/contents.
        String res = "";

        File root = getContext().getFilesDir();

        try {
            res = root.getParent() + "/" + "contents";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    //  isInsideDir()
    private boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symlinks, so a name like "../x" maps outside dir
            // and fails the check.
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "contents2" from matching and
            // excludes dir itself. Resolution errors count as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //  readFormattedName()
    private String readFormattedName(String filePath) {
        // Returns "" when parsing fails or the card has no formatted name.
        String res = "";
        ezvcard.VCard vcard = parseCard(filePath);
        if (vcard != null) {
            if (vcard.getFormattedName() != null) {
                res = vcard.getFormattedName().getValue();
            }
        }

        return res;
    }

    //  parseCard()
    private ezvcard.VCard parseCard(String filePath) {
        ezvcard.VCard res = null;

        try (FileReader reader = new FileReader(filePath)) {
            // Only the first card in the file is used. On an IOException the trace is printed and
            // null is returned.
            res = Ezvcard.parse(reader).first();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return res;
    }

    //  renameFile()
    private boolean renameFile(File src, File dst) {
        // Returns false when src is null or missing; otherwise it returns the result of renameTo.
        boolean res = false;

        if (src != null && src.exists() == true) {
            res = src.renameTo(dst);
        }

        return res;
    }

    // Copies the content behind fromUri into a private file, then renames it after the card's name.
    private void copyToLocal(final Uri fromUri, final String filename, final Callbacks.Callback2 doneCb) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Context context = getContext();

                ContentResolver resolver = context.getContentResolver();
                ReadableByteChannel inputChannel = null;
                WritableByteChannel outputChannel = null;

                Uri uri = null;

                try {
                    inputChannel = Channels.newChannel(resolver.openInputStream(fromUri));
                    // Points at the private file that openFileOutput creates under the same name.
                    // A null uri later marks failure.
                    uri = Uri.parse(context.getFileStreamPath(filename).toURI().toString());
                    outputChannel = context.openFileOutput(filename, Context.MODE_PRIVATE).getChannel();
                    // flip switches the buffer to reading before each write, and compact keeps any
                    // bytes the write left over. After end of stream, the final flip and drain
                    // loop writes the remainder, because one write may not take everything.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(8192);

                    while (inputChannel.read(buffer) != -1) {
                        ((Buffer) buffer).flip();
                        outputChannel.write(buffer);
                        buffer.compact();
                    }

                    ((Buffer) buffer).flip();

                    while (buffer.hasRemaining()) {
                        outputChannel.write(buffer);
                    }
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                    // Clearing uri sends the callback down the failure branch with -1.
                    uri = null;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    uri = null;
                } finally {
                    if (inputChannel != null) {
                        try {
                            inputChannel.close();
                        } catch (IOException e) {
                            //Ignore.
                        }
                    }

                    if (outputChannel != null) {
                        try {
                            outputChannel.close();
                        } catch (IOException e) {
                            //Ignore.
                        }
                    }
                }

                if (uri != null) {
                    Uri vcfUri = null;

                    // 파일명 변경.
                    String newName = readFormattedName(uri.getPath());
                    if (TextUtils.isEmpty(newName) == false) {
                        File dir = new File(getContentsDir());
                        if (dir.exists() == false) {
                            dir.mkdirs();
                        }
                        File vcfFile = new File(dir + "/" + newName + ".vcf");
                        // vcfUri stays null when the name is empty or would resolve outside the
                        // contents directory.
                        if (isInsideDir(dir, vcfFile)) {
                            vcfUri = Uri.parse(vcfFile.toURI().toString());
                            renameFile(new File(uri.getPath()), new File(vcfUri.getPath()));
                        }
                    }

                    // After a rename the temp path no longer exists. Otherwise this removes the
                    // unnamed temp copy.
                    deleteFile(uri.getPath());

                    if (doneCb != null) {
                        // Reports 0 even when vcfUri is null because no usable name was found.
                        doneCb.onDone(0, vcfUri);
                    }
                } else {
                    if (doneCb != null) {
                        doneCb.onDone(-1, null);
                    }
                }
            }
        };

        ThreadUtil.runOnBackgroundThread(r);
    }

    //  create()
    public T create(String firstName, String phoneNumber, String phoneType) {
        // phoneNumber must not be null, because replace is called on it.
        ezvcard.VCard vcard = new ezvcard.VCard();

        // first/full name
        StructuredName n = new StructuredName();
        n.setGiven(firstName);
        vcard.setStructuredName(n);
        vcard.setFormattedName(firstName);

        // 폰번호
        TelephoneType phoneTypeEnum = TelephoneType.find(phoneType);
        // Unrecognised or null type names fall back to CELL.
        if (phoneTypeEnum == null) {
            phoneTypeEnum = TelephoneType.CELL;
        }

        // Hyphens are stripped, so "555-0100" is stored as "5550100".
        vcard.addTelephoneNumber(phoneNumber.replace("-", ""), phoneTypeEnum);
        Uri vcfUri = null;

        // The file is written only when firstName is non-empty. The write happens synchronously on
        // the calling thread.
        if (TextUtils.isEmpty(firstName) == false) {
            try {
                File dir = new File(getContentsDir());
                if (dir.exists() == false) {
                    dir.mkdirs();
                }

                File file = new File(dir + "/" + firstName + ".vcf");
                // Rejects names such as "../x" that would resolve outside the contents directory.
                if (isInsideDir(dir, file)) {
                    vcfUri = Uri.parse(file.toURI().toString());
                    Ezvcard.write(vcard).version(VCardVersion.V3_0).go(file.toPath());
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Invoke OnSharedListener
        if (sharedListener != null) {
            // Called on the caller's thread, with null when no file path was produced.
            sharedListener.onSharedDone(vcfUri);
        }

        return (T) this;
    }

    public T download(String fileUrl) {
        // The result code is dropped. The listener gets the saved path, or "" on failure.
        downloadInBackground(fileUrl, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object extra) {
                if (downloadListener != null) {
                    downloadListener.onDownloadDone(((extra != null) ?
                        (String) extra : ""));
                }
            }
        });

        return (T) this;
    }

    //  getContext()
    protected Context getContext() {
        return context;
    }

    //  getUri()
    protected Uri getUri() {
        return data;
    }

    /**
     * Used both for downloaded files and for share's temp copy.
     */
    protected String makeFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    //  open()
    public T open(String filePath) {
        // If parsing fails, addToContacts returns early and no screen is launched.
        ezvcard.VCard vcard = parseCard(filePath);
        addToContacts(vcard);
        return (T) this;
    }

    //  setData()
    public T setData(Uri fileUri) {
        // The source Uri that share reads from; set it before calling share.
        data = fileUri;
        return (T) this;
    }

    public T setOnDownloadListener(VCard.OnDownloadListener listener) {
        downloadListener = listener;
        return (T) this;
    }

    //  setOnSharedListener()
    public T setOnSharedListener(VCard.OnSharedListener listener) {
        sharedListener = listener;
        return (T) this;
    }

    //  share()
    public T share() {
        // The listener receives the renamed file's Uri, or null when copying or naming failed.
        Uri uri = getUri();
        String filename = makeFileName();
        copyToLocal(uri, filename, new Callbacks.Callback2() {
            @Override
            public void onDone(int result, Object extra) {
                if (sharedListener != null) {
                    sharedListener.onSharedDone(((extra != null) ?
                        (Uri) extra : null));
                }
            }
        });
        return (T) this;
    }
}
