/*
 * Builds a local EPUB from a downloaded book file. makeCacheForce removes any previous
 * theBook.epub in the external cache and then calls makeCache. makeCache copies the download into
 * that file and extracts it to a theBook directory beside it. It then decrypts the navigation
 * document named by the package file in place with Aes128CryptUtil, using the Uuid argument.
 * compressDirectory then zips the tree again next to the source path with a "-dl" suffix, writing
 * the mimetype entry first as a stored entry. getEpubFilePath separately maps a book id to an
 * MD5-named path under the cache's data folder.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.manager.EpubManager;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.security.MD5;

/**
 * <ul>
 * <li>DrasaviaTheBook.epubの資材を外部キャッシュに保存</li>
 * </ul>
 */
public class TheBook {

    /**
     * File name inside the external cache dir; unzip strips the extension, so extraction lands in
     * a sibling directory named theBook, which makeCache hard-codes.
     */
    private static final String CACHE_PATH = "theBook.epub";


    /**
     * Copies the asset named epubFolderName into outFile in one pass, sizing the buffer from
     * available() and doing a single read.
     */
    private static File makeCache(Context ctx, String epubFolderName, File outFile) throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = ctx.getAssets().open(epubFolderName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            os = new FileOutputStream(outFile);
            os.write(buffer);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
        return (outFile);
    }

    /**
     * Copies the downloaded file to outFile, unpacks it, decrypts the nav document in place with
     * Uuid, then zips the tree again to epubFolderName + "-dl". Returns null if unpacking fails, if
     * either path cannot be read, or if zipping fails.
     */
    private static File makeCache(Context ctx, String epubFolderName, File outFile, String Uuid) throws IOException {

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(epubFolderName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            os = new FileOutputStream(outFile);
            os.write(buffer);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
        // outFile sits in the external cache dir, so unzip's output directory (input parent plus
        // "theBook") and its targetPath base point at the same place.
        if (!unzip(outFile.toString(), ctx.getExternalCacheDir().toString())) {
            return null;
        }

        StringBuilder textResult = new StringBuilder();
        // container.xml yields the package file path relative to the extracted root, and the nav
        // path is read from that package file.
        String rootfilePath = EpubManager.getIns().readPathRootFileGson(ctx.getExternalCacheDir().toString() + "/" + "theBook" + "/" + "META-INF" + "/" + "container.xml");
        Log.d("rootfilePath", rootfilePath);
        String navfilePath = EpubManager.getIns().readPathNavFileGson(ctx.getExternalCacheDir().toString() + "/" + "theBook" + "/" + rootfilePath);
        Log.d("navfilePath", navfilePath);
        if(TextUtils.isEmpty(rootfilePath)||TextUtils.isEmpty(navfilePath)){
            return null;
        }
        // The nav href is relative to the package file's folder, so that folder is kept with its
        // trailing slash; for "OEBPS/content.opf", idx is 5 and midPath is "OEBPS/". A root-level
        // package file leaves midPath empty.
        String midPath = "";
        int idx = rootfilePath.lastIndexOf("/");
        if (idx >= 0) {
            midPath = rootfilePath.substring(0, idx + 1);
            Log.d("midPath", midPath);

        }
        File navFile = new File(ctx.getExternalCacheDir().toString() + "/" + "theBook" + "/" + midPath + navfilePath);
        FileInputStream navIs = new FileInputStream(navFile);
        // Same path as navFile, so writing the decrypted bytes replaces the encrypted file before
        // rezipping.
        File decNavFile = new File(navFile.toString());
        // The buffer is sized to the file length and filled by one read, so the whole encrypted
        // nav is passed to decryptByteAes at once.
        byte[] navBuffer = new byte[(int) navFile.length()];
        byte[] oupt;
        try {
            navIs.read(navBuffer);
            oupt = Aes128CryptUtil.decryptByteAes(Uuid, navBuffer);
        } finally {
            navIs.close();
        }
        // The lines are joined without separators; the result only feeds the log below, while the
        // raw decrypted bytes are what get written.
        StringReader sr = new StringReader(new String(oupt));
        BufferedReader reader = new BufferedReader(sr);
        String string;
        while ((string = reader.readLine()) != null) {
            textResult.append(string);
        }
        Log.d("stringBuilder", textResult.toString());
        FileOutputStream decNavFileOs = new FileOutputStream(decNavFile.toString());
        decNavFileOs.write(oupt);
        decNavFileOs.close();
        navIs.close();
        reader.close();
        // The destination is the downloaded path plus "-dl"; null here means zipping failed.
        return (compressDirectory(epubFolderName + "-dl", ctx.getExternalCacheDir().toString() + "/" + "theBook"));
    }

    /**
     * Returns <external cache>/data/<MD5 of bookId>, creating the data folder if needed; any
     * exception, including from the hash, yields null.
     */
    public String getEpubFilePath(String bookId){
        try {
            String filePath = BaseDrasaviaApplication.getIns().getExternalCacheDir()+"/data";
            File testFile = new File(filePath);
            if(!testFile.exists())
            {
                testFile.mkdirs();
            }
            return filePath+"/"+MD5.getHash(bookId);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Walks dir recursively, skipping zipFile itself so the archive never contains its own output.
     */
    private static void archive(ZipOutputStream output, File zipFile, File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    archive(output, zipFile, file);
                } else {
                    if (!file.getAbsoluteFile().equals(zipFile)) {
                        String filePath = file.getAbsolutePath();
                        String parentDir = zipFile.getParent();
                        // The entry name is the path with the zip's parent directory removed and
                        // the leading separator dropped; with parent "/c", "/c/theBook/a.xhtml"
                        // becomes "theBook/a.xhtml".
                        String relativePath = filePath.replace(parentDir, "").substring(1);

                        archive(output, zipFile, file, relativePath, "UTF-8");
                    }
                }
            }
        }
    }

