package jp.drasavia.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;

/**
 * キャッシュユーティリティ
 * 
 */
public class CacheUtil {
    private static Random generator = new Random();

    /**
     * {@link ByteProvider}を構築
     * 
     * @param is {@link InputStream}
     * @return {@link ByteProvider}
     */
    protected static ByteProvider create(final InputStream is) {
        // The first writeTo drains the stream, so later calls copy only what remains. This
        // provider never closes the stream.
        return new ByteProvider() {
            public void writeTo(OutputStream out) throws IOException {
                copy(is, out);
            }
        };
    }

    /**
     * {@link ByteProvider}を構築
     * 
     * @param file {@link File}
     * @return {@link ByteProvider}
     */
    protected static ByteProvider create(final File file) {
        // Reopens the file on every writeTo, so this provider can be written repeatedly.
        return new ByteProvider() {
            public void writeTo(OutputStream out) throws IOException {
                copy(file, out);
            }
        };
    }

    /**
     * {@link ByteProvider}を構築
     * 
     * @param value {@link String}
     * @return {@link ByteProvider}
     */
    protected static ByteProvider create(final String value) {
        return new ByteProvider() {
            public void writeTo(OutputStream out) throws IOException {
                copy(value, out);
            }
        };
    }

    /**
     * 入力ストリームから{@link String}に変換
     * 
     * @param in {@link InputStream}
     * @return {@link String}
     * @throws IOException
     */
    protected static String read(InputStream in) throws IOException {
        InputStreamReader isReader = null;
        try {
            // Decodes with the platform default charset. Closing the reader also closes in.
            isReader = new InputStreamReader(in);
            StringBuilder builder = new StringBuilder();
            
            char[] buffer = new char[1024];
            for(;;) {
                int size = isReader.read(buffer);
                if (size == -1) break;
                builder.append(buffer, 0, size);
            }
            return builder.toString();
        } finally {
            close(isReader);
        }
    }

    /**
     * 入力ストリームから出力ストリームに変換
     * 
     * @param in {@link InputStream}
     * @param out {@link OutputStream}
     * @throws IOException
     */
    protected static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until end of stream. Neither stream is closed here.
        byte[] buffer = new byte[4096];
        for (;;) {
        	int size = in.read(buffer);
            if (size == -1) break;            
            out.write(buffer, 0, size);
        }
    }

    /**
     * {@link File}から出力ストリームに変換
     * 
     * @param file {@link File}
     * @param out {@link OutputStream}
     * @throws IOException
     */
 	protected static void copy(File file, OutputStream out) throws IOException {
 		InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            copy(inputStream, out);
        } finally {
            // Only the input is closed; out stays open for the caller.
            close(inputStream);
        }
    }
 	
    /**
     * 入力ストリームから{@link File}に変換
     * 
     * @param in {@link InputStream}
     * @param file {@link File}
     * @throws IOException
     */
    protected static void copy(InputStream in, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            // Overwrites any existing file; closing flushes the buffer.
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            copy(in, outputStream);
        } finally {
            close(outputStream);
        }
    }

    /**
     * {@link String}から出力ストリームに変換
     * 
     * @param value {@link String}
     * @param out {@link OutputStream}
     * @throws IOException
     */
    protected static void copy(String value, OutputStream out) throws IOException {
        // Encodes with the platform default charset.
        out.write(value.getBytes());
    }

    /**
     * ファイルクローズ
     * 
     * @param closeable {@link Closeable}
     */
    protected static void close(Closeable closeable) {
        // Null is ignored and close errors are swallowed, so finally blocks never throw from here.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
    
    /**
     * キーの作成
     * @return
     */
    private static String createKey()
    {
    	long time = System.currentTimeMillis();
    	String result;
        synchronized (generator) {
            // The key is "Cache", then the time in millis, then a random int. For example, time
            // 1000 and nextInt 42 give "Cache100042", and a negative int adds a minus sign.
            result = 
                    "Cache"
            		+String.valueOf(time)
                    +String.valueOf(generator.nextInt());
        }
        
        return result;
    }
    
    /**
     * キーに対応するキャッシュファイル名を取得する
     * 
     * @brief
     * @param key
     * @return
     */
    protected static String getFileName(String key) {
    	// Once a mapping is recorded, the same key always resolves to the same stored name.
    	String result = CacheDAO.getIns().getCacheFileName(key);

    	if(result == null){
    		//sqlにkeyが存在しない場合, キーをsqlに保存する.
    		result = createKey();
            // If this insert fails, the next call for the same key generates a different name.
            CacheDAO.getIns().insertCacheFileName(key, result);
    	}
    	return result;
    }    
       
    /**
     * 特殊文字を除去する
     * 
     * @brief
     * @param value
     * @return
     */
	protected static String RemoveSpecialCharacters(String value) {
		String result = null;
		try {
			// A null value throws inside the try, so null is returned.
			result = value.replaceAll("[^\uac00-\uD7A3xfe0-9a-zA-Z\\s]", "");
		} catch (Exception e) {
			e.printStackTrace();
        }

        return result;
	}
}
