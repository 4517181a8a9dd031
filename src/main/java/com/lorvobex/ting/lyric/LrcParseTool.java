/*
 * Decompresses and parses gzip-compressed lyric bytes on a shared thread pool and reports the
 * outcome through a callback, passing back the bytes' tag each time. The one LrcMatrix built in
 * the constructor is reused by every parse call. parseLyric first reports onParsing, then reports
 * no stream, no data, success or failure. Every callback runs on the pool thread, not on the
 * caller's thread.
 */
package com.lorvobex.ting.lyric;

import cn.tallenix.yclrc.bean.LrcLine;
import cn.tallenix.yclrc.io.LrcMatrix;

import com.lorvobex.common.ExtraBytes;
import com.lorvobex.common.ManagerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class LrcParseTool {
    /**
     * Shared by all parse calls; a successful parse hands its lines list to the callback.
     */
    private LrcMatrix matrix;
    private LrcParseToolCallBack callBack;

    public LrcParseTool(LrcParseToolCallBack callBack) {
        this.callBack = callBack;
        matrix = new LrcMatrix();
    }

    public void parseLyric(final ExtraBytes extraBytes) {
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                callBack.onParsing(extraBytes.tag);
                InputStream gis = extraBytes.getInputStream();
                if (gis != null) {
                    try {
                        // The bytes must be gzip data; the matrix's result code chooses which
                        // callback fires.
                        int result = matrix.parse(new GZIPInputStream(gis));
                        if (result == LrcMatrix.RESULT_NO_DATA) {
                            callBack.onLocalFileNotFound(extraBytes.tag);
                        } else if (result == LrcMatrix.RESULT_OK) {
                            // The tag must be a String here, because success casts it.
                            callBack.onParseSuccess((String) extraBytes.tag, matrix.lines);
                        } else {
                            callBack.onParseFailed(extraBytes.tag, "parse");
                        }
                    } catch (IOException e) {
                        // An IOException from opening the gzip stream or from parsing is reported
                        // as "transform", apart from the "parse" result-code failure above.
                        callBack.onParseFailed(extraBytes.tag, "transform");
                        e.printStackTrace();
                    }
                } else {
                    // A null stream means there are no lyric bytes at all, which is reported apart
                    // from a parse that finds no data.
                    callBack.onNoLrc(extraBytes.tag);
                }
            }
        });
    }

    public interface LrcParseToolCallBack {
        void onLocalFileNotFound(Object tag);
        void onLoadFromNetError(Object tag);
        void onLoadingFromNet(Object tag);
        void onParsing(Object tag);
        void onParseSuccess(Object tag, ArrayList<LrcLine> lines);
        void onParseFailed(Object tag, String msg);
        void onNoLrc(Object tag);
    }
}
