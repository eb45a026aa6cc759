/*
 * Downloads EPUB files over HTTP into the app's external cache and reads EPUB XML to find the
 * package document, the navigation document and the ordered page image paths. A download gets its
 * target from getEpubFilePath, a name made by MD5.getHash from the URL under a "data" folder. It
 * streams the body into a sibling file ending in "-dl", renames that file to the target on success
 * and reports each stage to an EpubFileDownloadListener. Parsing goes from container.xml to the
 * rootfile full-path, then from that OPF document to the nav href or the image list, using GsonXml
 * mappings declared as inner classes. The shared instance keeps no state between calls.
 */
package jp.drasavia.manager;

import android.app.Application;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.network.Api;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;
import jp.mediado.mdbooks.io.ContentReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpubManager {

    /**
     * Single shared instance, made on the first getIns call; the class has no instance fields, so
     * each method depends only on its arguments and the application.
     */
    public static EpubManager instance;

    /**
     * Creates the instance on first use and returns that same one afterwards.
     */
    public static EpubManager getIns() {
        if (instance == null)
            instance = new EpubManager();
        return instance;
    }

    private EpubManager() {
    }

    /**
     * Reads the whole stream with the platform default charset. readLine strips each line break,
     * so a newline is added back after every line. The reader, and with it the stream, is closed
     * only on success. A read error gives an empty result.
     */
    public String getInputStreamToString(InputStream stream) {

        String out = "";

        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        try {
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine accepts "\n", "\r" or "\r\n" as a break, and each line gets "\n"
                // appended, so "a\r\nb" becomes "a\nb\n" and any non-empty result ends with a
                // newline.
                stringBuffer.append(line).append('\n');
            }
            bufferedReader.close();
            out = "" + stringBuffer;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;

    }

    /**
     * Returns the folder part of a slash path with its trailing slash, so manifest hrefs can be
     * prefixed into archive paths: "OEBPS/content.opf" splits into ["OEBPS", "content.opf"], the
     * loop stops before the last part and gives "OEBPS/". A path with no slash gives "", and a
     * null path gives null.
     */
    private String getPathFolder(String srcPath) {
        if (srcPath == null) return null;

        String outPath = "";
        String[] split = srcPath.split("/");

        for (int i = 0; i < split.length - 1; i++) {
            outPath += split[i] + "/";
        }

        return outPath;

    }

    /**
     * Callback base class with empty bodies, so callers override only the events they need. The
     * decypt value given to a download is handed back unchanged in onStart and onComplete; onStart
     * receives the temporary "-dl" path while onComplete receives the final file.
     */
    public static class EpubFileDownloadListener {
        public void onStart(String filePath, String decypt) {
        }

        public void onComplete(File file, String decypt) {

        }

        public void onProgress(long bytesWritten, long totalSize) {
        }

        public void onFailure(String message, String filePath) {
        }

        public void onCancel() {
        }
    }

    /**
     * Plain value holder for one download's path, decypt value, byte counts and start, completion
     * and error flags; the constructor copies each argument into the matching field.
     */
    public static class EpubData {
        public String mFilePath = null;
        public String mDecypt = null;
        public boolean mIsComplete = false;
        public long mBytesWritten = 0;
        public long mTotalSize = 0;
        public boolean mIsError = false;
        public boolean mIsStart = false;

        EpubData(String filePath, String decypt, boolean isComplete, long bytesWritten, long totalSize, boolean isError, boolean isStart) {
            mFilePath = filePath;
            mDecypt = decypt;
            mIsComplete = isComplete;
            mBytesWritten = bytesWritten;
            mTotalSize = totalSize;
            mIsError = isError;
            mIsStart = isStart;
        }
    }

    /**
     * Builds the cache location for a URL or path from the value MD5.getHash returns for it, so
     * equal inputs share one file. Only the "data" folder is created here, not the returned file.
     * Any exception yields null.
     */
    public String getEpubFilePath(String filePath) {
        try {
            Application app = BaseDrasaviaApplication.getIns();

            String dir = app.getExternalCacheDir() + "/data";

            File filesDir = new File(dir);
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            dir = dir + "/" + MD5.getHash(filePath);

            return dir;
        } catch (Exception e) {
        }
        return null;
    }

    // data 폴더 전체 삭제
    public void deleteFileAll() {
        try {
            Application app = BaseDrasaviaApplication.getIns();
            String dataDirPath = app.getExternalCacheDir() + "/data";
            // Removes the whole folder that getEpubFilePath writes into, including any partial
            // "-dl" files; failures are only logged.
            DeleteDir(dataDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first: children go before their folder because File.delete cannot remove a
     * non-empty directory. If the path is not a directory, listFiles returns null and the loop
     * throws, which deleteFileAll catches.
     */
    void DeleteDir(String Path) {
        File f;
        f = new File(Path);
        File[] Files = f.listFiles();
        for (File file : Files) {
            if (file.isDirectory()) {
                DeleteDir(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
        f.delete();
    }

    /** Gson start */
    public class Container {
        /**
         * Mirrors container.xml as rootfiles/rootfile; an "@" prefixed name tells GsonXml to read
         * an XML attribute instead of a child element.
         */
        public Rootfiles rootfiles;
    }

    public class Rootfiles {
        public Rootfile rootfile;
    }

    public class Rootfile {
        @SerializedName("@full-path")
        public String fullpath;
    }
    /** Gson end */

    /** Gson start */
    private class Package {
        /**
         * Mirrors the OPF package document: the manifest lists every resource by id, and the spine
         * gives reading order as references to those ids.
         */
        Manifest manifest;
        Spine spine;
    }

    private class Manifest {
        /**
         * Repeated item elements are gathered into this list only when the parser is built with
         * setSameNameLists(true), as the OPF readers below do.
         */
        List<Item> item;
    }

    private class Item {
        @SerializedName("@id")
        String id;

        @SerializedName("@href")
        String href;

        /**
         * Compared whole against "nav" and "cover-image", so a space-separated value such as "nav
         * scripted" does not match.
         */
        @SerializedName("@properties")
        String properties;

        @SerializedName("@media-type")
        String media_type;

        /**
         * Id of another manifest item; readArrayImagePathGson uses that item's href as the page
         * image.
         */
        @SerializedName("@fallback")
        String fallback;
    }

    private class Spine {
        /**
         * The order of this list sets the page order of the image paths built from it.
         */
        List<Itemref> itemref;
    }

    private class Itemref {
        @SerializedName("@idref")
        String idref;
    }


    /**
     * Resolves the cache path for the URL and starts the download through
     * asyncHttpFileDownLoadMethod. Returns the client running the request, or null if setup threw;
     * results arrive only through the listener.
     */
    public AsyncHttpClient downloadEpub(final Context context, final String url, final String decypt, final EpubFileDownloadListener listener) {
        String saveFilePath = null;
        AsyncHttpClient client = null;
        try {
            String out = null;
            out = getEpubFilePath(url);

            saveFilePath = out;
            client = asyncHttpFileDownLoadMethod(context, url, saveFilePath, decypt, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Behaves the same as downloadEpub: same path resolution, same download method, null client
     * when setup throws.
     */
    public AsyncHttpClient downloadNovelEpub(final Context context, final String url, final String decypt, final EpubFileDownloadListener listener) {
        AsyncHttpClient client = null;
        try {
            String saveFilePath = getEpubFilePath(url);
            client = asyncHttpFileDownLoadMethod(context, url, saveFilePath, decypt, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Starts a GET whose body a FileAsyncHttpResponseHandler writes into saveFilePath plus "-dl".
     * On success the temporary file is renamed to saveFilePath before onComplete; on failure it is
     * deleted before onFailure. Unlike asyncHttpFileDownLoadMethod, failures are neither logged
     * nor toasted, and onProgress also calls the superclass.
     */
    public AsyncHttpClient asyncHttpEpubFileDownLoadMethod(Context appContext, final String downLoadTargetPath, final String saveFilePath, final String epubDecypt, final EpubFileDownloadListener listener) {
        AsyncHttpClient client = null;
        try {
            // The temporary name keeps an unfinished body apart from the final file, so
            // saveFilePath is only filled by a successful download. An existing "-dl" file is
            // reused rather than recreated.
            final File fileTemp = new File(saveFilePath + "-dl");
            if (!fileTemp.exists()) {
                fileTemp.createNewFile();
            }
            // 80 and 443 are the ports used for http and https URLs.
            client = new AsyncHttpClient(80, 443);
            // No retries; the 300 is the pause between retries, so it has no effect with zero
            // retries.
            client.setMaxRetriesAndTimeout(0, 300);
            // Each client gets its own cached pool, which adds threads as requests need them.
            client.setThreadPool(Executors.newCachedThreadPool());

            // http.agent holds the platform's default user agent string.
            String userAgent = System.getProperty("http.agent");
            client.setUserAgent(userAgent);
            // The URL from Api.toServer is sent as it is, without the client replacing spaces
            // again.
            client.setURLEncodingEnabled(false);
            client.get(appContext, Api.toServer(downLoadTargetPath),
                    new FileAsyncHttpResponseHandler(fileTemp) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The listener is told the temporary path, where the bytes are being
                            // written.
                            listener.onStart(saveFilePath + "-dl", epubDecypt);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {


                            try {
                                File outFile = new File(saveFilePath);
                                // Moves the finished body to the final name; onComplete then
                                // receives that final file.
                                file.renameTo(outFile);

                                DebugUtil.v("###EpubDownload### ---------- onSuccess ---------- Start ");
                                DebugUtil.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
                                DebugUtil.v("###EpubDownload### saveFilePath " + saveFilePath);
                                DebugUtil.v("###EpubDownload### statusCode " + statusCode);
                                DebugUtil.v("###EpubDownload### headers " + Arrays.toString(headers));
                                DebugUtil.v("###EpubDownload### file " + file.getTotalSpace());
                                DebugUtil.v("###EpubDownload### ---------- onSuccess ---------- End ");

                                listener.onComplete(outFile, epubDecypt);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, File file) {
                            // The path is read before the delete so the listener still learns
                            // where the partial file was.
                            String resultPath = file.getAbsolutePath();
                            try {
                                if (file.isFile()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // getMessage can be null, for example for an exception built without a
                            // message.
                            listener.onFailure(throwable.getMessage(), resultPath);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {

                            // The listener is called before the superclass handles the same
                            // counts.
                            listener.onProgress(bytesWritten, totalSize);

                            super.onProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public void onCancel() {
                            // Only logs and forwards; the "-dl" file is left in place, so a later
                            // download of the same URL finds it.
                            super.onCancel();

                            DebugUtil.v("###EpubDownload### ---------- onCancel ---------- Start ");
                            DebugUtil.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
                            DebugUtil.v("###EpubDownload### saveFilePath " + saveFilePath);
                            DebugUtil.v("###EpubDownload### file " + fileTemp.toString());
                            DebugUtil.v("###EpubDownload### ---------- onCancel ---------- End ");

                            listener.onCancel();

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Same flow as asyncHttpEpubFileDownLoadMethod, but the body goes through a
     * RangeFileAsyncHttpResponseHandler, failures are logged with status and headers, an
     * IOException also shows a toast, and onProgress does not call the superclass. downloadEpub
     * and downloadNovelEpub both use this variant.
     */
    public AsyncHttpClient asyncHttpFileDownLoadMethod(Context appContext, final String downLoadTargetPath, final String saveFilePath, final String epubDecypt, final EpubFileDownloadListener listener) {
        AsyncHttpClient client = null;
        try {
            // The "-dl" file is created only if missing, so one left by an earlier cancel is
            // handed to the handler as it is.
            final File fileTemp = new File(saveFilePath + "-dl");
            if (!fileTemp.exists()) {
                fileTemp.createNewFile();
            }
            client = new AsyncHttpClient(80, 443);
            client.setMaxRetriesAndTimeout(0, 300);
            client.setThreadPool(Executors.newCachedThreadPool());

            String userAgent = System.getProperty("http.agent");
            client.setUserAgent(userAgent);
            client.setURLEncodingEnabled(false);
            client.get(appContext, Api.toServer(downLoadTargetPath),
                    new RangeFileAsyncHttpResponseHandler(fileTemp) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            listener.onStart(saveFilePath + "-dl", epubDecypt);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {


                            try {
                                File outFile = new File(saveFilePath);
                                file.renameTo(outFile);

                                DebugUtil.v("###EpubDownload### ---------- onSuccess ---------- Start ");
                                DebugUtil.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
                                DebugUtil.v("###EpubDownload### saveFilePath " + saveFilePath);
                                DebugUtil.v("###EpubDownload### statusCode " + statusCode);
                                DebugUtil.v("###EpubDownload### headers " + Arrays.toString(headers));
                                DebugUtil.v("###EpubDownload### file " + file.getTotalSpace());
                                DebugUtil.v("###EpubDownload### ---------- onSuccess ---------- End ");

                                listener.onComplete(outFile, epubDecypt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, File file) {

                            DebugUtil.v("###EpubDownload### ---------- onFailure ---------- Start ");
                            DebugUtil.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
                            DebugUtil.v("###EpubDownload### saveFilePath " + saveFilePath);
                            DebugUtil.v("###EpubDownload### statusCode " + statusCode);
                            DebugUtil.v("###EpubDownload### headers " + Arrays.toString(headers));
                            DebugUtil.v("###EpubDownload### throwable " + throwable.toString());
                            DebugUtil.v("###EpubDownload### file " + file.toString());
                            DebugUtil.v("###EpubDownload### ---------- onFailure ---------- End ");

                            String resultPath = file.getAbsolutePath();
                            try {
                                if (file.isFile()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // IOException covers network failures such as socket timeouts and
                            // dropped connections; the toast comes in addition to the listener
                            // callback.
                            if (throwable instanceof IOException) {
                                ToastUtil.showLong(R.string.store_socket_time_error_ment);
                            }

                            listener.onFailure(throwable.getMessage(), resultPath);

                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {

                            // Progress is only logged and forwarded here.
                            DebugUtil.v("###onProgress###  ", bytesWritten, totalSize);

                            listener.onProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();

                            DebugUtil.v("###EpubDownload### ---------- onCancel ---------- Start ");
                            DebugUtil.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
                            DebugUtil.v("###EpubDownload### saveFilePath " + saveFilePath);
                            DebugUtil.v("###EpubDownload### file " + fileTemp.toString());
                            DebugUtil.v("###EpubDownload### ---------- onCancel ---------- End ");

                            listener.onCancel();

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Deletes one file by path; a null path throws inside the try and is only logged.
     */
    public void disposeErrorEpubFile(String path) {
        try {
            File epubFile = new File(path);
            epubFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 파일 디렉토리에서 가져오기
     */
    public String readPathRootFileGson(String file) {
        // Reads an unpacked container.xml from disk and returns the rootfile full-path attribute,
        // for example "OEBPS/content.opf". A missing file, bad XML or a missing rootfiles or
        // rootfile element (a NullPointerException on the chained fields) all give null.
        try {
            File f = new File(file);
            FileInputStream inputStream = new FileInputStream(f);

            // GsonXml needs a factory for pull parsers; a failure there is wrapped in an unchecked
            // exception so it reaches the outer catch and yields null.
            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (final Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            GsonXml gson = new GsonXmlBuilder()
                    .setXmlParserCreator(parserCreator)
                    .create();

            Container container;
            try {
                container = gson.fromXml(new InputStreamReader(inputStream), Container.class);
            } finally {
                // The stream is closed even when parsing throws, before the exception reaches the
                // outer catch.
                inputStream.close();
            }
            return container.rootfiles.rootfile.fullpath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 압축파일에서 가져오기
     */
    public String readPathRootFileGson(ContentReader reader) {
        // Same lookup as the file overload, but container.xml is read from inside the archive at
        // its fixed EPUB location. The finally block closes the stream on every path; a null
        // stream or close error is only logged, and any failure returns null.
        InputStream inputStream = reader.getItemStream("META-INF/container.xml");
        String path = null;
        try {
            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (final Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            GsonXml gson = new GsonXmlBuilder()
                    .setXmlParserCreator(parserCreator)
                    .create();

            Container container = gson.fromXml(new InputStreamReader(inputStream), Container.class);

            String rootFilePath = container.rootfiles.rootfile.fullpath;

            return rootFilePath;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Parses an OPF file on disk and returns the href of the first manifest item whose properties
     * is exactly "nav", as written in the manifest and without the folder prefix that
     * readArrayImagePathGson adds. Returns null when no item matches, the manifest has no items,
     * or reading or parsing fails.
     */
    public String readPathNavFileGson(String file) {
        try {
            File f = new File(file);
            FileInputStream inputStream = new FileInputStream(f);

            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (final Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            GsonXml gson = new GsonXmlBuilder()
                    .setXmlParserCreator(parserCreator)
                    .setSameNameLists(true)
                    .create();

            Package pack;
            try {
                pack = gson.fromXml(new InputStreamReader(inputStream), Package.class);
            } finally {
                inputStream.close();
            }

            List<Item> items = pack.manifest.item;
            if (items != null) {
                for (Item item : items) {
                    if (item.properties != null) {
                        if (item.properties.equals("nav")) {
                            return item.href;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the OPF document at file inside the archive and returns one image path per spine
     * entry, each prefixed with the OPF folder so it can be opened through the same reader. If
     * some spine entry adds no path, it falls back to every JPEG in the manifest in manifest
     * order. An exception ends the method with the paths collected so far, an empty list if the
     * manifest or spine element is missing.
     */
    public ArrayList<String> readArrayImagePathGson(ContentReader reader, String file) {

        ArrayList<String> imagePathArray = new ArrayList<>();

        InputStream inputStream = reader.getItemStream(file);

        // The whole document is read into a string first so it can be logged and then parsed from
        // a StringReader.
        String sss = getInputStreamToString(inputStream);
        DebugUtil.v("SONSE = " + sss);
        try {

            // For "OEBPS/content.opf" this is "OEBPS/", so an href "img/p1.jpg" becomes
            // "OEBPS/img/p1.jpg".
            String dirPath = getPathFolder(file);

            XmlParserCreator parserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (final Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            GsonXml gson = new GsonXmlBuilder()
                    .setXmlParserCreator(parserCreator)
                    .setSameNameLists(true)
                    .create();

            Package pack = gson.fromXml(new java.io.StringReader(sss), Package.class);

            Manifest manifest = pack.manifest;
            List<Itemref> itemRefarray = pack.spine.itemref;
            List<Item> items = manifest.item;

            // Index of manifest items by id for the spine lookups; if several items share an id,
            // the last one wins.
            HashMap<String, Item> map = new HashMap<>();

            // Last manifest item marked "cover-image", used only for a spine entry with idref
            // "cover".
            Item cover = null;

            if (items != null) {
                for (Item item : items) {
                    map.put(item.id, item);

                    if (item.properties != null) {
                        if (item.properties.equals("cover-image")) {
                            cover = item;
                        }
                    }

                }
            }

            if (itemRefarray != null) {
                for (Itemref itemref : itemRefarray) {
                    String idref = itemref.idref;

                    Item item = map.get(idref);

                    String fallback = item.fallback;

                    // An entry with a fallback uses the fallback item's href: itemref "p1" whose
                    // item has fallback "i1" yields the path of item "i1". If that id is absent,
                    // the entry adds nothing.
                    if (fallback != null) {

                        item = map.get(fallback);

                        if (item != null && item.href != null) {
                            imagePathArray.add(dirPath + item.href);
                        }
                    } else {
                        // Without a fallback, the image is looked up by the idref with its
                        // extension swapped: idref "page1.xhtml" looks for id "page1.jpg", and
                        // idref "p1" looks for "p1.jpg".
                        item = map.get(changeExtension(idref, ".jpg"));

                        if (item != null && item.href != null) {
                            imagePathArray.add(dirPath + item.href);
                        } else {
                            if (itemref.idref != null) {
                                // Last resort: the spine entry named "cover" maps to the
                                // cover-image item when one was found.
                                if (itemref.idref.equals("cover")) {
                                    if (cover != null) {
                                        if (cover.href != null) {
                                            imagePathArray.add(dirPath + cover.href);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // pages 와 imagePath 의 크기가 다를때
            if (itemRefarray != null && imagePathArray.size() != itemRefarray.size()) {
                // manifest 에서 이미지 사이즈만큼 얻어오기
                imagePathArray.clear();

                // Each spine entry adds at most one path, so a different count means some entries
                // found none, e.g. 10 entries but 9 paths. The list is then rebuilt from items
                // whose media-type is exactly "image/jpeg", so PNG and other image types are left
                // out.
                if (items != null) {
                    for (Item item : items) {
                        if (item.media_type != null) {
                            if (item.media_type.equals("image/jpeg")) {
                                if (item.href != null) {
                                    imagePathArray.add(dirPath + item.href);
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream was already read to its end; this close also covers the case where
                // reading failed and the reader stayed open.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imagePathArray;
    }

    /**
     * Keeps the text before the first dot and appends change: "a.b.xhtml" with ".jpg" gives
     * "a.jpg", and "p1" gives "p1.jpg". A null src throws inside the try, giving "".
     */
    private String changeExtension(String src, String change) {
        String out = "";

        try {
            out = src.split("\\.")[0] + change;
        } catch (Exception e) {
        }

        return out;
    }
}