    /**
     * The level is set on the shared stream, so it also applies to every entry written after this
     * call.
     */
    private static boolean archive(ZipOutputStream output, File zipFile, File dataFile, String newFileName, String charset) {
        // 無圧縮で格納
        output.setLevel(Deflater.NO_COMPRESSION);

        ZipEntry zipEntry;

        try {
            zipEntry = new ZipEntry(newFileName);
            output.putNextEntry(zipEntry);

            BufferedInputStream inputStream;
            inputStream = new BufferedInputStream(new FileInputStream(dataFile));

            int bytesRead;
            int BUFFER_SIZE = 1024;
            byte buffer[] = new byte[BUFFER_SIZE];

            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            output.closeEntry();

        } catch (Exception e) {
            // Any failure opening, reading or writing ends this entry with false and leaves the
            // input stream unclosed.
            return false;
        }
        return true;
    }

    /**
     * Adds target, or every file below it, with entry names taken relative to targetDir.
     */
    private static void archive(ZipOutputStream zos, String target, String targetDir) {
        File fileTarget = new File(target);

        if (fileTarget.isDirectory()) {
            for (File file : fileTarget.listFiles()) {
                try {
                    // Children are recursed by canonical path; a failure on one child is swallowed
                    // so the rest still get added.
                    archive(zos, file.getCanonicalPath(), targetDir);
                } catch (Exception e) {
                }
            }
        } else {
            // Files ending in "mimetype" are skipped because writeMimeType adds that entry
            // separately.
            if (!target.endsWith("mimetype")) {
                ZipEntry entry;
                BufferedInputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(fileTarget));

                    String filename = fileTarget.getAbsolutePath();
                    // Only the part after targetDir and its separator becomes the entry name; if
                    // targetDir is absent from the absolute path, the whole path is used.
                    int indexOfTargetDir = filename.indexOf(targetDir);
                    if (indexOfTargetDir > -1) {
                        filename = filename.substring(indexOfTargetDir + targetDir.length() + 1);
                    }

                    // Backslashes become forward slashes, since ZIP entry names use "/".
                    String zipEntryName = filename.replaceAll("\\\\", "/");

                    entry = new ZipEntry(zipEntryName);
                    zos.putNextEntry(entry);

                    byte[] data;
                    while (true) {
                        // Copies in chunks sized by available() until it reports 0.
                        int size = inputStream.available();

                        if (size <= 0)
                            break;

                        data = new byte[size];
                        inputStream.read(data);

                        zos.write(data);
                    }

                    zos.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes the EPUB mimetype entry as STORED; ZipOutputStream requires size, compressed size and
     * CRC before putNextEntry for stored entries.
     */
    private static void writeMimeType(ZipOutputStream zos) throws IOException {
        final String mimeType = "application/epub+zip";
        final String encode = "UTF-8";

        byte[] bytes = mimeType.getBytes(encode);

        ZipEntry ze = new ZipEntry("mimetype");
        ze.setMethod(ZipEntry.STORED);
        ze.setSize(bytes.length);
        ze.setCompressedSize(bytes.length);

        // CRC-32 ⇒ 749429103
        ze.setCrc(749429103);
        zos.putNextEntry(ze);
        zos.write(bytes);

        zos.closeEntry();
    }

    /**
     * ファイルを圧縮
     *
     * @param destination
     * @param source
     */
    public static File compressDirectory(String destination, String source) {

        File destZip = new File(destination);
        File src = new File(source);
        ZipOutputStream zos = null;

        try {
            zos = new ZipOutputStream(new FileOutputStream(destZip));

            // The mimetype entry must come first in an EPUB, so it is written before the directory
            // pass. The directory pass skips any mimetype file.
            archive(zos, source + "/mimetype", source);

            // mimetypeファイルを圧縮
            writeMimeType(zos);

            // compress directory
            archive(zos, source, source);
        } catch (Exception e) {
            // Per-file IOExceptions are caught inside archive, so only failures opening the output
            // or writing mimetype reach here.
            return null;
        } finally {
            if (zos != null) {
                try {
                    zos.closeEntry();
                } catch (Exception e) {
                    // そのまま落とす
                }

                try {
                    zos.flush();
                } catch (Exception e) {
                    // そのまま落とす
                }

                try {
                    zos.close();
                } catch (Exception e) {
                    // そのまま落とす
                }
            }
        }

        // Returned even when some files failed to be added, since those failures never reach this
        // method.
        return destZip;


    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete; errors are printed,
     * not thrown.
     */
    private static void recursiveDeleteFile(File file) {
        // 存在しない場合は処理終了
        try {
            if (!file.exists())
                return;

            // ディレクトリの場合は再帰的に削除
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    recursiveDeleteFile(child);
                }
            }

            // 対象ファイル/ディレクトリを削除
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Extracts inputFilename into a directory named after it without its extension, returning
     * false on any error raised inside the try.
     */
    public static boolean unzip(String inputFilename, String targetPath) {
        File outDirectoryPath;
        outDirectoryPath = new File(inputFilename);

        // 圧縮ファイルから出力ファイルのパスを取得する
        outDirectoryPath = new File(outDirectoryPath.getParent(), outDirectoryPath.getName().substring(0, outDirectoryPath.getName().lastIndexOf(".")));

        // Clears any earlier extraction so files that are no longer in the archive do not remain.
        recursiveDeleteFile(outDirectoryPath);

        // ディレクトリを作成する
        if (!outDirectoryPath.mkdir()) {
            // Only logged; extraction continues and file entries create their parents with mkdirs.
            System.out.println("Couldn't create directory because directory with the same name exists: " + outDirectoryPath);// ディレクトリを作成できません
        }

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(inputFilename);

            // 圧縮ファイルに含まれる全ての項目を解凍する
            Enumeration<ZipEntry> zipEntries = (Enumeration<ZipEntry>) zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();

                //MEMO zipEntryName に ../../etc などが混ざっている場合は例外を投げる ZipPathTraversal
                String outputPath = new File(targetPath).getAbsolutePath() + "/" + outDirectoryPath.getName();
                File e = new File(outputPath, entry.getName());
                String filePath = e.getCanonicalPath();
                // The canonical path of each entry must stay under outputPath. Otherwise the
                // thrown SecurityException is caught below and unzip returns false, possibly after
                // earlier entries were written.
                if (!filePath.startsWith(outputPath)) {
                    throw new SecurityException("Zip Path Traversal SecurityException");
                }

                if (entry.isDirectory()) { // ディレクトリの場合
                    e.mkdir();// つくる
                } else {
                    // ファイルの場合(ストリームの準備)
                    BufferedInputStream bufIn = new BufferedInputStream(zipFile.getInputStream(entry));
                    BufferedOutputStream bufOut = null;
                    try {
                        if (!e.getParentFile().exists()) {
                            e.getParentFile().mkdirs();
                        }
                        bufOut = new BufferedOutputStream(new FileOutputStream(e));
                        //ストリームの準備おわり

                        // まとめてゲット
                        byte[] buffer = new byte[1024];
                        int byteRead = 0;
                        while ((byteRead = bufIn.read(buffer)) != -1) {// バッファに読む
                            bufOut.write(buffer, 0, byteRead);// バッファから書く
                        }
                    } finally {
                        //ストリームを閉じる
                        try {
                            if (bufOut != null) {
                                bufOut.close();
                            }
                        } catch (Exception e1) {
                        }
                        try {
                            bufIn.close();
                        } catch (Exception e2) {
                        }
                        //ストリームをとじおわり
                    }
                }
            }

        } catch (Exception e) {// なにかエラー
            System.out.println(e.toString());
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close(); // ZipFileオブジェクトを閉じる
                } catch (Exception ignore) {
                }
            }
        }
        return true;
    }

    /**
     * Deletes any previous theBook.epub in the external cache, then rebuilds it from the
     * downloaded file at epubFolderName, decrypting with Uuid.
     */
    public static File makeCacheForce(Context ctx,String epubFolderName , String Uuid) throws IOException{
        File theBookFile = new File(ctx.getExternalCacheDir(), CACHE_PATH);
        theBookFile.delete();
        return makeCache(ctx,epubFolderName, theBookFile,Uuid);
    }
}
